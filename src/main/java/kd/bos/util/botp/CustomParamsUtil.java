/*
 * Reads BOTP switches from the background custom parameter cache and falls back to built-in
 * defaults when a key is not configured. The properties map holds the defaults for the four keys
 * that have one, and getWriteBackParams loads all of them in one lookup. getBooleanCusParams and
 * getCustomParamsParamByKey each look up a single key instead. Errors from every lookup are logged
 * and swallowed, so callers receive a default-derived value rather than an exception.
 */
package kd.bos.util.botp;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.param.CustomParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.param.impl.ParameterReaderServiceImpl;

import org.apache.commons.collections.MapUtils;

/**
 * 后台自定义参数
 */
public class CustomParamsUtil {
    private static final Log log = LogFactory.getLog(CustomParamsUtil.class);

    public static final String KEY_ISOPEN = "BOS_BOTP_LINK_LOG";

    public static final String KEY_IGNORENOUSESB = "BOS_BOTP_IGNORE_NOUSE_SB";

    public static final String KEY_BUILD_LINKUPNODES_ENTRY = "BOS_BOTP_LINKUPNODES_ENTRY";

    public static final String KEY_NetworkCtrl_No_Rec = "BOS_BOTP_NETWORKCTRL_NO_REC";

    public static final String KEY_AUTO_PUSH_NOHIDE_AUDIT = "BOS_BOTP_AUTOPUSH_NOHIDE_AUDIT";

    public static final String KEY_BOTP_CHECKRULE_MATCH = "BOS_BOTP_CHECKRULE_MATCH";

    public static final String KEY_BOTP_RELEASE_MUTEX_BATCH_OFF = "BOTP_RELEASE_MUTEX_BATCH_OFF";

    public static final String KEY_BOTP_RELEASE_MUTEX_COUNT = "BOTP_RELEASE_MUTEX_COUNT";

    public static final String KEY_BOTP_WRITEBACK_MAX_COUNT = "KEY_BOTP_WRITEBACK_MAX_COUNT";

    public static final String KEY_BOTP_WRITEBACK_MAX_COUNT_OFF = "KEY_BOTP_WRITEBACK_MAX_COUNT_OFF";

    public static final String KEY_BOTP_AUTO_PUSH_MAX_ROW_COUNT = "KEY_BOTP_AUTO_PUSH_MAX_ROW_COUNT";

    public static final String KEY_BOTP_AUTO_PUSH_ASYNC_ENABLE = "KEY_BOTP_AUTO_PUSH_ASYNC_ENABLE";

    private static ParameterReaderServiceImpl parameterReaderService = new ParameterReaderServiceImpl();

    /**
     * Defaults are stored as strings. Only these four keys are batch-loaded by getWriteBackParams,
     * and any key absent here defaults to false in getBooleanCusParams.
     */
    private static Map<String, String> properties = new HashMap<>(8);

    static {
        properties.put(KEY_ISOPEN, String.valueOf(Boolean.TRUE));
        properties.put(KEY_IGNORENOUSESB, String.valueOf(Boolean.FALSE));
        properties.put(KEY_BUILD_LINKUPNODES_ENTRY, String.valueOf(Boolean.FALSE));
        properties.put(KEY_BOTP_CHECKRULE_MATCH, String.valueOf(Boolean.TRUE));
    }

    public static Boolean getWriteBackParam(String key) {
        // Keys with no default in properties return false without any lookup, so
        // KEY_BOTP_WRITEBACK_MAX_COUNT gives false even if it is configured.
        if (!properties.containsKey(key)) {
            return Boolean.FALSE;
        }

        Map<String, Boolean> writeBackParams = getWriteBackParams();
        return writeBackParams.get(key);
    }

    public static Map<String, Boolean> getWriteBackParams() {
        Map<String, Boolean> paramsMaps = new HashMap<>(8);
        try {
            CustomParam customParam = new CustomParam();
            customParam.setSearchKeySet(properties.keySet());
            Map<String, String> customParamResult = parameterReaderService.loadCustomParameterFromCache(customParam);
            for (Map.Entry<String, String> entry : properties.entrySet()) {
                // A configured value overrides the default, and an unconfigured key keeps its
                // default. With nothing configured, KEY_ISOPEN maps to true and KEY_IGNORENOUSESB
                // maps to false.
                paramsMaps.put(entry.getKey(), Boolean.valueOf(customParamResult.getOrDefault(entry.getKey(), entry.getValue())));
            }
        } catch (Exception e) {
            log.error(e);
            // A failed lookup leaves every key at its default.
            properties.forEach((key, value) -> paramsMaps.put(key, Boolean.valueOf(value)));
        }

        return paramsMaps;
    }

    /**
     * @description 获取布尔型自定义参数，未配置时取默认值
     */
    public static Boolean getBooleanCusParams(String key) {
        // The method starts from the default: for KEY_BOTP_CHECKRULE_MATCH that is true, and for a
        // key not in properties, such as KEY_BOTP_RELEASE_MUTEX_COUNT, it is false.
        boolean val = Boolean.parseBoolean(properties.getOrDefault(key, String.valueOf(Boolean.FALSE)));
        try {
            Set<String> keySet = new HashSet<>(1);
            keySet.add(key);
            CustomParam customParam = new CustomParam();
            customParam.setSearchKeySet(keySet);
            Map<String, String> customParamResult = parameterReaderService.loadCustomParameterFromCache(customParam);
            if (MapUtils.isEmpty(customParamResult)) {
                return val;
            } else {
                String cusVal = customParamResult.get(key);
                // A blank configured value counts as unconfigured and keeps the default, instead
                // of being parsed to false.
                if (StringUtils.isBlank(cusVal)) {
                    return val;
                }
                val = Boolean.parseBoolean(cusVal);
            }
        } catch (Exception e) {
            log.error(e);
        }

        return val;
    }

    public static String getCustomParamsParamByKey(String key) {
        try {
            Set<String> keySet = new HashSet<>();
            keySet.add(key);
            CustomParam customParam = new CustomParam();
            customParam.setSearchKeySet(keySet);
            Map<String, String> customParamResult = parameterReaderService.loadCustomParameterFromCache(customParam);
            // An unconfigured key yields StringUtils.getEmpty(), and a failed lookup falls through
            // to return an empty string below.
            return customParamResult.getOrDefault(key, kd.bos.util.StringUtils.getEmpty());
        } catch (Exception e) {
            log.error(e);
        }
        return "";
    }

}
