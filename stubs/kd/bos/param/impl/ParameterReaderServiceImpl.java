/* Stand-in for the platform's ParameterReaderServiceImpl: background custom parameters the host sets. */
package kd.bos.param.impl;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.entity.param.CustomParam;

public class ParameterReaderServiceImpl {

	private static final Map<String, String> customParameters = new ConcurrentHashMap<>();

	public static void setCustomParameter(String key, String value) {
		if (value == null) {
			customParameters.remove(key);
		} else {
			customParameters.put(key, value);
		}
	}

	public Map<String, String> loadCustomParameterFromCache(CustomParam param) {
		Map<String, String> found = new HashMap<>();
		for (String key : param.getSearchKeySet()) {
			if (customParameters.containsKey(key)) {
				found.put(key, customParameters.get(key));
			}
		}
		return found;
	}
}
