/*
 * Runs the push (source-to-target bill conversion) operation from a list or a bill view.
 * initialize reads the caller's defaults, and beforeInvokeOperation checks that the bill is saved
 * and builds both the regular and the cross-tenant parameter objects, which invokeOperation and
 * the push methods then read, so those calls must run in that order. invokeOperation decides from
 * the ctControlfield org whether the selection belongs to another tenant, then either opens a push
 * dialog or pushes directly. A direct push may reshape the selection, then runs either
 * synchronously or on a shared thread pool behind a progress form, whose close callback shows the
 * result. Results appear as one target bill, a multi-result form or a failure report, with the
 * serialized result kept in the calling view's page cache.
 */
package kd.bos.form.operate.botp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.base.BaseShowParameter;
import kd.bos.base.MobileBaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.IBillView;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.ctsy.api.CtsyTenant;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.LinkEntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.botp.ConvertBill;
import kd.bos.entity.botp.ConvertOpType;
import kd.bos.entity.botp.ConvertResultMutex;
import kd.bos.entity.botp.runtime.AbstractConvertServiceArgs;
import kd.bos.entity.botp.runtime.ConvertOpParameter;
import kd.bos.entity.botp.runtime.ConvertOpProgressCache;
import kd.bos.entity.botp.runtime.ConvertOpRule;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.OpInfo;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.botp.runtime.SourceBillReport;
import kd.bos.entity.botp.runtime.SourceRowReport;
import kd.bos.entity.botp.runtime.args.PushArgsFactory;
import kd.bos.entity.ctbotp.CtTenantData;
import kd.bos.entity.ctbotp.constants.SourceOperateEnum;
import kd.bos.entity.ctbotp.runtime.CtConvertOpParameter;
import kd.bos.entity.ctbotp.runtime.CtConvertOperationResult;
import kd.bos.entity.ctbotp.runtime.CtOpInfo;
import kd.bos.entity.ctbotp.runtime.CtPushArgs;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.LongProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.IMobileView;
import kd.bos.form.IPageCache;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.CtPush;
import kd.bos.form.operate.DefaultDynamicFormOperate;
import kd.bos.id.ID;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.bill.MobileBillView;
import kd.bos.mvc.list.MobileListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.CtConvertMetaServiceHelper;
import kd.bos.servicehelper.CtConvertServiceHelper;
import kd.bos.servicehelper.basedata.CtsyBaseServiceHelper;
import kd.bos.servicehelper.botp.ConvertBillFilterUtil;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.bos.util.botp.AddIgnoreCheckAppKeyUtil;

import org.apache.commons.collections4.MapUtils;

/**
 * A form operation that also receives close callbacks from the progress form and the target bills
 * it opens, so one instance handles both the push and its follow-up display.
 */
public class Push extends DefaultDynamicFormOperate implements ICloseCallBack {
	
	/**
	 * Sentinel rule id. initialize stores it when a ruleid parameter is present but blank, and
	 * doPush then leaves the rule unset so that every rule of the target bill applies.
	 */
	public static final String AllRule = "@all";

	//实体元数据
	private MainEntityType srcMainType;
	/**
	 * Built in beforeInvokeOperation and read later by invokeOperation, showPushForm and doPush,
	 * so those methods depend on beforeInvokeOperation having run first.
	 */
	private ConvertOpParameter opParameter;
	/**
	 * When true and a target bill is known, the push runs directly without the selection dialog.
	 */
	private boolean hidePushForm =false;
	private String defTargetBill = "";
	/**
	 * Holds AllRule when the rule parameter was blank, while defRuleIdPara below keeps the raw
	 * value exactly as passed.
	 */
	private String defRuleId = "";
	private String defRuleIdPara="";
	private boolean hasNewRight = false;
	private String hasRightBills = "";
	private boolean mustSelectRule = false;
	//跨租户参数
	private CtConvertOpParameter ctOpParameter;
	private String tTenantCode="";
	private String tAccountId ="";
	private String syncType = "";
	private boolean ctHidePushForm =false;
	private String defCtTargetBill = "";
	private String defCtRuleId = "";
	private String defCtRuleIdPara="";

	/**
	 * Name of a field on the source entity that holds an org reference. Its primary key is looked
	 * up through CtsyBaseServiceHelper to find the tenant that owns the record, and a blank value
	 * turns cross-tenant detection off.
	 */
	private String ctControlfield;
	private static final String BOS_FORM_BUSINESS = "bos-botp-business";
	/**
	 * Recreated on every beforeInvokeOperation. It is passed to the target-bill filter and to the
	 * dialog parameters, so it must exist before buildParameter runs.
	 */
	private ThirdPushManage thirdPushManage = null;

	private static final String BILLPARAMETER_POPUPSHOWREPORT = "resultfrompopupreport";

	private static Log log =LogFactory.getLog(Push.class);
	private static final String BILLPARAMETER_WHOLECONVERT = "wholeconvert";
	private static final String BILLPARAMETER_PUSHENTITYROW = "pushentityrow";
	private static final String BILLPARAMETER_SHOWPROGRESS = "showprogress";
	private static final String PUSH_CLOSECALLACTIONID_CONVERTPROGRESS = "pushconvertprogress";
	private static final String FORMID_CONVERTPROGRESS = "botp_convertprogress";
	private static final String CUSTPARAM_TASKID = "taskid";
	/**
	 * A single pool of five threads shared by all instances. It runs only the background pushes
	 * that report progress.
	 */
	private static final ThreadPool threadPool = ThreadPools.newFixedThreadPool("Push", 5);
	/**
	 * Action id given to target bills opened after a progress push, so that closedCallBack can
	 * refresh the source list when they close.
	 */
	private static final String BOTP_TARGET_CLOSE = "botp_targetclose";

