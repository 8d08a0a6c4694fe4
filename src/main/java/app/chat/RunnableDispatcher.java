package app.chat;

import com.quatevio.gptapp.WakeWordListener;

/**
 * A deferred call; taskId picks the call and target is its only argument. The target must have
 * the type cast for its id, or run throws ClassCastException.
 */
public final class RunnableDispatcher implements Runnable {
    public final int taskId;
    public final Object target;

    public RunnableDispatcher(Object target, int taskId) {
        this.target = target;
        this.taskId = taskId;
    }

    @Override
    public void run() {
        switch (taskId) {
            // Case 0 runs the wake word start callback's success method.
            case 0:
                ((WakeWordListener.StartCallback) this.target).onSuccess();
                break;
        }
    }
}
