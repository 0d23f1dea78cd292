/* Stand-in for the platform's ScriptDeprecated marker: methods no longer offered to scripts. */
package kd.sdk.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
public @interface ScriptDeprecated {
}
