/* Stand-in for the platform's BeforeDrawOpResult: whether sources may be drawn into a target. */
package kd.bos.entity.botp.runtime;

public class BeforeDrawOpResult extends ConvertOperationResult {

	public BeforeDrawOpResult() {
	}

	public BeforeDrawOpResult(String sourceEntityNumber, String targetEntityNumber) {
		super(sourceEntityNumber, targetEntityNumber);
	}
}