	@Override
	public void initialize(Map<String, Object> initParams) {
		super.initialize(initParams);
		Map<String, Object> parameters = (Map<String, Object>) initParams.get("parameter");
		if (parameters != null) {
			if (parameters.containsKey("hidepushform")) {
				this.hidePushForm = (Boolean) parameters.get("hidepushform");
			}
			if (parameters.containsKey("targetbill")) {
				this.defTargetBill = (String) parameters.get("targetbill");
				if (StringUtils.isBlank(this.defTargetBill)) {
					// A hidden dialog needs a known target, so a blank target bill forces the
					// dialog back on, even if hidepushform was true.
					this.hidePushForm = false;
				}
			}
			if (parameters.containsKey("ruleid")) {
				this.defRuleId = (String) parameters.get("ruleid");
				this.defRuleIdPara = (String) parameters.get("ruleid");
				if (StringUtils.isBlank(this.defRuleId)) {
					// For example, ruleid "" leaves defRuleIdPara as "" and sets defRuleId to
					// AllRule.
					this.defRuleId = Push.AllRule;
				}
			}
			if (parameters.containsKey("ishasright")) {
				this.hasNewRight = (boolean) parameters.get("ishasright");
			}
			if (parameters.containsKey("botp_hasrightbills")) {
				this.hasRightBills = (String) parameters.get("botp_hasrightbills");
			}
			if (parameters.containsKey("mustselectrule")) {
				this.mustSelectRule = (boolean) parameters.get("mustselectrule");
			}
			if (parameters.containsKey("ctControlfield")) {
				this.ctControlfield = (String) parameters.get("ctControlfield");
			}
			if (parameters.containsKey("targetTenantCode")) {
				this.tTenantCode = (String) parameters.get("targetTenantCode");
			}
			if (parameters.containsKey("targetAccountId")) {
				this.tAccountId = (String) parameters.get("targetAccountId");
			}
			if (parameters.containsKey("ctTargetBill")) {
				this.defCtTargetBill = (String) parameters.get("ctTargetBill");
				if (StringUtils.isBlank(this.defTargetBill)) {
					this.ctHidePushForm = false;
				}
			}
			if (parameters.containsKey("syncType")) {
				this.syncType = (String) parameters.get("syncType");
			}
			if (parameters.containsKey("ctRuleId")) {
				this.defCtRuleId = (String) parameters.get("ctRuleId");
				this.defCtRuleIdPara = (String) parameters.get("ctRuleId");
			}
			// This key is read after ctTargetBill, so an explicit value here overrides any reset
			// made above.
			if (parameters.containsKey("ctHidePushForm")) {
				this.ctHidePushForm = (boolean) parameters.get("ctHidePushForm");
			}
		}
	}

	public MainEntityType getSrcMainType() {
		// Resolves the entity type from the operation's entity id only once per instance.
		if (this.srcMainType == null) {
			this.srcMainType = EntityMetadataCache.getDataEntityType(this.getEntityId());
		}
		return this.srcMainType;
	}


	@Override
	protected boolean beforeInvokeOperation(OperationResult result) {
		if (!super.beforeInvokeOperation(result)) {
			return false;
		}
		// 检查当前单据状态，新增状态要求必须先保存
		if (this.getView() instanceof IBillView) {
			IBillModel billModel = (IBillModel) this.getView().getModel();
			String pkValue = (billModel.getPKValue() == null) ? "" : billModel.getPKValue().toString();
			if (StringUtils.isBlank(pkValue) || pkValue.equals("0")) {
				this.getView().showTipNotification(
						ResManager.loadKDString("请先保存单据。", "Push_0", BOS_FORM_BUSINESS, new Object[0]));
				return false;
			}
		}
		this.thirdPushManage = new ThirdPushManage(this);
		this.thirdPushManage.setThirdPushParams();
		// Both parameter objects are built on every run, even though only one path will use them.
		opParameter = this.buildParameter();
		ctOpParameter = this.buildCtParameter();
		boolean ctFlag = false;
		// This early check looks only at the first loaded record. A tenant counts as foreign only
		// when both its tenant code and its account id differ from the current request context.
		if(StringUtils.isNotBlank(ctControlfield)){
			List<QFilter> qFilters = new ArrayList<>();
			qFilters.add(new QFilter(this.getSrcMainType().getPrimaryKey().getName(),"in",opParameter.getSelectedRows().getPrimaryKeyValues()));
			DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(opParameter.getEntityNumber(), ctControlfield, qFilters.toArray(new QFilter[0]));
			if(dynamicObjects.length>0) {
				// Assumes the control field holds an org object whose primary key is a Long.
				long currOrgId = (Long) ((DynamicObject) dynamicObjects[0].get(ctControlfield)).getPkValue();
				CtsyTenant ctsyTenant = CtsyBaseServiceHelper.getCtsyTenant(currOrgId);
				if(ctsyTenant!=null&&!RequestContext.get().getTenantCode().equals(ctsyTenant.getTenantId())&&!RequestContext.get().getAccountId().equals(String.valueOf(ctsyTenant.getAccountId()))) {
					ctFlag = true;
				}
			}
		}
		// A local push with no enabled conversion route has nothing to offer, so the operation is
		// cancelled with a tip.
		if (!ctFlag && opParameter.getBills().isEmpty()) {
			this.getView().showTipNotification(
					ResManager.loadKDString("没有找到正常启用的单据转换转换路线。", "Push_1", BOS_FORM_BUSINESS, new Object[0]));
			return false;
		}
		if (ctFlag) {
			// A cross-tenant push needs at least one tenant route registered for the current
			// tenant, account and source entity.
			List<CtTenantData> ctTenantData = CtConvertMetaServiceHelper.loadTenantDatas(RequestContext.get().getTenantId(), RequestContext.get().getAccountId(), getEntityId());
			if(ctTenantData == null || ctTenantData.isEmpty()){
				this.getView().showTipNotification(
						ResManager.loadKDString("没有找到正常启用的跨租户转换路线。", "Push_3", BOS_FORM_BUSINESS, new Object[0]));
				return false;
			}
		}
		return true;
	}

