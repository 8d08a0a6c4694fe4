/*
 * Closes the HandsFreeMode screen when the dialog this listener is attached to is dismissed, and
 * does so for every value of kind.
 */
package app.chat;

import android.content.DialogInterface;

import com.quatevio.gptapp.HandsFreeMode;

public final class HandsFreeDismissListener implements DialogInterface.OnDismissListener {
    public final int kind;
    public final HandsFreeMode mode;

    /**
     * kind is used only to pick a branch in onDismiss.
     */
    public HandsFreeDismissListener(HandsFreeMode mode, int kind) {
        this.kind = kind;
        this.mode = mode;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        switch (this.kind) {
            case 0: {
                mode.closeScreen();
                return;
            }
            default: {
                mode.closeScreen();
                return;
            }
        }
    }
}
