/* Stand-in for the platform's CtConvertMetaServiceHelper: cross-tenant routes per tenant, account and entity. */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.entity.ctbotp.CtTenantData;

public class CtConvertMetaServiceHelper {

	private static final Map<String, List<CtTenantData>> routes = new ConcurrentHashMap<>();

	public static void register(String tenantId, String accountId, String entityNumber, CtTenantData data) {
		routes.computeIfAbsent(tenantId + "|" + accountId + "|" + entityNumber, k -> new ArrayList<>()).add(data);
	}

	public static List<CtTenantData> loadTenantDatas(String tenantId, String accountId, String entityNumber) {
		return routes.getOrDefault(tenantId + "|" + accountId + "|" + entityNumber, new ArrayList<>());
	}
}
