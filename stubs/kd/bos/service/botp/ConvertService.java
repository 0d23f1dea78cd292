/* Stand-in for the platform's ConvertService. */
package kd.bos.service.botp;

import java.util.Map;
import java.util.Set;

public interface ConvertService {

	Map<String, Map<String, Object>> requirePushMutex(String srcEntityNumber, Set<String> srcBillIds, boolean isStrict);

	Map<String, Boolean> releasePushMutex(String srcEntityNumber, Set<String> srcBillIds);
}
