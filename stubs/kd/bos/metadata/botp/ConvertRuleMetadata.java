/* Stand-in for the platform's ConvertRuleMetadata: a rule as it is designed and saved. */
package kd.bos.metadata.botp;

import kd.bos.entity.botp.ConvertRuleElement;

public class ConvertRuleMetadata extends ConvertRuleElement {

	private ConvertRuleMetadata() {
	}

	public ConvertRuleMetadata(String name, String sourceEntityNumber, String targetEntityNumber) {
		super(name, sourceEntityNumber, targetEntityNumber);
	}
}
