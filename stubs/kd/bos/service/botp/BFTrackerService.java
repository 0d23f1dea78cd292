/* Stand-in for the platform's link-tracking service. */
package kd.bos.service.botp;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.botp.runtime.BFRow;
import kd.bos.entity.botp.runtime.BFRowLinkDownNode;
import kd.bos.entity.botp.runtime.BFRowLinkUpNode;

public interface BFTrackerService {

	List<BFRow> loadBillLinkUp(String entityNumber, Long[] billIds, boolean onlyDirtLink);

	List<BFRow> loadBillLinkDown(String entityNumber, Long[] billIds, boolean onlyDirtLink);

	Map<Long, BFRowLinkUpNode> loadBillLinkUpNodes(String entityNumber, Long[] billIds, boolean onlyDirtLink);

	Map<Long, BFRowLinkDownNode> loadBillLinkDownNodes(String entityNumber, Long[] billIds, boolean onlyDirtLink);

	List<BFRowLinkUpNode> loadLinkUpNodes(String entityNumber, String entryKey, Long[] billIds, Long[] entryIds,
			OperateOption option);

	List<BFRowLinkDownNode> loadLinkDownNodes(String entityNumber, String entryKey, Long[] billIds, Long[] entryIds,
			OperateOption option);
}
