package chat;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

import com.quatevio.gptapp.AppLog;

/**
 * Runs a task the shared executor rejected on the calling thread, so no background job is lost.
 */
public final class ExecutionRejectionHandler implements RejectedExecutionHandler {

    @Override
    public final void rejectedExecution(Runnable task, ThreadPoolExecutor executor) {
        AppLog.logProblem("GptApp", "Task Rejected", "The executor rejected a task. Running it on the calling thread.");
        if (!executor.isShutdown()) {
            task.run();
        }
    }
}