	@Override
	protected OperationResult invokeOperation() {
		if (opParameter.getSelectedRows() == null || opParameter.getSelectedRows().size() == 0) {
			this.getView().showTipNotification(
					ResManager.loadKDString("未选择需要下推的数据", "Push_2", BOS_FORM_BUSINESS, new Object[0]));
			return null;
		}
		boolean ctFlag = false;
		if(StringUtils.isNotBlank(ctControlfield)){
			//判断是否是跨租户，如果是跨租户数据协同，则需跳转到新的下推界面
			if (this.getView() instanceof IBillView) {
				IBillModel billModel = (IBillModel)this.getView().getModel();
				Long orgId = (Long) ((DynamicObject)billModel.getValue(ctControlfield)).getPkValue();
				CtsyTenant ctsyTenant = CtsyBaseServiceHelper.getCtsyTenant(orgId);
				if(ctsyTenant!=null&&!RequestContext.get().getTenantCode().equals(ctsyTenant.getTenantId())&&!RequestContext.get().getAccountId().equals(String.valueOf(ctsyTenant.getAccountId()))) {
					ctFlag = true;
				}
			}else if(this.getView() instanceof IListView) {
				CtsyTenant tenant = null;
				boolean localFlag = false;
				List<QFilter> qFilters = new ArrayList<>();
				qFilters.add(new QFilter(this.getSrcMainType().getPrimaryKey().getName(), "in",opParameter.getSelectedRows().getPrimaryKeyValues()));
				DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(opParameter.getEntityNumber(), ctControlfield,qFilters.toArray(new QFilter[0]));
				for(DynamicObject dynamicObject:dynamicObjects) {
					long currOrgId = (Long) ((DynamicObject) dynamicObject.get(ctControlfield)).getPkValue();
					CtsyTenant ctsyTenant = CtsyBaseServiceHelper.getCtsyTenant(currOrgId);
					if(ctsyTenant!=null&&!RequestContext.get().getTenantCode().equals(ctsyTenant.getTenantId())&&!RequestContext.get().getAccountId().equals(String.valueOf(ctsyTenant.getAccountId()))) {
						ctFlag = true;
						if(localFlag) {
							this.getView().showTipNotification(
									ResManager.loadKDString("所选数据包含单据转换和跨租户协同单据，不允许下推，请重新选择。", "Push_7", BOS_FORM_BUSINESS, new Object[0]));
							return null;
						}else if(tenant==null) {
							tenant = ctsyTenant;
						}else if(tenant.getTenantId().equals(ctsyTenant.getTenantId())&&tenant.getAccountId().equals(ctsyTenant.getAccountId())){
							ctFlag = true;
						}else {
							this.getView().showTipNotification(
									ResManager.loadKDString("所选数据包含跨多个租户协同的单据，不允许下推，请重新选择。", "Push_6", BOS_FORM_BUSINESS, new Object[0]));
							return null;
						}
					}else{
						if(tenant!=null&&ctsyTenant==null) {
							this.getView().showTipNotification(
									ResManager.loadKDString("所选数据包含单据转换和跨租户协同单据，不允许下推，请重新选择。", "Push_7", BOS_FORM_BUSINESS, new Object[0]));
							return null;
						}else if(tenant==null&&ctsyTenant==null){
							localFlag = true;
						}
					}
				}
			}
		}
		// Each path either opens its own dialog or, when that dialog is hidden, pushes directly.
		if(!ctFlag) {
			if (!this.hidePushForm) {
				this.showPushForm();
				return null;
			}
			this.doPush();
		}else{
			if (!this.ctHidePushForm) {
				this.showCtPushForm();
				return null;
			}
			this.doCtPush();
		}
		return null;
	}

	@Override
	protected void afterInvokeOperation(OperationResult opResult) {
	}

	/**
	 * Assembles the regular push parameter from the target bills, the selection, the defaults set
	 * in initialize and the operation option variables.
	 */
	protected ConvertOpParameter buildParameter() {
		ConvertOpParameter opParameter = new ConvertOpParameter();
		opParameter.setOpType(ConvertOpType.Push);
        // An app id supplied by the operation option is used for the permission check.
        String appId = getOption().getVariableValue("checkRightAppId", "");
        if (StringUtils.isNotBlank(appId)) {
            opParameter.setAppId(appId);
        }
		String entityNumber = this.getEntityId();
		opParameter.setEntityNumber(entityNumber);
		List<ConvertBill> bills = this.loadTargetBills();
		if (bills != null) {
			opParameter.getBills().addAll(bills);
		}
		// A list contributes its own selection. A bill view contributes one whole-bill row built
		// from the model's primary key, flagged by whether that key is a LongProp.
		if (this.getView() instanceof IListView) {
			IListView listView = (IListView) this.getView();
			opParameter.setSelectedRows(listView.getSelectedRows());
		} 
		else if(this.getView() instanceof IBillView){
			IBillView billView = (IBillView)this.getView();
			IBillModel billModel = (IBillModel) billView.getModel();
			ListSelectedRow row = new ListSelectedRow(billModel.getPKValue(),
					billModel.getDataEntityType().getPrimaryKey() instanceof LongProp);
			getAndSetBillNo(billModel,row);
			opParameter.setSelectedRows(new ListSelectedRowCollection());
			opParameter.getSelectedRows().add(row);
			// Turns strict mode off for a push from an open bill.
			opParameter.getCustomParams().put("botp_isstrict",String.valueOf(false));
		}
		opParameter.setDefTargetBill(defTargetBill);
		opParameter.setDefRuleId(defRuleId);
		opParameter.setHasRight(hasNewRight);
		opParameter.setHasRightBills(hasRightBills);
		opParameter.setMustSelectRule(mustSelectRule);
		opParameter.setDefRuleIdPara(defRuleIdPara);
		// Option variables are copied last, so a variable with the same key, such as
		// botp_isstrict, replaces the value set above.
		if (this.getOption() != null) {
			opParameter.getCustomParams().putAll(this.getOption().getVariables());
		}
		opParameter.setOpInfo(getOpInfo());
		return opParameter;
	}

	/**
	 * Same selection logic as buildParameter, but with no target-bill list, and with the target
	 * tenant and account added. The cross-tenant target bill and rule are applied later in
	 * doCtPush.
	 */
	protected CtConvertOpParameter buildCtParameter() {
		CtConvertOpParameter opParameter = new CtConvertOpParameter();
		String appId = getOption().getVariableValue("checkRightAppId", "");
		if (StringUtils.isNotBlank(appId)) {
			opParameter.setAppId(appId);
		}
		String entityNumber = this.getEntityId();
		opParameter.setEntityNumber(entityNumber);
		if (this.getView() instanceof IListView) {
			IListView listView = (IListView) this.getView();
			opParameter.setSelectedRows(listView.getSelectedRows());
		}
		else if(this.getView() instanceof IBillView){
			IBillView billView = (IBillView)this.getView();
			IBillModel billModel = (IBillModel) billView.getModel();
			ListSelectedRow row = new ListSelectedRow(billModel.getPKValue(),
					billModel.getDataEntityType().getPrimaryKey() instanceof LongProp);
			getAndSetBillNo(billModel,row);
			opParameter.setSelectedRows(new ListSelectedRowCollection());
			opParameter.getSelectedRows().add(row);
			opParameter.getCustomParams().put("ctbotp_isstrict",String.valueOf(false));
		}
		opParameter.settTenantCode(tTenantCode);
		opParameter.settAccountId(tAccountId);
		opParameter.setDefTargetBill(defTargetBill);
		opParameter.setDefRuleId(defRuleId);
		opParameter.setHasRight(hasNewRight);
		opParameter.setMustSelectRule(mustSelectRule);
		opParameter.setDefRuleIdPara(defRuleIdPara);
		if (this.getOption() != null) {
			opParameter.getCustomParams().putAll(this.getOption().getVariables());
		}
		return opParameter;
	}


