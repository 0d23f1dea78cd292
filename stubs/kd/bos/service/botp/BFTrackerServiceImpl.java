/*
 * Stand-in for the platform's link-tracking service: link rows kept in memory, answered up (toward
 * sources) or down (toward targets) through every level, by bill or by entry row.
 */
package kd.bos.service.botp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.runtime.BFRow;
import kd.bos.entity.botp.runtime.BFRowId;
import kd.bos.entity.botp.runtime.BFRowLinkDownNode;
import kd.bos.entity.botp.runtime.BFRowLinkNode;
import kd.bos.entity.botp.runtime.BFRowLinkUpNode;

public class BFTrackerServiceImpl implements BFTrackerService {

	private static final List<BFRow> links = new CopyOnWriteArrayList<>();

	public static void addLink(BFRow link) {
		links.add(link);
	}

	private static BFRowId billRow(String entityNumber, Long billId) {
		return new BFRowId(EntityMetadataCache.getDataEntityType(entityNumber).getTableId(), billId, 0L);
	}

	/** The link rows whose near end, the target going up or the source going down, is this row. */
	private static List<BFRow> step(BFRowId rowId, boolean up, boolean byBill) {
		List<BFRow> found = new ArrayList<>();
		for (BFRow link : links) {
			BFRowId near = up ? link.getId() : link.getSId();
			if (byBill ? near.sameBill(rowId) : near.equals(rowId)) {
				found.add(link);
			}
		}
		return found;
	}

	private static List<BFRow> rows(String entityNumber, Long[] billIds, boolean up) {
		List<BFRow> rows = new ArrayList<>();
		for (Long billId : billIds) {
			collect(billRow(entityNumber, billId), up, rows);
		}
		return rows;
	}

	private static void collect(BFRowId rowId, boolean up, List<BFRow> rows) {
		for (BFRow link : step(rowId, up, true)) {
			if (!rows.contains(link)) {
				rows.add(link);
				collect(up ? link.getSId() : link.getId(), up, rows);
			}
		}
	}

	private static <N extends BFRowLinkNode<N>> N node(BFRowId rowId, boolean up, boolean byBill,
			Function<BFRowId, N> create) {
		N node = create.apply(rowId);
		for (BFRow link : step(rowId, up, byBill)) {
			BFRowId far = up ? link.getSId() : link.getId();
			if (byBill) {
				far = new BFRowId(far.getMainTableId(), far.getBillId(), 0L);
			}
			if (!node.getChildren().containsKey(far)) {
				node.getChildren().put(far, node(far, up, byBill, create));
			}
		}
		return node;
	}

	private static <N extends BFRowLinkNode<N>> Map<Long, N> billNodes(String entityNumber, Long[] billIds,
			boolean up, Function<BFRowId, N> create) {
		Map<Long, N> nodes = new LinkedHashMap<>();
		for (Long billId : billIds) {
			nodes.put(billId, node(billRow(entityNumber, billId), up, true, create));
		}
		return nodes;
	}

	/** One tree for each selected entry row of the bills that has links. */
	private static <N extends BFRowLinkNode<N>> List<N> entryNodes(String entityNumber, Long[] billIds,
			Long[] entryIds, boolean up, Function<BFRowId, N> create) {
		List<N> nodes = new ArrayList<>();
		List<BFRowId> roots = new ArrayList<>();
		Long tableId = EntityMetadataCache.getDataEntityType(entityNumber).getTableId();
		for (BFRow link : links) {
			BFRowId near = up ? link.getId() : link.getSId();
			if (near.getMainTableId().equals(tableId) && Arrays.asList(billIds).contains(near.getBillId())
					&& Arrays.asList(entryIds).contains(near.getEntryId()) && !roots.contains(near)) {
				roots.add(near);
				nodes.add(node(near, up, false, create));
			}
		}
		return nodes;
	}

	/**
	 * onlyDirtLink is ignored here, so the chain is always followed through every level, while the
	 * platform's service stops at directly linked bills when it is true.
	 */
	@Override
	public List<BFRow> loadBillLinkUp(String entityNumber, Long[] billIds, boolean onlyDirtLink) {
		return rows(entityNumber, billIds, true);
	}

	@Override
	public List<BFRow> loadBillLinkDown(String entityNumber, Long[] billIds, boolean onlyDirtLink) {
		return rows(entityNumber, billIds, false);
	}

	@Override
	public Map<Long, BFRowLinkUpNode> loadBillLinkUpNodes(String entityNumber, Long[] billIds, boolean onlyDirtLink) {
		return billNodes(entityNumber, billIds, true, BFRowLinkUpNode::new);
	}

	@Override
	public Map<Long, BFRowLinkDownNode> loadBillLinkDownNodes(String entityNumber, Long[] billIds,
			boolean onlyDirtLink) {
		return billNodes(entityNumber, billIds, false, BFRowLinkDownNode::new);
	}

	@Override
	public List<BFRowLinkUpNode> loadLinkUpNodes(String entityNumber, String entryKey, Long[] billIds,
			Long[] entryIds, OperateOption option) {
		return entryNodes(entityNumber, billIds, entryIds, true, BFRowLinkUpNode::new);
	}

	@Override
	public List<BFRowLinkDownNode> loadLinkDownNodes(String entityNumber, String entryKey, Long[] billIds,
			Long[] entryIds, OperateOption option) {
		return entryNodes(entityNumber, billIds, entryIds, false, BFRowLinkDownNode::new);
	}
}
