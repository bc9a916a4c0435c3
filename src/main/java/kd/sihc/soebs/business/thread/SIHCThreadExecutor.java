/*
 * Hands work to the HR thread executor service under a task type built from an
 * SIHCUnifiedTaskTypeEnum constant, along with the caller's request and operation contexts so the
 * pooled task can use them.
 */
package kd.sihc.soebs.business.thread;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import kd.bos.context.OperationContext;
import kd.bos.context.RequestContext;
import kd.bos.ext.hr.thread.HRThreadExecutorService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class SIHCThreadExecutor {

    private static Log LOG = LogFactory.getLog(SIHCThreadExecutor.class);

    public static void execute(Runnable runnable, SIHCUnifiedTaskTypeEnum taskType){
        LOG.info("SIHC Thread {} execute started", taskType.getName());
        // Both contexts are read here, on the calling thread, before the work is handed off.
        HRThreadExecutorService.execute(runnable, new SIHCUnifiedTaskType(taskType), RequestContext.get(), OperationContext.get());
        LOG.info("SIHC Thread {} execute finished", taskType.getName());
    }

    public static <T> Future<T> submit(Callable<T> callable, SIHCUnifiedTaskTypeEnum taskType) {
        LOG.info("SIHC Thread {} submit started", taskType.getName());
        // The service's Future is returned as is, and no second log line is written because
        // completion is left to the caller.
        return HRThreadExecutorService.submit(callable, new SIHCUnifiedTaskType(taskType), RequestContext.get(), OperationContext.get());
    }
}
