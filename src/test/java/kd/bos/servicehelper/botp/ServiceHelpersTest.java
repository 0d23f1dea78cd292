/*
 * Tests the conversion helpers against the BotpFixture entities a, b and c. ConvertServiceHelper
 * is checked for push, draw, the push mutex and the executers, and ConvertMetaServiceHelper for
 * saving and loading rules. Conversion rules are registered with rule() or
 * ConvertMetaServiceHelper.save before any conversion that needs them. Asynchronous executers run
 * on their own thread, and their outcome is then read back from ConvertOpProgressCache by the task
 * id of their arguments.
 */
package kd.bos.servicehelper.botp;

import static kd.bos.form.operate.botp.BotpFixture.bill;
import static kd.bos.form.operate.botp.BotpFixture.row;
import static kd.bos.form.operate.botp.BotpFixture.rule;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.LinkEntryType;
import kd.bos.entity.botp.ConvertBill;
import kd.bos.entity.botp.ConvertOpType;
import kd.bos.entity.botp.runtime.AbstractConvertServiceArgs;
import kd.bos.entity.botp.runtime.BeforeDrawArgs;
import kd.bos.entity.botp.runtime.BeforeDrawOpResult;
import kd.bos.entity.botp.runtime.ConvertOpProgressCache;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.DrawArgs;
import kd.bos.entity.botp.runtime.GetTargetOptionalOrgsArgs;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.operate.botp.BotpFixture;
import kd.bos.form.operate.botp.DrawDataExecuter;
import kd.bos.form.operate.botp.Push;
import kd.bos.form.operate.botp.PushDataExecuter;
import kd.bos.form.operate.botp.ThirdPushManage;
import kd.bos.id.ID;
import kd.bos.metadata.botp.ConvertRuleMetadata;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.botp.ThirdPushUtil;

class ServiceHelpersTest {

	/**
	 * JUnit Jupiter creates a new test instance for each test method by default, so each test
	 * builds its own fixture here.
	 */
	private final BotpFixture f = new BotpFixture();

	/**
	 * Fills any conversion args and returns the same object with its own type, so calls can be
	 * nested inline. The source entity comes from the first bill's type name, and each bill adds
	 * one selected row through row(). At least one bill is required, because with none bills[0]
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private static <T extends AbstractConvertServiceArgs> T args(T args, String target, DynamicObject... bills) {
		args.setSourceEntityNumber(bills[0].getDynamicObjectType().getName());
		args.setTargetEntityNumber(target);
		for (DynamicObject bill : bills) {
			args.getSelectedRows().add(row(bill));
		}
		return args;
	}

	/**
	 * join blocks until run() returns, so the assertions that follow see what the executer left in
	 * ConvertOpProgressCache. An exception that escapes run() stays on that thread and does not
	 * fail the test directly.
	 */
	private static void runOnThread(Runnable executer) throws InterruptedException {
		Thread thread = new Thread(executer);
		thread.start();
		thread.join();
	}

	@Test
	void conversionsRunUnderTheRules() {
		// Without this a-to-b rule, push and draw to b would fail as the c case below does; its id
		// is expected back from checkRunRuleCondition.
		String ruleId = rule(f.a, f.b).getId();
		DynamicObject[] bills = { bill(f.a, "A-1"), bill(f.a, "A-2") };
		// Two source bills give two cache page ids, one per pushed bill.
		ConvertOperationResult pushed = ConvertServiceHelper.push(args(new PushArgs(), f.b.getName(), bills));
		assertTrue(pushed.isSuccess());
		assertEquals(2, pushed.getCachePageIds().size());
		// pushAndSave returns saved target ids in bill order: the second target, loaded from
		// cache, carries the billno A-2 of the second source.
		ConvertOperationResult saved = ConvertServiceHelper.pushAndSave(args(new PushArgs(), f.b.getName(), bills));
		assertEquals(2, saved.getTargetBillIds().size());
		assertEquals("A-2", BusinessDataServiceHelper.loadSingleFromCache(saved.getTargetBillIds().get(1), f.b).get("billno"));
		// No rule leads from a to c, so the push fails with one bill report per selected bill, 2
		// here.
		ConvertOperationResult noRule = ConvertServiceHelper.push(args(new PushArgs(), f.c.getName(), bills));
		assertFalse(noRule.isSuccess());
		assertEquals(2, noRule.getBillReports().size());

		DrawArgs drawArgs = args(new DrawArgs(), f.b.getName(), bills[0]);
		drawArgs.setAutoSave(true);
		// With autosave on, drawing a single bill gives exactly one saved target id.
		assertEquals(1, ConvertServiceHelper.draw(drawArgs).getTargetBillIds().size());
		ConvertOperationResult beforeDraw = ConvertServiceHelper.beforeDraw(args(new BeforeDrawArgs(), f.b.getName(), bills));
		// beforeDraw returns the BeforeDrawOpResult subtype, not a plain ConvertOperationResult.
		assertTrue(beforeDraw instanceof BeforeDrawOpResult && beforeDraw.isSuccess());
		assertEquals(ruleId, ConvertServiceHelper.checkRunRuleCondition(args(new PushArgs(), f.b.getName(), bills))
				.get(0).getId());
		assertEquals(Collections.singletonList(1L), ConvertServiceHelper
				.getTargetOptionalOrgs(args(new GetTargetOptionalOrgsArgs(), f.b.getName(), bills)).getOrgIds());
	}