	/**
	 * Fills in the row's bill number only when the entity is a bill type that declares a
	 * bill-number field and the current value is non-empty. Otherwise the row is left unchanged.
	 */
	private void getAndSetBillNo(IBillModel billModel, ListSelectedRow row) {
		MainEntityType entityType = billModel.getDataEntityType();
		if(entityType instanceof BillEntityType){
			BillEntityType billEntityType = (BillEntityType)entityType;
			if(StringUtils.isEmpty(billEntityType.getBillNo())){
				return;
			}
			String billNoValue = (String)billModel.getValue(billEntityType.getBillNo());
			if(StringUtils.isEmpty(billNoValue)){
				return;
			}
			row.setBillNo(billNoValue);
		}
	}

	/**
	 * Opens the push selection dialog with opParameter and the operation info serialized as JSON
	 * custom parameters. Mobile views get a floating mobile form, and other views get a modal one.
	 */
	private void showPushForm() {
		String opParameterJson = SerializationUtils.toJsonString(opParameter);
		FormShowParameter showParameter;
		if (this.getView() instanceof MobileBillView || this.getView() instanceof MobileListView) {
			showParameter = new MobileFormShowParameter();
			showParameter.setFormId("botp_convertop_mobile");
			showParameter.getOpenStyle().setShowType(ShowType.Floating);
		} else {
			showParameter = new FormShowParameter();
			showParameter.setFormId("botp_convertop");
			showParameter.getOpenStyle().setShowType(ShowType.Modal);
		}
		showParameter.getCustomParams().put("opinfo", SerializationUtils.toJsonString(getOpInfo()));
		showParameter.getCustomParams().put("opparam", opParameterJson);
		showParameter.getCustomParams().put("isbillsofplugin",
				this.getOption().getVariableValue("isbillsofplugin", "false"));
		// Lets thirdPushManage add its own parameters to the dialog, which is why it has to be
		// created before this method runs.
		this.thirdPushManage.setThirdPushParams(showParameter);
		showParameter.setCaption(ResManager.loadKDString("下推", "Push_4", BOS_FORM_BUSINESS, new Object[0]));
		this.getView().showForm(showParameter);
	}

	/**
	 * Cross-tenant dialog, always a desktop modal form, carrying the serialized cross-tenant
	 * parameter.
	 */
	private void showCtPushForm() {
		String opParameterJson = SerializationUtils.toJsonString(ctOpParameter);
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("ctbotp_convertop");
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		showParameter.getCustomParams().put("opinfo", SerializationUtils.toJsonString(getOpInfo()));
		showParameter.getCustomParams().put("opparam", opParameterJson);
		showParameter.setCaption(ResManager.loadKDString("数据协同", "Push_5", BOS_FORM_BUSINESS, new Object[0]));
		this.getView().showForm(showParameter);
	}

	/**
	 * Builds a new object on every call from the current operation key, name and type.
	 */
	private OpInfo getOpInfo() {
		OpInfo opInfo = new OpInfo();
		opInfo.setOpKey(this.getOperateKey());
		opInfo.setOpName(this.getOperateName());
		opInfo.setOpType(this.getType());
		return opInfo;
	}

	private CtOpInfo getCtOpInfo() {
		CtOpInfo opInfo = new CtOpInfo();
		opInfo.setOpKey(this.getOperateKey());
		opInfo.setOpName(this.getOperateName());
		opInfo.setOpType(this.getType());
		return opInfo;
	}

