/*
 * Narrows conversion routes. A push keeps the routes that the third-party push manager allows and,
 * in each, the rules whose source bill-type limit is empty or meets the selection's bill types; a
 * draw does the same by the target bill type. A route left with no rule goes, unless the flag
 * keeps it, as a hidden push dialog keeps the bare target route it builds. Plug-ins may also
 * supply the routes themselves as JSON.
 */
package kd.bos.servicehelper.botp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.botp.ConvertBill;
import kd.bos.entity.botp.runtime.ConvertOpRule;
import kd.bos.form.operate.botp.ThirdPushManage;

public class ConvertBillFilterUtil {

	public static List<ConvertBill> loadPushBillsOfPlugin(String billsOfPushPluginArgs) {
		return SerializationUtils.fromJsonStringToList(billsOfPushPluginArgs, ConvertBill.class);
	}

	/**
	 * 按第三方下推参数及源单单据类型过滤下推路线
	 */
	@Deprecated
	public static List<ConvertBill> filterConvertBillsOfPush(List<ConvertBill> bills, ThirdPushManage pushManage,
			String srcEntityNumber, boolean hidePushForm, Set<Long> srcBillTypeIds) {
		List<ConvertBill> allowed = new ArrayList<>();
		for (ConvertBill bill : bills) {
			if (pushManage == null || pushManage.isAllowTargetBill(bill.getEntityNumber())) {
				allowed.add(bill);
			}
		}
		return filterRules(allowed, ConvertOpRule::getSourceBillTypeIds, srcBillTypeIds, hidePushForm);
	}

	/**
	 * 按目标单单据类型过滤选单路线
	 */
	@Deprecated
	public static List<ConvertBill> filterConvertBillsOfDraw(String targetEntityNumber,
			DynamicObject targetBillTypeObj, List<ConvertBill> bills, boolean keepBare) {
		Set<Long> tgtBillTypeIds = new HashSet<>();
		if (targetBillTypeObj != null) {
			tgtBillTypeIds.add((Long) targetBillTypeObj.getPkValue());
		}
		return filterRules(bills, ConvertOpRule::getTargetBillTypeIds, tgtBillTypeIds, keepBare);
	}

	private static List<ConvertBill> filterRules(List<ConvertBill> bills, Function<ConvertOpRule, Set<Long>> limit,
			Set<Long> billTypeIds, boolean keepBare) {
		List<ConvertBill> filtered = new ArrayList<>();
		for (ConvertBill bill : bills) {
			bill.getRules().removeIf(
					rule -> !limit.apply(rule).isEmpty() && Collections.disjoint(limit.apply(rule), billTypeIds));
			if (keepBare || !bill.getRules().isEmpty()) {
				filtered.add(bill);
			}
		}
		return filtered;
	}
}
