/*
 * A deferred action whose kind selects a case and fixes how target and argument are cast; the
 * cases serve several screens and are not in numeric order. Some cases do blocking work such as
 * file writes or downloads and post their view changes with runOnUiThread. Others change views or
 * fragments directly. Each case reads its inputs from the fields set at construction and writes
 * its results back into the target's fields.
 */
package com.applovin.impl.sdk.utils;

import android.graphics.Bitmap;
import com.quatevio.gptapp.ApiClient;
import com.quatevio.gptapp.AppLog;
import com.quatevio.gptapp.ImageAnalyzeFragment;
import com.quatevio.gptapp.ImageAnalyzeResponseHandler;
import com.quatevio.gptapp.ImageEditFragment;
import com.quatevio.gptapp.R;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import app.chat.AppUtils;
import app.chat.ImageEditSuccessRunnable;
import android.net.Uri;
import androidx.fragment.app.Fragment;
import com.quatevio.gptapp.TextToolsChatCallback;
import com.quatevio.gptapp.TextToolsFragment;
import com.quatevio.gptapp.TextToolsResultFragment;
import com.quatevio.gptapp.TextToolsStep1Fragment;

/**
 * A deferred call of the app's own; kind picks the call, target is what it acts on and argument
 * the value it hands on, each of the type cast for that kind.
 */
public final class a0_2 implements Runnable {
    public final Object target;
    public final Object argument;
    public final int kind;

    public a0_2(Object target, Object argument, int kind) {
        this.target = target;
        this.argument = argument;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 12:
                // Gives the model spinner back the listener taken off while its selection was set.
                ((android.widget.Spinner) target).setOnItemSelectedListener(
                        (android.widget.AdapterView.OnItemSelectedListener) argument);
                break;
            case 21: {
                // The popup is laid out now, so it can be moved up by its own height to sit above
                // the message text.
                app.chat.MessagePopupMenu menu = (app.chat.MessagePopupMenu) target;
                android.widget.TextView anchor = (android.widget.TextView) argument;
                // For example, an anchor 48 px high and popup content 200 px high give a y offset
                // of -248, so the popup's bottom lines up with the anchor's top. A width and
                // height of -1 keep the current size.
                menu.popupWindow.update(anchor, 0,
                        -(anchor.getHeight() + menu.contentView.getHeight()), -1, -1);
                break;
            }
            case 14: {
                // Off the UI thread: uploads the analyze screen's image with the question.
                ImageAnalyzeFragment fragment = (ImageAnalyzeFragment) target;
                String prompt = (String) argument;
                // modelIndex also picks the MODEL_NAMES entry in the endpoint path, so the spinner
                // positions must follow that array's order.
                int modelIndex = fragment.modelSpinner.getSelectedItemPosition();
                // Saved so the screen opens with the same model next time.
                fragment.prefs.edit().putInt("image_analysis_model", modelIndex).apply();
                // The same cache file name is used every time, so each upload overwrites the
                // previous image.
                fragment.cacheFile = new File(fragment.activity.getCacheDir(), "analyze_image.jpg");
                try {
                    FileOutputStream out = new FileOutputStream(fragment.cacheFile);
                    // The preview is written as JPEG at quality 90.
                    fragment.previewBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.close();
                } catch (IOException e) {
                    AppLog.error("ImageAnalyzeFragment", "Can't save image file.", e);
                    String message = fragment.getString(R.string.unexpected_error) + " " + e.getLocalizedMessage();
                    // A failed write is reported on the UI thread through the same response
                    // handler used for server errors, and no request is sent.
                    fragment.activity.runOnUiThread(() ->
                            new ImageAnalyzeResponseHandler(fragment, modelIndex).onErrorResponse(null, message));
                    return;
                }
                // Device and install ids are sent as "0" when not stored. lang is the lowercase
                // language code, such as en, and locale is the full form, such as en_US.
                MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("device_id", String.valueOf(fragment.prefs.getLong("device_id", 0L)))
                        .addFormDataPart("install_id", String.valueOf(fragment.prefs.getLong("install_id", 0L)))
                        .addFormDataPart("version_code", String.valueOf(AppUtils.getVersionCode(fragment.activity)))
                        .addFormDataPart("b", AppUtils.buildEncryptedToken(fragment.activity))
                        .addFormDataPart("lang", Locale.getDefault().getLanguage().toLowerCase())
                        .addFormDataPart("locale", Locale.getDefault().toString())
                        .addFormDataPart("prompt", prompt)
                        .addFormDataPart("image", "image.jpg",
                                RequestBody.create(MediaType.parse("image/jpeg"), fragment.cacheFile))
                        .build();
                // The endpoint ends with the chosen model's name; the last argument is false here,
                // while the text tools submission passes true.
                ApiClient.enqueue(new ImageAnalyzeResponseHandler(fragment, modelIndex),
                        "/api/a2s/replicate/image_analyze/" + ImageAnalyzeFragment.MODEL_NAMES[modelIndex],
                        body, false);
                break;
            }
            case 18: {
                // On the UI thread: the mask file could not be written, so the edit ends in error.
                ImageEditFragment fragment = (ImageEditFragment) target;
                IOException e = (IOException) argument;
                // The image download failure also uses setState(5); here the message adds the
                // exception's localized text.
                fragment.setState(5);
                fragment.errorText.setText(fragment.getString(R.string.unexpected_error) + " " + e.getLocalizedMessage());
                break;
            }
            case 19: {
                // Off the UI thread: downloads the edited image, then shows it.
                ImageEditFragment fragment = (ImageEditFragment) target;
                // The field is set even when the result is null; a null bitmap leads to the error
                // state instead of the success runnable.
                fragment.resultBitmap = AppUtils.getBitmapFromURL((String) argument);
                if (fragment.resultBitmap == null) {
                    fragment.activity.runOnUiThread(() -> {
                        fragment.setState(5);
                        fragment.errorText.setText(fragment.getString(R.string.image_reading_error));
                    });
                } else {
                    fragment.activity.runOnUiThread(new ImageEditSuccessRunnable(fragment));
                }
                break;
            }
            case 22: {
                // Shows the step's child fragment in the text tools host.
                TextToolsFragment host = (TextToolsFragment) target;
                // currentStep is set before the transaction, so it already holds the new step
                // while the fragment swap is pending.
                host.currentStep = (TextToolsFragment.ToolStep) argument;
                Fragment step;
                switch (host.currentStep) {
                    case STEP_1: step = host.step1Fragment; break;
                    case STEP_2: step = host.step2Fragment; break;
                    case STEP_3: step = host.step3Fragment; break;
                    // STEP_4 and any other step value map to step4Fragment.
                    default: step = host.step4Fragment; break;
                }
                host.childFragments.beginTransaction()
                        .replace(R.id.textToolsFragmentContainer, step).commit();
                break;
            }
            case 23:
                ((TextToolsStep1Fragment) target).handleFileUri((Uri) argument);
                break;
            case 24: {
                // Sends the text tools form; the reply streams into the result fragment.
                TextToolsResultFragment result = (TextToolsResultFragment) target;
                // Each submission gets a new callback on the fragment, replacing the previous one;
                // this is the object whose finished flag the result screen sets.
                result.listener = new TextToolsChatCallback(result);
                ApiClient.enqueue(result.listener, "/api/a2s/gpt/text_tools",
                        ((MultipartBody.Builder) argument).build(), true);
                break;
            }
        }
    }
}
