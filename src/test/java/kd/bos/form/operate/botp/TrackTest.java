/*
 * Tests TrackUp, TrackDown and TrackAll on a chain built anew for each test: A-1 pushed to B-1,
 * then B-1 pushed to C-1 and C-2, through the fixture's push-and-save. links() decodes the Base64
 * "linknodes" parameter of the last shown form into display names, either as trees such as C[B[A]]
 * or as link rows such as A>B, and errors() reads the messages of the track result. Limits, rights
 * and third-party arguments reach the operations either through their OperateOption variables or
 * as parameter pairs passed to run(). The custom parameter "KEY_BOTP_IGNORECHECK_APPID" is set
 * through a static call, so it is cleared after each test.
 */
package kd.bos.form.operate.botp;

import static kd.bos.form.operate.botp.BotpFixture.USER;
import static kd.bos.form.operate.botp.BotpFixture.bill;
import static kd.bos.form.operate.botp.BotpFixture.list;
import static kd.bos.form.operate.botp.BotpFixture.pushAndSave;
import static kd.bos.form.operate.botp.BotpFixture.row;
import static kd.bos.form.operate.botp.BotpFixture.rule;
import static kd.bos.form.operate.botp.BotpFixture.run;
import static kd.bos.form.operate.botp.BotpFixture.shown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.PermissionControlType;
import kd.bos.entity.botp.runtime.BFRow;
import kd.bos.entity.botp.runtime.BFRowId;
import kd.bos.entity.botp.runtime.BFRowLinkNode;
import kd.bos.entity.ctbotp.runtime.CtPushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.bill.MobileBillView;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.param.impl.ParameterReaderServiceImpl;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.CtConvertServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.util.botp.ThirdPushUtil;

/** Bills A-1 pushed to B-1, and B-1 pushed to C-1 and C-2. */
class TrackTest {

	/**
	 * The function right that grant() hands to grantFunction for each type, under app "app".
	 */
	private static final String VIEW_RIGHT = "47150e89000000ac";

	private final BotpFixture f = new BotpFixture();
	/**
	 * Field initializers run before the constructor body, so a1 is already saved when the
	 * constructor pushes it.
	 */
	private final DynamicObject a1 = bill(f.a, "A-1");
	private final DynamicObject b1;
	private final DynamicObject c1;
	private final DynamicObject c2;

	/**
	 * The rules have to be saved before the pushes, and B-1 has to exist before it can be pushed
	 * to C.
	 */
	TrackTest() {
		rule(f.a, f.b);
		rule(f.b, f.c);
		b1 = target(f.b, a1, "B-1");
		c1 = target(f.c, b1, "C-1");
		c2 = target(f.c, b1, "C-2");
	}

	@AfterEach
	void resetParameter() {
		// The parameter set in one test would otherwise still be in force for the tests that
		// follow.
		ParameterReaderServiceImpl.setCustomParameter("KEY_BOTP_IGNORECHECK_APPID", null);
	}

	private static DynamicObject target(BillEntityType type, DynamicObject source, String billNo) {
		// The bill number is set on the loaded object, and the views in the tests are built from
		// that object; captions such as "C(C-1)" read it.
		return BusinessDataServiceHelper.loadSingleFromCache(pushAndSave(type, source).get(0), type).set("billno", billNo);
	}

	private static String name(BFRowId rowId) {
		// The display name is found through the row's main table id, then the table's entity
		// number, then the type, giving A, B or C.
		return EntityMetadataCache.getDataEntityType(
				EntityMetadataCache.loadTableDefine(rowId.getMainTableId()).getEntityNumber()).getDisplayName();
	}

	/** The link trees as display names, or the link rows as source>target. */
	private static String links(FormView view) {
		// A link row prints as source>target, while a tree node prints its name and, when it has
		// children, the bracketed tree below it.
		Object links = SerializationUtils.deSerializeFromBase64((String) shown(view).getCustomParams().get("linknodes"));
		List<String> shown = new ArrayList<>();
		for (Object link : (Collection<?>) links) {
			if (link instanceof BFRow) {
				shown.add(name(((BFRow) link).getSId()) + ">" + name(((BFRow) link).getId()));
			} else {
				BFRowLinkNode<?> node = (BFRowLinkNode<?>) link;
				shown.add(name(node.getRowId()) + (node.getChildren().isEmpty() ? "" : tree(node)));
			}
		}
		return String.join(",", shown);
	}

