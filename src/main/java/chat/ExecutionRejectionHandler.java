/*
 * A rejection policy for a ThreadPoolExecutor that logs a warning and starts a new, unpooled
 * thread for each task turned away.
 */
package chat;

import com.quatevio.gptapp.AppLog;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Runs a task that the shared executor turned away on a thread of its own, so no background work
 * is lost.
 */
public final class ExecutionRejectionHandler implements RejectedExecutionHandler {
    @Override
    public void rejectedExecution(Runnable task, ThreadPoolExecutor executor) {
        AppLog.warn("Executor", "Task rejected by the shared executor; running it on a new thread.");
        // The executor argument is not read; the task runs outside the pool, without its thread
        // limit or queue.
        new Thread(task).start();
    }
}
