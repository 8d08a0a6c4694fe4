/*
 * Wraps a MaterialAlertDialogBuilder in a Runnable so it can be passed as a callback; each run()
 * shows a new dialog built from it.
 */
package app.chat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public final class ShowDialogRunnable implements Runnable {
    public final MaterialAlertDialogBuilder builder;

    public ShowDialogRunnable(MaterialAlertDialogBuilder builder) {
        this.builder = builder;
    }

    @Override
    public final void run() {
        this.builder.show();
    }
}
