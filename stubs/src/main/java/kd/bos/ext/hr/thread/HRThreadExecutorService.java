/*
 * Stand-in for the HR unified thread pool: runs the work on a plain executor.
 */
package kd.bos.ext.hr.thread;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import kd.bos.context.OperationContext;
import kd.bos.context.RequestContext;

public final class HRThreadExecutorService {

    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "standin-pool");
        thread.setDaemon(true);
        return thread;
    });

    private HRThreadExecutorService() {
    }

    /**
     * Type and both contexts are ignored; work runs on an unbounded daemon pool, not limited by
     * the type.
     */
    public static void execute(Runnable runnable, IHRUnifiedTaskType type, RequestContext rc, OperationContext oc) {
        POOL.execute(runnable);
    }

    public static <T> Future<T> submit(Callable<T> callable, IHRUnifiedTaskType type, RequestContext rc,
            OperationContext oc) {
        return POOL.submit(callable);
    }
}
