/*
 * Delivers a failed API result to an ApiClient callback. Codes 0 and 1 both call onErrorResponse
 * with an empty JSONObject and the connection-error message, and any other code calls onFailure.
 */
package app.chat;

import com.quatevio.gptapp.ApiClient;
import com.quatevio.gptapp.R;

import org.json.JSONObject;

public final class JsonResultRunnable implements Runnable {
    public final int action;
    public final ApiClient.ApiCallback callback;

    public JsonResultRunnable(ApiClient.ApiCallback callback, int action) {
        this.action = action;
        this.callback = callback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.action;
        ApiClient.ApiCallback apiCallback = this.callback;
        switch (i) {
            case 0:
                // The message is read through ApiClient.appContext, which must be set before this
                // runs.
                apiCallback.onErrorResponse(new JSONObject(), ApiClient.appContext.getString(R.string.connect_error_msg));
                break;
            case 1:
                apiCallback.onErrorResponse(new JSONObject(), ApiClient.appContext.getString(R.string.connect_error_msg));
                break;
            default:
                apiCallback.onFailure();
                break;
        }
    }
}
