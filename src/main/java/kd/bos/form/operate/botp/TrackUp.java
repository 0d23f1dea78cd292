/*
 * Runs the upstream trace ("look up") operation from a bill form or a list. It collects the
 * selected bill, entry and sub-entry ids and asks the tracker service for link nodes. It then
 * filters those nodes by a plugin-limited set of entity numbers and by view rights, and opens a
 * tracker form with the serialized nodes passed as custom parameters. beforeInvokeOperation must
 * run first: it rejects unsaved bills and builds thirdTrackUpManage, which getBfRowLinkUpNodes
 * reads later. invokeOperation creates trackResult, and the filtering steps fill it with success
 * ids and error infos. Those decide whether the form opens or only a message is shown.
 */
package kd.bos.form.operate.botp;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import kd.bos.bill.IBillView;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.LookTrackerArgs;
import kd.bos.entity.botp.ctbotp.CtBotpLinkBill;
import kd.bos.entity.botp.runtime.BFRowId;
import kd.bos.entity.botp.runtime.BFRowLinkUpNode;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IMobileView;
import kd.bos.form.ShowType;
import kd.bos.form.operate.DefaultDynamicFormOperate;
import kd.bos.form.operate.OpFieldValueReader;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.sysparam.SystemParamService;
import kd.bos.mvc.bill.MobileBillView;
import kd.bos.mvc.list.MobileListView;
import kd.bos.orm.ORM;
import kd.bos.orm.dataentity.ShardingHinter;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.xdb.hint.ShardingHintContext;

/**
 * Implements Serializable so the operation instance and its instance state can be serialized; the
 * static log and parameter service are not part of that state.
 */
public class TrackUp extends DefaultDynamicFormOperate implements Serializable {

	private static final long serialVersionUID = 6702364513097312980L;

	private static final Log log = LogFactory.getLog(TrackUp.class);

	private String entryKey = "";// 参数，当前点击行的分录key

	private String subEntryKey = "";// 参数，当前点击行的子分录key;

	private boolean trackAll;// 参数，是否是下查（全流程）

	private boolean searchEntry;// 参数，是否分录粒度

	private boolean searchWhole;// 分录模式，按整对象查询

	private boolean checkSrcRight;// 源头数据校验权限

	/**
	 * Maps an entity number to the app id used for its right checks. It is loaded lazily from the
	 * option variable track_checkrightappids and cached after the first read.
	 */
	private Map<String, String> checkRightAppIds = null;// 不同实体数据权限校验appid

	/**
	 * Created lazily by getRightChecker. It keeps the rights results gathered during filtering,
	 * which addNoRightMessages turns into error infos.
	 */
	private OperateRightChecker rightChecker;

	/**
	 * Stays null until invokeOperation creates it. It must exist before loadAndSeriLinkNodes runs,
	 * because filtering adds success ids and error infos to it.
	 */
	private OperationResult trackResult = null;// 操作结果

	/**
	 * Grows on every call of getSelectedBillIds and is never cleared; buildTrackFormPageId reads
	 * it.
	 */
	private Set<Long> selectedBillIds = new HashSet<>(1);// 选中的单据id

	private Set<Long> selectedEntryIds = new HashSet<>(1);// 选中的分录id

	private Set<Long> selectedSubEntryIds = new HashSet<>(1);// 选中的子分录id

	// 查询参数的包装类，用于处理不同子类的情况
	public ThirdTrackUpManage thirdTrackUpManage;

	/**
	 * Entity numbers of source nodes removed because the plugin limit did not include them. A
	 * non-empty set lets filterSourceBill report the empty-result case as a plugin-range miss.
	 */
	private Set<String> pushBills = new HashSet<>(4);

	private static final String BOS_FORM_BUSINESS = "bos-botp-business";

	/**
	 * Shared by all instances; used only to read the public parameter lookuptracker_use_list.
	 */
	private static SystemParamService systemParamService = ServiceFactory.getService(SystemParamService.class);

	protected String getEntryKey() {
		return entryKey;
	}

	protected void setEntryKey(String entryKey) {
		this.entryKey = entryKey;
	}

	protected String getSubEntryKey() {
		return subEntryKey;
	}

	protected void setSubEntryKey(String subEntryKey) {
		this.subEntryKey = subEntryKey;
	}

	public boolean isCheckSrcRight() {
		return checkSrcRight;
	}

	public void setCheckSrcRight(boolean checkSrcRight) {
		this.checkSrcRight = checkSrcRight;
	}

	protected boolean isTrackAll() {
		return trackAll;
	}

	protected void setTrackAll(boolean trackAll) {
		this.trackAll = trackAll;
	}

	public boolean isSearchEntry() {
		return searchEntry;
	}

	public void setSearchEntry(boolean searchEntry) {
		this.searchEntry = searchEntry;
	}

