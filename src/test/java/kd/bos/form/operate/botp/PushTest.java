/*
 * Tests Push from the view side: which dialog opens for list, mobile-list and bill views; which
 * tips refuse a push; how routes are narrowed by bill type, by third-party arguments and by
 * plug-in routes; and what a direct push shows afterwards, whether a result list, the target bill,
 * a base-data form or a report. It also covers how whole-convert and ticked entry rows reshape the
 * selection, how a progress push hands back its targets through closedCallBack, and cross-tenant
 * pushes. The helpers read the dialog's ConvertOpParameter from the custom parameter "opparam",
 * and the push result from the JSON that Push leaves in the view under "ConvertOperationResult".
 */
package kd.bos.form.operate.botp;

import static kd.bos.form.operate.botp.BotpFixture.bill;
import static kd.bos.form.operate.botp.BotpFixture.list;
import static kd.bos.form.operate.botp.BotpFixture.row;
import static kd.bos.form.operate.botp.BotpFixture.rule;
import static kd.bos.form.operate.botp.BotpFixture.run;
import static kd.bos.form.operate.botp.BotpFixture.shown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.ctsy.api.CtsyTenant;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.ConvertBill;
import kd.bos.entity.botp.runtime.ConvertOpParameter;
import kd.bos.entity.botp.runtime.ConvertOpProgressCache;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.ctbotp.CtTenantData;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.id.ID;
import kd.bos.metadata.botp.ConvertRuleMetadata;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.mvc.list.MobileListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.CtConvertMetaServiceHelper;
import kd.bos.servicehelper.CtConvertServiceHelper;
import kd.bos.servicehelper.basedata.CtsyBaseServiceHelper;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.util.botp.ThirdPushUtil;

class PushTest {

	/**
	 * JUnit creates a new test instance for each test by default, so each test gets a fresh
	 * fixture with types of its own.
	 */
	private final BotpFixture f = new BotpFixture();

	private static ConvertOpParameter opParameter(FormView view) {
		return SerializationUtils.fromJsonString((String) shown(view).getCustomParams().get("opparam"),
				ConvertOpParameter.class);
	}

	private static ConvertOperationResult pageResult(FormView view) {
		return SerializationUtils.fromJsonString(view.get("ConvertOperationResult"),
				ConvertOperationResult.class);
	}

	/**
	 * The rows of the first target bill, loaded from the cache by the id in the page result, are
	 * used to count which source rows were carried over.
	 */
	private static List<?> targetRows(BillEntityType type, FormView view) {
		return (List<?>) BusinessDataServiceHelper.loadSingleFromCache(pageResult(view).getTargetBillIds().get(0), type)
				.get("entry");
	}

	/**
	 * "hidepushform" together with "targetbill" skips the dialog and pushes straight to that
	 * target.
	 */
	private Push pushTo(BillEntityType target, FormView view, String sourceEntity) {
		return run(new Push(), view, sourceEntity, "hidepushform", true, "targetbill", target.getName());
	}

	@Test
	void dialogOpensWithTheRoutesAndTheSelection() {
		// A single rule from A to B gives a single route, and its rule id must come back inside
		// the dialog's parameter.
		ConvertRuleMetadata rule = rule(f.a, f.b);
		DynamicObject a1 = bill(f.a, "A-1");
		ListView list = list(f.a, false, a1, bill(f.a, "A-2"));
		run(new Push(), list, f.a.getName());
		assertEquals("botp_convertop", shown(list).getFormId());
		ConvertBill route = opParameter(list).getBills().get(0);
		assertEquals(f.b.getName(), route.getEntityNumber());
		assertEquals(rule.getId(), route.getRules().get(0).getRuleId());
		assertEquals(2, opParameter(list).getSelectedRows().size());

		// The mobile list reuses the same selection, so the form id is the only thing that
		// differs.
		MobileListView mobile = new MobileListView(f.a, list.getSelectedRows());
		run(new Push(), mobile, f.a.getName());
		assertEquals("botp_convertop_mobile", shown(mobile).getFormId());

		// A bill view has no list selection; the selected row is built from the bill itself, with
		// its primary key and bill number.
		BillView billView = new BillView(f.a, a1);
		run(new Push(), billView, f.a.getName());
		ListSelectedRow selected = opParameter(billView).getSelectedRows().get(0);
		assertEquals(a1.getPkValue(), selected.getPrimaryKeyValue());
		assertEquals("A-1", selected.getBillNo());
	}

