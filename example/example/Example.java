/*
 * Does the platform's part for the operations, on the stand-in in stubs/: sets the request
 * context, registers a source and a target bill type, a rule between them and two source bills,
 * then creates and runs Push, TrackUp, TrackDown and TrackAll as the form engine would, and prints
 * what each view was asked to show.
 */
package example;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.botp.runtime.BFRow;
import kd.bos.entity.botp.runtime.BFRowId;
import kd.bos.entity.botp.runtime.BFRowLinkNode;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.operate.DefaultDynamicFormOperate;
import kd.bos.form.operate.botp.Push;
import kd.bos.form.operate.botp.TrackAll;
import kd.bos.form.operate.botp.TrackDown;
import kd.bos.form.operate.botp.TrackUp;
import kd.bos.metadata.botp.ConvertRuleMetadata;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;

public class Example {

	/**
	 * The steps depend on their order: the Push must run first, because the orders view it leaves
	 * its result in is the only source of the delivery id that TrackUp opens.
	 */
	public static void main(String[] args) {
		// The stub keeps the context in a ThreadLocal, so it is set on the same thread that later
		// runs every operation.
		RequestContext.set(new RequestContext("1001", "demo", "demo", "1"));
		// Each type takes its table id for the main entity and that id plus one for its entry.
		// Orders get tables 100 and 101, deliveries 200 and 201. Because the ids stay distinct,
		// bill() can map any row's main table id back to exactly one entity number.
		BillEntityType source = billType("demo_order", "Order", 100L);
		BillEntityType target = billType("demo_delivery", "Delivery", 200L);
		// The only rule registered runs from demo_order to demo_delivery, matching the targetbill
		// parameter that the Push gets below.
		ConvertMetaServiceHelper.save(new ConvertRuleMetadata("Order to delivery", "demo_order", "demo_delivery"));
		ListSelectedRowCollection selection = new ListSelectedRowCollection();
		// Two order bills are built. Id 1 gives ORD-001 with entry row 10 and qty 5. Id 2 gives
		// ORD-002 with entry row 20 and qty 10.
		for (long id = 1; id <= 2; id++) {
			DynamicObject bill = new DynamicObject(source, id).set("billno", "ORD-00" + id);
			DynamicObject row = new DynamicObject(source.getAllEntities().get("entry"), id * 10);
			row.setParent(bill);
			// The singleton list is copied into an ArrayList so the bill holds a modifiable entry
			// list. set() returns the row itself, so the row is what gets added.
			bill.set("entry", new ArrayList<>(Collections.singletonList(row.set("qty", 5 * id))));
			BusinessDataServiceHelper.save(bill);
			// Each selected row carries the same primary key and bill number as the bill just
			// saved, so the selection points at stored bills.
			ListSelectedRow selected = new ListSelectedRow(id, true);
			selected.setBillNo("ORD-00" + id);
			selection.add(selected);
		}
		ListView orders = new ListView(source, selection, false);
		Map<String, Object> parameter = new HashMap<>();
		parameter.put("hidepushform", true);
		parameter.put("targetbill", "demo_delivery");
		run("Push", new Push(), orders, "demo_order", parameter);

		// Push leaves its result in the orders view as JSON under the key
		// "ConvertOperationResult", and it is read back here.
		ConvertOperationResult result = SerializationUtils.fromJsonString(orders.get("ConvertOperationResult"),
				ConvertOperationResult.class);
		// Only the first target bill is traced. The list must not be empty, or get(0) throws.
		Object deliveryId = result.getTargetBillIds().get(0);
		DynamicObject delivery = BusinessDataServiceHelper.loadSingleFromCache(deliveryId, target);
		run("TrackUp", new TrackUp(), new BillView(target, delivery), "demo_delivery", new HashMap<>());
		run("TrackDown", new TrackDown(), new ListView(source, selection, false), "demo_order", new HashMap<>());
		run("TrackAll", new TrackAll(), new ListView(source, selection, false), "demo_order", new HashMap<>());
	}

	private static BillEntityType billType(String name, String displayName, long tableId) {
		BillEntityType type = new BillEntityType(name, "demo", displayName, tableId, "org", "billno", "billtype",
				"billno", "org");
		type.addEntity(new EntryType("entry", tableId + 1));
		EntityMetadataCache.register(type);
		return type;
	}

	/**
	 * Binds the operation to the view and entity, sets the operation key, passes the parameters,
	 * executes, and then prints whatever the view collected: tips, errors and the forms it was
	 * asked to show.
	 */
	private static void run(String title, DefaultDynamicFormOperate operate, FormView view, String entityNumber,
			Map<String, Object> parameter) {
		operate.setView(view, entityNumber);
		// The operation key is the lowercased title, for example "Push" gives "push".
		operate.setOperate(title.toLowerCase(), null, title.toLowerCase());
		Map<String, Object> initParams = new HashMap<>();
		// Callers' parameters reach the operation only under the "parameter" key of the init map.
		initParams.put("parameter", parameter);
		operate.initialize(initParams);
		operate.execute();
		System.out.println("== " + title);
		view.getTips().forEach(tip -> System.out.println("tip: " + tip));
		view.getErrors().forEach(error -> System.out.println("error: " + error));
		// A "linknodes" custom parameter holds a Base64 string of a Java-serialized list, so it is
		// decoded and described instead of being printed raw.
		for (FormShowParameter form : view.getShownForms()) {
			System.out.println("form " + form.getFormId() + (form.getCaption() == null ? "" : " \"" + form.getCaption() + "\""));
			form.getCustomParams().forEach((key, value) -> System.out.println("  " + key + " = "
					+ ("linknodes".equals(key) ? describe(SerializationUtils.deSerializeFromBase64((String) value)) : value)));
		}
	}

	/** The bills that link nodes or link rows hold, as entity#bill id, linked ones in brackets. */
	private static String describe(Object nodes) {
		// Recursive. A BFRow adds "source -> target". Any other element must be a BFRowLinkNode,
		// which adds its own bill followed by its children described the same way. For example, a
		// node for order 1 with one child for a delivery gives "[demo_order#1
		// [demo_delivery#id]]".
		List<String> bills = new ArrayList<>();
		for (Object node : (List<?>) nodes) {
			if (node instanceof BFRow) {
				bills.add(bill(((BFRow) node).getSId()) + " -> " + bill(((BFRow) node).getId()));
			} else {
				BFRowLinkNode<?> linkNode = (BFRowLinkNode<?>) node;
				bills.add(bill(linkNode.getRowId()) + " " + describe(new ArrayList<>(linkNode.getChildren().values())));
			}
		}
		// List.toString supplies the brackets and the comma separators.
		return bills.toString();
	}

	private static String bill(BFRowId rowId) {
		// The main table id must belong to a registered type, or loadTableDefine returns null and
		// this line throws. For example, table 100 gives "demo_order", so bill 1 prints as
		// "demo_order#1".
		return EntityMetadataCache.loadTableDefine(rowId.getMainTableId()).getEntityNumber() + "#" + rowId.getBillId();
	}
}
