/*
 * Stand-in for the platform's PermissionServiceHelper: function rights granted per user, app,
 * entity and permission item, dimension (org) rights per user and entity, and bills that a data
 * rule denies.
 */
package kd.bos.servicehelper.permission;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PermissionServiceHelper {

	private static final Set<String> functionRights = ConcurrentHashMap.newKeySet();
	private static final Set<String> dimensionRights = ConcurrentHashMap.newKeySet();
	private static final Set<String> deniedData = ConcurrentHashMap.newKeySet();

	public static void grantFunction(long userId, String appId, String entityNumber, String permItemId) {
		functionRights.add(userId + "|" + appId + "|" + entityNumber + "|" + permItemId);
	}

	public static void grantDimension(long userId, String entityNumber, long dimId) {
		dimensionRights.add(userId + "|" + entityNumber + "|" + dimId);
	}

	public static void denyData(String entityNumber, Object billId) {
		deniedData.add(entityNumber + "|" + billId);
	}

	/** A blank app id asks whether the right is granted in any app. */
	public static boolean hasSpecificPerm(long userId, String appId, String entityNumber, String permItemId) {
		for (String right : functionRights) {
			String[] parts = right.split("\\|", -1);
			if (parts[0].equals(String.valueOf(userId)) && parts[2].equals(entityNumber) && parts[3].equals(permItemId)
					&& (appId == null || appId.isEmpty() || parts[1].equals(appId))) {
				return true;
			}
		}
		return false;
	}

	public static int checkPermission(long userId, String dimType, List<Long> dimIds, String appId,
			String entityNumber, String permItemId) {
		for (Long dimId : dimIds) {
			if (!dimensionRights.contains(userId + "|" + entityNumber + "|" + dimId)) {
				return 0;
			}
		}
		return 1;
	}

	public static Map<Object, Boolean> matchDataRule(long userId, String appId, String entityNumber,
			String permItemId, Object[] ids, Map<String, Object> extra) {
		Map<Object, Boolean> result = new HashMap<>();
		for (Object id : ids) {
			result.put(id, !deniedData.contains(entityNumber + "|" + id));
		}
		return result;
	}
}