	public boolean isSearchWhole() {
		return searchWhole;
	}

	public void setSearchWhole(boolean searchWhole) {
		this.searchWhole = searchWhole;
	}

	protected OperationResult getTrackResult() {
		return trackResult;
	}

	public OperateRightChecker getRightChecker() {
		// Created on first use, so addNoRightMessages can read the field directly once this getter
		// has run.
		if (rightChecker == null) {
			rightChecker = new OperateRightChecker();
		}
		return rightChecker;
	}

	@Override
	public void initialize(Map<String, Object> initParams) {
		super.initialize(initParams);
		// Flags whose keys are absent keep their defaults (false). A present key must hold a
		// Boolean: another type throws ClassCastException, and null fails when unboxed.
		Map<String, Object> parameters = (Map<String, Object>) initParams.get("parameter");
		if (parameters != null) {
			if (parameters.containsKey("istrackall")) {
				setTrackAll((Boolean) parameters.get("istrackall"));
			}
			if (parameters.containsKey("issearchentry")) {
				setSearchEntry((Boolean) parameters.get("issearchentry"));
			}
			if (parameters.containsKey("issearchwhole")) {
				setSearchWhole((Boolean) parameters.get("issearchwhole"));
			}
			if (parameters.containsKey("track_checksrcright")) {
				checkSrcRight = (Boolean) parameters.get("track_checksrcright");
			}
		}
	}

	public Map<String, String> getCheckRightAppIds() {
		if (checkRightAppIds != null)
			return checkRightAppIds;
		// The option value is a JSON object of entity number to app id. A blank value gives an
		// empty map, so lookups return null app ids.
		String opValue = getOption().getVariableValue("track_checkrightappids", "");
		if (StringUtils.isBlank(opValue))
			checkRightAppIds = new HashMap<String, String>(0);
		else
			checkRightAppIds = (Map<String, String>) SerializationUtils.fromJsonString(opValue, Map.class);
		return checkRightAppIds;
	}

	public void setCheckRightAppIds(Map<String, String> appIds) {
		// Clears the cached map first so that ids missing from the new map are dropped. This call
		// also guarantees that checkRightAppIds is non-null for the putAll below.
		getCheckRightAppIds().clear();
		if (appIds == null || appIds.isEmpty()) {
			// Removing the variable keeps a later fresh read, and the value forwarded to the
			// tracker form, in step with the empty map.
			getOption().removeVariable("track_checkrightappids");
		} else {
			checkRightAppIds.putAll(appIds);
			String opValue = SerializationUtils.toJsonString(appIds);
			getOption().setVariableValue("track_checkrightappids", opValue);
		}
	}

	@Override
	protected boolean beforeInvokeOperation(OperationResult result) {
		if (!super.beforeInvokeOperation(result)) {
			return false;
		}
		if (getView() instanceof IBillView) {
			IBillModel billModel = (IBillModel) getView().getModel();
			// A null primary key becomes "". The value "0" is also treated as an unsaved bill, so
			// both show the save prompt and stop the operation.
			String pkValue = (billModel.getPKValue() == null) ? "" : billModel.getPKValue().toString();
			if (StringUtils.isBlank(pkValue) || pkValue.equals("0")) {
				getView().showTipNotification(
						ResManager.loadKDString("请先保存单据。", "TrackUp_0", BOS_FORM_BUSINESS, new Object[0]));
				return false;
			}
		}
		// 子类加载一次 , 仅走一次
		thirdTrackUpManage = new ThirdTrackUpManage(this);
		thirdTrackUpManage.setThirdTrackParams();
		return true;
	}

