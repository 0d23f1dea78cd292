/* Stand-in for the platform's OperateOption: string variables of one operation. */
package kd.bos.dataentity;

import java.util.HashMap;
import java.util.Map;

public class OperateOption {

	private final Map<String, String> variables = new HashMap<>();

	public static OperateOption create() {
		return new OperateOption();
	}

	public String getVariableValue(String key, String defValue) {
		return variables.getOrDefault(key, defValue);
	}

	public void setVariableValue(String key, String value) {
		variables.put(key, value);
	}

	public Map<String, String> getVariables() {
		return variables;
	}

	public void removeVariable(String key) {
		variables.remove(key);
	}

	public boolean containsVariable(String key) {
		return variables.containsKey(key);
	}
}
