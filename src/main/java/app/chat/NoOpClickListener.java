/*
 * Dialog click listener with an empty body, for buttons that need a listener but take no action of
 * their own.
 */
package app.chat;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {
    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
    }
}
