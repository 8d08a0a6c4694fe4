package androidx.profileinstaller;

import com.quatevio.gptapp.ApiClient;
import com.quatevio.gptapp.ImageEditCallback;
import com.quatevio.gptapp.ImageEditFragment;

import okhttp3.RequestBody;

/**
 * A deferred call of the app's own; kind picks the call, and the three arguments are of the types
 * cast for that kind.
 */
public final class a_2 implements Runnable {
    public final Object a;
    public final Object b;
    public final Object c;
    public final int kind;

    public a_2(Object a, Object b, Object c, int kind) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 6: {
                // Sends the image edit upload for the model at index b (0 sdxl, 1 dall_e).
                ImageEditFragment fragment = (ImageEditFragment) a;
                int modelIndex = (Integer) b;
                if (modelIndex == 0) {
                    ApiClient.enqueue(new ImageEditCallback(fragment), "/api/a2s/replicate/image_edit/sdxl",
                            (RequestBody) c, false);
                } else {
                    ApiClient.enqueue(new ImageEditCallback(fragment), "/api/a2s/gpt/image_edit",
                            (RequestBody) c, false);
                }
                break;
            }
        }
    }
}
