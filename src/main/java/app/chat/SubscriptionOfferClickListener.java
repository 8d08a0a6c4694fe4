/*
 * A dialog button listener that passes its activity to AlertDialogBuilder.launchSubscriptionOffer
 * on every click.
 */
package app.chat;

import android.app.Activity;
import android.content.DialogInterface;

import com.quatevio.gptapp.AlertDialogBuilder;
import com.quatevio.gptapp.BaseActivity;

/**
 * Opens the subscription offer. The dialog and the button index are ignored.
 */
public final class SubscriptionOfferClickListener implements DialogInterface.OnClickListener {
    /**
     * Held as a plain Activity, although the constructor only accepts a BaseActivity.
     */
    public final Activity activity;

    public SubscriptionOfferClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AlertDialogBuilder.launchSubscriptionOffer(activity);
    }
}
