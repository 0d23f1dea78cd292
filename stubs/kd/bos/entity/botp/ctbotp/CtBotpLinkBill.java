/* Stand-in for the platform's CtBotpLinkBill: a bill pushed to a bill of another tenant. */
package kd.bos.entity.botp.ctbotp;

import java.io.Serializable;

public class CtBotpLinkBill implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String srcEntityNumber;
	private final Long srcBillId;
	private final String tgtTenantCode;
	private final String tgtAccountId;
	private final String tgtEntityNumber;
	private final Long tgtBillId;

	public CtBotpLinkBill(String srcEntityNumber, Long srcBillId, String tgtTenantCode, String tgtAccountId,
			String tgtEntityNumber, Long tgtBillId) {
		this.srcEntityNumber = srcEntityNumber;
		this.srcBillId = srcBillId;
		this.tgtTenantCode = tgtTenantCode;
		this.tgtAccountId = tgtAccountId;
		this.tgtEntityNumber = tgtEntityNumber;
		this.tgtBillId = tgtBillId;
	}

	public String getSrcEntityNumber() {
		return srcEntityNumber;
	}

	public Long getSrcBillId() {
		return srcBillId;
	}

	public String getTgtEntityNumber() {
		return tgtEntityNumber;
	}

	public Long getTgtBillId() {
		return tgtBillId;
	}
}
