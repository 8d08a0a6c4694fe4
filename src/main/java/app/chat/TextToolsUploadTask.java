/*
 * In mode 0, builds the multipart form for a Text Tools request and hands it to the UI thread; any
 * other mode calls continueProcessing on the result fragment. The form is filled from the
 * fragment's preferences and from static TextToolsFragment state (operation, command, step
 * outputs, input text or file), so that state must be set before the task runs. A file that can't
 * be read ends the task, shows the error as the result, and hands no request over.
 */
package app.chat;

import com.quatevio.gptapp.AppLog;
import com.quatevio.gptapp.BucketManager;
import com.quatevio.gptapp.TextToolsFragment;
import com.quatevio.gptapp.TextToolsResultFragment;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.commons.io.IOUtils;

/**
 * A runnable to do the Text Tools upload in a background thread.
 */
public final class TextToolsUploadTask implements Runnable {
    public final TextToolsResultFragment host;
    public final int mode;

    public TextToolsUploadTask(TextToolsResultFragment host, int mode) {
        this.host = host;
        this.mode = mode;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                MultipartBody.Builder builder;
                long availableRequests;
                // gpt-3.5-turbo counts remaining requests with argument 1, and every other model,
                // including an empty setting, uses 3. The count is sent as "available_tokens".
                String chatModel = host.prefs.getString("chat_model", "");
                if (chatModel.equals("gpt-3.5-turbo")) {
                    availableRequests = BucketManager.getRemainingRequests(1);
                } else {
                    availableRequests = BucketManager.getRemainingRequests(3);
                }
                builder = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("device_id", String.valueOf(host.prefs.getLong("device_id",  0)))
                        .addFormDataPart("install_id", String.valueOf(host.prefs.getLong("install_id", 0)))
                        .addFormDataPart("version_code", String.valueOf(AppUtils.getVersionCode(host.activity)))
                        .addFormDataPart("operation", TextToolsFragment.secondaryText)
                        .addFormDataPart("command", TextToolsFragment.tertiaryText)
                        .addFormDataPart("temperature", host.prefs.getString("temperature", "1.0"))
                        .addFormDataPart("model", host.prefs.getString("chat_model", ""))
                        .addFormDataPart("b", AppUtils.buildEncryptedToken(host.activity))
                        .addFormDataPart("available_tokens", String.valueOf(availableRequests));
                // Each step output becomes its own form field under its key. A key equal to a
                // fixed field name adds a second part with that name.
                for (String key : TextToolsFragment.stepOutputs.keySet()) {
                    builder.addFormDataPart(key, TextToolsFragment.stepOutputs.get(key));
                }
                if (TextToolsFragment.hasFileInput) {
                    // Read the file as bytes
                    try (InputStream inputStream = host.activity.getContentResolver().openInputStream(TextToolsFragment.inputUri)) {
                        // The whole file is read into memory and attached as a part named "file"
                        // with filename "file", typed by the stored MIME type.
                        byte[] bytes = IOUtils.toByteArray(inputStream);
                        MediaType mediaType = MediaType.parse(TextToolsFragment.mimeType);
                        RequestBody requestBody = RequestBody.create(mediaType, bytes, 0, bytes.length);
                        builder.addFormDataPart("mime_type", TextToolsFragment.mimeType)
                               .addFormDataPart("file", "file", requestBody);
                    } catch (IOException | SecurityException e) {
                        // IOException and SecurityException from opening or reading the URI are
                        // logged and shown as the result. Returning here skips the UI-thread
                        // hand-off.
                        AppLog.error("TextToolsStep4", "Can't Read TT File", "Can't read the chosen Text Tools file. ", e);
                        host.showResult(e.getLocalizedMessage());
                        return;
                    }
                } else {
                    builder.addFormDataPart("text", TextToolsFragment.inputText);
                }

                // Hand the built request over to the UI thread.
                host.activity.runOnUiThread(new com.applovin.impl.sdk.utils.a0_2(host, builder, 24));
                break;
            default:
                host.continueProcessing();
                break;
        }
    }
}
