/* Stand-in for the platform's CtPushArgs: a push into a bill of another tenant. */
package kd.bos.entity.ctbotp.runtime;

import kd.bos.entity.botp.runtime.PushArgs;

public class CtPushArgs extends PushArgs {

	private String tTenantCode;
	private String tAccountId;
	private String syncType;
	private String sourceOperate;
	private long rootJobId;

	public String gettTenantCode() {
		return tTenantCode;
	}

	public void settTenantCode(String tTenantCode) {
		this.tTenantCode = tTenantCode;
	}

	public String gettAccountId() {
		return tAccountId;
	}

	public void settAccountId(String tAccountId) {
		this.tAccountId = tAccountId;
	}

	public void setSyncType(String syncType) {
		this.syncType = syncType;
	}

	public void setSourceOperate(String sourceOperate) {
		this.sourceOperate = sourceOperate;
	}

	public void setRootJobId(long rootJobId) {
		this.rootJobId = rootJobId;
	}
}
