/*
 * Stand-in for the platform's conversion service. A conversion runs under the given rule, else the
 * given rule ids, else every enabled rule from the source to the target entity. It makes one
 * target per selected source bill, with the fields the target declares and the rows of the entries
 * both entities have (the selected rows, when the selection names rows), and links each target
 * row to its source row. Saved targets go to the data store; unsaved ones get a cache page id.
 */
package kd.bos.service.botp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.ConvertRuleCache;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.runtime.AbstractConvertServiceArgs;
import kd.bos.entity.botp.runtime.BFRow;
import kd.bos.entity.botp.runtime.BFRowId;
import kd.bos.entity.botp.runtime.BeforeDrawArgs;
import kd.bos.entity.botp.runtime.BeforeDrawOpResult;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.DrawArgs;
import kd.bos.entity.botp.runtime.GetTargetOptionalOrgsArgs;
import kd.bos.entity.botp.runtime.GetTargetOptionalOrgsResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.botp.runtime.SourceBillReport;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.exception.KDBizException;
import kd.bos.id.ID;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ConvertServiceImpl implements ConvertService {

	private static final Map<String, Set<String>> mutexes = new ConcurrentHashMap<>();

	public String push(String argsJson) {
		PushArgs args = SerializationUtils.fromJsonString(argsJson, PushArgs.class);
		return SerializationUtils.toJsonString(convert(args, args.isAutoSave()));
	}

	public String pushAndSave(String argsJson) {
		return SerializationUtils.toJsonString(convert(SerializationUtils.fromJsonString(argsJson, PushArgs.class), true));
	}

	public String draw(String argsJson) {
		DrawArgs args = SerializationUtils.fromJsonString(argsJson, DrawArgs.class);
		return SerializationUtils.toJsonString(convert(args, args.isAutoSave()));
	}

	public String beforeDraw(String argsJson) {
		BeforeDrawArgs args = SerializationUtils.fromJsonString(argsJson, BeforeDrawArgs.class);
		BeforeDrawOpResult result = new BeforeDrawOpResult(args.getSourceEntityNumber(), args.getTargetEntityNumber());
		result.setSuccess(!rules(args).isEmpty());
		return SerializationUtils.toJsonString(result);
	}

	public String checkRunRuleCondition(String argsJson) {
		PushArgs args = SerializationUtils.fromJsonString(argsJson, PushArgs.class);
		return SerializationUtils.toJsonString(
				ConvertRuleCache.find(args.getSourceEntityNumber(), args.getTargetEntityNumber(), true));
	}

	public String getTargetOptionalOrgs(String argsJson) {
		GetTargetOptionalOrgsArgs args = SerializationUtils.fromJsonString(argsJson, GetTargetOptionalOrgsArgs.class);
		MainEntityType srcType = EntityMetadataCache.getDataEntityType(args.getSourceEntityNumber());
		GetTargetOptionalOrgsResult result = new GetTargetOptionalOrgsResult();
		for (Object pk : selectedBills(args).keySet()) {
			DynamicObject bill = BusinessDataServiceHelper.loadSingleFromCache(pk, srcType);
			Object org = bill == null ? null : bill.get(srcType.getMainOrg());
			if (org instanceof DynamicObject && !result.getOrgIds().contains(((DynamicObject) org).getPkValue())) {
				result.getOrgIds().add((Long) ((DynamicObject) org).getPkValue());
			}
		}
		return SerializationUtils.toJsonString(result);
	}

	@Override
	public Map<String, Map<String, Object>> requirePushMutex(String srcEntityNumber, Set<String> srcBillIds,
			boolean isStrict) {
		Set<String> locked = mutexes.computeIfAbsent(srcEntityNumber, k -> ConcurrentHashMap.newKeySet());
		Map<String, Map<String, Object>> result = new HashMap<>();
		for (String billId : srcBillIds) {
			Map<String, Object> billResult = new HashMap<>();
			billResult.put("success", locked.add(billId));
			result.put(billId, billResult);
		}
		return result;
	}

	@Override
	public Map<String, Boolean> releasePushMutex(String srcEntityNumber, Set<String> srcBillIds) {
		Set<String> locked = mutexes.computeIfAbsent(srcEntityNumber, k -> ConcurrentHashMap.newKeySet());
		Map<String, Boolean> result = new HashMap<>();
		for (String billId : srcBillIds) {
			result.put(billId, locked.remove(billId));
		}
		return result;
	}

	private static List<ConvertRuleElement> rules(AbstractConvertServiceArgs args) {
		List<ConvertRuleElement> rules = new ArrayList<>();
		if (args.getRuleId() != null && !args.getRuleId().isEmpty()) {
			rules.add(ConvertRuleCache.loadRule(args.getRuleId()));
		} else if (!args.getRuleIds().isEmpty()) {
			for (String ruleId : args.getRuleIds()) {
				rules.add(ConvertRuleCache.loadRule(ruleId));
			}
		} else {
			rules.addAll(ConvertRuleCache.find(args.getSourceEntityNumber(), args.getTargetEntityNumber(), true));
		}
		rules.removeIf(rule -> rule == null);
		return rules;
	}

	private static Map<Object, List<ListSelectedRow>> selectedBills(AbstractConvertServiceArgs args) {
		Map<Object, List<ListSelectedRow>> bills = new LinkedHashMap<>();
		for (ListSelectedRow row : args.getSelectedRows()) {
			bills.computeIfAbsent(row.getPrimaryKeyValue(), k -> new ArrayList<>()).add(row);
		}
		return bills;
	}

	private static ConvertOperationResult convert(AbstractConvertServiceArgs args, boolean save) {
		ConvertOperationResult result = new ConvertOperationResult(args.getSourceEntityNumber(),
				args.getTargetEntityNumber());
		MainEntityType srcType = EntityMetadataCache.getDataEntityType(args.getSourceEntityNumber());
		MainEntityType tgtType = EntityMetadataCache.getDataEntityType(args.getTargetEntityNumber());
		if (tgtType == null) {
			throw new KDBizException("Unknown target entity " + args.getTargetEntityNumber() + ".");
		}
		boolean noRule = rules(args).isEmpty();
		String noRuleMessage = "No enabled rule converts " + args.getSourceEntityNumber() + " to "
				+ args.getTargetEntityNumber() + ".";
		for (Map.Entry<Object, List<ListSelectedRow>> selected : selectedBills(args).entrySet()) {
			DynamicObject srcBill = BusinessDataServiceHelper.loadSingleFromCache(selected.getKey(), srcType);
			if (srcBill == null) {
				continue;
			}
			if (noRule) {
				result.getBillReports().add(new SourceBillReport(selected.getKey(), noRuleMessage));
				continue;
			}
			List<BFRow> links = new ArrayList<>();
			// Rules here only decide whether a conversion runs, and fields copy by matching name;
			// the platform instead maps fields, groups bills and filters rows as the convert rule
			// defines.
			DynamicObject target = copy(srcBill, selected.getValue(), srcType, tgtType, links);
			result.getDataMutexSrcBillIds().add(String.valueOf(srcBill.getPkValue()));
			if (save) {
				BusinessDataServiceHelper.save(target);
				links.forEach(BFTrackerServiceImpl::addLink);
				result.getTargetBillIds().add(target.getPkValue());
			} else {
				// The unsaved target is dropped and only a fresh id comes back, whereas the
				// platform keeps the converted bill in its cache under that page id.
				result.getCachePageIds().add(String.valueOf(ID.genLongId()));
			}
		}
		result.setSuccess(!noRule);
		result.setMessage(noRule ? noRuleMessage : null);
		return result;
	}

	@SuppressWarnings("unchecked")
	private static DynamicObject copy(DynamicObject srcBill, List<ListSelectedRow> selected, MainEntityType srcType,
			MainEntityType tgtType, List<BFRow> links) {
		DynamicObject target = new DynamicObject(tgtType, ID.genLongId());
		for (Map.Entry<String, Object> value : srcBill.getValues().entrySet()) {
			if (tgtType.findProperty(value.getKey()) != null) {
				target.set(value.getKey(), value.getValue());
			}
		}
		for (EntityType entry : srcType.getAllEntities().values()) {
			EntityType tgtEntry = tgtType.getAllEntities().get(entry.getName());
			if (!(entry instanceof EntryType) || tgtEntry == null) {
				continue;
			}
			List<Object> rowIds = new ArrayList<>();
			for (ListSelectedRow row : selected) {
				if (entry.getName().equals(row.getEntryEntityKey()) && row.getEntryPrimaryKeyValue() != null) {
					rowIds.add(row.getEntryPrimaryKeyValue());
				}
			}
			List<DynamicObject> rows = new ArrayList<>();
			for (DynamicObject srcRow : (List<DynamicObject>) srcBill.getValues().getOrDefault(entry.getName(),
					new ArrayList<>())) {
				if (rowIds.isEmpty() || rowIds.contains(srcRow.getPkValue())) {
					DynamicObject row = new DynamicObject(tgtEntry, ID.genLongId());
					row.getValues().putAll(srcRow.getValues());
					row.setParent(target);
					rows.add(row);
					links.add(new BFRow(new BFRowId(tgtType.getTableId(), (Long) target.getPkValue(), (Long) row.getPkValue()),
							new BFRowId(srcType.getTableId(), (Long) srcBill.getPkValue(), (Long) srcRow.getPkValue())));
				}
			}
			target.set(entry.getName(), rows);
		}
		if (links.isEmpty()) {
			links.add(new BFRow(new BFRowId(tgtType.getTableId(), (Long) target.getPkValue(), 0L),
					new BFRowId(srcType.getTableId(), (Long) srcBill.getPkValue(), 0L)));
		}
		return target;
	}
}
