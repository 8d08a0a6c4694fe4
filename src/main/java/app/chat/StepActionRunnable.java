/*
 * Runs one step-1 action for a TextToolsStep1Fragment, working through owner.activity. For the
 * camera and the document picker, it registers an ImagePickResultCallback under a request code and
 * then starts the activity with that same code. The photo path first stores the new temp file on
 * owner.tempFile, and the FileProvider Uri built from that file is what the camera is told to
 * write to.
 */
package app.chat;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.quatevio.gptapp.AppLog;
import com.quatevio.gptapp.R;
import com.quatevio.gptapp.TextToolsStep1Fragment;

import java.io.IOException;

/**
 * Step 1 actions run once permissions are settled: kind 1 takes a photo with the camera, kind 2
 * opens the document picker, any other kind reports that storage access was denied.
 */
public final class StepActionRunnable implements Runnable {
    /**
     * The fragment whose activity launches the intents and whose tempFile field receives the photo
     * file.
     */
    public final TextToolsStep1Fragment owner;
    /**
     * Fixed at construction; any value other than 1 or 2 takes the denial branch.
     */
    public final int kind;

    public StepActionRunnable(TextToolsStep1Fragment owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1:
                try {
                    // The camera writes the photo into a temp file shared through the FileProvider.
                    owner.tempFile = ImageUtil.createImageFile(owner.activity);
                    // The authority string must match the FileProvider declared for this app, or
                    // getUriForFile throws.
                    Uri photoUri = FileProvider.getUriForFile(owner.activity,
                            "com.quatevio.gptapp.fileprovider", owner.tempFile);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    // The listener is set before startActivityForResult, under the same code 9638,
                    // so the result can be routed to it. The callback gets 1 here and 0 on the
                    // document path.
                    owner.activity.setActivityResultListener(9638, new ImagePickResultCallback(owner, 1));
                    owner.activity.startActivityForResult(intent, 9638);
                } catch (IOException e) {
                    // If the temp file can't be created, no listener is registered and no camera
                    // is started; the toast appends the exception message to the localized text.
                    AppLog.error("TextToolsStep1", "Can't Create Photo Temp File",
                            "Can't create photo temp file.", e);
                    AppUtils.showToast(owner.activity, owner.getString(R.string.cant_take_photo)
                            + " " + e.getMessage());
                }
                return;
            case 2: {
                // Only the document types the backend reads are offered.
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // The broad type is needed for EXTRA_MIME_TYPES to apply; the extra then narrows
                // the picker to the four listed types.
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/pdf",
                        "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                        "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                        "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"});
                owner.activity.setActivityResultListener(9637, new ImagePickResultCallback(owner, 0));
                owner.activity.startActivityForResult(intent, 9637);
                return;
            }
            // No intent is launched; only the toast is shown.
            default:
                AppUtils.showToast(owner.activity, owner.getString(R.string.permission_required_files));
        }
    }
}