	@Override
	protected OperationResult invokeOperation() {
		// Each of these calls also adds its ids to the matching selected-id field that
		// buildTrackFormPageId reads.
		HashSet<Long> billIds = getSelectedBillIds();
		HashSet<Long> entryIds = getSelectedEntryIds();
		// 先判断分录查询逻辑是否能执行 再设置查询参数
		if (!checkSearchEntry(entryIds)) {
			return null;
		}
		if (billIds.size() == 0) {
			getView().showErrorNotification(
					ResManager.loadKDString("请选择需要联查的数据。", "TrackUp_1", BOS_FORM_BUSINESS, new Object[0]));
			return null;
		}
		String ctBotpLinkBillJson = null;
		IDataEntityType dt = ORM.create().getDataEntityType(getEntityId());
		// The sharding hint is set before any query and closed in the finally block, so it does
		// not outlive this call even when a query throws.
		ShardingHintContext ctx = ShardingHinter.tryHint(dt, billIds.toArray());
		if (ctx != null) {
			ctx.set();
		}
		FormShowParameter showParameter;
		String linkNodesJson;
		try {
			// Must run inside the hinted block before the nodes load, because it sets the entry
			// keys taken from the first selected list row.
			checkTrackByEntry();
			showParameter = new FormShowParameter();
			Object lookUpTrackerUseList = systemParamService.loadPublicParameterFromCache("lookuptracker_use_list");
			// A missing parameter is forwarded as "false".
			String isUseList = (null == lookUpTrackerUseList) ? String.valueOf(false) : lookUpTrackerUseList.toString();
			showParameter.getCustomParams().put("lookuptracker_use_list", isUseList);
			if (getView() instanceof IListView)
				showParameter.getCustomParams().put("issearchentry", isSearchEntry());
			if (getView() instanceof MobileBillView || getView() instanceof MobileListView) {
				showParameter.setFormId(/* 移动表单id */"botp_moblookuptracker");
				showParameter.getOpenStyle().setShowType(ShowType.Floating);
			} else {
				showParameter.setFormId(/* PC表单id */"botp_lookuptracker");
				showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
			}
			// 按所选数据生成页面标识，使每次联查都打开对应的新页面
			showParameter.setPageId(buildTrackFormPageId());
			showParameter.setCaption(buildTrackFormCaption());
			// Created here, before loadAndSeriLinkNodes, because the filtering steps write success
			// ids and error infos into it.
			trackResult = new OperationResult();
			trackResult.setSuccess(true);
			trackResult.setBillCount(billIds.size());
			linkNodesJson = loadAndSeriLinkNodes();
			// 拿到 CT关联关系的数据
			List<CtBotpLinkBill> ctBotpLinkBills = getCtBotpLinkBill(billIds);
			if (CollectionUtils.isNotEmpty(ctBotpLinkBills)) {
				ctBotpLinkBillJson = SerializationUtils.serializeToBase64(getCtBotpLinkBill(billIds));
			}
		} finally {
			if (ctx != null) {
				ctx.close();
			}
		}
		// When neither BOTP nodes nor CT links were found, no form opens. Without errors a tip is
		// shown; with errors, such as no-right messages, the result is marked failed and shown,
		// keeping any message already set.
		if (StringUtils.isBlank(linkNodesJson) && StringUtils.isBlank(ctBotpLinkBillJson)) {
			String msg = ResManager.loadKDString("没有关联数据。", "TrackUp_8", BOS_FORM_BUSINESS, new Object[0]);
			if (isSearchEntry())
				msg = ResManager.loadKDString("没有查询到存在关联关系的分录数据。", "TrackUp_13", BOS_FORM_BUSINESS,
						new Object[0]);
			if (getTrackResult().getAllErrorOrValidateInfo().isEmpty()) {
				getView().showTipNotification(msg);
			} else {
				if (StringUtils.isBlank(trackResult.getMessage())) {
					trackResult.setMessage(msg);
				}
				trackResult.setSuccess(false);
				getView().showOperationResult(trackResult);
			}
			return null;
		}

		// Nodes were found but some were filtered with messages; those are shown and the tracker
		// form still opens.
		if (!trackResult.getAllErrorOrValidateInfo().isEmpty()) {
			getView().showOperationResult(trackResult);
		}
		showParameter.getCustomParams().put("Op_EntityNumber", getEntityId());
		// The ids keep selection order, because getSelectedBillIds builds a LinkedHashSet.
		showParameter.getCustomParams().put("sort_srcbillids", SerializationUtils.toJsonString(getSelectedBillIds()));
		showParameter.getCustomParams().put("linknodes", linkNodesJson);
		showParameter.getCustomParams().put("ctbotplinknodes", ctBotpLinkBillJson);
		showParameter.getCustomParams().put("lookuptype", getLookUpType());
		// Forwards the raw option value so the tracker form can apply the same per-entity app ids.
		showParameter.getCustomParams().put("track_checkrightappids",
				getOption().getVariableValue("track_checkrightappids", ""));
		if (getOption().containsVariable("botp_track_edit_status"))
			showParameter.getCustomParams().put("botp_track_edit_status",
					getOption().getVariableValue("botp_track_edit_status", String.valueOf(false)));
		if (getOption().containsVariable("botp_track_cust_plugin")) {
			showParameter.getCustomParams().put("botp_track_cust_plugin",
					getOption().getVariableValue("botp_track_cust_plugin", ""));
			log.info("find botp_track_cust_plugin is ,classname is "
					+ showParameter.getCustomParams().get("botp_track_cust_plugin"));
		}
		showParameter.getCustomParams().put("HideButton", true);
		getView().showForm(showParameter);
		// Every path returns null; all feedback goes through the view.
		return null;
	}

	protected List<CtBotpLinkBill> getCtBotpLinkBill(HashSet<Long> billIds) {
		return CtTrackUpManage.getCtBotpLinkBill(true, getEntityId(), billIds);
	}

