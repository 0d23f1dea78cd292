/*
 * Computes the downstream ("lookdown") link tree for the selected bills, prunes it to allowed
 * target bill types and view rights, and hands it back serialized for display. Configuration comes
 * from the form's "parameter" map in initialize, or from a plugin limit that takes priority over
 * it. loadAndSeriLinkNodes drives the work: getBfRowLinkDownNodes loads row-level or bill-level
 * links, then the list overload of filterTargetBill batches the rights checks and prunes each root
 * through the map and node overloads. pushBills is shared state across the whole recursion and
 * decides whether an empty result gets an explanatory error.
 */
package kd.bos.form.operate.botp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.LookTrackerArgs;
import kd.bos.entity.botp.ctbotp.CtBotpLinkBill;
import kd.bos.entity.botp.runtime.BFRowId;
import kd.bos.entity.botp.runtime.BFRowLinkDownNode;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.list.IListView;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;

import org.apache.commons.collections4.CollectionUtils;

public class TrackDown extends TrackUp {
    private static final long serialVersionUID = 804586050693935384L;
    /**
     * Raw target bill string from the "targetbill" parameter; it is split into targetBills only on
     * first use.
     */
    private String                 targetBill;
    private String                 checkRightBill;
    /**
     * Lazily built cache of the split target list; it stays null until the first filtering pass.
     */
    private Set<String>            targetBills;
    private Set<String>            checkRightBills;
    /**
     * Entity numbers rejected for not being an allowed target, gathered during one filtering pass.
     * A non-empty set tells filterTargetBill(List) that data existed but was cut away by the
     * target limit.
     */
    private Set<String>    pushBills           = new HashSet<>(4);

    @SuppressWarnings("unchecked")
    @Override
    public void initialize(Map<String, Object> args) {
        // The parent runs first so inherited state, such as the plugin limit and view, is ready
        // before this class reads its own parameters.
        super.initialize(args);
        Map<String, Object> parameters = (Map<String, Object>) args.get("parameter");
        if (parameters != null) {
            if (parameters.containsKey("targetbill")) {
                targetBill = (String) parameters.get("targetbill");
            }

            // Read without a containsKey guard, so it becomes null when the key is absent.
            checkRightBill = (String) parameters.get("track_checkrightbills");
        }
    }
    
    public String getCheckRightBill() {
		return checkRightBill;
	}
    
    public void setCheckRightBill(String checkRightBill) {
		this.checkRightBill = checkRightBill;
	}

    /**
     * A non-empty plugin limit always wins and is returned directly without being cached; only the
     * parameter-based fallback is split and kept in targetBills.
     */
    private Set<String> getTargetBillsList() {
        Set<String> trackerLimitBillByPlugin = getTrackerLimitBillByPlugin();
        if (CollectionUtils.isNotEmpty(trackerLimitBillByPlugin)) {
            return trackerLimitBillByPlugin;
        }
        if (targetBills == null) {
            targetBills = splitBillsString(targetBill);
        }
        return targetBills;
    }

    /**
     * The split result is cached on the first call, so setCheckRightBill only affects filtering if
     * it is called before the first filtering pass.
     */
    private Set<String> getCheckRightBillsList() {
        if (checkRightBills == null) {
            checkRightBills = splitBillsString(checkRightBill);
        }

        return checkRightBills;
    }

    @Override
    protected String getLookUpType() {
        return "lookdown";
    }

    @SuppressWarnings("unchecked")
    @Override
    protected String loadAndSeriLinkNodes() {
        List<BFRowLinkDownNode> nodes = null;
        HashSet<Long> billIds = getSelectedBillIds();
        // With no selected bills nothing is loaded, and the method falls through to return null.
        if (!billIds.isEmpty()) {
            nodes = getBfRowLinkDownNodes();
        }
        if (nodes == null || nodes.size() == 0) {
            return null;
        }
        // Filtering can empty the list completely, for example when every link leads only to
        // non-target bill types; that case also returns null instead of an empty payload.
        nodes = filterTargetBill(nodes);
        if (nodes.isEmpty()) {
            return null;
        }

        // Only root bills that still have downstream targets after pruning count as successful. A
        // bill with two selected rows adds its id only once, because the collection is a set.
        Set<Long> successBillIds = new HashSet<Long>(nodes.size());
        for (BFRowLinkDownNode node : nodes) {
            if (node.getTNodes() == null || node.getTNodes().isEmpty()) {

            } else {
                successBillIds.add(node.getRowId().getBillId());
            }

        }

        this.getTrackResult().getSuccessPkIds().addAll(successBillIds);
        // The pruned tree is returned as a Base64 string; the success ids are already recorded on
        // the track result at this point.
        return SerializationUtils.serializeToBase64(nodes);
    }

