/*
 * Marks the app's configuration as ready and asks GptApp to re-check startup completion, using the
 * app reached through the billing sync handler.
 */
package app.chat;

import com.quatevio.gptapp.BillingSyncFailureHandler;
import com.quatevio.gptapp.GptApp;

public final class AppStartRunnable implements Runnable {
    public final BillingSyncFailureHandler handler;

    public AppStartRunnable(BillingSyncFailureHandler billingSyncFailureHandler) {
        this.handler = billingSyncFailureHandler;
    }

    @Override // java.lang.Runnable
    public final void run() {
        GptApp gptApp = this.handler.app;
        // The flag is set first so that checkForInitCompletion sees it on this same call.
        gptApp.configReady = true;
        GptApp.checkForInitCompletion(gptApp);
    }
}