	/**
	 * Runs the push without a dialog. It builds PushArgs, optionally reshapes the selection, then
	 * runs the push in one of three ways and routes the result to a bill, a result list or a
	 * report.
	 */
	private void doPush() {
		PushArgs pushArgs = PushArgsFactory.newInstances();
		// An app id from the option takes precedence. Otherwise the check-right app id of the
		// current view is used.
		if (StringUtils.isNotBlank(this.opParameter.getAppId())) {
			pushArgs.setAppId(this.opParameter.getAppId());
		} else {
			pushArgs.setAppId(this.getView().getFormShowParameter().getCheckRightAppId());
		}
		pushArgs.setHasRight(this.opParameter.isHasRight());
		// 非移动端下推时，单据数据互斥
		if (!Push.isMobileView(this.getView())) {
			pushArgs.addCustomParam("botp_requiredatamutex", String.valueOf(true));
		}
		pushArgs.setSourceEntityNumber(this.opParameter.getEntityNumber());
		pushArgs.setTargetEntityNumber(this.defTargetBill);
		pushArgs.setAutoSave(true);
		// Collects the rule ids of the first route whose target matches defTargetBill
		// case-insensitively, then stops searching.
		for (ConvertBill bill : this.opParameter.getBills()) {
			if (!StringUtils.equalsIgnoreCase(this.defTargetBill, bill.getEntityNumber())) {
				continue;
			}
			for (ConvertOpRule rule : bill.getRules()) {
				pushArgs.getRuleIds().add(rule.getRuleId());
			}
			break;
		}
		// A concrete rule id narrows the push to that rule, while AllRule leaves the collected
		// rule list in effect.
		if (!Push.AllRule.equals(this.defRuleId)) {
			pushArgs.setRuleId(this.defRuleId);
		}
		pushArgs.setSelectedRows(this.opParameter.getSelectedRows());
		pushArgs.setBuildConvReport(true);
		pushArgs.getCustomParams().putAll(this.opParameter.getCustomParams());
		pushArgs.setOpInfo(this.getOpInfo());
		pushArgs.setHidePushForm(this.hidePushForm);
		Push.addPushByBillOption(this.getView(), pushArgs);
		// Any exception while reshaping the selection is logged, and the push continues with the
		// original selection.
		try {
			// 列表下推且不合并行时，是否按整单转换
			if (this.getView() instanceof IListView
					&& !((ListShowParameter) this.getView().getFormShowParameter()).getListUserOption().isMergeRow()) {
				Map<String, Object> billParameter = SystemParamServiceHelper
						.loadBillParameterObjectFromCache(this.getEntityId());
				boolean wholeConvert = MapUtils.isNotEmpty(billParameter)
						&& (boolean) billParameter.get(BILLPARAMETER_WHOLECONVERT);
				pushArgs.addCustomParam("botp_pushByBill", String.valueOf(wholeConvert));
				if (wholeConvert) {
					List<ListSelectedRow> selectedRows = pushArgs.getSelectedRows();
					for (ListSelectedRow selectedRow : selectedRows) {
						selectedRow.setEntryPrimaryKeyValue(null);	
						selectedRow.setSubEntryPrimaryKeyValue(null);
					}
					pushArgs.setSelectedRows(selectedRows);
				}
			} else if (this.getView() instanceof BillView && isPushEntityRow(pushArgs.getSourceEntityNumber())) {
				MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(pushArgs.getSourceEntityNumber());
				Map<String, EntityType> entities = mainEntityType.getAllEntities();
				IBillModel billModel =(IBillModel) this.getView().getModel();
				List<ListSelectedRow> oldSelectedRow = pushArgs.getSelectedRows();
				pushArgs.setSelectedRows(new ListSelectedRowCollection());
				for (Map.Entry<String, EntityType> entry : entities.entrySet()) {
					EntityType entityType = entry.getValue();
					String entityKey = entry.getKey();
					// Top-level entries add one row per ticked grid row, carrying the entry key
					// and the row's primary key.
					if (entityType instanceof EntryType && !(entityType instanceof SubEntryType) && !(entityType instanceof LinkEntryType)) {
						EntryGrid grid = (EntryGrid) this.getView().getControl(entityKey);
						int[] rows = grid.getSelectRows();
						for (int i : rows) {
							DynamicObject dynamicObject = this.getView().getModel().getEntryRowEntity(entityKey, i);
							ListSelectedRow row = new ListSelectedRow(billModel.getPKValue(), billModel.getDataEntityType().getPrimaryKey() instanceof LongProp);
							row.setEntryEntityKey(entityKey);
							row.setEntryPrimaryKeyValue(dynamicObject.getPkValue());
							pushArgs.getSelectedRows().add(row);
						}
						continue;
					}
					// A ticked sub-entry row reuses an existing row for its parent entry that has
					// no sub-entry yet, or else adds a new one. With parent E1 added and sub-rows
					// S1 and S2 ticked, S1 fills E1's row and S2 gets a new row. Reuse happens
					// only if the parent entry came earlier in the getAllEntities iteration.
					if ((entities.get(entityKey) instanceof SubEntryType) && (!(entities.get(entityKey) instanceof LinkEntryType))) {
						EntryGrid grid = (EntryGrid) this.getView().getControl(entityKey);
						int[] rows = grid.getSelectRows();
						for (int i : rows) {
							boolean newFlag = false;
							DynamicObject dynamicObject = this.getView().getModel().getEntryRowEntity(entityKey, i);
							Object entryPkId =((DynamicObject) dynamicObject.getParent()).getPkValue();
							String entryEntityKey =((DynamicObject) dynamicObject.getParent()).getDynamicObjectType().getName();
							ListSelectedRow row = null;
							for (ListSelectedRow selectedRow : pushArgs.getSelectedRows()) {
								if (selectedRow.getEntryEntityKey().equals(entryEntityKey) && selectedRow.getEntryPrimaryKeyValue().equals(entryPkId) && selectedRow.getSubEntryPrimaryKeyValue() == null) {
									row = selectedRow;
									break;
								}
							}
							if (row == null) {
								newFlag = true;
								row = new ListSelectedRow(billModel.getPKValue(), billModel.getDataEntityType().getPrimaryKey() instanceof LongProp);
							}
							row.setEntryEntityKey(entryEntityKey);
							row.setSubEntryEntityKey(entityKey);
							row.setSubEntryPrimaryKeyValue(dynamicObject.getPkValue());
							row.setEntryPrimaryKeyValue(((DynamicObject) dynamicObject.getParent()).getPkValue());
							if (newFlag)
								pushArgs.getSelectedRows().add(row);
						}
					}
				}
				// If no grid row was ticked anywhere, the original whole-bill selection is
				// restored.
				if (pushArgs.getSelectedRows().size() == 0) {
					pushArgs.setSelectedRows(oldSelectedRow);
				}
			}
		} catch (Exception e) {
			log.error(e);
			pushArgs.setSelectedRows(this.opParameter.getSelectedRows());
		}
		// Above 20000 rows the push runs synchronously, whatever the showprogress parameter says.
		if (pushArgs.getSelectedRows().size() > 20000){
			ConvertOperationResult convertResult = ConvertServiceHelper.push(pushArgs);
			// A failure or zero outputs shows the report. Exactly one output opens that bill, so
			// one cached page plus zero saved ids makes one, and anything more opens the
			// multi-result form.
			if (!convertResult.isSuccess() || convertResult.getCachePageIds().size() + convertResult.getTargetBillIds().size() == 0) {
				showReport(this.getView(), pushArgs, convertResult);
			} else {
				if (convertResult.getCachePageIds().size() + convertResult.getTargetBillIds().size() == 1) {
					Push.showTargetBill(this.getView(), pushArgs, convertResult, false);
				} else {
					Push.showMultiTargetBills(this.getView(), pushArgs, convertResult, false);
				}
			}
		}else if (Push.isShowProgress(pushArgs.getSourceEntityNumber())) {
			showConvertProgressForm(this.getView(), pushArgs,
					new CloseCallBack(this.getClass().getName(), Push.PUSH_CLOSECALLACTIONID_CONVERTPROGRESS));
			PushDataExecuter executer = new PushDataExecuter(pushArgs);
			threadPool.execute(executer);
		} else {
			ConvertOperationResult convertResult = ConvertServiceHelper.push(pushArgs);
			if (!convertResult.isSuccess() || convertResult.getCachePageIds().size() + convertResult.getTargetBillIds().size() == 0) {
				showReport(this.getView(), pushArgs, convertResult);
			} else {
				if (convertResult.getCachePageIds().size() + convertResult.getTargetBillIds().size() == 1) {
					Push.showTargetBill(this.getView(), pushArgs, convertResult, false);
				} else {
					Push.showMultiTargetBills(this.getView(), pushArgs, convertResult, false);
				}
			}
		}
	}

	// 显示下推进度页面
	private void showConvertProgressForm(IFormView parentView, AbstractConvertServiceArgs args,
			CloseCallBack closeCallBack) {
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId(Push.FORMID_CONVERTPROGRESS);
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		showParameter.getCustomParams().put(Push.CUSTPARAM_TASKID, args.getTaskId());
		showParameter.setCloseCallBack(closeCallBack);
		parentView.showForm(showParameter);
	}

