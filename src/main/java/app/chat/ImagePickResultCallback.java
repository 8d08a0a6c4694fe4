/*
 * Receives activity results for TextToolsStep1Fragment, with kind choosing how. Kind 0 handles a
 * document pick and passes the chosen Uri to handleFileUri on success. Any other kind handles a
 * camera result: on success it reads owner.tempFile into an InputImage for scanImage, and on
 * cancel it deletes that file.
 */
package app.chat;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.quatevio.gptapp.AppLog;
import com.quatevio.gptapp.BaseActivity;
import com.quatevio.gptapp.TextToolsStep1Fragment;
import com.google.mlkit.vision.common.InputImage;

import java.io.IOException;

public final class ImagePickResultCallback implements BaseActivity.ActivityResultListener {
    public final int kind;
    public final TextToolsStep1Fragment owner;

    public ImagePickResultCallback(TextToolsStep1Fragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onResult(int resultCode, Intent data) {
        switch (this.kind) {
            case 0: {
                AppLog.log("TextToolsStep1", "Result of document selection: " + resultCode + "; Intent: " + AppLog.describeIntent(data, 2));
                // Any other result, including a cancel, does nothing here.
                if (resultCode == Activity.RESULT_OK) {
                    // handleFileUri gets whatever Uri the returned Intent carries.
                    owner.handleFileUri(data.getData());
                    return;
                }
                return;
            }
            default: {
                // This runs before resultCode is checked, so it happens for OK, cancel and every
                // other code alike.
                owner.activity.setActivityResultListener(9638, null);
                if (resultCode == Activity.RESULT_OK) {
                    AppLog.log("TextToolsStep1", "User took photo.");
                    try {
                        // The photo is read from owner.tempFile rather than from the returned
                        // Intent.
                        owner.scanImage(InputImage.fromFilePath(owner.activity, Uri.fromFile(owner.tempFile)), true);
                        return;
                    } catch (IOException e) {
                        AppUtils.logUnexpected("TextToolsStep1", e);
                        return;
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    AppLog.log("TextToolsStep1", "User cancelled photo.");
                    // A failed delete is only logged at debug level, and the flow ends the same
                    // way as a successful one.
                    if (!owner.tempFile.delete()) {
                        AppLog.debug("TextToolsStep1", "Can't delete temp photo.");
                        return;
                    }
                    return;
                } else {
                    // Results other than OK or cancel do nothing further, and the temp file is not
                    // deleted.
                    return;
                }
            }
        }
    }
}
