/* Stand-in for the platform's CtTenantData: a cross-tenant route to a target tenant and account. */
package kd.bos.entity.ctbotp;

public class CtTenantData {

	private final String targetTenantCode;
	private final String targetAccountId;

	public CtTenantData(String targetTenantCode, String targetAccountId) {
		this.targetTenantCode = targetTenantCode;
		this.targetAccountId = targetAccountId;
	}

	public String getTargetTenantCode() {
		return targetTenantCode;
	}

	public String getTargetAccountId() {
		return targetAccountId;
	}
}
