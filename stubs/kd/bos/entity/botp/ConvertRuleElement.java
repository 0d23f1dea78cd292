/* Stand-in for the platform's ConvertRuleElement: a rule from a source to a target entity. */
package kd.bos.entity.botp;

import java.util.HashSet;
import java.util.Set;

public class ConvertRuleElement {

	private String id;
	private String name;
	private String sourceEntityNumber;
	private String targetEntityNumber;
	private boolean enabled = true;
	private boolean defRule;
	private final Set<Long> sourceBillTypeIds = new HashSet<>();
	private final Set<Long> targetBillTypeIds = new HashSet<>();

	protected ConvertRuleElement() {
	}

	public ConvertRuleElement(String name, String sourceEntityNumber, String targetEntityNumber) {
		this.name = name;
		this.sourceEntityNumber = sourceEntityNumber;
		this.targetEntityNumber = targetEntityNumber;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getSourceEntityNumber() {
		return sourceEntityNumber;
	}

	public String getTargetEntityNumber() {
		return targetEntityNumber;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isDefRule() {
		return defRule;
	}

	public void setDefRule(boolean defRule) {
		this.defRule = defRule;
	}

	public Set<Long> getSourceBillTypeIds() {
		return sourceBillTypeIds;
	}

	public Set<Long> getTargetBillTypeIds() {
		return targetBillTypeIds;
	}
}
