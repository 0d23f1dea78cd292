/*
 * Checks AddIgnoreCheckAppKeyUtil and CustomParamsUtil against custom parameters set through the
 * static ParameterReaderServiceImpl.setCustomParameter. That store outlives each test, so every
 * key a test sets is reset to null afterwards. One test also swaps CustomParamsUtil's private
 * static reader by reflection and restores it in a finally block.
 */
package kd.bos.util.botp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.OperateOption;
import kd.bos.entity.param.CustomParam;
import kd.bos.list.ListShowParameter;
import kd.bos.param.impl.ParameterReaderServiceImpl;

class ParamsUtilTest {

	/**
	 * A value left set would change the defaults seen by later tests; null restores the unset
	 * state.
	 */
	@AfterEach
	void resetParameters() {
		for (String key : Arrays.asList("KEY_BOTP_IGNORECHECK_APPID", CustomParamsUtil.KEY_IGNORENOUSESB,
				CustomParamsUtil.KEY_BOTP_WRITEBACK_MAX_COUNT, CustomParamsUtil.KEY_BOTP_CHECKRULE_MATCH,
				CustomParamsUtil.KEY_BOTP_RELEASE_MUTEX_COUNT)) {
			ParameterReaderServiceImpl.setCustomParameter(key, null);
		}
	}

	@Test
	void ignoreCheckAppMarksParametersUnlessSetFalse() {
		// Unset and "true" both mark the targets; only "false" leaves them unmarked. Show
		// parameters get Boolean true, while the operate option gets the string "true".
		for (String value : Arrays.asList(null, "true", "false")) {
			ParameterReaderServiceImpl.setCustomParameter("KEY_BOTP_IGNORECHECK_APPID", value);
			BillShowParameter bill = new BillShowParameter();
			ListShowParameter list = new ListShowParameter();
			OperateOption option = OperateOption.create();
			AddIgnoreCheckAppKeyUtil.addBillShowParameter(bill);
			AddIgnoreCheckAppKeyUtil.addListShowParameter(list);
			AddIgnoreCheckAppKeyUtil.addOperateOption(option);
			boolean marked = !"false".equals(value);
			assertEquals(marked ? true : null, bill.getCustomParams().get("PERM_IGNORE_CHECKAPP"));
			assertEquals(marked ? true : null, list.getCustomParams().get("PERM_IGNORE_CHECKAPP"));
			assertEquals(marked ? "true" : null, option.getVariableValue("PERM_IGNORE_CHECKAPP", null));
		}
		ParameterReaderServiceImpl.setCustomParameter("KEY_BOTP_IGNORECHECK_APPID", null);
		// Null targets must be accepted without throwing; the test fails on any exception here.
		AddIgnoreCheckAppKeyUtil.addBillShowParameter(null);
		AddIgnoreCheckAppKeyUtil.addOperateOption(null);
	}

	@Test
	void writeBackParamsHaveDefaultsThatConfigurationOverrides() throws ReflectiveOperationException {
		// Values expected when nothing is configured or when reading fails.
		Map<String, Boolean> defaults = new HashMap<>();
		defaults.put(CustomParamsUtil.KEY_ISOPEN, true);
		defaults.put(CustomParamsUtil.KEY_IGNORENOUSESB, false);
		defaults.put(CustomParamsUtil.KEY_BUILD_LINKUPNODES_ENTRY, false);
		defaults.put(CustomParamsUtil.KEY_BOTP_CHECKRULE_MATCH, true);
		assertEquals(defaults, CustomParamsUtil.getWriteBackParams());
		ParameterReaderServiceImpl.setCustomParameter(CustomParamsUtil.KEY_IGNORENOUSESB, "true");
		// The test expects false for this key even though its stored value is "true".
		ParameterReaderServiceImpl.setCustomParameter(CustomParamsUtil.KEY_BOTP_WRITEBACK_MAX_COUNT, "true");
		assertTrue(CustomParamsUtil.getWriteBackParam(CustomParamsUtil.KEY_IGNORENOUSESB));
		assertFalse(CustomParamsUtil.getWriteBackParam(CustomParamsUtil.KEY_BOTP_WRITEBACK_MAX_COUNT));

		// Replaces the private static reader with one whose cache load throws. getWriteBackParams
		// must then still return the defaults, and the original reader is put back even if the
		// assertion fails.
		Field service = CustomParamsUtil.class.getDeclaredField("parameterReaderService");
		service.setAccessible(true);
		Object reader = service.get(null);
		service.set(null, new ParameterReaderServiceImpl() {
			@Override
			public Map<String, String> loadCustomParameterFromCache(CustomParam param) {
				throw new IllegalStateException("parameter service unavailable");
			}
		});
		try {
			assertEquals(defaults, CustomParamsUtil.getWriteBackParams());
		} finally {
			service.set(null, reader);
		}
	}

	@Test
	void singleParamsFallBackToTheirDefaults() {
		// A blank value counts as unset, so the default true applies; "false" overrides it.
		ParameterReaderServiceImpl.setCustomParameter(CustomParamsUtil.KEY_BOTP_CHECKRULE_MATCH, " ");
		assertTrue(CustomParamsUtil.getBooleanCusParams(CustomParamsUtil.KEY_BOTP_CHECKRULE_MATCH));
		ParameterReaderServiceImpl.setCustomParameter(CustomParamsUtil.KEY_BOTP_CHECKRULE_MATCH, "false");
		assertFalse(CustomParamsUtil.getBooleanCusParams(CustomParamsUtil.KEY_BOTP_CHECKRULE_MATCH));
		// Unset, this key reads as false when taken as a boolean and as "" when taken as a string;
		// "50" is then returned verbatim.
		assertFalse(CustomParamsUtil.getBooleanCusParams(CustomParamsUtil.KEY_BOTP_RELEASE_MUTEX_COUNT));
		assertEquals("", CustomParamsUtil.getCustomParamsParamByKey(CustomParamsUtil.KEY_BOTP_RELEASE_MUTEX_COUNT));
		ParameterReaderServiceImpl.setCustomParameter(CustomParamsUtil.KEY_BOTP_RELEASE_MUTEX_COUNT, "50");
		assertEquals("50", CustomParamsUtil.getCustomParamsParamByKey(CustomParamsUtil.KEY_BOTP_RELEASE_MUTEX_COUNT));
	}
}
