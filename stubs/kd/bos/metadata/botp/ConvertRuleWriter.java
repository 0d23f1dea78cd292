/* Stand-in for the platform's ConvertRuleWriter: writes the rule store and says what it did. */
package kd.bos.metadata.botp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.botp.ConvertRuleCache;
import kd.bos.id.ID;

public class ConvertRuleWriter {

	public static Map<String, Object> save(ConvertRuleMetadata meta) {
		if (meta.getId() == null || meta.getId().isEmpty()) {
			meta.setId(String.valueOf(ID.genLongId()));
		}
		ConvertRuleCache.put(meta);
		Map<String, Object> result = new HashMap<>();
		result.put("success", true);
		result.put("id", meta.getId());
		return result;
	}

	public static void saveDefaultStatus(ConvertRuleMetadata meta) {
		for (ConvertRuleMetadata rule : ConvertRuleCache.find(meta.getSourceEntityNumber(),
				meta.getTargetEntityNumber(), false)) {
			rule.setDefRule(rule.getId().equals(meta.getId()));
		}
	}

	public static Map<String, Object> delete(String[] ruleIds) {
		List<String> deleted = new ArrayList<>();
		for (String ruleId : ruleIds) {
			if (ConvertRuleCache.remove(ruleId) != null) {
				deleted.add(ruleId);
			}
		}
		Map<String, Object> result = new HashMap<>();
		result.put("success", true);
		result.put("deleted", deleted);
		return result;
	}

	public static Map<String, Object> delete(String sourceEntityNumber, String targetEntityNumber) {
		List<String> ids = new ArrayList<>();
		for (ConvertRuleMetadata rule : ConvertRuleCache.find(sourceEntityNumber, targetEntityNumber, false)) {
			ids.add(rule.getId());
		}
		return delete(ids.toArray(new String[0]));
	}
}