	/**
	 * 判断分录查询逻辑是否能执行
	 */
	private boolean checkSearchEntry(HashSet<Long> entryIds) {
		// 如果是移动端或者是PC单据视图 分录查询置为false
		if (getView() instanceof IMobileView || getView() instanceof IBillView) {
			setSearchEntry(Boolean.FALSE);
			setSearchWhole(Boolean.FALSE);
			return true;
		}

		// 不是PC上查下查 不做校验
		if (!("lookup".equals(getLookUpType()) || "lookdown".equals(getLookUpType()))) {
			return true;
		}

		String operateName;
		if ("lookdown".equals(getLookUpType())) {
			operateName = ResManager.loadKDString("下查", "TrackUp_4", BOS_FORM_BUSINESS, new Object[0]);
		} else {
			operateName = ResManager.loadKDString("上查", "TrackUp_3", BOS_FORM_BUSINESS, new Object[0]);
		}
		// 分录查询且列表勾选了合并分录设置 给出提示不执行
		if (isSearchEntry() && checkIsMergeRow()) {
			getView().showErrorNotification(
					String.format(ResManager.loadKDString("列表%s仅查询关联分录行，请打开列表选项 “分录行支持被选择”。",
							"TrackUp_11", BOS_FORM_BUSINESS, new Object[0]), operateName));
			return false;
		}
		// 分录查询且列表未勾选合并分录 且选中单据没有分录数据 给出提示不执行
		if (isSearchEntry() && !checkIsMergeRow() && entryIds.size() == 0) {
			getView().showErrorNotification(String.format(
					ResManager.loadKDString("所选单据没有分录数据，不支持%s关联关系分录。", "TrackUp_12", BOS_FORM_BUSINESS,
							new Object[0]), operateName));
			return false;
		}
		return true;
	}

	/**
	 * 判断列表是否配置了合并分录
	 */
	private boolean checkIsMergeRow() {
		FormShowParameter formShowParameter = getView().getFormShowParameter();
		// 判断是不是列表 以及是否配置了合并分录
		if (formShowParameter instanceof ListShowParameter) {
			ListShowParameter listShowParameter = (ListShowParameter) formShowParameter;
			ListUserOption listOption = listShowParameter.getListUserOption();
			if (listOption == null) {
				listOption = new ListUserOption();
			}
			return listOption.isMergeRow();
		}
		return false;
	}

	@Override
	protected void afterInvokeOperation(OperationResult opResult) {
	}

	protected String getLookUpType() {
		// Sent to the tracker form as lookuptype, and compared with "lookup" and "lookdown" in
		// checkSearchEntry.
		return "lookup";// 构造上查
	}

	/**
	 * Returns null when nothing is selected, no nodes load, or filtering removes them all.
	 * Otherwise it records the bills that still have source nodes as successful and returns the
	 * nodes Base64-serialized for the custom parameters.
	 */
	protected String loadAndSeriLinkNodes() {
		List<BFRowLinkUpNode> nodes = null;
		HashSet<Long> billIds = getSelectedBillIds();
		if (!billIds.isEmpty())
			nodes = getBfRowLinkUpNodes();
		// 3.查询关系，并对结果进行过滤
		if (nodes == null || nodes.size() == 0)
			return null;
		// 过滤单据
		nodes = filterSourceBill(nodes);
		if (nodes.isEmpty())
			return null;
		// 处理提示信息
		Set<Long> successBillIds = new HashSet<>(nodes.size());
		for (BFRowLinkUpNode node : nodes)
			if (node.getSNodes() != null && !node.getSNodes().isEmpty())
				successBillIds.add(node.getRowId().getBillId());
		trackResult.getSuccessPkIds().addAll(successBillIds);
		// 4.序列化转输出
		return SerializationUtils.serializeToBase64(nodes);

	}

