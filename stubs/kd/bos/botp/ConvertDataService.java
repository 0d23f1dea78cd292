/* Stand-in for the platform's ConvertDataService: routes built from the enabled rules in the store. */
package kd.bos.botp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.botp.ConvertBill;
import kd.bos.entity.botp.ConvertOpType;
import kd.bos.entity.botp.ConvertPath;
import kd.bos.entity.botp.ConvertRuleCache;
import kd.bos.entity.botp.runtime.ConvertOpRule;
import kd.bos.metadata.botp.ConvertRuleMetadata;

public class ConvertDataService {

	public List<ConvertPath> loadAllConvertPaths() {
		Map<String, ConvertPath> paths = new LinkedHashMap<>();
		for (ConvertRuleMetadata rule : ConvertRuleCache.find(null, null, false)) {
			paths.putIfAbsent(rule.getSourceEntityNumber() + "->" + rule.getTargetEntityNumber(),
					new ConvertPath(rule.getSourceEntityNumber(), rule.getTargetEntityNumber()));
		}
		return new ArrayList<>(paths.values());
	}

	public List<ConvertBill> loadConvertBills(String entityNumber, ConvertOpType opType) {
		boolean push = opType == ConvertOpType.Push;
		return group(ConvertRuleCache.find(push ? entityNumber : null, push ? null : entityNumber, true), push);
	}

	public List<ConvertBill> loadThirdConvertBills(String sourceEntityNumber, String targetEntityNumber) {
		return group(ConvertRuleCache.find(sourceEntityNumber, targetEntityNumber, true), true);
	}

	/** One bill per target (push) or per source (draw), holding the rules that lead there. */
	private List<ConvertBill> group(List<ConvertRuleMetadata> rules, boolean byTarget) {
		Map<String, ConvertBill> bills = new LinkedHashMap<>();
		for (ConvertRuleMetadata rule : rules) {
			String entityNumber = byTarget ? rule.getTargetEntityNumber() : rule.getSourceEntityNumber();
			bills.computeIfAbsent(entityNumber, key -> {
				ConvertBill bill = new ConvertBill();
				bill.setEntityNumber(key);
				return bill;
			}).getRules().add(new ConvertOpRule(rule));
		}
		return new ArrayList<>(bills.values());
	}
}
