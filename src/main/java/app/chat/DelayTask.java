/*
 * Background half of DelayedTask: it sleeps for the owner's delay off the main thread. When the
 * sleep ends, it clears the owner's running flag and runs the callback only if the sleep was not
 * interrupted.
 */
package app.chat;

import android.os.AsyncTask;

public final class DelayTask extends AsyncTask {
    public final DelayedTask owner;

    public DelayTask(DelayedTask delayedTask) {
        this.owner = delayedTask;
    }

    @Override // android.os.AsyncTask
    public final Object doInBackground(Object[] objArr) {
        try {
            Thread.sleep(this.owner.delayMillis);
            return Boolean.TRUE;
        } catch (InterruptedException unused) {
            // An interrupted sleep yields FALSE, which makes onPostExecute skip the callback.
            return Boolean.FALSE;
        }
    }

    @Override // android.os.AsyncTask
    public final void onPostExecute(Object result) {
        DelayedTask delayedTask = this.owner;
        delayedTask.running = false;
        if (!((Boolean) result).booleanValue() || delayedTask.callback == null) {
            return;
        }
        delayedTask.callback.run();
    }
}
