/*
 * Logs the captured exception under the UploadUsage tag whenever the runnable is run, on whatever
 * thread runs it.
 */
package app.chat;

import com.quatevio.gptapp.UploadUsage;

public final class UsageErrorLogger implements Runnable {
    public final Exception exception;

    public UsageErrorLogger(UploadUsage usage, Exception exception) {
        this.exception = exception;
    }

    @Override
    public final void run() {
        AppUtils.logUnexpected("UploadUsage", this.exception);
    }
}
