/* Stand-in for the platform's RequestContext: the caller's user, tenant and account, per thread. */
package kd.bos.context;

public class RequestContext {

	private static final ThreadLocal<RequestContext> current = new ThreadLocal<>();

	private final String userId;
	private final String tenantCode;
	private final String tenantId;
	private final String accountId;

	public RequestContext(String userId, String tenantCode, String tenantId, String accountId) {
		this.userId = userId;
		this.tenantCode = tenantCode;
		this.tenantId = tenantId;
		this.accountId = accountId;
	}

	public static RequestContext get() {
		return current.get();
	}

	public static void set(RequestContext rc) {
		current.set(rc);
	}

	public static void copyAndSet(RequestContext rc) {
		set(new RequestContext(rc.userId, rc.tenantCode, rc.tenantId, rc.accountId));
	}

	public String getUserId() {
		return userId;
	}

	public String getTenantCode() {
		return tenantCode;
	}

	public String getTenantId() {
		return tenantId;
	}

	public String getAccountId() {
		return accountId;
	}
}
