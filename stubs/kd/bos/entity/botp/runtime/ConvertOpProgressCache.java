/* Stand-in for the platform's ConvertOpProgressCache: a background conversion's state per task id. */
package kd.bos.entity.botp.runtime;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConvertOpProgressCache {

	private static class Progress {
		private volatile String convertArgs;
		private volatile ConvertOperationResult result;
		private volatile String errorMessage;
		private volatile boolean finished;
	}

	private static final Map<String, Progress> tasks = new ConcurrentHashMap<>();

	private static Progress of(String taskId) {
		return tasks.computeIfAbsent(taskId, key -> new Progress());
	}

	public static String getConvertArgs(String taskId) {
		return of(taskId).convertArgs;
	}

	public static void setConvertArgs(String taskId, String json) {
		of(taskId).convertArgs = json;
	}

	public static ConvertOperationResult getCacheOperateResult(String taskId) {
		return of(taskId).result;
	}

	public static void setOperateResult(String taskId, ConvertOperationResult result) {
		of(taskId).result = result;
	}

	public static String getErrorMessage(String taskId) {
		return of(taskId).errorMessage;
	}

	public static void setError(String taskId, boolean error, String message) {
		of(taskId).errorMessage = error ? message : null;
	}

	public static boolean isFinished(String taskId) {
		return of(taskId).finished;
	}

	public static void setFinished(String taskId, boolean finished) {
		of(taskId).finished = finished;
	}

	public static void clearCache(String taskId) {
		if (taskId != null) {
			tasks.remove(taskId);
		}
	}
}