	/**
	 * The list's toString puts ", " between siblings, whereas links() joins with a bare ",": two
	 * children of B print as "A[B[C, C]]", but two top trees print as "C[B[A]],C[B[A]]".
	 */
	private static String tree(BFRowLinkNode<?> node) {
		List<String> children = new ArrayList<>();
		for (BFRowLinkNode<?> child : node.getChildren().values()) {
			children.add(name(child.getRowId()) + (child.getChildren().isEmpty() ? "" : tree(child)));
		}
		return children.toString();
	}

	/**
	 * TrackDown and TrackAll results are also passed in here, so both operations are TrackUp
	 * subtypes.
	 */
	private static List<String> errors(TrackUp trackUp) {
		List<String> messages = new ArrayList<>();
		for (OperateErrorInfo info : trackUp.getTrackResult().getAllErrorOrValidateInfo()) {
			messages.add(info.getMessage());
		}
		return messages;
	}

	private static void grant(BillEntityType... types) {
		for (BillEntityType type : types) {
			PermissionServiceHelper.grantFunction(USER, "app", type.getName(), VIEW_RIGHT);
		}
	}

	@Test
	void trackUpShowsTheSourcesDownToTheFirst() {
		BillView view = new BillView(f.c, c1);
		// A single bill gives the caption "C(C-1)", and the page id starts with the view's page
		// id, "_op_", the bill's primary key and "_1_".
		TrackUp trackUp = run(new TrackUp(), view, f.c.getName());
		FormShowParameter form = shown(view);
		assertEquals("botp_lookuptracker", form.getFormId());
		assertEquals("C[B[A]]", links(view));
		assertEquals("lookup", form.getCustomParams().get("lookuptype"));
		assertEquals("C(C-1)-上查", form.getCaption());
		assertTrue(form.getPageId().startsWith(view.getPageId() + "_op_" + c1.getPkValue() + "_1_"));
		assertEquals(Collections.singletonList(c1.getPkValue()), trackUp.getTrackResult().getSuccessPkIds());

		ListView list = list(f.c, false, c1, c2);
		run(new TrackUp(), list, f.c.getName());
		// For two bills the caption names the first bill and the count, and one tree is shown per
		// bill.
		assertEquals("C(C-1等2单)-上查", shown(list).getCaption());
		assertEquals("C[B[A]],C[B[A]]", links(list));

		MobileBillView mobile = new MobileBillView(f.c, c1);
		run(new TrackUp(), mobile, f.c.getName());
		assertEquals("botp_moblookuptracker", shown(mobile).getFormId());
	}

	@Test
	void trackUpRefusesUnsavedEmptyAndUnlinkedSelections() {
		// A bill with a null primary key is unsaved; an empty list yields an error rather than a
		// tip; A-1 has no source, so there is nothing linked to show.
		BillView unsaved = new BillView(f.c, new DynamicObject(f.c, null));
		run(new TrackUp(), unsaved, f.c.getName());
		ListView nothing = list(f.c, false);
		run(new TrackUp(), nothing, f.c.getName());
		BillView unlinked = new BillView(f.a, a1);
		run(new TrackUp(), unlinked, f.a.getName());
		assertEquals(Collections.singletonList("请先保存单据。"), unsaved.getTips());
		assertEquals(Collections.singletonList("请选择需要联查的数据。"), nothing.getErrors());
		assertEquals(Collections.singletonList("没有关联数据。"), unlinked.getTips());
	}

	@Test
	void pageIdsOfDifferentSelectionsDiffer() {
		DynamicObject c3 = target(f.c, b1, "C-3");
		DynamicObject c4 = target(f.c, b1, "C-4");
		// The two selections are the same size and share their first and last bills, yet the parts
		// of their page ids after the view's page id still differ.
		ListView first = list(f.c, false, c1, c2, c4);
		run(new TrackUp(), first, f.c.getName());
		ListView second = list(f.c, false, c1, c3, c4);
		run(new TrackUp(), second, f.c.getName());
		assertNotEquals(shown(first).getPageId().replace(first.getPageId(), ""),
				shown(second).getPageId().replace(second.getPageId(), ""));
	}

