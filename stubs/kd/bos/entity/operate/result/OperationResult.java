/* Stand-in for the platform's OperationResult. */
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {

	private boolean success;
	private int billCount;
	private String message;
	private final List<Object> successPkIds = new ArrayList<>();
	private final List<OperateErrorInfo> errorInfos = new ArrayList<>();

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public void setBillCount(int billCount) {
		this.billCount = billCount;
	}

	public List<Object> getSuccessPkIds() {
		return successPkIds;
	}

	public List<OperateErrorInfo> getAllErrorOrValidateInfo() {
		return errorInfos;
	}

	public void addErrorInfo(OperateErrorInfo info) {
		errorInfos.add(info);
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
