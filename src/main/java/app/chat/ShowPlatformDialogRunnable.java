/*
 * A Runnable that shows a dialog from the platform AlertDialog.Builder it was given.
 */
package app.chat;

import android.app.AlertDialog;

/**
 * Defers showing a built dialog until the runnable runs.
 */
public final class ShowPlatformDialogRunnable implements Runnable {
    public final AlertDialog.Builder dialogBuilder;

    public ShowPlatformDialogRunnable(AlertDialog.Builder builder) {
        this.dialogBuilder = builder;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // show creates a new dialog from the builder each time it is called, so running this twice
        // shows two dialogs.
        this.dialogBuilder.show();
    }
}
