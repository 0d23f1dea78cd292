/*
 * Implements the "lookall" tracking type. It loads both the upstream and the downstream link rows
 * of the selected bills, keeps only the bills in the plugin's limited entity set when one is
 * given, sorts each direction, and serializes the rows. Source rows come before target rows in the
 * serialized list.
 */
package kd.bos.form.operate.botp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.runtime.BFRow;
import kd.bos.entity.botp.runtime.BFRowComparator;
import kd.bos.entity.botp.runtime.BFRowId;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.bos.util.CollectionUtils;

/**
 * 全部联查
 */
public class TrackAll extends TrackUp {

	private static final long serialVersionUID = -4809728095511882907L;

	private static final Log LOG = LogFactory.getLog(TrackAll.class);

	@Override
	protected String getLookUpType() {
		return "lookall";
	}

	@Override
	protected String loadAndSeriLinkNodes() {
		// 1. 查询和序列化节点
		List<BFRow> bfRows = new ArrayList<>();
		// Both the upstream and the downstream lookups use the same selected ids.
		HashSet<Long> billIds = getSelectedBillIds();
		List<BFRow> sourceBFRows = BFTrackerServiceHelper.loadBillLinkUp(getEntityId(),
				billIds.toArray(new Long[billIds.size()]), false);
		List<BFRow> targetBFRows = BFTrackerServiceHelper.loadBillLinkDown(getEntityId(),
				billIds.toArray(new Long[billIds.size()]), false);
		// 去除插件限定范围以外的单据
		filterBills(sourceBFRows, targetBFRows);
		// 排序
		// 源单行
		bfRows.addAll(sort(sourceBFRows));
		// 目标单行
		bfRows.addAll(sort(targetBFRows));
		// 没有找到可联查的单据
		if (bfRows.size() == 0) {
			// Null signals that there is nothing to show, either because no links exist or because
			// the plugin filter removed them all.
			return null;
		}
		// The rows are serialized to Base64 as one list: first the sorted source rows, then the
		// sorted target rows.
		return SerializationUtils.serializeToBase64(bfRows);// 序列化节点
	}

	/**
	 * Sorts the list in place with a comparator built from the same rows. If the comparator throws
	 * IllegalArgumentException, the failure and the rows are logged and the list is returned in
	 * whatever order it holds, so tracking still works.
	 */
	private List<BFRow> sort(List<BFRow> rows) {
		try {
			BFRowComparator comparator = new BFRowComparator(rows);
			rows.sort(comparator);
		} catch (IllegalArgumentException exp) {
			// 如果排序出现异常，不影响联查主功能，单据还是可以看的
			String errMsg = String.format(
					ResManager.loadKDString("联查单据排序失败：%s", "TrackAll_0", "bos-botp-business"),
					rows == null ? "" : SerializationUtils.toJsonString(rows));
			LOG.error(errMsg, exp);
		}
		return rows;
	}
	
	/**
	 * Filtering applies only when the plugin supplies a non-empty entity set. With no set, every
	 * row is kept.
	 */
	private void filterBills(List<BFRow> sourceBFRows, List<BFRow> targetBFRows) {
		// 插件限定的单据列表
		Set<String> limitBills = getTrackerLimitBillByPlugin();
		if (CollectionUtils.isNotEmpty(limitBills)) {
			filterBills(sourceBFRows, limitBills, true);
			filterBills(targetBFRows, limitBills, false);
			// 如果过滤后没有数据，提示用户
			checkFilterRowsEmpty(sourceBFRows, targetBFRows);
		}
	}
	
	private void filterBills(List<BFRow> rows, Set<String> limitBills, boolean filterSourceBill) {
		Iterator<BFRow> iterator = rows.iterator();
		while (iterator.hasNext()) {
			BFRow row = iterator.next();
			// Upstream rows are filtered by the entity of their source row id, and downstream rows
			// by the entity of their own row id, so in each case the linked bill on the far side
			// is the one tested.
			BFRowId toBeFilterRow = filterSourceBill ? row.getSId() : row.getId();
			Long mainTableId = toBeFilterRow.getMainTableId();
			// The row's main table id is mapped to an entity number through table metadata, and
			// the row is removed if that number is not in the limited set.
			String entityNumber = EntityMetadataCache.loadTableDefine(mainTableId).getEntityNumber();
			if (!limitBills.contains(entityNumber)) {
				iterator.remove();
			}
		}
	}

	/**
	 * When both directions end up empty, an error-level message is added to the track result. The
	 * caller then sees null from loadAndSeriLinkNodes along with this message.
	 */
	private void checkFilterRowsEmpty(List<BFRow> sourceBFRows, List<BFRow> targetBFRows) {
		if (CollectionUtils.isEmpty(sourceBFRows) && CollectionUtils.isEmpty(targetBFRows)) {
			String msg = ResManager.loadKDString("在插件限定的联查单据范围内，没有找到关联数据。", "TrackUp_16", "bos-botp-business");
			OperateErrorInfo errInfo = new OperateErrorInfo();
			errInfo.setLevel(ErrorLevel.Error);
			errInfo.setMessage(msg);
			getTrackResult().addErrorInfo(errInfo);
		}
	}

}
