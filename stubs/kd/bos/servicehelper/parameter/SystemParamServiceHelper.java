/* Stand-in for the platform's SystemParamServiceHelper: bill and public parameters the host sets. */
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SystemParamServiceHelper {

	private static final String[] BILL_SWITCHES = { "wholeconvert", "pushentityrow", "showprogress",
			"resultfrompopupreport" };
	private static final Map<String, Map<String, Object>> billParameters = new ConcurrentHashMap<>();
	private static final Map<String, Object> publicParameters = new ConcurrentHashMap<>();

	public static void setBillParameter(String entityNumber, String key, Object value) {
		billParameters.computeIfAbsent(entityNumber, k -> new ConcurrentHashMap<>()).put(key, value);
	}

	/** A bill's parameters, each switch false unless set; empty for a bill with none. */
	public static Map<String, Object> loadBillParameterObjectFromCache(String entityNumber) {
		Map<String, Object> set = billParameters.get(entityNumber);
		Map<String, Object> parameters = new HashMap<>();
		if (set != null) {
			for (String key : BILL_SWITCHES) {
				parameters.put(key, false);
			}
			parameters.putAll(set);
		}
		return parameters;
	}

	public static void setPublicParameter(String key, Object value) {
		publicParameters.put(key, value);
	}

	public static Object loadPublicParameter(String key) {
		return publicParameters.get(key);
	}
}