	/**
	 * Builds cross-tenant push arguments from ctOpParameter and the ct defaults, with a new root
	 * job id for each call. It then runs synchronously and always hands the result to the CtPush
	 * report, whether or not the push succeeded.
	 */
	private void doCtPush() {
		CtPushArgs pushArgs = new CtPushArgs();
		pushArgs.setHasRight(ctOpParameter.isHasRight());
		pushArgs.setSourceEntityNumber(ctOpParameter.getEntityNumber());
		pushArgs.setTargetEntityNumber(defCtTargetBill);
		pushArgs.setAutoSave(true);
		pushArgs.settTenantCode(tTenantCode);
		pushArgs.settAccountId(tAccountId);
		pushArgs.setSyncType(syncType);
		pushArgs.setSourceOperate(SourceOperateEnum.OPERATE.getValue());
		pushArgs.setRootJobId(ID.genLongId());
		pushArgs.setRuleId(defCtRuleId);
		pushArgs.setSelectedRows(this.ctOpParameter.getSelectedRows());
		pushArgs.setBuildConvReport(true);
		pushArgs.getCustomParams().putAll(this.ctOpParameter.getCustomParams());
		pushArgs.setOpInfo(getCtOpInfo());
		CtPush.addPushByBillOption(this.getView(), pushArgs);
		CtConvertOperationResult ctConvertOperationResult = CtConvertServiceHelper.ctPush(pushArgs);
		CtPush.showReport(this.getView(), pushArgs, ctConvertOperationResult);
	}

	/**
	 * Only a list view whose user option merges rows sets push-by-bill to true. Other views leave
	 * the parameter untouched.
	 */
	public static void addPushByBillOption(IFormView view, AbstractConvertServiceArgs args) {
		if (view instanceof IListView) {
			ListShowParameter showParameter = (ListShowParameter) view.getFormShowParameter();
			if (showParameter.getListUserOption() != null && showParameter.getListUserOption().isMergeRow()) {
				args.addCustomParam("botp_pushByBill", String.valueOf(true));
			}
		}
	}


	/**
	 * Opens the single target bill built by buildBillShowParameter in the given view.
	 */
	public static void showTargetBill(IFormView view, PushArgs pushArgs, ConvertOperationResult convertResult,
                                      boolean showReport) {
		BillShowParameter showParameter = buildBillShowParameter(view, pushArgs, convertResult, showReport);
		view.showForm(showParameter);
	}
	public static void showTargetBill(IFormView view, PushArgs pushArgs, ConvertOperationResult convertResult,
									  boolean showReport,CloseCallBack closeCallBack) {
		BillShowParameter showParameter = buildBillShowParameter(view, pushArgs, convertResult, showReport);
		showParameter.setCloseCallBack(closeCallBack);
		view.showForm(showParameter);
	}

	/**
	 * Builds the form parameters that open the one converted target. Basedata targets get a
	 * base-data parameter type, and mobile views use the converter's mobile form id or fall back
	 * to the target number plus "_mob".
	 */
	private static BillShowParameter buildBillShowParameter(IFormView view, PushArgs pushArgs,
			ConvertOperationResult convertResult, boolean showReport) {
		BillShowParameter showParameter = null;
		MainEntityType mainType = EntityMetadataCache.getDataEntityType(pushArgs.getTargetEntityNumber());
		boolean isBasedata = mainType instanceof BasedataEntityType;
		if (isMobileView(view)) {
			MobileBillShowParameter mShowParameter = null;
			if (isBasedata) {
				mShowParameter = new MobileBaseShowParameter();
			} else {
				mShowParameter = new MobileBillShowParameter();
			}
			if (StringUtils.isNotBlank(convertResult.getTargetMobFormId())) {
				mShowParameter.setFormId(convertResult.getTargetMobFormId());
			} else {
				mShowParameter.setFormId(pushArgs.getTargetEntityNumber() + "_mob");
			}
			mShowParameter.getOpenStyle().setShowType(ShowType.Floating);
			showParameter = mShowParameter;
		} else {
			if (isBasedata) {
				showParameter = new BaseShowParameter();
			} else {
				showParameter = new BillShowParameter();
			}
			showParameter.setFormId(convertResult.loadTargetLayoutFormId());
			showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		}
		// No saved ids means the target exists only in a cached page and opens as new from the
		// first cached page id. Otherwise the first saved id opens in edit mode.
		if (convertResult.getTargetBillIds().isEmpty()) {
			showParameter.setStatus(OperationStatus.ADDNEW);
			showParameter.setCachePageId(convertResult.getCachePageIds().get(0));
		} else {
			showParameter.setStatus(OperationStatus.EDIT);
			showParameter.setPkId(convertResult.getTargetBillIds().iterator().next());
		}
		showParameter.setHasRight(true);
		showParameter.getCustomParams().put("isIgnoreLicense", true);
		// 新增botptag_of_datasource缓存参数
		showParameter.getCustomParams().put("botptag_of_datasource", String.valueOf(true));
		showParameter.addCustPlugin("kd.bos.form.plugin.botp.ConvertTrackerEdit");
		// showreport is written up to three times, and the last write wins. With showReport false
		// and popup true, a hidden dialog yields "true", while a shown dialog yields "false".
		showParameter.getCustomParams().put("showreport", String.valueOf(showReport));
		//单据参数resultfrompopupreport优先级更高
		Map<String, Object> billParameter = SystemParamServiceHelper.loadBillParameterObjectFromCache(pushArgs.getSourceEntityNumber());
		if(MapUtils.isNotEmpty(billParameter)){
			boolean popupShowReport = (boolean) billParameter.get(BILLPARAMETER_POPUPSHOWREPORT);
			showParameter.getCustomParams().put("showreport", String.valueOf(popupShowReport));
		}
		if(!pushArgs.isHidePushForm()){
			showParameter.getCustomParams().put("showreport", String.valueOf(showReport));
		}
		if (StringUtils.isNotBlank(pushArgs.getAppId())) {
			showParameter.getCustomParams().put("checkRightAppId", pushArgs.getAppId());
		}
		// The full and the simple result are stored in the calling view's page cache, so the
		// target bill and its tracker plugin can read them.
		IPageCache pageCache = view.getService(IPageCache.class);
		String resultJson = SerializationUtils.toJsonString(convertResult);
		pageCache.put("ConvertOperationResult", resultJson);
		//数据互斥
		Set<String> srcBillIds = new HashSet<String>(convertResult.getDataMutexSrcBillIds());
		ConvertResultMutex convertResultMutex = new ConvertResultMutex(convertResult.getSourceEntityNumber(), srcBillIds);
		showParameter.getCustomParams().put("botp_mutex_message",
				SerializationUtils.toJsonString(convertResultMutex));
		ConvertOperationResult simpleResult = convertResult.createSimpleConvertOperationResult();
		String simpleResultJson = SerializationUtils.toJsonString(simpleResult);
		pageCache.put("ConvertOperationResult_Simple", simpleResultJson);
		AddIgnoreCheckAppKeyUtil.addBillShowParameter(showParameter);
		return showParameter;
	}

	public static void showMultiTargetBills(IFormView view, PushArgs pushArgs, ConvertOperationResult convertResult,
			boolean showReport) {
		// Convenience overload with no extra custom parameters.
		showMultiTargetBills(view, pushArgs, convertResult, showReport, null);
	}

