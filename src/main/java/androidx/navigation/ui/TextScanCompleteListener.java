/*
 * Attached to an ML Kit text recognition task as its completion listener. It never reads the
 * task's result or exception, so success and failure end the same way. removeFile is fixed when
 * the listener is created and decides whether the fragment's tempFile is deleted.
 */
package androidx.navigation.ui;

import android.view.View;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.text.Text;
import com.quatevio.gptapp.AppLog;
import com.quatevio.gptapp.TextToolsStep1Fragment;

/**
 * Ends a step 1 text scan, whatever its outcome: the buttons come back in place of the progress
 * bar, and the photo temp file is removed when asked.
 */
public final class TextScanCompleteListener implements OnCompleteListener<Text> {
    public final TextToolsStep1Fragment owner;
    public final boolean removeFile;

    public TextScanCompleteListener(TextToolsStep1Fragment owner, boolean removeFile) {
        this.owner = owner;
        this.removeFile = removeFile;
    }

    @Override
    public final void onComplete(Task<Text> task) {
        owner.progressBar.setVisibility(View.GONE);
        owner.actionButtons.setVisibility(View.VISIBLE);
        // Short-circuit order: the file is touched only when removeFile is set and tempFile is
        // non-null. A failed delete is only logged, and tempFile still points at the file
        // afterwards.
        if (removeFile && owner.tempFile != null && !owner.tempFile.delete()) {
            AppLog.debug("TextToolsStep1", "Can't delete temp photo.");
        }
    }
}