    @Override
    protected List<CtBotpLinkBill> getCtBotpLinkBill(HashSet<Long> billIds) {
        return CtTrackUpManage.getCtBotpLinkBill(false, getEntityId(), billIds);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private List<BFRowLinkDownNode> getBfRowLinkDownNodes() {
        // The look-track parameters come from the inherited thirdTrackUpManage; if
        // checkLookTrackParams rejects them for the current search mode, null is returned and the
        // caller treats it as no links.
        LookTrackerArgs lookTrackerArgs = this.thirdTrackUpManage.getLookTrackParams();
        List<BFRowLinkDownNode> bfRowLinkDownNodes = null;
        if (!checkLookTrackParams(lookTrackerArgs, isSearchEntry())) {
            return bfRowLinkDownNodes;
        }
        // Row-level loading is used only for entry searches from a list view; every other case
        // loads whole-bill links keyed by bill id.
        if (isSearchEntry() && (this.getView() instanceof IListView)) {
            OperateOption operateOption = OperateOption.create();
            // "only dirt link" is the negation of isTrackAll, so tracking all links turns that
            // restriction off.
            operateOption.setVariableValue("botp_track_only_dirt_link", String.valueOf(!this.isTrackAll()));
            operateOption.setVariableValue("botp_track_search_entry", String.valueOf(true));
            operateOption.setVariableValue("botp_track_search_whole", String.valueOf(this.isSearchWhole()));
            bfRowLinkDownNodes = BFTrackerServiceHelper.loadLinkDownNodes(lookTrackerArgs.getEntityNumber(),
                    lookTrackerArgs.getEntryKey(),
                    lookTrackerArgs.getBillIds().toArray(new Long[lookTrackerArgs.getBillIds().size()]),
                    lookTrackerArgs.getEntityIds().toArray(new Long[lookTrackerArgs.getEntityIds().size()]),
                    operateOption);
        } else {
            Map<Long, BFRowLinkDownNode> map = BFTrackerServiceHelper.loadBillLinkDownNodes(
                    lookTrackerArgs.getEntityNumber(),
                    lookTrackerArgs.getBillIds().toArray(new Long[lookTrackerArgs.getBillIds().size()]),
                    !this.isTrackAll());
            // A null map from the bill-level load leaves the result null rather than an empty
            // list.
            if(map != null){
                bfRowLinkDownNodes = new ArrayList<BFRowLinkDownNode>(map.values());
            }
        }
        return bfRowLinkDownNodes;
    }

    private List<BFRowLinkDownNode> filterTargetBill(List<BFRowLinkDownNode> nodes) {
        // Rights are checked in one batch per bill type before pruning, instead of one call per
        // node later on.
        Set<String> checkRightBills = getCheckRightBillsList();
        if (!checkRightBills.isEmpty()) {
            List<BFRowLinkDownNode> allNodes = new ArrayList<BFRowLinkDownNode>();
            for (BFRowLinkDownNode node : nodes) {
                // findAllChildNodes flattens every descendant of every root, so bills at every
                // depth take part in the batch check.
                allNodes.addAll(node.findAllChildNodes());
            }

            // Bill ids are grouped by main table id; for example, nodes (table 7, bill 1), (table
            // 7, bill 2) and (table 9, bill 3) give {7:[1,2], 9:[3]}.
            Map<Long, Set<Long>> idsGroup = new HashMap<Long, Set<Long>>(allNodes.size());
            for (BFRowLinkDownNode node : allNodes) {
                Set<Long> ids = idsGroup.get(node.getRowId().getMainTableId());
                if (ids == null) {
                    ids = new HashSet<Long>();
                    idsGroup.put(node.getRowId().getMainTableId(), ids);
                }
                ids.add(node.getRowId().getBillId());
            }

            String entityNumber;
            for (Map.Entry<Long, Set<Long>> group : idsGroup.entrySet()) {
                // Each table id is resolved to its entity number, and only entity numbers listed
                // in the check-right set are sent to batchCheckViewRight.
                entityNumber = EntityMetadataCache.loadTableDefine(group.getKey()).getEntityNumber();
                if (getCheckRightBillsList().contains(entityNumber)) {
                    batchCheckViewRight(entityNumber, group.getValue());
                }
            }
        }
        // Roots themselves are never tested against the target set; only their downstream maps are
        // pruned, and a root is dropped once it has no target left.
        Iterator<BFRowLinkDownNode> listIt = nodes.iterator();
        Map<BFRowId, BFRowLinkDownNode> targetBillMap;
        BFRowLinkDownNode node;
        Map.Entry<BFRowId, BFRowLinkDownNode> entry;
        while (listIt.hasNext()) {
            node = listIt.next();
            targetBillMap = node.getTNodes();

            Iterator<Map.Entry<BFRowId, BFRowLinkDownNode>> it = targetBillMap.entrySet().iterator();
            while (it.hasNext()) {
                entry = it.next();
                // A rejected child is removed together with its whole subtree. A kept child is
                // pruned recursively through the map overload.
                if (!filterTargetBill(entry.getValue())) {
                    it.remove();
                } else {
                    filterTargetBill(entry.getValue().getTNodes());
                }
            }
            if (node.getTNodes().size() == 0) {
                listIt.remove();
            }
        }
        // addNoRightMessages runs after pruning, once every node has been checked.
        addNoRightMessages();
        // The no-data error is added only when the result is empty, at least one node was cut by
        // the target limit, and no other error or validation message is already present. This
        // stops it from hiding more specific messages.
        if (nodes.isEmpty() && !pushBills.isEmpty() && getTrackResult() != null
                && getTrackResult().getAllErrorOrValidateInfo().isEmpty()) {
            String msg = ResManager.loadKDString("在限定的下查单据范围内，没有找到关联数据。", "TrackDown_3", "bos-botp-business",
                    new Object[0]);
            // The wording depends on whether the limit came from a plugin or from the form
            // parameter.
            boolean trackerLimitBillByPlugin = CollectionUtils.isNotEmpty(getTrackerLimitBillByPlugin());
            if (trackerLimitBillByPlugin) {
                msg = ResManager.loadKDString("在插件限定的下查单据范围内，没有找到关联数据。", "TrackUp_15", "bos-botp-business",
                        new Object[0]);
            }
            OperateErrorInfo errInfo = new OperateErrorInfo();
            errInfo.setLevel(ErrorLevel.Error);
            errInfo.setMessage(msg);
            getTrackResult().addErrorInfo(errInfo);
        }
        return nodes;
    }

    /**
     * The map is pruned in place and returned, and the same instance is kept inside the parent
     * node. With targets {B} and a chain A→C→B, C is removed and B is never visited.
     */
    private Map<BFRowId, BFRowLinkDownNode> filterTargetBill(Map<BFRowId, BFRowLinkDownNode> nodes) {
        Iterator<Map.Entry<BFRowId, BFRowLinkDownNode>> mapIt = nodes.entrySet().iterator();
        BFRowLinkDownNode node;
        while (mapIt.hasNext()) {
            node = mapIt.next().getValue();
            if (!filterTargetBill(node)) {
                mapIt.remove();
            } else {
                filterTargetBill(node.getTNodes());
            }
        }
        return nodes;
    }

    /**
     * An empty target set means no type limit; the rights check applies only to entity numbers
     * listed in the check-right set.
     */
    private boolean filterTargetBill(BFRowLinkDownNode node) {
        Long mainTableId = node.getRowId().getMainTableId();
        String entityNumber = EntityMetadataCache.loadTableDefine(mainTableId).getEntityNumber();

        Set<String> targetBills = getTargetBillsList();
        Set<String> checkRightBills = getCheckRightBillsList();

        if (!targetBills.isEmpty() && !targetBills.contains(entityNumber)) {
            // The rejection is recorded before returning false, so filterTargetBill(List) can tell
            // a target-limit empty result from a rights or data one.
            pushBills.add(entityNumber);
            return false;
        } else if (!checkRightBills.contains(entityNumber)) {
            return true;
        } else {
            // checkViewRight is inherited; its decision for this one bill id settles whether the
            // node stays.
            return checkViewRight(entityNumber, node.getRowId().getBillId());
        }
    }
}