	/**
	 * @param view
	 *            当前父视图
	 * @param pushArgs
	 * @param convertResult
	 * @param showReport
	 *            是否显示报告，如果pushArgs#hidePushForm参数为true，则根据单据参数#popupShowReport决定是否显示报告。
	 */
	public static void showMultiTargetBills(IFormView view, PushArgs pushArgs, ConvertOperationResult convertResult,
			boolean showReport, Map<String, Object> customParams) {
		FormShowParameter showParameter = buildMultiBillShowParameter(view, pushArgs, convertResult, showReport, customParams);
		view.showForm(showParameter);
	}
	public static void showMultiTargetBills(IFormView view, PushArgs pushArgs, ConvertOperationResult convertResult,
									  boolean showReport, Map<String, Object> customParams,CloseCallBack closeCallBack) {
		FormShowParameter showParameter = buildMultiBillShowParameter(view, pushArgs, convertResult, showReport, customParams);
		showParameter.setCloseCallBack(closeCallBack);
		view.showForm(showParameter);
	}
	/**
	 * Builds the form listing several converted targets, with a mobile or desktop form id.
	 */
	private static FormShowParameter buildMultiBillShowParameter(IFormView view, PushArgs pushArgs,
	                                                     ConvertOperationResult convertResult, boolean showReport,
	                                                     Map<String, Object> customParams){
		FormShowParameter showParameter;
		if (view instanceof IMobileView) {
			showParameter = new MobileFormShowParameter();
			showParameter.setFormId("botp_mobile_convertresult");
			showParameter.getOpenStyle().setShowType(ShowType.Floating);
		} else {
			showParameter = new FormShowParameter();
			showParameter.setFormId("botp_convertresult");
			showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		}
		showParameter.getCustomParams().put("ServiceAppId", getAppNumber(pushArgs.getTargetEntityNumber()));
		IPageCache pageCache = view.getService(IPageCache.class);
		String resultJson = SerializationUtils.toJsonString(convertResult);
		pageCache.put("ConvertOperationResult", resultJson);
		ConvertOperationResult simpleResult = convertResult.createSimpleConvertOperationResult();
		String simpleResultJson = SerializationUtils.toJsonString(simpleResult);
		pageCache.put("ConvertOperationResult_Simple", simpleResultJson);
		showParameter.getCustomParams().put("targetentitynumber", pushArgs.getTargetEntityNumber());
		// 传递源单单据标识（单据参数需要该参数）
		showParameter.getCustomParams().put("sourceentitynumber", pushArgs.getSourceEntityNumber());
		// With the dialog shown, the caller's flag decides whether to show the report. With it
		// hidden, showreport is set only when the popup bill parameter is true, and is otherwise
		// left absent.
		if (!pushArgs.isHidePushForm()) {
			showParameter.getCustomParams().put("showreport", String.valueOf(showReport));
		} else {
			// 是否弹出下推报告
			Map<String, Object> billParameter = SystemParamServiceHelper
					.loadBillParameterObjectFromCache(pushArgs.getSourceEntityNumber());
			boolean popupShowReport = false;
			if (MapUtils.isNotEmpty(billParameter)) {
				popupShowReport = (boolean) billParameter.get(BILLPARAMETER_POPUPSHOWREPORT);
			}
			if (popupShowReport) {
				showParameter.getCustomParams().put("showreport", String.valueOf(true));
			}
		}
		// Caller parameters are applied last, so they can override showreport and the entity
		// numbers above.
		if (customParams != null && !customParams.isEmpty()) {
			showParameter.getCustomParams().putAll(customParams);
		}
		MainEntityType targetEntityType = null;
		// If the target type cannot be loaded, the error is logged and the caption omits the
		// display name.
		try {
			targetEntityType = EntityMetadataCache.getDataEntityType(convertResult.getTargetEntityNumber());
		} catch (Exception e) {
			log.error(e);
		}
		String caption = ResManager.loadKDString("下推结果", "Push_8", BOS_FORM_BUSINESS, new Object[0]);
		if (targetEntityType != null) {
			caption = caption + "-" + targetEntityType.getDisplayName();
		}
		showParameter.setCaption(caption);
		return  showParameter;
	}
	/**
	 * Looks up the owning app of an entity through its form config, which is passed as
	 * ServiceAppId.
	 */
	private static String getAppNumber(String entityNumber) {
		return FormMetadataCache.getFormConfig(entityNumber).getAppId();
	}

	/**
	 * Shows why a push failed or produced nothing. With no per-bill reports only the overall
	 * message is shown. Mobile views get a single notification, and desktop views get an 850 by
	 * 410 modal that reads the cached result by this view's page id.
	 */
	public static void showReport(IFormView view, AbstractConvertServiceArgs convertArgs,
			ConvertOperationResult convertResult) {
		if (convertResult.getBillReports().isEmpty()) {
			view.showErrorNotification(convertResult.getMessage());
			return;
		}
		if (Push.isMobileView(view)) {
			showMobileReport(view, convertArgs, convertResult);
			return;
		}
		String resultJson = SerializationUtils.toJsonString(convertResult);
		IPageCache pageCache = view.getService(IPageCache.class);
		pageCache.put("ConvertOperationResult", resultJson);
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("botp_convertreport");
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		showParameter.getOpenStyle().setInlineStyleCss(new StyleCss());
		showParameter.getOpenStyle().getInlineStyleCss().setHeight("410px");
		showParameter.getOpenStyle().getInlineStyleCss().setWidth("850px");
		showParameter.setShowTitle(true);
		showParameter.getCustomParams().put("convertresultpageid", view.getPageId());
		showParameter.getCustomParams().put("targetentitynumber", convertArgs.getTargetEntityNumber());
		showParameter.getCustomParams().put("releaseresult", String.valueOf(true));
		view.showForm(showParameter);
	}

	/**
	 * Picks one message to show: the first failure message of the first bill, else that bill's
	 * first linked-row failure, else the overall result message.
	 */
	private static void showMobileReport(IFormView view, AbstractConvertServiceArgs convertArgs,
			ConvertOperationResult convertResult) {
		String failMessage = convertResult.getMessage();
		if (!convertResult.getBillReports().isEmpty()) {
			SourceBillReport billReport = convertResult.getBillReports().get(0);
			if (!billReport.getFailMessages().isEmpty()) {
				failMessage = billReport.getFailMessages().get(0);
			} else if (!billReport.getLinkEntityRowReports().isEmpty()) {
				failMessage =  billReport
						.getLinkEntityRowReports().get(0).getFailMessage();
			}
		}
		view.showErrorNotification(failMessage);
	}

