/*
 * Builds the tests' world: three bill types with fresh generated names and table ids, saved bills
 * of org 1 with two entry rows each, rules between types, list selections, and a push that saves
 * its targets without any view. Tests call type(), bill() and rule() first, then list() or row()
 * to build a selection, and run() to drive an operation through setView, setOperate, initialize
 * and execute. After each run, shown() returns the last form the view was asked to open. The
 * constructor puts user USER into the request context, and the permission grants in TrackTest
 * refer to the same user.
 */
package kd.bos.form.operate.botp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.operate.DefaultDynamicFormOperate;
import kd.bos.id.ID;
import kd.bos.metadata.botp.ConvertRuleMetadata;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;
import kd.bos.servicehelper.botp.ConvertServiceHelper;

/** The host's part for the tests: bill types A, B and C of their own, bills, rules, views and runs. */
public class BotpFixture {

	/**
	 * The user id the constructor writes into the request context as the string "7"; permission
	 * grants in the tests use this same value.
	 */
	public static final long USER = 7;
	public static final DynamicObjectType ORG = new DynamicObjectType("bos_org");
	public static final DynamicObjectType BILL_TYPE = new DynamicObjectType("bos_billtype");

	/**
	 * Every fixture builds its own three types, because type() generates their table ids and
	 * names, so no test sees another's types, bills or rules.
	 */
	public final BillEntityType a = type("A");
	public final BillEntityType b = type("B");
	public final BillEntityType c = type("C");

	public BotpFixture() {
		RequestContext.set(new RequestContext(String.valueOf(USER), "t1", "t1", "1"));
	}

	/**
	 * The same ten constructor arguments are passed for every type, so only the name, display name
	 * and table id tell the types apart.
	 */
	public static BillEntityType type(String displayName) {
		long tableId = ID.genLongId();
		// The entity number is the lower-cased display name followed by the table id, for example
		// "a" plus the generated id, which keeps it unique.
		BillEntityType type = new BillEntityType(displayName.toLowerCase() + tableId, "app", displayName, tableId, "org",
				"billno", "billtype", "billno", "org", "billtype");
		// The entry table gets its own generated id, so it never shares the main table's id.
		type.addEntity(new EntryType("entry", ID.genLongId()));
		EntityMetadataCache.register(type);
		return type;
	}

	/** A saved bill of org 1 with two entry rows. */
	public static DynamicObject bill(BillEntityType type, String billNo) {
		// The org is org 1, the same org that row() gives as the main org of a selected row.
		DynamicObject bill = new DynamicObject(type, ID.genLongId()).set("billno", billNo)
				.set("org", new DynamicObject(ORG, 1L));
		List<DynamicObject> rows = new ArrayList<>();
		for (int i = 0; i < 2; i++) {
			// The two rows get qty 0 and 1, so a target row's qty shows which source row it came
			// from; PushTest relies on this when only row index 1 is ticked.
			DynamicObject row = new DynamicObject(type.getAllEntities().get("entry"), ID.genLongId()).set("qty", i);
			row.setParent(bill);
			rows.add(row);
		}
		// The entry list is set on the bill before the save, so the rows are saved along with it.
		BusinessDataServiceHelper.save(bill.set("entry", rows));
		return bill;
	}

	public static ConvertRuleMetadata rule(BillEntityType source, BillEntityType target) {
		ConvertRuleMetadata rule = new ConvertRuleMetadata("rule", source.getName(), target.getName());
		ConvertMetaServiceHelper.save(rule);
		return rule;
	}

	public static ListSelectedRow row(DynamicObject bill) {
		// The selected row is keyed by the bill's primary key and carries its bill number and org
		// 1, as a list row of a saved bill would.
		ListSelectedRow row = new ListSelectedRow(bill.getPkValue(), true);
		row.setBillNo(bill.getString("billno"));
		row.setMainOrgId(1L);
		return row;
	}

	/**
	 * mergeRow is handed to the ListView unchanged; TrackTest expects a merged list to refuse an
	 * entry-row track up.
	 */
	public static ListView list(BillEntityType type, boolean mergeRow, DynamicObject... bills) {
		ListSelectedRowCollection rows = new ListSelectedRowCollection();
		for (DynamicObject bill : bills) {
			rows.add(row(bill));
		}
		return new ListView(type, rows, mergeRow);
	}

	/** Saved targets of the bills under the enabled rules, as the platform makes them. */
	public static List<Object> pushAndSave(BillEntityType target, DynamicObject... bills) {
		// The source entity number is read from bills[0], so at least one bill is needed and all
		// bills are taken to be of that bill's type.
		PushArgs args = new PushArgs();
		args.setSourceEntityNumber(bills[0].getDynamicObjectType().getName());
		args.setTargetEntityNumber(target.getName());
		for (DynamicObject bill : bills) {
			args.getSelectedRows().add(row(bill));
		}
		// The push runs through the service with no view or dialog, so the tests get real links
		// without going through Push.
		ConvertOperationResult result = ConvertServiceHelper.pushAndSave(args);
		return result.getTargetBillIds();
	}

	/** Runs the operation on the view as the form engine does, with key, value pairs as its parameter. */
	public static <T extends DefaultDynamicFormOperate> T run(T operate, FormView view, String entityNumber,
			Object... parameter) {
		// parameter holds key, value pairs: ("hidepushform", true, "targetbill", x) becomes two
		// entries. An odd count fails at parameter[i + 1], and a key that is not a String fails
		// the cast.
		Map<String, Object> parameters = new HashMap<>();
		for (int i = 0; i < parameter.length; i += 2) {
			parameters.put((String) parameter[i], parameter[i + 1]);
		}
		Map<String, Object> initParams = new HashMap<>();
		// The operation reads its parameters from the "parameter" entry of the init map, just as
		// they arrive from the form engine.
		initParams.put("parameter", parameters);
		operate.setView(view, entityNumber);
		// Every run uses the operation key "op", so the tests never depend on the key.
		operate.setOperate("op", null, "op");
		operate.initialize(initParams);
		operate.execute();
		return operate;
	}

	public static FormShowParameter shown(FormView view) {
		// The newest form is the last one in the list; when the view has shown no form, the index
		// is -1 and the lookup fails.
		return view.getShownForms().get(view.getShownForms().size() - 1);
	}
}
