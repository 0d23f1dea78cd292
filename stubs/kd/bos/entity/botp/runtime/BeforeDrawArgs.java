/* Stand-in for the platform's BeforeDrawArgs. */
package kd.bos.entity.botp.runtime;

public class BeforeDrawArgs extends AbstractConvertServiceArgs {
}