	/**
	 * 联查行记录
	 * 
	 * @return nodes
	 */
	private List<BFRowLinkUpNode> getBfRowLinkUpNodes() {
		// Reads the arguments prepared in beforeInvokeOperation; null is returned when they fail
		// checkLookTrackParams.
		LookTrackerArgs lookTrackerArgs = thirdTrackUpManage.getLookTrackParams();
		List<BFRowLinkUpNode> bfRowLinkUpNodes = null;
		// 校验 lookTrackerArgs 是否合法
		if (!checkLookTrackParams(lookTrackerArgs, isSearchEntry())) {
			return bfRowLinkUpNodes;
		}
		// Entry-level tracing on a list queries by entry ids. Link scope follows trackAll: false
		// sets botp_track_only_dirt_link to "true".
		if (isSearchEntry() && getView() instanceof IListView) {
			OperateOption operateOption = OperateOption.create();
			operateOption.setVariableValue("botp_track_only_dirt_link", String.valueOf(!isTrackAll()));
			operateOption.setVariableValue("botp_track_search_entry", String.valueOf(true));
			operateOption.setVariableValue("botp_track_search_whole", String.valueOf(isSearchWhole()));
			bfRowLinkUpNodes = BFTrackerServiceHelper.loadLinkUpNodes(lookTrackerArgs.getEntityNumber(),
					lookTrackerArgs.getEntryKey(),
					lookTrackerArgs.getBillIds().toArray(new Long[lookTrackerArgs.getBillIds().size()]),
					lookTrackerArgs.getEntityIds().toArray(new Long[lookTrackerArgs.getEntityIds().size()]),
					operateOption);
		} else {
			// Bill-level path: the service returns a map of nodes, and only its values are kept. A
			// null map leaves the result null.
			Map<Long, BFRowLinkUpNode> map = BFTrackerServiceHelper.loadBillLinkUpNodes(
					lookTrackerArgs.getEntityNumber(),
					lookTrackerArgs.getBillIds().toArray(new Long[lookTrackerArgs.getBillIds().size()]), !isTrackAll());

			if (map != null)
				bfRowLinkUpNodes = new ArrayList<>(map.values());
		}
		return bfRowLinkUpNodes;
	}

