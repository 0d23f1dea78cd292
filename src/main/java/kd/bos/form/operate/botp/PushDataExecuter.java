/*
 * Runs a push conversion through ConvertServiceHelper.push on a worker thread and records the
 * outcome in ConvertOpProgressCache under the push task id. The steps are ordered: the arguments
 * are stored first, then the result or the error, and the finished flag is set last in all cases.
 */
package kd.bos.form.operate.botp;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.botp.runtime.ConvertOpProgressCache;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.botp.ConvertServiceHelper;

/**
 * 处理转换操作执行引擎
 */
public class PushDataExecuter implements Runnable {

	/**
	 * Taken on the constructing thread and re-installed in run, since the worker thread otherwise
	 * lacks the caller's context.
	 */
	private RequestContext rc = RequestContext.get();
	private PushArgs pushArgs;

	private static final Log log = LogFactory.getLog(PushDataExecuter.class);

	public PushDataExecuter(PushArgs pushArgs) {
		this.pushArgs = pushArgs;
	}

	@Override
	public void run() {
		RequestContext.copyAndSet(rc);
		try {
			// The arguments are stored as JSON before pushing, so they are available under the
			// task id even if the push fails.
			ConvertOpProgressCache.setConvertArgs(pushArgs.getTaskId(), SerializationUtils.toJsonString(pushArgs));
			ConvertOperationResult result = ConvertServiceHelper.push(pushArgs);
			ConvertOpProgressCache.setOperateResult(pushArgs.getTaskId(), result);
		} catch (KDBizException exp) {
			ConvertOperationResult result = new ConvertOperationResult();
			result.setSuccess(false);
			result.setMessage(exp.getMessage());
			ConvertOpProgressCache.setOperateResult(pushArgs.getTaskId(), result);
		} catch (Throwable exp) {
			// Unexpected failures are logged and stored as an error with the root cause's message,
			// unlike KDBizException, which is stored as an unsuccessful result.
			log.error(exp);
			Throwable cause = getCause(exp);
			String errMessage = String.format(ResManager.loadKDString("操作执行遇到未知错误，请联系管理员查看错误日志: %s",
					"PushBigDataExecuter_0", "bos-botp-business"), cause.getMessage());
			ConvertOpProgressCache.setError(pushArgs.getTaskId(), true, errMessage);
		} finally {
			// Set in finally so that pollers always see completion, including after an error.
			ConvertOpProgressCache.setFinished(pushArgs.getTaskId(), true);
		}
	}

	private Throwable getCause(Throwable exp) {
		Throwable cause = exp;
		while (cause.getCause() != null) {
			cause = cause.getCause();
		}
		return cause;
	}

}
