/*
 * Acts on the choice made in the image source list. Index 0 opens the system photo picker limited
 * to images. Any other index logs the tap and requests the permissions needed to take a photo. The
 * dialog is cancelled after either choice.
 */
package app.chat;

import android.content.DialogInterface;
import android.os.Build;

import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;

import com.quatevio.gptapp.AppLog;
import com.quatevio.gptapp.TextToolsStep1Fragment;

public final class ImageSourceChoiceListener implements DialogInterface.OnClickListener {
    public final TextToolsStep1Fragment owner;

    public ImageSourceChoiceListener(TextToolsStep1Fragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        TextToolsStep1Fragment owner = this.owner;
        if (which == 0) {
            owner.imagePickerLauncher.launch(new PickVisualMediaRequest.Builder()
                    .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                    .build());
        } else {
            AppLog.log("TextToolsStep1", "Button tapped to take photo.");
            // Up to API 28 the two storage permissions are requested along with the camera; above
            // 28 only CAMERA is asked for.
            String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.CAMERA"};
            if (Build.VERSION.SDK_INT > 28) {
                permissions = new String[]{"android.permission.CAMERA"};
            }
            // StepActionRunnable with kind 1 and ShowPhotoErrorRunnable are the two callbacks; the
            // second only shows an error toast.
            owner.activity.requestPermissionsIfNeeded(permissions,
                    new StepActionRunnable(owner, 1),
                    new ShowPhotoErrorRunnable(owner));
        }
        // A single-choice list does not close when an item is picked, so the dialog is cancelled
        // here.
        dialog.cancel();
    }
}
