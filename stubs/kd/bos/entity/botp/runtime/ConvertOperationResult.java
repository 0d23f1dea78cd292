/* Stand-in for the platform's ConvertOperationResult: the targets a conversion made, or why it failed. */
package kd.bos.entity.botp.runtime;

import java.util.ArrayList;
import java.util.List;

public class ConvertOperationResult {

	private boolean success;
	private String message;
	private String sourceEntityNumber;
	private String targetEntityNumber;
	private String targetMobFormId;
	private List<String> cachePageIds = new ArrayList<>();
	private List<Object> targetBillIds = new ArrayList<>();
	private List<String> dataMutexSrcBillIds = new ArrayList<>();
	private List<SourceBillReport> billReports = new ArrayList<>();

	public ConvertOperationResult() {
	}

	public ConvertOperationResult(String sourceEntityNumber, String targetEntityNumber) {
		this.sourceEntityNumber = sourceEntityNumber;
		this.targetEntityNumber = targetEntityNumber;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getSourceEntityNumber() {
		return sourceEntityNumber;
	}

	public String getTargetEntityNumber() {
		return targetEntityNumber;
	}

	public String getTargetMobFormId() {
		return targetMobFormId;
	}

	public String loadTargetLayoutFormId() {
		return targetEntityNumber;
	}

	public List<String> getCachePageIds() {
		return cachePageIds;
	}

	public List<Object> getTargetBillIds() {
		return targetBillIds;
	}

	public List<String> getDataMutexSrcBillIds() {
		return dataMutexSrcBillIds;
	}

	public List<SourceBillReport> getBillReports() {
		return billReports;
	}

	/** The same result without its bill reports. */
	public ConvertOperationResult createSimpleConvertOperationResult() {
		ConvertOperationResult simple = new ConvertOperationResult(sourceEntityNumber, targetEntityNumber);
		simple.success = success;
		simple.message = message;
		simple.targetMobFormId = targetMobFormId;
		simple.cachePageIds = cachePageIds;
		simple.targetBillIds = targetBillIds;
		simple.dataMutexSrcBillIds = dataMutexSrcBillIds;
		return simple;
	}
}