	/**
	 * 校验数据是否满足联查的最低需求
	 * 
	 * @param lookTrackerArgs
	 * @param searchEntry
	 * @return boolean
	 */
	public boolean checkLookTrackParams(LookTrackerArgs lookTrackerArgs, boolean searchEntry) {
		// 不是行级
		if (!searchEntry) {
			if (CollectionUtils.isEmpty(lookTrackerArgs.getBillIds())
					|| StringUtils.isBlank(lookTrackerArgs.getEntityNumber())) {
				return false;
			}
		} else {
			// 是行级
			if (CollectionUtils.isEmpty(lookTrackerArgs.getBillIds())
					|| StringUtils.isBlank(lookTrackerArgs.getEntityNumber())
					|| StringUtils.isBlank(lookTrackerArgs.getEntryKey())
					|| CollectionUtils.isEmpty(lookTrackerArgs.getEntityIds())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 获取当前行的分录key与子分录key, 仅列表适用
	 * 
	 */
	protected void checkTrackByEntry() {
		// Only list views have row entry keys. The cast below relies on a list view's show
		// parameter being a ListShowParameter.
		if (getView() instanceof IListView) {
			final IListView listView = (IListView) getView();
			final ListShowParameter showParameter = (ListShowParameter) getView().getFormShowParameter();

			// 合并分录设置合并分录要去掉entryKey参数
			if (showParameter.getListUserOption() != null) {
				// Merged rows carry no single entry, so both keys become null and the trace runs
				// on the whole bill.
				if (showParameter.getListUserOption().isMergeRow()) {
					setEntryKey(null);// 参数，当前点击行的分录key
					setSubEntryKey(null);// 参数，当前点击行的子分录key
					return;
				}
			}
			// Only the first selected row is read. Blank keys leave the current values, which
			// start as "".
			if (listView.getSelectedRows().size() > 0) {
				ListSelectedRow firstRow = listView.getSelectedRows().get(0);
				final String entryKey = firstRow.getEntryEntityKey();
				if (StringUtils.isNotBlank(entryKey))
					setEntryKey(entryKey);
				final String subEntryKey = firstRow.getSubEntryEntityKey();
				if (StringUtils.isNotBlank(subEntryKey))
					setSubEntryKey(subEntryKey);
			}
		}
	}

	/**
	 * 获取用户的选择id
	 * 
	 */
	protected HashSet<Long> getSelectedBillIds() {
		// A LinkedHashSet keeps selection order, so the first id is the first selected row; the
		// caption uses it. Several entry rows of one bill collapse to a single id, and non-Long
		// keys are skipped.
		HashSet<Long> billIds = new LinkedHashSet<Long>();
		if (getView() instanceof IListView) {
			final IListView listView = (IListView) getView();
			for (final ListSelectedRow row : listView.getSelectedRows()) {
				if (row.getPrimaryKeyValue() instanceof Long) {
					Long billId = (Long) row.getPrimaryKeyValue();
					if (!billIds.contains(billId)) {
						billIds.add(billId);
					}
				}
			}
		} else if (getView() instanceof IBillView) {
			final IBillView billView = (IBillView) getView();
			final IBillModel billModel = (IBillModel) billView.getModel();
			if ((billModel.getPKValue() instanceof Long)) {
				Long billId = (Long) billModel.getPKValue();
				billIds.add(billId);
			}
		}
		selectedBillIds.addAll(billIds);// 加入选中的单据id
		return billIds;
	}

	/**
	 * 获取选中的分录ID
	 */
	protected HashSet<Long> getSelectedEntryIds() {
		// Bill forms have no entry selection and return an empty set before the field is touched.
		// Null, non-Long and zero entry keys are skipped.
		HashSet<Long> entryIds = new HashSet<Long>();
		if (getView() instanceof IBillView) {
			return entryIds;
		}
		if (getView() instanceof IListView) {
			final IListView listView = (IListView) getView();
			for (final ListSelectedRow row : listView.getSelectedRows()) {
				if (row.getEntryPrimaryKeyValue() == null || !(row.getEntryPrimaryKeyValue() instanceof Long)) {
					continue;
				}
				Long entryId = (Long) row.getEntryPrimaryKeyValue();
				if (entryId == 0 || entryIds.contains(entryId)) {
					continue;
				}
				entryIds.add(entryId);
			}
		}
		selectedEntryIds.addAll(entryIds);
		return entryIds;
	}

	/**
	 * 获取选中的子分录ID
	 */
	protected HashSet<Long> getSelectedSubEntryIds() {
		// Collects sub-entry keys the same way, skipping null and non-Long values.
		HashSet<Long> subEntryIds = new HashSet<Long>();
		if (getView() instanceof IBillView) {
			return subEntryIds;
		}
		if (getView() instanceof IListView) {
			final IListView listView = (IListView) getView();
			for (final ListSelectedRow row : listView.getSelectedRows()) {
				if (row.getSubEntryPrimaryKeyValue() == null || !(row.getSubEntryPrimaryKeyValue() instanceof Long)) {
					continue;
				}
				Long subEntryId = (Long) row.getSubEntryPrimaryKeyValue();
				if (!subEntryIds.contains(subEntryId)) {
					subEntryIds.add(subEntryId);
				}
			}
		}
		selectedSubEntryIds.addAll(subEntryIds);
		return subEntryIds;
	}

	/**
	 * 构建联查结果页面的标题
	 */
	protected String buildTrackFormCaption() {
		// For example, one selected bill numbered A-001 on TrackUp with no operate name gives
		// "<entity name>(A-001)-上查". Three bills give the "等3单" form, using the first bill's
		// number.
		MainEntityType mainType = EntityMetadataCache.getDataEntityType(getEntityId());
		String entityName = mainType.getDisplayName().toString();
		String billNo = "";
		int billCount = getSelectedBillIds().size();
		if (!getSelectedBillIds().isEmpty()) {
			// The number is read from the view first and loaded from the cache only when blank.
			OpFieldValueReader fieldValueReader = OpFieldValueReader.get(getView());
			Object billId = getSelectedBillIds().iterator().next();
			billNo = fieldValueReader.getBillNo(billId);
			if (StringUtils.isBlank(billNo)) {
				billNo = tryLoadBillno(mainType, billId);
			}
		}
		// The operate name set on the operation wins; otherwise the concrete class name picks the
		// label, with a generic one for any other class.
		String simpleClassName = this.getClass().getSimpleName();
		String opName = "";
		if (getOperateName() != null)
			opName = getOperateName().toString();
		else if (StringUtils.equals(simpleClassName, "TrackUp"))
			opName = ResManager.loadKDString("上查", "TrackUp_3", BOS_FORM_BUSINESS, new Object[0]);
		else if (StringUtils.equals(simpleClassName, "TrackDown"))
			opName = ResManager.loadKDString("下查", "TrackUp_4", BOS_FORM_BUSINESS, new Object[0]);
		else if (StringUtils.equals(simpleClassName, "TrackAll"))
			opName = ResManager.loadKDString("全流程", "TrackUp_5", BOS_FORM_BUSINESS, new Object[0]);
		else
			opName = ResManager.loadKDString("联查", "TrackUp_6", BOS_FORM_BUSINESS, new Object[0]);
		if (billCount <= 1) {
			return MessageFormat.format("{0}({1})-{2}", entityName, billNo, opName);
		} else {
			return MessageFormat.format(ResManager.loadKDString("{0}({1}等{2}单)-{3}", "TrackUp_7", BOS_FORM_BUSINESS,
					new Object[0]), entityName, billNo, billCount, opName);
		}
	}

	private String tryLoadBillno(MainEntityType mainType, Object billId) {
		// Returns null when the data is not found, the type is not a bill entity, or no
		// bill-number field is defined.
		DynamicObject billData = BusinessDataServiceHelper.loadSingleFromCache(billId, mainType);
		if (billData != null && (mainType instanceof BillEntityType)) {
			String billNoKey = ((BillEntityType) mainType).getBillNo();
			return StringUtils.isNotBlank(billNoKey) ? billData.getString(billNoKey) : null;
		} else {
			return null;
		}
	}

	/**
	 * 构建联查结果页PageId，即唯一标识
	 */
	protected String buildTrackFormPageId() {
		// Uses the first non-empty set among bills, entries and sub-entries. With none, it returns
		// null and the page id stays unset.
		List<Long> dataIds = null;
		if (!selectedBillIds.isEmpty())
			dataIds = new ArrayList<>(selectedBillIds);
		else if (!selectedEntryIds.isEmpty())
			dataIds = new ArrayList<>(selectedEntryIds);
		else if (!selectedSubEntryIds.isEmpty())
			dataIds = new ArrayList<>(selectedSubEntryIds);
		if (dataIds == null)
			return null;
		// Sorting makes the key independent of selection order; for example ids 30, 10, 20 become
		// 10, 20, 30, so the key holds 10 as first id and 3 as count.
		dataIds.sort(new LongComparator());
		int hashcode = 1;
		for (Long dataId : dataIds) {
			hashcode = 31 * hashcode + (dataId == null ? 0 : dataId.hashCode());
		}
		return String.format("%s_%s_%s_%s_%s", getView().getPageId(), getOperateKey(), String.valueOf(dataIds.get(0)),
				dataIds.size(), hashcode);
	}

	private List<BFRowLinkUpNode> filterSourceBill(List<BFRowLinkUpNode> nodes) {
		// 过滤上查单据的权限

		if (checkSrcRight) {
			// 批量权限校验
			List<BFRowLinkUpNode> allNodes = new ArrayList<>();
			for (BFRowLinkUpNode node : nodes)
				allNodes.addAll(node.findAllSourceNodes());

			Map<Long, Set<Long>> idsGroup = new HashMap<>(allNodes.size());
			for (BFRowLinkUpNode node : allNodes) {
				Set<Long> ids = idsGroup.get(node.getRowId().getMainTableId());
				if (ids == null) {
					ids = new HashSet<>();
					idsGroup.put(node.getRowId().getMainTableId(), ids);
				}
				ids.add(node.getRowId().getBillId());
			}

			for (Map.Entry<Long, Set<Long>> group : idsGroup.entrySet()) {
				String entityNumber = EntityMetadataCache.loadTableDefine(group.getKey()).getEntityNumber();
				batchCheckViewRight(entityNumber, group.getValue());
			}

		}

		// Only source nodes are filtered, never the selected roots. A rejected source is removed
		// with its whole subtree, and a kept one is filtered recursively.
		Iterator<BFRowLinkUpNode> listIt = nodes.iterator();
		while (listIt.hasNext()) {
			BFRowLinkUpNode node = listIt.next();
			Map<BFRowId, BFRowLinkUpNode> sourceBillMap = node.getSNodes();

			Iterator<Entry<BFRowId, BFRowLinkUpNode>> it = sourceBillMap.entrySet().iterator();
			while (it.hasNext()) {
				Entry<BFRowId, BFRowLinkUpNode> entry = it.next();

				if (!filterSourceBill(entry.getValue())) {
					it.remove();
				} else {
					filterSourceBill(entry.getValue().getSNodes());
				}
			}

			// A root left with no sources drops out, so the caller may get an empty list.
			if (node.getSNodes().size() == 0) {
				listIt.remove();// 源单全部被过滤时，不再联查出该单据
			}
		}

		// Runs after all filtering so it reports every right result gathered above into
		// trackResult.
		addNoRightMessages();

		if (nodes.isEmpty()) {
			// The plugin-range message is added only when the plugin excluded some entity, a
			// result exists, and no other error explains the empty outcome.
			if (pushBills.isEmpty() || getTrackResult() == null)
				return nodes;
			if (!getTrackResult().getAllErrorOrValidateInfo().isEmpty())
				return nodes;
			// 插件限定了联查单据范围且查不到数据时，给出提示
			String msg = ResManager.loadKDString("在插件限定的上查单据范围内，没有找到关联数据。", "TrackUp_14", BOS_FORM_BUSINESS,
					new Object[0]);
			OperateErrorInfo errInfo = new OperateErrorInfo();
			errInfo.setLevel(ErrorLevel.Error);
			errInfo.setMessage(msg);
			getTrackResult().addErrorInfo(errInfo);
		}

		return nodes;
	}

	/**
	 * Depth-first over the source map, removing through the iterator so the map can change while
	 * it is walked.
	 */
	private Map<BFRowId, BFRowLinkUpNode> filterSourceBill(Map<BFRowId, BFRowLinkUpNode> nodes) {
		Iterator<Entry<BFRowId, BFRowLinkUpNode>> mapIt = nodes.entrySet().iterator();
		while (mapIt.hasNext()) {
			BFRowLinkUpNode node = mapIt.next().getValue();
			if (!filterSourceBill(node)) {
				mapIt.remove();
			} else {
				filterSourceBill(node.getSNodes());
			}
		}
		return nodes;
	}

	private boolean filterSourceBill(BFRowLinkUpNode node) {
		Long mainTableId = node.getRowId().getMainTableId();
		String entityNumber = EntityMetadataCache.loadTableDefine(mainTableId).getEntityNumber();
		Set<String> soucreBills = getTrackerLimitBillByPlugin();
		// For example, a limit of "a,b" and a node of entity c rejects the node and adds c to
		// pushBills. Rights are not checked for it, and an empty limit lets every entity through.
		if (!soucreBills.isEmpty() && (!soucreBills.contains(entityNumber))) {
			pushBills.add(entityNumber);
			return false;
		}

		if (!checkSrcRight)
			return true;
		return checkViewRight(entityNumber, node.getRowId().getBillId());
	}

	protected Set<String> getTrackerLimitBillByPlugin() {
		// Read again for each node; a blank or missing variable means no limit.
		String trackerLimitBill = getOption().getVariableValue("tracker_limit_bill", null);
		if (StringUtils.isNotBlank(trackerLimitBill)) {
			return splitBillsString(trackerLimitBill);
		}
		return new HashSet<String>();
	}

	protected Set<String> splitBillsString(String entityNumbersString) {
		if (StringUtils.isBlank(entityNumbersString))
			return new HashSet<>(0);
		// A leading comma is taken to have a trailing pair: ",a,b," becomes "a,b", then {a, b}.
		// Blank pieces such as those in "a,,b" are dropped.
		if (entityNumbersString.startsWith(","))
			entityNumbersString = entityNumbersString.substring(1, entityNumbersString.length() - 1);

		String[] bills = entityNumbersString.split(",");
		Set<String> targetBills = new HashSet<>(bills.length);
		for (String bill : bills)
			if (StringUtils.isNotBlank(bill))
				targetBills.add(bill);
		return targetBills;
	}

	protected void batchCheckViewRight(String entityNumber, Set<Long> billIds) {
		// The app id is null for an entity that has no entry in the configured map.
		String appId = getCheckRightAppIds().get(entityNumber);
		getRightChecker().checkRight(entityNumber, appId, billIds.toArray());
	}

	/**
	 * 判断单据是否有影响查看的策略存在
	 */
	protected boolean checkViewRight(String entityNumber, Long billId) {
		String appId = getCheckRightAppIds().get(entityNumber);
		return getRightChecker().isHasRight(entityNumber, appId, billId);
	}

	protected void addNoRightMessages() {
		// True means the entity's operate right is held, and then data-level denials are counted.
		// False reports the whole entity as not viewable. Requires trackResult to exist.
		for (Entry<String, Boolean> entity : getRightChecker().getOperateRights().entrySet()) {
			String entityNumber = entity.getKey();
			if (entity.getValue().booleanValue()) {
				Map<Object, Boolean> bills = rightChecker.getDataRights().get(entityNumber);
				if (bills != null && !bills.isEmpty()) {
					int count = 0;
					// For example, five bills checked with two denied give one message with 5
					// found and 2 without view right. With no denials, no message is added.
					for (Entry<Object, Boolean> bill : bills.entrySet())
						if (!bill.getValue().booleanValue())
							count++;
					if (count > 0) {
						MainEntityType mainTyp = EntityMetadataCache.getDataEntityType(entityNumber);
						String msg = String
								.format(ResManager.loadKDString("搜索到关联的【%1$s】%2$s张，其中%3$s张无查看权。", "TrackUp_10",
										BOS_FORM_BUSINESS, new Object[0]), mainTyp.getDisplayName().toString(),
										bills.size(), count);
						OperateErrorInfo errInfo = new OperateErrorInfo();
						errInfo.setLevel(ErrorLevel.Error);
						errInfo.setMessage(msg);
						getTrackResult().addErrorInfo(errInfo);
					}
				}
			} else {
				MainEntityType mainTyp = EntityMetadataCache.getDataEntityType(entityNumber);
				String msg = String.format(
						ResManager.loadKDString("搜索到了关联的【%s】，但您未被授予查看权。", "TrackUp_9", BOS_FORM_BUSINESS,
								new Object[0]),
						mainTyp.getDisplayName().toString());
				OperateErrorInfo errInfo = new OperateErrorInfo();
				errInfo.setLevel(ErrorLevel.Error);
				errInfo.setMessage(msg);
				getTrackResult().addErrorInfo(errInfo);
			}
		}
	}

	/**
	 * Long.compare orders the ids without subtraction overflow; a null element would fail when
	 * unboxed.
	 */
	static class LongComparator implements Comparator<Long> {
		@Override
		public int compare(Long o1, Long o2) {
			return Long.compare(o1, o2);
		}
	}

}
