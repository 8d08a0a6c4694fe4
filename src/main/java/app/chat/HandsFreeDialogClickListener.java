/*
 * Handles a button click on a dialog shown by HandsFreeMode, with kind choosing the action: kind 0
 * closes the screen, and any other kind calls requestMicPermission instead.
 */
package app.chat;

import android.content.DialogInterface;

import com.quatevio.gptapp.HandsFreeMode;

public final class HandsFreeDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final HandsFreeMode mode;

    public HandsFreeDialogClickListener(HandsFreeMode mode, int kind) {
        this.kind = kind;
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0: {
                // Both branches clear micRequestPending before acting, so the flag is down
                // whichever button was pressed.
                mode.micRequestPending = false;
                mode.closeScreen();
                return;
            }
            default: {
                mode.micRequestPending = false;
                mode.requestMicPermission();
                return;
            }
        }
    }
}
