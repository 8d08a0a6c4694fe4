package app.chat;

import android.content.DialogInterface;

/**
 * Dialog button listener that does nothing. The dialog still closes on the click as usual.
 */
public final class NoOpDialogListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
