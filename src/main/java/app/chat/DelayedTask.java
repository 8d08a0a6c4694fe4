/*
 * Runs a callback once after a delay by starting a DelayTask on the shared AppUtils executor.
 * running stays true until that task finishes or cancel is called.
 */
package app.chat;

public final class DelayedTask {
    public Runnable callback;
    public int delayMillis;
    public boolean running = false;
    public DelayTask task;

    public final void start(int delayMillis, Runnable callback) {
        this.delayMillis = delayMillis;
        this.callback = callback;
        this.running = true;
        // Each start makes a new DelayTask, and cancel reaches only the latest one.
        this.task = new DelayTask(this);
        this.task.executeOnExecutor(AppUtils.executor, new Void[0]);
    }

    public final void cancel() {
        this.running = false;
        DelayTask delayTask = this.task;
        if (delayTask != null) {
            delayTask.cancel(true);
        }
    }
}
