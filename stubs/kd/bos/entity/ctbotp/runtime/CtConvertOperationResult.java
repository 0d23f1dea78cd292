/* Stand-in for the platform's CtConvertOperationResult: the bills a cross-tenant push made. */
package kd.bos.entity.ctbotp.runtime;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.botp.ctbotp.CtBotpLinkBill;

public class CtConvertOperationResult {

	private final List<CtBotpLinkBill> linkBills = new ArrayList<>();

	public List<CtBotpLinkBill> getLinkBills() {
		return linkBills;
	}
}
