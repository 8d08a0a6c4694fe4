package app.chat;

import android.content.DialogInterface;

/**
 * A dialog button listener that does nothing, for buttons that need no action of their own.
 */
public final class NoOpClickListener2 implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Intentionally empty.
    }
}
