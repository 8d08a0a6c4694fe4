/*
 * Runs an optional Runnable when a PopupWindow is dismissed; with a null runnable, dismissal does
 * nothing here.
 */
package app.chat;

import android.widget.PopupWindow;

public final class DismissActionListener implements PopupWindow.OnDismissListener {
    public final Runnable onDismissAction;

    @Override
    public final void onDismiss() {
        Runnable runnable = this.onDismissAction;
        if (runnable != null) {
            runnable.run();
        }
    }

    public DismissActionListener(Runnable runnable) {
        this.onDismissAction = runnable;
    }
}
