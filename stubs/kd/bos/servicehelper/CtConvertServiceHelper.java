/*
 * Stand-in for the platform's CtConvertServiceHelper: a cross-tenant push makes one bill per
 * source bill in the target tenant, and the links between them are kept here.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.entity.botp.ctbotp.CtBotpLinkBill;
import kd.bos.entity.ctbotp.runtime.CtConvertOperationResult;
import kd.bos.entity.ctbotp.runtime.CtPushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.id.ID;

public class CtConvertServiceHelper {

	private static final List<CtBotpLinkBill> linkBills = new CopyOnWriteArrayList<>();

	public static CtConvertOperationResult ctPush(CtPushArgs args) {
		CtConvertOperationResult result = new CtConvertOperationResult();
		List<Object> done = new ArrayList<>();
		for (ListSelectedRow row : args.getSelectedRows()) {
			if (!done.contains(row.getPrimaryKeyValue())) {
				done.add(row.getPrimaryKeyValue());
				CtBotpLinkBill link = new CtBotpLinkBill(args.getSourceEntityNumber(), (Long) row.getPrimaryKeyValue(),
						args.gettTenantCode(), args.gettAccountId(), args.getTargetEntityNumber(), ID.genLongId());
				linkBills.add(link);
				result.getLinkBills().add(link);
			}
		}
		return result;
	}

	/** The links whose target (asTarget) or source bill is one of these bills of the entity. */
	public static List<CtBotpLinkBill> loadLinkBills(boolean asTarget, String entityNumber, Set<Long> billIds) {
		List<CtBotpLinkBill> found = new ArrayList<>();
		for (CtBotpLinkBill link : linkBills) {
			if (asTarget ? entityNumber.equals(link.getTgtEntityNumber()) && billIds.contains(link.getTgtBillId())
					: entityNumber.equals(link.getSrcEntityNumber()) && billIds.contains(link.getSrcBillId())) {
				found.add(link);
			}
		}
		return found;
	}
}
