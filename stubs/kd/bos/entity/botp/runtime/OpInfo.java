/* Stand-in for the platform's OpInfo: the operation that asked for a conversion. */
package kd.bos.entity.botp.runtime;

public class OpInfo {

	private String opKey;
	private String opName;
	private String opType;

	public void setOpKey(String opKey) {
		this.opKey = opKey;
	}

	public void setOpName(String opName) {
		this.opName = opName;
	}

	public void setOpType(String opType) {
		this.opType = opType;
	}
}
