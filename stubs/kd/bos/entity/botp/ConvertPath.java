/* Stand-in for the platform's ConvertPath: a source entity that some rule converts to a target. */
package kd.bos.entity.botp;

public class ConvertPath {

	private final String sourceEntityNumber;
	private final String targetEntityNumber;

	public ConvertPath(String sourceEntityNumber, String targetEntityNumber) {
		this.sourceEntityNumber = sourceEntityNumber;
		this.targetEntityNumber = targetEntityNumber;
	}

	public String getSourceEntityNumber() {
		return sourceEntityNumber;
	}

	public String getTargetEntityNumber() {
		return targetEntityNumber;
	}
}
