/*
 * Runs bill conversion operations (push, push and save, draw, pre-draw, rule condition checks and
 * target org lookup) through a remote ConvertService. Each of these serializes its arguments to
 * JSON, finds the source entity's app id from metadata, and dispatches by service simple name and
 * method name to that app. It then deserializes the returned JSON string into the result type. The
 * push mutex methods instead call a locally obtained ConvertService directly with typed arguments.
 */
package kd.bos.servicehelper.botp;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.runtime.BeforeDrawArgs;
import kd.bos.entity.botp.runtime.BeforeDrawOpResult;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.DrawArgs;
import kd.bos.entity.botp.runtime.GetTargetOptionalOrgsArgs;
import kd.bos.entity.botp.runtime.GetTargetOptionalOrgsResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.service.ServiceFactory;
import kd.bos.service.botp.ConvertService;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * 用于处理单据转换及下推选单的相关业务
 * Converter and pusher helper
 *
 */
@SdkPublic
public class ConvertServiceHelper {

	/**
	 * 校验可用的规则执行条件
	 */
	@ScriptDeprecated
	public static List<ConvertRuleElement> checkRunRuleCondition(PushArgs args){
		// Arguments go over the wire as one JSON string inside the parameter array, not as a typed
		// object.
		String argsJson = SerializationUtils.toJsonString(args);
		// The source entity number decides which app's ConvertService receives the call.
		MainEntityType dt = EntityMetadataCache.getDataEntityType(args.getSourceEntityNumber());
        @SuppressWarnings("cast")
        String resultStr = (String) DispatchServiceHelper.invokeBOSService(dt.getAppId(), ConvertService.class.getSimpleName(),
                "checkRunRuleCondition", new Object[]{argsJson});
        // The reply is a JSON array that is turned into a list of rule elements.
        return SerializationUtils.fromJsonStringToList(resultStr, ConvertRuleElement.class);
	}
    
    /**
	 * 下推
	 */
    public static ConvertOperationResult push(PushArgs args) {
    	// Follows the same serialize, route by app id, and dispatch pattern, with method name
    	// "push".
    	String argsJson = SerializationUtils.toJsonString(args);
    	MainEntityType dt = EntityMetadataCache.getDataEntityType(args.getSourceEntityNumber());
        @SuppressWarnings("cast")
        String resultStr = (String) DispatchServiceHelper.invokeBOSService(dt.getAppId(), ConvertService.class.getSimpleName(),
                "push", new Object[]{argsJson});
        // The remote method returns JSON text, which is converted back into a
        // ConvertOperationResult.
        return SerializationUtils.fromJsonString(resultStr, ConvertOperationResult.class);
    }
    
    /**
	 * 下推并保存
	 */
    public static ConvertOperationResult pushAndSave(PushArgs args) {
    	// Identical to push apart from the remote method name, so the remote side decides whether
    	// results are saved.
    	String argsJson = SerializationUtils.toJsonString(args);
    	MainEntityType dt = EntityMetadataCache.getDataEntityType(args.getSourceEntityNumber());
        @SuppressWarnings("cast")
        String resultStr = (String) DispatchServiceHelper.invokeBOSService(dt.getAppId(), ConvertService.class.getSimpleName(),
                "pushAndSave", new Object[]{argsJson});
        return SerializationUtils.fromJsonString(resultStr, ConvertOperationResult.class);
    }
    
    /**
     * 选单前处理
     */
    public static ConvertOperationResult beforeDraw(BeforeDrawArgs args) {
    	String argsJson = SerializationUtils.toJsonString(args);
    	MainEntityType dt = EntityMetadataCache.getDataEntityType(args.getSourceEntityNumber());
        @SuppressWarnings("cast")
        String resultStr = (String) DispatchServiceHelper.invokeBOSService(dt.getAppId(), ConvertService.class.getSimpleName(),
                "beforeDraw", new Object[]{argsJson});
        // The reply is deserialized as BeforeDrawOpResult and returned under its wider
        // ConvertOperationResult type; callers have to cast to reach the extra fields.
        return SerializationUtils.fromJsonString(resultStr, BeforeDrawOpResult.class);
    }
	
	/**
	 * 选单
	 */
	public static ConvertOperationResult draw(DrawArgs args) {
    	String argsJson = SerializationUtils.toJsonString(args);
    	// Draw also routes by the source entity's app, even though the result is a target bill.
    	MainEntityType dt = EntityMetadataCache.getDataEntityType(args.getSourceEntityNumber());
        @SuppressWarnings("cast")
        String resultStr = (String) DispatchServiceHelper.invokeBOSService(dt.getAppId(), ConvertService.class.getSimpleName(),
                "draw", new Object[]{argsJson});
        // Plain ConvertOperationResult, unlike beforeDraw.
        return SerializationUtils.fromJsonString(resultStr, ConvertOperationResult.class);
    }
	
	/**
     * 获取目标单可选的组织
     */
	@ScriptDeprecated
    public static GetTargetOptionalOrgsResult getTargetOptionalOrgs(GetTargetOptionalOrgsArgs args) {
    	String argsJson = SerializationUtils.toJsonString(args);
    	MainEntityType dt = EntityMetadataCache.getDataEntityType(args.getSourceEntityNumber());
        @SuppressWarnings("cast")
        String resultStr = (String) DispatchServiceHelper.invokeBOSService(dt.getAppId(), ConvertService.class.getSimpleName(),
                "getTargetOptionalOrgs", new Object[]{argsJson});
        // Deserialized into its own result type rather than a conversion result.
        return SerializationUtils.fromJsonString(resultStr, GetTargetOptionalOrgsResult.class);
    }

    /**
     * 申请下推互斥锁
     *
     * @param srcEntityNumber  源单类型编码
     * @param srcBillIds       源单id集合
     * @return 各源单的锁定结果
     */
    @ScriptDeprecated
    public static Map<String, Map<String, Object>> requirePushMutex(String srcEntityNumber, Set<String> srcBillIds, boolean isStrict) {
        // No JSON and no app routing here: the service comes from ServiceFactory and the typed
        // arguments are passed as they are.
        ConvertService service = ServiceFactory.getService(ConvertService.class);
        // The result maps each source bill id to its own lock result, so callers can see per-bill
        // outcomes.
        return service.requirePushMutex(srcEntityNumber, srcBillIds, isStrict);
    }

    /**
     * 释放下推互斥锁
     *
     * @param srcEntityNumber 源单类型编码
     * @param srcBillIds      源单id集合
     */
    @ScriptDeprecated
    public static Map<String, Boolean> releasePushMutex(String srcEntityNumber, Set<String> srcBillIds) {
        ConvertService service = ServiceFactory.getService(ConvertService.class);
        // Release takes the same entity number and id set as requirePushMutex and returns a
        // boolean per bill id.
        return service.releasePushMutex(srcEntityNumber, srcBillIds);
    }
}