	public static boolean isMobileView(IFormView view) {
		if (view instanceof IMobileView) {
			return true;
		}
		return false;
	}

	/**
	 * Chooses where the candidate target bills come from. A hidden dialog with a target yields a
	 * single bare route. Plugin arguments return their bills directly without the filter below.
	 * Otherwise the enabled push routes are loaded from metadata.
	 */
	private List<ConvertBill> loadTargetBills() {
		String sourceEntityNumber = this.getEntityId();
		List<ConvertBill> bills = null;
		String billOfPushPluginArgs = this.getOption().getVariableValue("billsofpushpluginargs", "");
		if (this.hidePushForm && StringUtils.isNotBlank(this.defTargetBill)) {
			bills = new ArrayList<ConvertBill>();
			ConvertBill targetBill = new ConvertBill();
			targetBill.setEntityNumber(this.defTargetBill);
			bills.add(targetBill);
		} else {
			if (StringUtils.isNotBlank(billOfPushPluginArgs)) {
				bills = ConvertBillFilterUtil.loadPushBillsOfPlugin(billOfPushPluginArgs);
				return bills;
			}
			bills = ConvertMetaServiceHelper.loadConvertBills(sourceEntityNumber, ConvertOpType.Push);
		}
		// The routes are filtered by thirdPushManage, the source entity, the hidden-dialog flag
		// and the source bill types.
		Set<Long> srcBillTypeIds = getSrcBillTypeIds();
		return ConvertBillFilterUtil.filterConvertBillsOfPush(bills, this.thirdPushManage, this.getEntityId(),
				this.hidePushForm, srcBillTypeIds);
	}

	/**
	 * Collects distinct main-org ids of the selection. List rows with org id 0 are skipped, and a
	 * bill view contributes its main-org value when that field exists and is set.
	 */
	public Set<Long> getSrcOrgIds() {
		Set<Long> orgIds = new HashSet<Long>();
		if (this.getView() instanceof IListView) {
			for (ListSelectedRow row : this.getListSelectedData()) {
				if (Long.compare(0, row.getMainOrgId()) == 0)
					continue;
				orgIds.add(row.getMainOrgId());
			}
		} else if (this.getView() instanceof IBillView) {
			String mainOrgKey = ((MainEntityType) this.getView().getModel().getDataEntityType()).getMainOrg();
			if (StringUtils.isNotBlank(mainOrgKey)) {
				DynamicObject orgObj = (DynamicObject) this.getView().getModel().getValue(mainOrgKey);
				if (orgObj != null) {
					orgIds.add((Long) orgObj.getPkValue());
				}
			}
		}
		return orgIds;
	}

	/**
	 * Collects distinct bill-type ids in the same way, skipping null or 0 for list rows. A bill
	 * view assumes a BillEntityType and reads its bill-type field.
	 */
	private Set<Long> getSrcBillTypeIds() {
		Set<Long> billTypeIds = new HashSet<Long>();
		if (this.getView() instanceof IListView) {
			for (ListSelectedRow row : this.getListSelectedData()) {
				if (row.getBillTypeID() == null || Long.compare(0, (Long) row.getBillTypeID()) == 0)
					continue;
				billTypeIds.add((Long) row.getBillTypeID());
			}
		} else if (this.getView() instanceof IBillView) {
			String billTypeKey = ((BillEntityType) this.getView().getModel().getDataEntityType()).getBillType();
			if (StringUtils.isNotBlank(billTypeKey)) {
				DynamicObject billTypeObj = (DynamicObject) this.getView().getModel().getValue(billTypeKey);
				if (billTypeObj != null) {
					billTypeIds.add((Long) billTypeObj.getPkValue());
				}
			}
		}
		return billTypeIds;
	}

	// 从缓存读取单据参数，判断是否按分录行下推
	public static boolean isPushEntityRow(String sourceEntityNumber) {
		// True only when the cached bill parameters are non-empty and pushentityrow is true.
		Map<String, Object> billParameter = SystemParamServiceHelper.loadBillParameterObjectFromCache(sourceEntityNumber);
		return MapUtils.isNotEmpty(billParameter)
				&& (boolean) billParameter.get(BILLPARAMETER_PUSHENTITYROW);
	}

	/**
	 * True only when the cached bill parameters are non-empty and showprogress is true.
	 */
	public static boolean isShowProgress(String sourceEntityNumber) {
		Map<String, Object> billParameter = SystemParamServiceHelper
				.loadBillParameterObjectFromCache(sourceEntityNumber);
		return MapUtils.isNotEmpty(billParameter)
				&& (boolean) billParameter.get(BILLPARAMETER_SHOWPROGRESS);
	}

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        if (closedCallBackEvent.getActionId().equalsIgnoreCase(PUSH_CLOSECALLACTIONID_CONVERTPROGRESS)) {
            String taskId = (String) closedCallBackEvent.getReturnData();
            try {
                // A blank task id returns early, but the finally block still calls clearCache with
                // that id.
                if (StringUtils.isBlank(taskId)) {
                    return;
                }
                PushArgs pushArgs = SerializationUtils
                        .fromJsonString(ConvertOpProgressCache.getConvertArgs(taskId), PushArgs.class);
                ConvertOperationResult convertResult = ConvertOpProgressCache.getCacheOperateResult(taskId);
                // If either the arguments or the result is missing from the cache, nothing is
                // shown.
                if(pushArgs == null || convertResult == null){
                    return;
                }
                if (!convertResult.isSuccess() || convertResult.getCachePageIds().size() + convertResult.getTargetBillIds().size() == 0) {
                    showReport(closedCallBackEvent.getView(), pushArgs, convertResult);
                } else {
					CloseCallBack closeCallBack = new CloseCallBack(this.getClass().getName(), Push.BOTP_TARGET_CLOSE);
					if (convertResult.getCachePageIds().size() + convertResult.getTargetBillIds().size() == 1) {
                        Push.showTargetBill(closedCallBackEvent.getView(), pushArgs, convertResult, false, closeCallBack);
                    } else {
                        Push.showMultiTargetBills(closedCallBackEvent.getView(), pushArgs, convertResult, false, null, closeCallBack);
                    }
                }
            } finally {
                //释放缓存
                ConvertOpProgressCache.clearCache(taskId);
            }
        }
        // When a target bill opened after a progress push closes over a list, the list is
        // refreshed so it shows the source rows' new state.
        if (closedCallBackEvent.getActionId().equals(BOTP_TARGET_CLOSE)
                && closedCallBackEvent.getView() instanceof IListView) {
            ((IListView)closedCallBackEvent.getView()).refresh();
        }
    }

}
