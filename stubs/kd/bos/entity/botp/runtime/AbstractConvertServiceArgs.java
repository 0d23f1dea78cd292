/* Stand-in for the platform's AbstractConvertServiceArgs: what a conversion runs on, under a new task id. */
package kd.bos.entity.botp.runtime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.id.ID;

public abstract class AbstractConvertServiceArgs {

	private String taskId = String.valueOf(ID.genLongId());
	private String sourceEntityNumber;
	private String targetEntityNumber;
	private String ruleId;
	private List<String> ruleIds = new ArrayList<>();
	private List<ListSelectedRow> selectedRows = new ArrayList<>();
	private Map<String, String> customParams = new HashMap<>();
	private boolean autoSave;

	public String getTaskId() {
		return taskId;
	}

	public String getSourceEntityNumber() {
		return sourceEntityNumber;
	}

	public void setSourceEntityNumber(String sourceEntityNumber) {
		this.sourceEntityNumber = sourceEntityNumber;
	}

	public String getTargetEntityNumber() {
		return targetEntityNumber;
	}

	public void setTargetEntityNumber(String targetEntityNumber) {
		this.targetEntityNumber = targetEntityNumber;
	}

	public String getRuleId() {
		return ruleId;
	}

	public void setRuleId(String ruleId) {
		this.ruleId = ruleId;
	}

	public List<String> getRuleIds() {
		return ruleIds;
	}

	public List<ListSelectedRow> getSelectedRows() {
		return selectedRows;
	}

	public void setSelectedRows(List<ListSelectedRow> selectedRows) {
		this.selectedRows = selectedRows;
	}

	public Map<String, String> getCustomParams() {
		return customParams;
	}

	public void addCustomParam(String key, String value) {
		customParams.put(key, value);
	}

	public boolean isAutoSave() {
		return autoSave;
	}

	public void setAutoSave(boolean autoSave) {
		this.autoSave = autoSave;
	}
}