	@Test
	void refusalsShowTheirTips() {
		rule(f.a, f.b);
		// A bill whose primary key is 0 counts as unsaved, so it gets the save-first tip.
		BillView unsaved = new BillView(f.a, new DynamicObject(f.a, 0L));
		run(new Push(), unsaved, f.a.getName());
		// C has no rule leading away from it, so there is no route and the push stops with a tip.
		ListView noRoute = list(f.c, false, bill(f.c, "C-1"));
		run(new Push(), noRoute, f.c.getName());
		ListView nothingSelected = list(f.a, false);
		run(new Push(), nothingSelected, f.a.getName());
		assertEquals(Collections.singletonList("请先保存单据。"), unsaved.getTips());
		assertEquals(Collections.singletonList("没有找到正常启用的单据转换转换路线。"), noRoute.getTips());
		assertEquals(Collections.singletonList("未选择需要下推的数据"), nothingSelected.getTips());
		// None of the three refusals opens a form.
		assertTrue(unsaved.getShownForms().isEmpty() && noRoute.getShownForms().isEmpty()
				&& nothingSelected.getShownForms().isEmpty());
	}

	@Test
	void routesAreNarrowedByBillTypeThirdPartyAndPlugin() {
		rule(f.a, f.b);
		// The rule to C applies only to source bill type 99, while the rule to B has no limit on
		// bill type.
		ConvertRuleMetadata limited = new ConvertRuleMetadata("limited", f.a.getName(), f.c.getName());
		limited.getSourceBillTypeIds().add(99L);
		ConvertMetaServiceHelper.save(limited);
		ListView plain = list(f.a, false, bill(f.a, "A-1"));
		// Bill type 5 does not meet the limit of 99, so the rule to C is removed; its route is
		// left with no rule and is dropped, which leaves only B.
		plain.getSelectedRows().get(0).setBillTypeID(5L);
		run(new Push(), plain, f.a.getName());
		assertEquals(1, opParameter(plain).getBills().size());
		assertEquals(f.b.getName(), opParameter(plain).getBills().get(0).getEntityNumber());

		ListView third = list(f.a, false, bill(f.a, "A-2"));
		// With bill type 99 both rules pass, but the third-party list allows only C, so the route
		// to B goes and C keeps its limited rule.
		third.getSelectedRows().get(0).setBillTypeID(99L);
		Push push = new Push();
		push.getOption().setVariableValue(ThirdPushUtil.THIRD_PUSH_ARGS, "[\"" + f.c.getName() + "\"]");
		run(push, third, f.a.getName());
		assertEquals(1, opParameter(third).getBills().size());
		assertEquals(limited.getId(), opParameter(third).getBills().get(0).getRules().get(0).getRuleId());
		// The third-party list reaches the dialog as the same JSON it was set with.
		assertEquals("[\"" + f.c.getName() + "\"]", shown(third).getCustomParams().get(ThirdPushUtil.THIRD_PUSH_ARGS));

		ListView plugin = list(f.a, false, bill(f.a, "A-3"));
		push = new Push();
		// Routes that a plug-in supplies as JSON reach the dialog, and here the first route is the
		// plug-in's target.
		push.getOption().setVariableValue("billsofpushpluginargs", "[{\"entityNumber\":\"plugin_target\"}]");
		run(push, plugin, f.a.getName());
		assertEquals("plugin_target", opParameter(plugin).getBills().get(0).getEntityNumber());
	}

	@Test
	void directPushOfTwoBillsOpensTheResultList() {
		rule(f.a, f.b);
		ListView list = list(f.a, false, bill(f.a, "A-1"), bill(f.a, "A-2"));
		// Two source bills give two targets and the result list; every target's bill number starts
		// with "A-", the prefix of the source bills' numbers.
		pushTo(f.b, list, f.a.getName());
		assertEquals("botp_convertresult", shown(list).getFormId());
		List<Object> targets = pageResult(list).getTargetBillIds();
		assertEquals(2, targets.size());
		for (Object target : targets) {
			assertTrue(BusinessDataServiceHelper.loadSingleFromCache(target, f.b).getString("billno").startsWith("A-"));
		}
	}

