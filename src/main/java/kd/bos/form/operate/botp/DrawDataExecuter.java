/*
 * Runs a draw-style conversion through ConvertServiceHelper.draw on a worker thread and reports it
 * in ConvertOpProgressCache under the task id. The arguments are stored first, and then either the
 * result or an error is stored. The finished flag is always set last, so a poller can treat that
 * flag as the signal that the result or error entry is final.
 */
package kd.bos.form.operate.botp;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.botp.runtime.ConvertOpProgressCache;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.DrawArgs;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.botp.ConvertServiceHelper;

/**
 * 处理转换操作执行引擎
 */
public class DrawDataExecuter implements Runnable {

    /**
     * Captured on the thread that constructs the executer, because run executes on another thread
     * that has no request context of its own.
     */
    private RequestContext rc = RequestContext.get();
    private DrawArgs drawArgs;

    private static final Log log = LogFactory.getLog(DrawDataExecuter.class);


    public DrawDataExecuter(DrawArgs drawArgs) {
        this.drawArgs = drawArgs;
    }

    @Override
    public void run() {
        // Installs the captured context on this worker thread before any service call, so that the
        // conversion runs as the originating user and tenant.
        RequestContext.copyAndSet(rc);
        try {
            ConvertOpProgressCache.setConvertArgs(drawArgs.getTaskId(), SerializationUtils.toJsonString(drawArgs));
            ConvertOperationResult result = ConvertServiceHelper.draw(drawArgs);
            ConvertOpProgressCache.setOperateResult(drawArgs.getTaskId(), result);
        } catch (KDBizException exp) {
            ConvertOperationResult result = new ConvertOperationResult();
            result.setSuccess(false);
            result.setMessage(exp.getMessage());
            ConvertOpProgressCache.setOperateResult(drawArgs.getTaskId(), result);
        } catch (Throwable exp) {
            // Any other failure is logged, and its innermost cause's message is written into the
            // error entry.
            log.error(exp);
            Throwable cause = getCause(exp);
            String errMessage = String.format(ResManager.loadKDString("操作执行遇到未知错误，请联系管理员查看错误日志: %s", "PushBigDataExecuter_0", "bos-botp-business"), cause.getMessage());
            ConvertOpProgressCache.setError(drawArgs.getTaskId(), true, errMessage);
        } finally {
            // Runs on success and on every failure path, so the finished flag is set even when
            // storing the arguments or the result throws.
            ConvertOpProgressCache.setFinished(drawArgs.getTaskId(), true);
        }

    }

    /**
     * Walks getCause until it returns null. For a chain A→B→C the result is C, and an exception
     * with no cause returns itself.
     */
    private Throwable getCause(Throwable exp) {
        Throwable cause = exp;
        while (cause.getCause() != null) {
            cause = cause.getCause();
        }
        return cause;
    }

}