	@Test
	void pluginLimitDropsOtherEntitiesWithTheirSources() {
		BillView view = new BillView(f.c, c1);
		TrackUp trackUp = new TrackUp();
		// Limiting the track to B keeps the B node and drops A above it, so the tree is C[B].
		trackUp.getOption().setVariableValue("tracker_limit_bill", f.b.getName());
		run(trackUp, view, f.c.getName());
		assertEquals("C[B]", links(view));

		BillView none = new BillView(f.c, c1);
		trackUp = new TrackUp();
		// An entity that has no links leaves nothing to show: no form opens, the track result
		// carries the limit error and the view's first result carries the no-link message.
		trackUp.getOption().setVariableValue("tracker_limit_bill", "x_bill");
		run(trackUp, none, f.c.getName());
		assertTrue(none.getShownForms().isEmpty());
		assertEquals(Collections.singletonList("在插件限定的上查单据范围内，没有找到关联数据。"), errors(trackUp));
		assertEquals("没有关联数据。", none.getResults().get(0).getMessage());
	}

	@Test
	void sourcesWithoutFunctionRightAreDroppedAndAppIdsApplyOnlyWhenChecked() {
		// Only B is granted under app "app", while A's right is granted under app "other"; without
		// the app-id check, that right under the other app still keeps A in the tree.
		grant(f.b);
		PermissionServiceHelper.grantFunction(USER, "other", f.a.getName(), VIEW_RIGHT);
		BillView view = new BillView(f.c, c1);
		TrackUp trackUp = run(new TrackUp(), view, f.c.getName(), "track_checksrcright", true);
		assertEquals("C[B[A]]", links(view));

		// Once the app-id check is on and both A and B map to "app", A's right under "other" no
		// longer counts, so A is dropped and named in the error.
		ParameterReaderServiceImpl.setCustomParameter("KEY_BOTP_IGNORECHECK_APPID", "false");
		view = new BillView(f.c, c1);
		trackUp = new TrackUp();
		trackUp.getOption().setVariableValue("track_checkrightappids",
				"{\"" + f.a.getName() + "\":\"app\",\"" + f.b.getName() + "\":\"app\"}");
		run(trackUp, view, f.c.getName(), "track_checksrcright", true);
		assertEquals("C[B]", links(view));
		assertEquals(Collections.singletonList("搜索到了关联的【A】，但您未被授予查看权。"), errors(trackUp));
		assertEquals(trackUp.getTrackResult(), view.getResults().get(0));
	}

	@Test
	void sourcesDeniedByOrgOrDataRuleAreCounted() {
		grant(f.a, f.b);
		// A's rights are now controlled by the org dimension and no org has been granted, so A-1
		// is counted as one bill found and one bill denied.
		f.a.setPermissionControlType(new PermissionControlType(true, "DIM_ORG", "org", null));
		BillView view = new BillView(f.c, c1);
		TrackUp trackUp = run(new TrackUp(), view, f.c.getName(), "track_checksrcright", true);
		assertEquals("C[B]", links(view));
		assertEquals(Collections.singletonList("搜索到关联的【A】1张，其中1张无查看权。"), errors(trackUp));

		// Granting org 1 but denying A-1's data through a data rule gives the same count.
		PermissionServiceHelper.grantDimension(USER, f.a.getName(), 1L);
		PermissionServiceHelper.denyData(f.a.getName(), a1.getPkValue());
		trackUp = run(new TrackUp(), new BillView(f.c, c1), f.c.getName(), "track_checksrcright", true);
		assertEquals(Collections.singletonList("搜索到关联的【A】1张，其中1张无查看权。"), errors(trackUp));
	}

	@Test
	void entryRowsOfAListAreTracedByRow() {
		ListView list = list(f.c, false);
		// Each entry row of C-1 becomes a selected row of its own, so "issearchentry" traces two
		// rows and shows two trees.
		for (Object row : (List<?>) c1.get("entry")) {
			ListSelectedRow selected = row(c1);
			selected.setEntryEntityKey("entry");
			selected.setEntryPrimaryKeyValue(((DynamicObject) row).getPkValue());
			list.getSelectedRows().add(selected);
		}
		run(new TrackUp(), list, f.c.getName(), "issearchentry", true);
		assertEquals("C[B[A]],C[B[A]]", links(list));
		assertEquals(true, shown(list).getCustomParams().get("issearchentry"));

		// A merged-row list, or a selection of whole bills with no entry rows, is refused when
		// entry rows are searched.
		ListView merged = list(f.c, true, c1);
		run(new TrackUp(), merged, f.c.getName(), "issearchentry", true);
		ListView bills = list(f.c, false, c1);
		run(new TrackUp(), bills, f.c.getName(), "issearchentry", true);
		assertEquals(Collections.singletonList("列表上查仅查询关联分录行，请打开列表选项 “分录行支持被选择”。"), merged.getErrors());
		assertEquals(Collections.singletonList("所选单据没有分录数据，不支持上查关联关系分录。"), bills.getErrors());
	}