	/**
	 * The mutex is held per entity and bill id. Taking 1 and 2 succeeds, a second request for 2
	 * fails while it is held, and releasing 2 reports true, after which 2 can be taken again.
	 */
	@Test
	void pushMutexLocksEachBillOnce() {
		String entity = f.a.getName();
		assertEquals(true, ConvertServiceHelper.requirePushMutex(entity, new HashSet<>(Arrays.asList("1", "2")), true)
				.get("2").get("success"));
		assertEquals(false, ConvertServiceHelper.requirePushMutex(entity, Collections.singleton("2"), true)
				.get("2").get("success"));
		assertEquals(true, ConvertServiceHelper.releasePushMutex(entity, Collections.singleton("2")).get("2"));
		assertEquals(true, ConvertServiceHelper.requirePushMutex(entity, Collections.singleton("2"), true)
				.get("2").get("success"));
	}

	@Test
	void executersRecordArgumentsThenResultOrErrorAndAlwaysFinish() throws InterruptedException {
		// The rule is needed so the first draw succeeds and caches a successful result.
		rule(f.a, f.b);
		DrawArgs drawn = args(new DrawArgs(), f.b.getName(), bill(f.a, "A-1"));
		runOnThread(new DrawDataExecuter(drawn));
		// The arguments kept in the progress cache contain the task id they were stored under.
		assertTrue(ConvertOpProgressCache.getConvertArgs(drawn.getTaskId()).contains(drawn.getTaskId()));
		assertTrue(ConvertOpProgressCache.getCacheOperateResult(drawn.getTaskId()).isSuccess());
		assertTrue(ConvertOpProgressCache.isFinished(drawn.getTaskId()));

		// An unknown target is not thrown out of the executer: the result cached for the task
		// carries the message, and the task is still marked finished.
		DrawArgs unknown = args(new DrawArgs(), "x_bill", bill(f.a, "A-2"));
		runOnThread(new DrawDataExecuter(unknown));
		assertEquals("Unknown target entity x_bill.", ConvertOpProgressCache.getCacheOperateResult(unknown.getTaskId()).getMessage());
		assertTrue(ConvertOpProgressCache.isFinished(unknown.getTaskId()));

		// Collects the records logged by the two failing executers; the handler is attached only
		// around their runs, so the earlier draws are not counted.
		List<LogRecord> logged = new ArrayList<>();
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				logged.add(record);
			}

			public void flush() {
			}