	@Test
	void directPushOfOneBillOpensItsTarget() {
		rule(f.a, f.b);
		// With "resultfrompopupreport" on for A, a single target opens on its own in edit status,
		// and its custom parameters carry the flags "botptag_of_datasource" and "showreport" as
		// strings.
		SystemParamServiceHelper.setBillParameter(f.a.getName(), "resultfrompopupreport", true);
		ListView list = list(f.a, false, bill(f.a, "A-1"));
		pushTo(f.b, list, f.a.getName());
		BillShowParameter target = (BillShowParameter) shown(list);
		assertEquals(f.b.getName(), target.getFormId());
		assertEquals(OperationStatus.EDIT, target.getStatus());
		assertEquals(pageResult(list).getTargetBillIds().get(0), target.getPkId());
		assertEquals("true", target.getCustomParams().get("botptag_of_datasource"));
		assertEquals("true", target.getCustomParams().get("showreport"));

		// A base-data target opens as a BaseShowParameter rather than as a bill.
		BasedataEntityType basedata = new BasedataEntityType("base" + ID.genLongId(), "app", "Base", ID.genLongId());
		EntityMetadataCache.register(basedata);
		ConvertMetaServiceHelper.save(new ConvertRuleMetadata("to base", f.a.getName(), basedata.getName()));
		ListView toBase = list(f.a, false, bill(f.a, "A-2"));
		run(new Push(), toBase, f.a.getName(), "hidepushform", true, "targetbill", basedata.getName());
		assertTrue(shown(toBase) instanceof BaseShowParameter);
	}

	@Test
	void pushWithoutARuleReportsWhy() {
		// No rule from A to B is saved here, so the push fails; the report form gets the list's
		// page id so it can find the result that holds one bill report.
		ListView list = list(f.a, false, bill(f.a, "A-1"));
		pushTo(f.b, list, f.a.getName());
		FormShowParameter report = shown(list);
		assertEquals("botp_convertreport", report.getFormId());
		assertEquals(list.getPageId(), report.getCustomParams().get("convertresultpageid"));
		assertEquals(1, pageResult(list).getBillReports().size());

		// This primary key was never saved, so there is no bill to report on: nothing is shown and
		// one error is recorded instead.
		ListSelectedRowCollection unknown = new ListSelectedRowCollection();
		unknown.add(new ListSelectedRow(ID.genLongId(), true));
		ListView noReport = new ListView(f.a, unknown, false);
		pushTo(f.b, noReport, f.a.getName());
		assertTrue(noReport.getShownForms().isEmpty());
		assertEquals(1, noReport.getErrors().size());
	}

	@Test
	void selectionIsReshapedByWholeConvertAndTickedEntryRows() {
		rule(f.a, f.b);
		rule(f.c, f.b);
		// Only C has "wholeconvert" turned on, so the same single-row selection gives 1 target row
		// from A but 2 from C, where the whole bill is converted.
		SystemParamServiceHelper.setBillParameter(f.c.getName(), "wholeconvert", true);
		for (BillEntityType source : new BillEntityType[] { f.a, f.c }) {
			DynamicObject bill = bill(source, "X-1");
			ListSelectedRow row = row(bill);
			row.setEntryEntityKey("entry");
			row.setEntryPrimaryKeyValue(((DynamicObject) ((List<?>) bill.get("entry")).get(0)).getPkValue());
			ListView list = new ListView(source, new ListSelectedRowCollection(), false);
			list.getSelectedRows().add(row);
			pushTo(f.b, list, source.getName());
			assertEquals(source == f.a ? 1 : 2, targetRows(f.b, list).size());
		}

		// With "pushentityrow" on for A, the ticked entry rows of a bill view decide what is
		// pushed: EntryGrid(1) ticks row index 1, so one row with qty 1 results; a grid with
		// nothing ticked gives both rows.
		SystemParamServiceHelper.setBillParameter(f.a.getName(), "pushentityrow", true);
		DynamicObject a1 = bill(f.a, "A-1");
		BillView billView = new BillView(f.a, a1);
		billView.addControl("entry", new EntryGrid(1));
		pushTo(f.b, billView, f.a.getName());
		List<?> rows = targetRows(f.b, billView);
		assertEquals(1, rows.size());
		assertEquals(1, ((DynamicObject) rows.get(0)).get("qty"));

		billView.addControl("entry", new EntryGrid());
		pushTo(f.b, billView, f.a.getName());
		assertEquals(2, targetRows(f.b, billView).size());
	}

