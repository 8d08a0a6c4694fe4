/*
 * An OnFailureListener bound to step 1's fragment that logs the exception and shows it as a toast.
 */
package util;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.quatevio.gptapp.AppLog;
import com.quatevio.gptapp.R;
import com.quatevio.gptapp.TextToolsStep1Fragment;

import app.chat.AppUtils;

/** Reports a failed step 1 task (kind 1: the text scan of a photo). */
public final class TaskFailureListener implements OnFailureListener {
    public final TextToolsStep1Fragment owner;
    public final int kind;

    public TaskFailureListener(TextToolsStep1Fragment owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onFailure(@NonNull Exception e) {
        AppLog.error("TextToolsStep1", "Text Scan Failed", "Can't scan text in the photo.", e);
        // The toast joins the scan_failed string, a space and the exception's localized message; a
        // null message appears as the text "null" through string concatenation.
        AppUtils.showToast(owner.activity, owner.getString(R.string.scan_failed) + " "
                + e.getLocalizedMessage());
    }
}
