/*
 * Exposes the link-tracking service through static calls: the link rows of bills up or down, and
 * the link trees of bills or of their entry rows. Each call hands on to the service and adds no
 * logic of its own.
 */
package kd.bos.servicehelper.botp;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.botp.runtime.BFRow;
import kd.bos.entity.botp.runtime.BFRowLinkDownNode;
import kd.bos.entity.botp.runtime.BFRowLinkUpNode;
import kd.bos.service.ServiceFactory;
import kd.bos.service.botp.BFTrackerService;

public class BFTrackerServiceHelper {

	private static BFTrackerService getService() {
		return ServiceFactory.getService(BFTrackerService.class);
	}

	public static List<BFRow> loadBillLinkUp(String entityNumber, Long[] billIds, boolean onlyDirtLink) {
		return getService().loadBillLinkUp(entityNumber, billIds, onlyDirtLink);
	}

	public static List<BFRow> loadBillLinkDown(String entityNumber, Long[] billIds, boolean onlyDirtLink) {
		return getService().loadBillLinkDown(entityNumber, billIds, onlyDirtLink);
	}

	public static Map<Long, BFRowLinkUpNode> loadBillLinkUpNodes(String entityNumber, Long[] billIds,
			boolean onlyDirtLink) {
		return getService().loadBillLinkUpNodes(entityNumber, billIds, onlyDirtLink);
	}

	public static Map<Long, BFRowLinkDownNode> loadBillLinkDownNodes(String entityNumber, Long[] billIds,
			boolean onlyDirtLink) {
		return getService().loadBillLinkDownNodes(entityNumber, billIds, onlyDirtLink);
	}

	public static List<BFRowLinkUpNode> loadLinkUpNodes(String entityNumber, String entryKey, Long[] billIds,
			Long[] entryIds, OperateOption option) {
		return getService().loadLinkUpNodes(entityNumber, entryKey, billIds, entryIds, option);
	}

	public static List<BFRowLinkDownNode> loadLinkDownNodes(String entityNumber, String entryKey, Long[] billIds,
			Long[] entryIds, OperateOption option) {
		return getService().loadLinkDownNodes(entityNumber, entryKey, billIds, entryIds, option);
	}
}
