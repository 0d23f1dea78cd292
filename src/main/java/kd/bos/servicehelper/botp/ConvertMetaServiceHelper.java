/*
 * Exposes convert-rule metadata, cached rule elements, convert paths and bills, link sets and
 * table definitions through static calls. Each call delegates to a reader, writer, cache or data
 * service and adds no logic of its own. The only composed calls are loadTargetBills and
 * loadSourceBills, which load the push or draw bills for an entity and then pass them through
 * ConvertBillFilterUtil.
 */
package kd.bos.servicehelper.botp;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.botp.ConvertDataService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.LinkSetElement;
import kd.bos.entity.botp.ConvertBill;
import kd.bos.entity.botp.ConvertOpType;
import kd.bos.entity.botp.ConvertPath;
import kd.bos.entity.botp.ConvertRuleCache;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.runtime.TableDefine;
import kd.bos.form.operate.botp.ThirdPushManage;
import kd.bos.metadata.botp.ConvertRuleMetadata;
import kd.bos.metadata.botp.ConvertRuleReader;
import kd.bos.metadata.botp.ConvertRuleWriter;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class ConvertMetaServiceHelper {

	public static ConvertRuleMetadata loadMeta(String id, boolean runtime) {
		// A new reader is created on every call, so no reader state is shared between calls.
		ConvertRuleReader reader = new ConvertRuleReader();
		return reader.loadMeta(id, runtime);
	}

	public static List<ConvertRuleMetadata> batchLoadMeta(String[] ids, boolean runtime) {
		ConvertRuleReader reader = new ConvertRuleReader();
		// The runtime flag is passed straight through to the reader, which applies it to the whole
		// batch.
		return reader.batchLoadMeta(ids, runtime);
	}

	public static List<ConvertRuleMetadata> loadMetas(String sourceEntityNumber, String targetEntityNumber) {
		ConvertRuleReader reader = new ConvertRuleReader();
		return reader.loadMetas(sourceEntityNumber, targetEntityNumber);
	}

	public static ConvertRuleElement loadRule(String ruleId) {
		// Served from ConvertRuleCache rather than from the metadata reader used by loadMeta.
		return ConvertRuleCache.loadRule(ruleId);
	}

	public static List<ConvertRuleElement> loadRules(String sourceEntityNumber, String targetEntityNumber) {
		return ConvertRuleCache.loadRules(sourceEntityNumber, targetEntityNumber);
	}
	
	public static List<ConvertPath> loadAllConvertPaths() {
		// A new ConvertDataService is created on every call; no instance is held by this helper.
		ConvertDataService reader = new ConvertDataService();
		return reader.loadAllConvertPaths();
	}

	public static List<ConvertBill> loadConvertBills(String entityNumber, ConvertOpType opType) {
		ConvertDataService reader = new ConvertDataService();
		return reader.loadConvertBills(entityNumber, opType);
	}
	
	public static List<ConvertBill> loadThirdConvertBills(String sourceEntityNumber, String targetEntityNumber) {
		ConvertDataService reader = new ConvertDataService();
		return reader.loadThirdConvertBills(sourceEntityNumber,targetEntityNumber);
	}

	/**
	 * <strong>方法为webApi废弃方法</strong>
	 * 建议使用ConvertRuleWriter.save方法
	 */
	@ScriptDeprecated
	public static Map<String, Object> save(ConvertRuleMetadata metadata) {
		return ConvertRuleWriter.save(metadata);
	}

	@ScriptDeprecated
	public static void saveDefaultStatus(ConvertRuleMetadata meta) {
		ConvertRuleWriter.saveDefaultStatus(meta);
	}

	/**
	 * <strong>方法为webApi废弃方法</strong>
	 * 建议使用ConvertRuleWriter.delete方法
	 */
	@ScriptDeprecated
	public static Map<String, Object> delete(String[] ruleIds) {
		return ConvertRuleWriter.delete(ruleIds);
	}

	/**
	 * <strong>方法为webApi废弃方法</strong>
	 * 建议使用ConvertRuleWriter.delete方法
	 */
	@ScriptDeprecated
	public static Map<String, Object> delete(String sourceEntityNumber, String targetEntityNumber) {
		return ConvertRuleWriter.delete(sourceEntityNumber, targetEntityNumber);
	}

	public static LinkSetElement loadLinkSet(String entityNumber) {
		return EntityMetadataCache.getLinkSet(entityNumber);
	}

	/**
	 * 加载主表定义
	 */
	public static TableDefine loadMainTableDefine(String entityNumber) {

		// The main table is looked up by passing the entity number as both entity and key.
		return EntityMetadataCache.loadTableDefine(entityNumber,entityNumber);
	}

	/**
	 * 加载指定key的表定义
	 */
	public static TableDefine loadTableDefine(String entityNumber, String key) {
		return EntityMetadataCache.loadTableDefine(entityNumber, key);
	}

	public static TableDefine loadTableDefine(Long tableId) {
		// Looks a table up by its numeric id; TrackDown uses the same cache call to map a row's
		// main table id back to an entity number.
		return EntityMetadataCache.loadTableDefine(tableId);
	}

	/**
	 * 加载下推目标单据
	 */
	@SuppressWarnings("deprecation")
	public static List<ConvertBill> loadTargetBills(String srcEntityNumber, ThirdPushManage pushManage, Set<Long> srcBillTypeIds) {
		// Only push-type bills are loaded, then narrowed by the push manager and the source bill
		// type ids.
		List<ConvertBill> bills = loadConvertBills(srcEntityNumber, ConvertOpType.Push);
		// The boolean literal is passed through unchanged to the filter.
		return ConvertBillFilterUtil.filterConvertBillsOfPush(bills, pushManage, srcEntityNumber,false, srcBillTypeIds);
	}

	/**
	 * 加载选单的源单
	 */
	@SuppressWarnings("deprecation")
	public static List<ConvertBill> loadSourceBills(String targetEntityNumber, DynamicObject targetBillTypeObj) {
		// Only draw-type bills are loaded, then filtered against the target bill type object.
		List<ConvertBill> bills = loadConvertBills(targetEntityNumber, ConvertOpType.Draw);
		return ConvertBillFilterUtil.filterConvertBillsOfDraw(targetEntityNumber, targetBillTypeObj, bills, false);
	}
}
