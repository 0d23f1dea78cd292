/*
 * Answers whether a user may act on given bills of an entity under one permission item, caching
 * every answer per entity in maps that live as long as the instance. checkRight first checks the
 * function right, then narrows the not-yet-checked ids by dimension, such as the organisation read
 * from each bill, and sends the ids that survive to the data-rule service. isHasRight calls
 * checkRight and then reads the caches. Bills default to allowed, and a later step only turns an
 * entry to false or replaces it with a data-rule answer.
 */
package kd.bos.form.operate.botp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.util.botp.AddIgnoreCheckAppKeyUtil;

/**
 * 校验当前用户，对批量选单是否有指定权限；包括功能权限和数据权限；<br>
 * 权限检查结果缓存，避免多次检查导致性能慢；
 */
class OperateRightChecker {

	private long userId;

	private static class DimType {
		private String dimensionType;
		private String dimFldKey;
		private String dimAssitFldKey;

		public DimType(String dimType, String dimFldKey, String dimAssitFldKey) {
			this.dimensionType = dimType;
			this.dimFldKey = dimFldKey;
			this.dimAssitFldKey = dimAssitFldKey;
		}

		public String getDimType() {
			return dimensionType;
		}

		public String getDimFldKey() {
			return dimFldKey;
		}

		public String getDimAssitFldKey() {
			return dimAssitFldKey;
		}
	}

	// 权限项ID
	private String permItemId = "47150e89000000ac";
	// 当前权限检查涉及到的维度类型缓存，<entity,DimTypeObj>
	private Map<String, DimType> dimTypes = new HashMap<>(8);
	// 当前权限检查的功能权限结果缓存,<entity,hasRight>
	private Map<String, Boolean> operateRights = new HashMap<>(8);
	// 当前权限检查的数据权限结果缓存,<entity,<billId,hasRight>>
	private Map<String, Map<Object, Boolean>> dataRights = new HashMap<>(8);

	public OperateRightChecker() {
		// The request's user id string must be numeric, or Long.parseLong throws
		// NumberFormatException.
		userId = Long.parseLong(RequestContext.get().getUserId());
		permItemId = "47150e89000000ac";
	}

	public OperateRightChecker(String permItemId) {
		userId = Long.parseLong(RequestContext.get().getUserId());
		this.permItemId = permItemId;
	}

	/**
	 * 检查指定用户的权限，其他构造函数仅检查当前用户的权限，切不可用错；
	 */
	public OperateRightChecker(long userId, String permItemId) {
		this.userId = userId;
		this.permItemId = permItemId;
	}

	public Map<String, Boolean> getOperateRights() {
		return operateRights;
	}

	public Map<String, Map<Object, Boolean>> getDataRights() {
		return dataRights;
	}

	/**
	 * 判断单据是否有权限
	 */
	public boolean isHasRight(String entityNumber, String appId, Object billId) {
		// After this call the function-right cache always has an entry for the entity, so the
		// unboxing on the next line is always done on a stored value.
		checkRight(entityNumber, appId, new Object[] { billId });
		boolean hasViewRight = operateRights.get(entityNumber);
		if (!hasViewRight) {
			return false;
		}
		Map<Object, Boolean> billRights = dataRights.get(entityNumber);
		if (billRights != null && billRights.containsKey(billId)) {
			return billRights.get(billId);
		}
		// Fallback used when checkRight left no per-bill entry for this id.
		return true;
	}