	@Test
	void progressPushShowsTheTargetsWhenTheProgressFormCloses() throws InterruptedException {
		rule(f.a, f.b);
		// With "showprogress" on, the push runs as a task behind a progress form; the loop waits
		// up to 200 × 50 ms, that is 10 seconds, for the task to finish.
		SystemParamServiceHelper.setBillParameter(f.a.getName(), "showprogress", true);
		ListView list = list(f.a, true, bill(f.a, "A-1"), bill(f.a, "A-2"));
		Push push = pushTo(f.b, list, f.a.getName());
		FormShowParameter progress = shown(list);
		assertEquals("botp_convertprogress", progress.getFormId());
		String taskId = (String) progress.getCustomParams().get("taskid");
		for (int i = 0; i < 200 && !ConvertOpProgressCache.isFinished(taskId); i++) {
			Thread.sleep(50);
		}
		// The arguments stored for the task include "botp_pushByBill" set to true for this
		// merged-row selection of two bills.
		assertTrue(ConvertOpProgressCache.getConvertArgs(taskId).contains("\"botp_pushByBill\":\"true\""));

		// Closing the progress form with the task id opens the result list of the two targets, and
		// the cached result of the task is gone afterwards.
		push.closedCallBack(new ClosedCallBackEvent(list, progress.getCloseCallBack().getActionId(), taskId));
		assertEquals("botp_convertresult", shown(list).getFormId());
		assertEquals(2, pageResult(list).getTargetBillIds().size());
		assertNull(ConvertOpProgressCache.getCacheOperateResult(taskId));

		// Closing the result list with no return data refreshes the source list once.
		push.closedCallBack(new ClosedCallBackEvent(list, shown(list).getCloseCallBack().getActionId(), null));
		assertEquals(1, list.getRefreshCount());
	}

	@Test
	void crossTenantPushGoesToTheOtherTenantOrIsRefused() {
		rule(f.a, f.b);
		// orgs[0] belongs to tenant t2 and orgs[1] to tenant t3; orgs[2] is registered with no
		// tenant, so its bills are pushed locally.
		long[] orgs = { ID.genLongId(), ID.genLongId(), ID.genLongId() };
		CtsyBaseServiceHelper.register(orgs[0], new CtsyTenant("t2", 2L));
		CtsyBaseServiceHelper.register(orgs[1], new CtsyTenant("t3", 3L));
		CtConvertMetaServiceHelper.register("t1", "1", f.a.getName(), new CtTenantData());
		DynamicObject localFirst = bill(f.a, "A-L").set("org", new DynamicObject(BotpFixture.ORG, orgs[2]));
		DynamicObject[] bills = new DynamicObject[3];
		for (int i = 0; i < 3; i++) {
			bills[i] = bill(f.a, "A-" + i).set("org", new DynamicObject(BotpFixture.ORG, orgs[i]));
		}
		ListView dialog = list(f.a, false, bills[0]);
		// "ctControlfield" names the field whose org decides the tenant; a bill of orgs[0] opens
		// the cross-tenant dialog.
		run(new Push(), dialog, f.a.getName(), "ctControlfield", "org");
		assertEquals("ctbotp_convertop", shown(dialog).getFormId());

		ListView direct = list(f.a, false, bills[0]);
		// A direct push to the other tenant's bill shows the cross-tenant report and leaves one
		// link down from bills[0].
		run(new Push(), direct, f.a.getName(), "ctControlfield", "org", "ctTargetBill", "t2_bill", "ctHidePushForm", true);
		assertEquals("ctbotp_convertreport", shown(direct).getFormId());
		assertEquals(1, CtConvertServiceHelper.loadLinkBills(false, f.a.getName(),
				Collections.singleton((Long) bills[0].getPkValue())).size());

		// Selections that span two tenants, or mix local and cross-tenant bills in either order,
		// are refused, and so is a type with no cross-tenant route.
		ListView twoTenants = list(f.a, false, bills[0], bills[1]);
		run(new Push(), twoTenants, f.a.getName(), "ctControlfield", "org");
		ListView mixed = list(f.a, false, bills[0], bills[2]);
		run(new Push(), mixed, f.a.getName(), "ctControlfield", "org");
		ListView mixedLocalFirst = list(f.a, false, localFirst, bills[0]);
		run(new Push(), mixedLocalFirst, f.a.getName(), "ctControlfield", "org");
		DynamicObject c1 = bill(f.c, "C-1").set("org", new DynamicObject(BotpFixture.ORG, orgs[0]));
		ListView noRoute = list(f.c, false, c1);
		run(new Push(), noRoute, f.c.getName(), "ctControlfield", "org");
		assertEquals(Collections.singletonList("所选数据包含跨多个租户协同的单据，不允许下推，请重新选择。"), twoTenants.getTips());
		assertEquals(Collections.singletonList("所选数据包含单据转换和跨租户协同单据，不允许下推，请重新选择。"), mixed.getTips());
		assertEquals(mixed.getTips(), mixedLocalFirst.getTips());
		assertEquals(Collections.singletonList("没有找到正常启用的跨租户转换路线。"), noRoute.getTips());
	}
}
