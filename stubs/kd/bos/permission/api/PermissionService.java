/* Stand-in for the platform's PermissionService. */
package kd.bos.permission.api;

import java.util.Map;

public interface PermissionService {

	Map<Object, Boolean> matchDataRule(long userId, String appId, String entityNumber, String permItemId,
			Object[] ids, Map<String, Object> extra);
}
