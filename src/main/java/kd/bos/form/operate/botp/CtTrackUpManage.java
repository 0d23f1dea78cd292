/*
 * Finds the cross-tenant links of bills for the trackers: up, the links whose target bills they
 * are; down, the links whose source bills they are.
 */
package kd.bos.form.operate.botp;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.entity.botp.ctbotp.CtBotpLinkBill;
import kd.bos.servicehelper.CtConvertServiceHelper;

/**
 * 跨租户单据联查
 */
public class CtTrackUpManage {

	public static List<CtBotpLinkBill> getCtBotpLinkBill(boolean up, String entityNumber, Set<Long> billIds) {
		List<CtBotpLinkBill> linkBills = CtConvertServiceHelper.loadLinkBills(up, entityNumber, billIds);
		return linkBills == null ? new ArrayList<>(0) : linkBills;
	}
}
