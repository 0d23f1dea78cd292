/* Stand-in for the platform's GetTargetOptionalOrgsArgs. */
package kd.bos.entity.botp.runtime;

public class GetTargetOptionalOrgsArgs extends AbstractConvertServiceArgs {
}
