package app.chat;

import android.app.Activity;
import android.content.DialogInterface;

import com.quatevio.gptapp.AlertDialogBuilder;
import com.quatevio.gptapp.BaseActivity;

/**
 * Despite the class name, this only opens the subscription offer. The dialog and the button index
 * are ignored.
 */
public final class CloseActivityClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public CloseActivityClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AlertDialogBuilder.launchSubscriptionOffer2(activity);
    }
}
