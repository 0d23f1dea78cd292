/* Stand-in for the platform's SdkPublic marker: types open to other plug-ins. */
package kd.sdk.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface SdkPublic {
}
