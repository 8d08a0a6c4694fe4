/*
 * Terminates the process with status 2 once the attached dialog is dismissed, running pending
 * finalizers first.
 */
package com.quatevio.gptapp;

import android.content.DialogInterface;

/** Closes the app when the dialog is dismissed. */
public final class DismissExitListener implements DialogInterface.OnDismissListener {

    @Override
    public final void onDismiss(DialogInterface dialog) {
        System.runFinalization();
        System.exit(2);
    }
}
