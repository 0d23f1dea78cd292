/* Stand-in for the platform's ConvertBill: one route of a push or draw, with its rules. */
package kd.bos.entity.botp;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.botp.runtime.ConvertOpRule;

public class ConvertBill {

	private String entityNumber;
	private final List<ConvertOpRule> rules = new ArrayList<>();

	public String getEntityNumber() {
		return entityNumber;
	}

	public void setEntityNumber(String entityNumber) {
		this.entityNumber = entityNumber;
	}

	public List<ConvertOpRule> getRules() {
		return rules;
	}
}
