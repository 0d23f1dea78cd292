/* Stand-in for the platform's CtsyBaseServiceHelper: the tenant registered for each org. */
package kd.bos.servicehelper.basedata;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.ctsy.api.CtsyTenant;

public class CtsyBaseServiceHelper {

	private static final Map<Long, CtsyTenant> tenants = new ConcurrentHashMap<>();

	public static void register(long orgId, CtsyTenant tenant) {
		tenants.put(orgId, tenant);
	}

	public static CtsyTenant getCtsyTenant(long orgId) {
		return tenants.get(orgId);
	}
}