	/**
	 * 一次性校验指定的单据列表角色权限
	 */
	public void checkRight(String entityNumber, String appId, Object[] billIds) {
		// 1 检查实体是否有权限
		Boolean hasPerm = operateRights.get(entityNumber);
		// The function right is asked for only once per entity, and the answer, true or false, is
		// cached.
		if (hasPerm == null) {
			// When app-id checks are ignored, an empty app id is passed instead of appId.
			if (AddIgnoreCheckAppKeyUtil.ignoreCheckAppId()) {
				hasPerm = PermissionServiceHelper.hasSpecificPerm(userId, "", entityNumber, permItemId);
			} else {
				hasPerm = PermissionServiceHelper.hasSpecificPerm(userId, appId, entityNumber, permItemId);
			}
			operateRights.put(entityNumber, hasPerm);
		}
		// Without the function right, every given bill is marked denied, and no dimension or
		// data-rule check runs.
		if (!hasPerm) {
			addBillRightResult(entityNumber, billIds, false);
			return;
		}

		// 无数据权限控制的，直接默认有权限
		MainEntityType mainType = EntityMetadataCache.getDataEntityType(entityNumber);
		// Entities whose permission control type is not function-controlled get every bill allowed
		// without further queries.
		if (!mainType.getPermissionControlType().isControlFunction()) {
			addBillRightResult(entityNumber, billIds, true);
			return;
		}

		// 判断之前是否检查过了
		Map<Object, Boolean> currBillRights = dataRights.get(entityNumber);
		if (currBillRights == null) {
			currBillRights = new HashMap<>(billIds.length);
			dataRights.put(entityNumber, currBillRights);
		}

		// 待检查的ID
		List<Object> ids = new ArrayList<>(billIds.length);
		// Ids that already have a cached answer are skipped. If all of them have one, nothing is
		// queried.
		for (Object billId : billIds) {
			if (!currBillRights.containsKey(billId)) {
				ids.add(billId);
			}
		}
		if (ids.isEmpty()) {
			return;
		}
		// 当前单据权限默认为true
		addBillRightResult(entityNumber, ids.toArray(), true);

		DimType dimType = getDimType(mainType);
		if (!StringUtils.equalsIgnoreCase("DIM_NULL", dimType.getDimType())) {
			// Returns only the ids whose dimension group passed. Ids in denied groups are already
			// false and are not sent to the data rules.
			ids = checkRightByDimType(appId, mainType, dimType, ids);
		}
		if (ids.isEmpty()) {
			return;
		}

		// 走数据权限
		PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
		Map<Object, Boolean> permResult = null;
		if (AddIgnoreCheckAppKeyUtil.ignoreCheckAppId()) {
			permResult = permissionService.matchDataRule(userId, "", entityNumber, permItemId,
					ids.toArray(), new HashMap<>(0));
		} else {
			permResult = permissionService.matchDataRule(userId, appId, entityNumber, permItemId,
					ids.toArray(), new HashMap<>(0));
		}
		// Each returned entry overwrites the default. If the service returns null, the defaults
		// from the pre-marking stay in place.
		if (permResult != null) {
			for (Map.Entry<Object, Boolean> entry : permResult.entrySet()) {
				currBillRights.put(entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * Creates the entity's bill map on first use, then writes hasRight for every id and overwrites
	 * earlier answers for duplicates.
	 */
	private void addBillRightResult(String entityNumber, Object[] billIds, boolean hasRight) {
		Map<Object, Boolean> currBillRights = dataRights.get(entityNumber);
		if (currBillRights == null) {
			currBillRights = new HashMap<>(billIds.length);
			dataRights.put(entityNumber, currBillRights);
		}
		for (Object billId : billIds) {
			currBillRights.put(billId, hasRight);
		}
	}

	/**
	 * Resolves and caches the dimension settings per entity name. A configured field that is not a
	 * property of the entity is dropped. If the type is DIM_ORG or no dimension field is left, the
	 * main-org field is used as a DIM_ORG dimension. When no field remains at all, the type
	 * becomes DIM_NULL and checkRight skips the dimension step. For example, a blank field on an
	 * entity whose main org is blank also ends as DIM_NULL.
	 */
	private DimType getDimType(MainEntityType mainType) {
		// 获取当前实体的 DIMType
		DimType dimTypeInfo = dimTypes.get(mainType.getName());
		if (dimTypeInfo != null) {
			return dimTypeInfo;
		}
		String dimType = mainType.getPermissionControlType().getDimension();
		String dimFldKey = mainType.getPermissionControlType().getDataDimensionField();
		String dimAssitFldKey = mainType.getPermissionControlType().getDataAssistDimensionField();
		if (StringUtils.isNotBlank(dimFldKey) && mainType.findProperty(dimFldKey) == null) {
			dimFldKey = null;
		}
		if (StringUtils.isNotBlank(dimAssitFldKey) && mainType.findProperty(dimAssitFldKey) == null) {
			dimAssitFldKey = null;
		}

		// 如果为组织维度，或者没有维度字段无维度属性，取主业务的组织
		if (StringUtils.equalsIgnoreCase(dimType, "DIM_ORG") || StringUtils.isBlank(dimFldKey)) {
			dimType = "DIM_ORG";
			if (StringUtils.isNotBlank(mainType.getMainOrg())) {
				dimFldKey = mainType.getMainOrg();
			}
		}
		// 如果无对应的维度字段，表示不受维度权限控制
		if (StringUtils.isBlank(dimFldKey)) {
			dimType = "DIM_NULL";
		}
		dimTypeInfo = new DimType(dimType, dimFldKey, dimAssitFldKey);
		dimTypes.put(mainType.getName(), dimTypeInfo);
		return dimTypeInfo;
	}

	// 按照维度进行分组，并逐个检查维度权限
	private List<Object> checkRightByDimType(String appId, MainEntityType mainType, DimType dimType,
			List<Object> ids) {
		// 查询所有单据的维度信息
		QFilter[] filters = new QFilter[1];
		// A single id is matched with "=", and several ids with "in".
		if (ids.size() == 1) {
			filters[0] = new QFilter("id", "=", ids.get(0));
		} else {
			filters[0] = new QFilter("id", "in", ids.toArray());
		}
		String selectFields = "id";
		if (StringUtils.isNotBlank(dimType.getDimFldKey())) {
			selectFields += "," + dimType.getDimFldKey();
		}
		// The assist field is queried only when it differs from the main field, so the same column
		// is not selected twice.
		if (StringUtils.isNotBlank(dimType.getDimAssitFldKey())
				&& !StringUtils.equalsIgnoreCase(dimType.getDimFldKey(), dimType.getDimAssitFldKey())) {
			selectFields += "," + dimType.getDimAssitFldKey();
		}
		DynamicObjectCollection rows = QueryServiceHelper.query(mainType.getName(), selectFields, filters);
		// 按照维度组织进行分组
		Map<String, Set<Object>> dimToIds = new HashMap<>();
		for (DynamicObject row : rows) {
			Object id = row.get("id");
			String dimFldValue = "";
			String dimAssistFldValue = "";
			if (StringUtils.isNotBlank(dimType.getDimFldKey())) {
				Object dimFldObj = row.get(dimType.getDimFldKey());
				dimFldValue = dimFldObj == null ? "" : String.valueOf(dimFldObj);
			}
			if (StringUtils.isNotBlank(dimType.getDimAssitFldKey())) {
				Object dimAssistFldObj = row.get(dimType.getDimAssitFldKey());
				dimAssistFldValue = dimAssistFldObj == null ? "" : String.valueOf(dimAssistFldObj);
			}
			// Builds the group key. A main value of 100 with an assist value of 200 gives
			// "100,200". A blank main value with an assist value of 200 gives "200", and blank
			// values on both give "".
			String dimFldKey = dimFldValue;
			if (StringUtils.isNotBlank(dimAssistFldValue)) {
				if (StringUtils.isNotBlank(dimFldKey)) {
					dimFldKey += "," + dimAssistFldValue;
				} else {
					dimFldKey += dimAssistFldValue;
				}
			}
			if (!dimToIds.containsKey(dimFldKey)) {
				dimToIds.put(dimFldKey, new HashSet<>(4));
			}
			dimToIds.get(dimFldKey).add(id);
		}

		// 当前实体的单据权限结果
		Map<Object, Boolean> currBillRights = dataRights.get(mainType.getName());
		if (currBillRights == null) {
			currBillRights = new HashMap<>(ids.size());
			dataRights.put(mainType.getName(), currBillRights);
		}
		List<Object> ids_hasRight = new ArrayList<>(ids.size());
		// 按照不同维度，检查权限
		for (Map.Entry<String, Set<Object>> group : dimToIds.entrySet()) {
			List<Long> dimIds = new ArrayList<>();
			String dimFldKey = group.getKey();
			// Parses the key back into dimension ids: "100,200" gives [100, 200], "200" gives
			// [200], and "" gives [0]. A non-numeric value makes Long.parseLong throw
			// NumberFormatException.
			if (StringUtils.isNotBlank(dimFldKey) && dimFldKey.contains(",")) {
				String[] dimFldArr = dimFldKey.split(",");
				Long dimFldValue = dimFldArr.length == 0 || StringUtils.isBlank(dimFldArr[0]) ? 0L
						: Long.parseLong(dimFldArr[0]);
				dimIds.add(dimFldValue);
				if (dimFldArr.length > 1) {
					Long dimAssistFldValue = StringUtils.isBlank(dimFldArr[1]) ? 0L : Long.parseLong(dimFldArr[1]);
					dimIds.add(dimAssistFldValue);
				}
			} else {
				dimIds.add(StringUtils.isBlank(dimFldKey) ? 0L : Long.parseLong(dimFldKey));
			}
			// 检查维度权限
			int hasRight;
			if (AddIgnoreCheckAppKeyUtil.ignoreCheckAppId()) {
				hasRight = PermissionServiceHelper.checkPermission(userId, dimType.getDimType(), dimIds, "",
						mainType.getName(), permItemId);
			} else {
				hasRight = PermissionServiceHelper.checkPermission(userId, dimType.getDimType(), dimIds, appId,
						mainType.getName(), permItemId);
			}
			// Only a return value of 1 counts as allowed, and every other value denies the whole
			// group.
			if (hasRight != 1) { // 无权限
				for (Object id : group.getValue()) {
					dataRights.get(mainType.getName()).put(id, false);
				}
			} else { // 有权限
				ids_hasRight.addAll(group.getValue());
			}
		}
		// Ids missing from the query rows belong to no group, so they are neither returned nor set
		// to false, and they keep the allowed default from checkRight.
		return ids_hasRight;
	}

}
