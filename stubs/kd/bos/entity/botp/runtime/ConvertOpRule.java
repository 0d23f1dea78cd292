/* Stand-in for the platform's ConvertOpRule: a rule of a route with its bill-type limits. */
package kd.bos.entity.botp.runtime;

import java.util.HashSet;
import java.util.Set;

import kd.bos.entity.botp.ConvertRuleElement;

public class ConvertOpRule {

	private String ruleId;
	private String ruleName;
	private Set<Long> sourceBillTypeIds = new HashSet<>();
	private Set<Long> targetBillTypeIds = new HashSet<>();

	private ConvertOpRule() {
	}

	public ConvertOpRule(ConvertRuleElement rule) {
		this.ruleId = rule.getId();
		this.ruleName = rule.getName();
		this.sourceBillTypeIds = new HashSet<>(rule.getSourceBillTypeIds());
		this.targetBillTypeIds = new HashSet<>(rule.getTargetBillTypeIds());
	}

	public String getRuleId() {
		return ruleId;
	}

	public Set<Long> getSourceBillTypeIds() {
		return sourceBillTypeIds;
	}

	public Set<Long> getTargetBillTypeIds() {
		return targetBillTypeIds;
	}
}
