/* Stand-in for the platform's DrawArgs. */
package kd.bos.entity.botp.runtime;

public class DrawArgs extends AbstractConvertServiceArgs {
}
