/* Stand-in for the platform's CtOpInfo. */
package kd.bos.entity.ctbotp.runtime;

import kd.bos.entity.botp.runtime.OpInfo;

public class CtOpInfo extends OpInfo {
}
