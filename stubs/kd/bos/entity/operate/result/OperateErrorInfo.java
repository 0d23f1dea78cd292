/* Stand-in for the platform's OperateErrorInfo. */
package kd.bos.entity.operate.result;

import kd.bos.entity.validate.ErrorLevel;

public class OperateErrorInfo {

	private ErrorLevel level;
	private String message;

	public void setLevel(ErrorLevel level) {
		this.level = level;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