			public void close() {
			}
		};
		// Args with no entity numbers and a selected row whose key is a bare Object, which cannot
		// be serialized. The cache then holds the error with its fixed prefix and no operation
		// result, yet the task is still finished.
		for (AbstractConvertServiceArgs broken : Arrays.asList(new PushArgs(), new DrawArgs())) {
			broken.getSelectedRows().add(new ListSelectedRow(new Object(), false));
			Runnable executer = broken instanceof PushArgs ? new PushDataExecuter((PushArgs) broken)
					: new DrawDataExecuter((DrawArgs) broken);
			Logger logger = Logger.getLogger(executer.getClass().getName());
			logger.addHandler(handler);
			runOnThread(executer);
			logger.removeHandler(handler);
			String error = ConvertOpProgressCache.getErrorMessage(broken.getTaskId());
			assertTrue(error.startsWith("操作执行遇到未知错误，请联系管理员查看错误日志: No serializer found for class java.lang.Object"));
			assertNull(ConvertOpProgressCache.getCacheOperateResult(broken.getTaskId()));
			assertTrue(ConvertOpProgressCache.isFinished(broken.getTaskId()));
		}
		// One record per broken executer, push and draw, gives 2.
		assertEquals(2, logged.size());
	}

	@Test
	void rulesAreSavedReadAndDeleted() {
		String a = f.a.getName();
		String b = f.b.getName();
		ConvertRuleMetadata first = new ConvertRuleMetadata("first", a, b);
		// save reports the id under the key "id", which equals the id already on the metadata.
		Object savedId = ConvertMetaServiceHelper.save(first).get("id");
		assertEquals(first.getId(), savedId);
		ConvertRuleMetadata second = rule(f.a, f.b);
		assertEquals(first, ConvertMetaServiceHelper.loadMeta(first.getId(), true));
		assertEquals(2, ConvertMetaServiceHelper.batchLoadMeta(new String[] { first.getId(), second.getId() }, true).size());
		// loadMetas lists both rules in the order they were saved: first, then second.
		assertEquals(Arrays.asList(first, second), ConvertMetaServiceHelper.loadMetas(a, b));
		assertEquals(second, ConvertMetaServiceHelper.loadRule(second.getId()));
		assertEquals(2, ConvertMetaServiceHelper.loadRules(a, b).size());
		// Both a-to-b rules collapse into a single path in loadAllConvertPaths.
		assertEquals(1, ConvertMetaServiceHelper.loadAllConvertPaths().stream()
				.filter(path -> path.getSourceEntityNumber().equals(a) && path.getTargetEntityNumber().equals(b)).count());
		// Push bills of a, draw bills of b and third-party bills from a to b each give one bill
		// grouping both rules.
		for (List<ConvertBill> bills : Arrays.asList(ConvertMetaServiceHelper.loadConvertBills(a, ConvertOpType.Push),
				ConvertMetaServiceHelper.loadConvertBills(b, ConvertOpType.Draw),
				ConvertMetaServiceHelper.loadThirdConvertBills(a, b))) {
			assertEquals(1, bills.size());
			assertEquals(2, bills.get(0).getRules().size());
		}
		// The default flag is read back on the same instances, so the helper updates the objects
		// it is given and clears the flag on the other rule.
		ConvertMetaServiceHelper.saveDefaultStatus(second);
		assertTrue(second.isDefRule() && !first.isDefRule());
		// Deleting by id removes first; deleting by the a-to-b pair then removes the rest.
		ConvertMetaServiceHelper.delete(new String[] { first.getId() });
		assertNull(ConvertMetaServiceHelper.loadMeta(first.getId(), true));
		ConvertMetaServiceHelper.delete(a, b);
		assertTrue(ConvertMetaServiceHelper.loadMetas(a, b).isEmpty());

		// A link entry added to a is the first one reported by loadLinkSet.
		f.a.addEntity(new LinkEntryType("entry_lk", ID.genLongId()));
		assertEquals("entry_lk", ConvertMetaServiceHelper.loadLinkSet(a).getLinkEntries().get(0).getName());
		assertEquals(f.a.getTableId(), ConvertMetaServiceHelper.loadMainTableDefine(a).getTableId());
		assertEquals(f.a.getAllEntities().get("entry").getTableId(), ConvertMetaServiceHelper.loadTableDefine(a, "entry").getTableId());
		// Looking up by table id maps the main table back to entity a.
		assertEquals(a, ConvertMetaServiceHelper.loadTableDefine(f.a.getTableId()).getEntityNumber());
	}

	@Test
	void targetAndSourceBillsAreNarrowed() {
		rule(f.a, f.b);
		// This rule from a to c applies only to source bill type 5 and target bill type 7.
		ConvertRuleMetadata limited = new ConvertRuleMetadata("limited", f.a.getName(), f.c.getName());
		limited.getSourceBillTypeIds().add(5L);
		limited.getTargetBillTypeIds().add(7L);
		ConvertMetaServiceHelper.save(limited);
		// Source bill type 6 matches only the unrestricted a-to-b rule (1 bill); type 5 also
		// matches the limited rule (2 bills).
		assertEquals(1, ConvertMetaServiceHelper.loadTargetBills(f.a.getName(), null, Collections.singleton(6L)).size());
		assertEquals(2, ConvertMetaServiceHelper.loadTargetBills(f.a.getName(), null, Collections.singleton(5L)).size());
		Push push = new Push();
		// The third-party push variable is a JSON array of allowed target entities.
		// setThirdPushParams reads it into the manager, and loadTargetBills then keeps only c.
		push.getOption().setVariableValue(ThirdPushUtil.THIRD_PUSH_ARGS, "[\"" + f.c.getName() + "\"]");
		ThirdPushManage thirdParty = new ThirdPushManage(push);
		thirdParty.setThirdPushParams();
		List<ConvertBill> allowed = ConvertMetaServiceHelper.loadTargetBills(f.a.getName(), thirdParty,
				Collections.singleton(5L));
		assertEquals(f.c.getName(), allowed.get(0).getEntityNumber());
		assertEquals(1, allowed.size());

		// Bill type 8 matches no rule into c, while bill type 7 matches the limited rule, whose
		// source is a.
		assertTrue(ConvertMetaServiceHelper.loadSourceBills(f.c.getName(), new DynamicObject(BotpFixture.BILL_TYPE, 8L)).isEmpty());
		assertEquals(f.a.getName(), ConvertMetaServiceHelper
				.loadSourceBills(f.c.getName(), new DynamicObject(BotpFixture.BILL_TYPE, 7L)).get(0).getEntityNumber());
	}
}
