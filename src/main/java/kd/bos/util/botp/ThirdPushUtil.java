/*
 * Reads the arguments that a third party puts in an operation option: for a look-track, a
 * ThirdLookTrackerArgs as JSON under THIRD_LOOK_TRACK_ARGS; for a push, the target bills it allows
 * as a JSON list under THIRD_PUSH_ARGS. A blank or missing variable means no such arguments.
 */
package kd.bos.util.botp;

import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.botp.ThirdLookTrackerArgs;

/**
 * 第三方下推、联查参数工具类
 */
public class ThirdPushUtil {

	public static final String THIRD_LOOK_TRACK_ARGS = "botp_thirdlooktrackargs";

	public static final String THIRD_PUSH_ARGS = "botp_thirdpushargs";

	public static boolean isThirdLookTrack(OperateOption option) {
		return option != null && StringUtils.isNotBlank(option.getVariableValue(THIRD_LOOK_TRACK_ARGS, null));
	}

	public static ThirdLookTrackerArgs getThirdLookTrackArgs(OperateOption option) {
		if (!isThirdLookTrack(option)) {
			return null;
		}
		return SerializationUtils.fromJsonString(option.getVariableValue(THIRD_LOOK_TRACK_ARGS, null),
				ThirdLookTrackerArgs.class);
	}

	public static boolean isThirdPush(OperateOption option) {
		return option != null && StringUtils.isNotBlank(option.getVariableValue(THIRD_PUSH_ARGS, null));
	}

	/**
	 * The target bills the third party allows, or null without third-party push arguments.
	 */
	public static List<String> getThirdPushArgs(OperateOption option) {
		if (!isThirdPush(option)) {
			return null;
		}
		return SerializationUtils.fromJsonStringToList(option.getVariableValue(THIRD_PUSH_ARGS, null), String.class);
	}
}
