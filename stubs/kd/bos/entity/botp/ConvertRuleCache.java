/* Stand-in for the platform's ConvertRuleCache: the one in-memory store of saved rules. */
package kd.bos.entity.botp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.metadata.botp.ConvertRuleMetadata;

public class ConvertRuleCache {

	private static final Map<String, ConvertRuleMetadata> rules = Collections.synchronizedMap(new LinkedHashMap<>());

	public static ConvertRuleElement loadRule(String ruleId) {
		return rules.get(ruleId);
	}

	public static List<ConvertRuleElement> loadRules(String sourceEntityNumber, String targetEntityNumber) {
		return new ArrayList<>(find(sourceEntityNumber, targetEntityNumber, false));
	}

	/** Rules from the source to the target; a null entity number matches any. */
	public static List<ConvertRuleMetadata> find(String sourceEntityNumber, String targetEntityNumber,
			boolean enabledOnly) {
		List<ConvertRuleMetadata> found = new ArrayList<>();
		synchronized (rules) {
			for (ConvertRuleMetadata rule : rules.values()) {
				if ((sourceEntityNumber == null || sourceEntityNumber.equals(rule.getSourceEntityNumber()))
						&& (targetEntityNumber == null || targetEntityNumber.equals(rule.getTargetEntityNumber()))
						&& (rule.isEnabled() || !enabledOnly)) {
					found.add(rule);
				}
			}
		}
		return found;
	}

	public static void put(ConvertRuleMetadata rule) {
		rules.put(rule.getId(), rule);
	}

	public static ConvertRuleMetadata remove(String ruleId) {
		return rules.remove(ruleId);
	}
}
