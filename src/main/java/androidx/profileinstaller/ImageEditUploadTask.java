/*
 * A Runnable that carries a fragment, a model index and a request body that is already built. Kind
 * 6 picks the upload path from the index and enqueues the body with an ImageEditCallback for the
 * fragment. Any other kind does nothing.
 */
package androidx.profileinstaller;

import com.quatevio.gptapp.ApiClient;
import com.quatevio.gptapp.ImageEditCallback;
import com.quatevio.gptapp.ImageEditFragment;

import okhttp3.RequestBody;

/**
 * A deferred call of the app's own; kind picks the call, and the three arguments are of the types
 * cast for that kind.
 */
public final class ImageEditUploadTask implements Runnable {
    public final Object target;
    public final Object first;
    public final Object second;
    public final int kind;

    public ImageEditUploadTask(Object target, Object first, Object second, int kind) {
        this.target = target;
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 6: {
                // Sends the image edit upload for the model at index first (0 sdxl, 1 dall_e).
                ImageEditFragment fragment = (ImageEditFragment) target;
                // Unboxing throws NullPointerException if first is null, and ClassCastException if
                // it is not an Integer.
                int modelIndex = (Integer) first;
                // Only index 0 goes to the sdxl path. Every other value, not just 1, goes to the
                // gpt image_edit path.
                if (modelIndex == 0) {
                    ApiClient.enqueue(new ImageEditCallback(fragment), "/api/a2s/replicate/image_edit/sdxl",
                            (RequestBody) second, false);
                } else {
                    ApiClient.enqueue(new ImageEditCallback(fragment), "/api/a2s/gpt/image_edit",
                            (RequestBody) second, false);
                }
                break;
            }
        }
    }
}