	@Test
	void thirdPartyArgumentsChooseTheBillsAndSwitches() {
		grant(f.b);
		ListView view = list(f.a, false, a1);
		TrackUp trackUp = new TrackUp();
		// The third-party arguments replace the view's selection: the view shows A-1, yet the
		// links start from C-2; since only B is granted, the tree is C[B], and "trackCheckRight"
		// turns the source-right check on.
		trackUp.getOption().setVariableValue(ThirdPushUtil.THIRD_LOOK_TRACK_ARGS, "{\"entityNumber\":\""
				+ f.c.getName() + "\",\"billIds\":[" + c2.getPkValue() + "],\"trackCheckRight\":true}");
		run(trackUp, view, f.a.getName());
		assertEquals("C[B]", links(view));
		assertTrue(trackUp.isCheckSrcRight());
	}

	@Test
	void trackDownShowsTheTargetsWithinTheLimits() {
		ListView view = list(f.a, false, a1);
		// Tracking down from A-1 reaches B-1 and both C bills, and "targetbill" can narrow the
		// targets to B.
		run(new TrackDown(), view, f.a.getName());
		assertEquals("A[B[C, C]]", links(view));
		assertEquals("lookdown", shown(view).getCustomParams().get("lookuptype"));

		ListView limited = list(f.a, false, a1);
		run(new TrackDown(), limited, f.a.getName(), "targetbill", f.b.getName());
		assertEquals("A[B]", links(limited));

		ListView none = list(f.a, false, a1);
		TrackDown trackDown = run(new TrackDown(), none, f.a.getName(), "targetbill", "x_bill");
		assertTrue(none.getShownForms().isEmpty());
		assertEquals(Collections.singletonList("在限定的下查单据范围内，没有找到关联数据。"), errors(trackDown));

		ListView checked = list(f.a, false, a1);
		// "track_checkrightbills" puts C under the right check; no right has been granted, so C is
		// dropped and named in the error.
		trackDown = run(new TrackDown(), checked, f.a.getName(), "track_checkrightbills", f.c.getName());
		assertEquals("A[B]", links(checked));
		assertEquals(Collections.singletonList("搜索到了关联的【C】，但您未被授予查看权。"), errors(trackDown));
	}

	@Test
	void trackDownCarriesCrossTenantLinks() {
		CtPushArgs args = new CtPushArgs();
		args.setSourceEntityNumber(f.a.getName());
		args.setTargetEntityNumber("t2_bill");
		args.setSelectedRows(Collections.singletonList(row(a1)));
		// After a cross-tenant push from A-1, the track down also passes on "ctbotplinknodes".
		CtConvertServiceHelper.ctPush(args);
		ListView view = list(f.a, false, a1);
		run(new TrackDown(), view, f.a.getName());
		assertNotNull(shown(view).getCustomParams().get("ctbotplinknodes"));
	}

	@Test
	void trackAllShowsSourceRowsThenTargetRows() {
		BillView view = new BillView(f.b, b1);
		run(new TrackAll(), view, f.b.getName());
		assertEquals("lookall", shown(view).getCustomParams().get("lookuptype"));
		// Link rows are listed sources first, then targets: two A>B rows and four B>C rows, which
		// matches one row per entry row for each link of B-1, since every bill has two entry rows.
		assertEquals("A>B,A>B,B>C,B>C,B>C,B>C", links(view));

		TrackAll trackAll = new TrackAll();
		// Limiting to A keeps only the source rows, and an entity with no links leaves nothing to
		// show apart from the limit error.
		trackAll.getOption().setVariableValue("tracker_limit_bill", f.a.getName());
		BillView limited = new BillView(f.b, b1);
		run(trackAll, limited, f.b.getName());
		assertEquals("A>B,A>B", links(limited));

		trackAll = new TrackAll();
		trackAll.getOption().setVariableValue("tracker_limit_bill", "x_bill");
		BillView none = new BillView(f.b, b1);
		run(trackAll, none, f.b.getName());
		assertTrue(none.getShownForms().isEmpty());
		assertEquals(Collections.singletonList("在插件限定的联查单据范围内，没有找到关联数据。"), errors(trackAll));
	}
}
