package com.quatevio.gptapp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiResponseRunnable;

import app.chat.AppUtils;

/**
 * Holds only static state and helpers, so every caller shares the same context, client, token and
 * cache.
 */
public final class ApiClient {

    // Base class for callbacks that keeps a completion flag.
    public static abstract class ApiCallbackBase implements ApiCallback {
        public boolean finished = false;
    }

    // Callback interface for responses
    public interface ApiCallback {
        void onFailure();

        void onErrorResponse(JSONObject response, String errorCode);

        void onResponse(JSONObject response);

        void onSuccess(JSONObject response);
    }

    /** Static fields */
    public static Context appContext;
    public static OkHttpClient httpClient;
    public static String authToken;
    public static HashMap<String, String> requestCache;
    /** The backend's address, such as "https://service.example"; GptApp sets it. */
    public static String baseUrl;
    /** Text shown for each error code the server can send back; GptApp fills it. */
    public static HashMap<String, String> errorMessages;

    /** The address a request goes to: paths and the backend's own hosts are put under baseUrl. */
    public static String resolveUrl(String url) {
        if (url.startsWith("/")) {
            return baseUrl + url;
        }
        return url.replaceFirst("^https://(service|appserver|backend)\\.example",
                java.util.regex.Matcher.quoteReplacement(baseUrl));
    }

    public static void verifyPurchase(String productId, String token,
                                      boolean isSubscription, final ApiCallback callback) {
        String url;
        // Subscriptions and one-time purchases are checked at different endpoints; the request
        // body is the same for both.
        if (isSubscription) {
            url = "https://appserver.example/api/a2s/play_transactions/get_sub_status";
        } else {
            url = "https://appserver.example/api/a2s/play_transactions/get_one_time_status";
        }

        try {
            JSONObject json = new JSONObject().
                    put("package", appContext.getPackageName()).
                    put("token", token).
                    put("product_id", productId);
            postJson(url, json, false, callback);
        } catch (JSONException e) {
            AppUtils.logUnexpected("API", e);
        }
    }

    /** Sends a JSON POST request to the app server. */
    public static void postJson(String url, final JSONObject json,
                                boolean streamReply, final ApiCallback callback) {
        try {
            // URLs containing "/errors/" are sent without their body being logged. A failure while
            // formatting the log text is swallowed, so it never stops the request.
            if (!url.contains("/errors/")) {
                AppLog.log("API-Sending", "To " + url + ": " + json.toString(2));
            }
        } catch (JSONException ignored) {}

        // The body is the compact JSON text, not the indented form used for the log.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                json.toString());
        enqueue(callback, url, body, streamReply);
    }

    /** Passes a response to the callback on the main thread. */
    public static void deliverResponse(String requestUrl, Response httpResponse, String responseBody,
                                       ApiCallback callback) {
        // Posting to the main looper makes every callback run on the UI thread, whatever thread
        // the response arrived on.
        new Handler(Looper.getMainLooper()).post(new ApiResponseRunnable(requestUrl, httpResponse,
                responseBody, callback));
    }

    /** Sends a "POST" request on a background thread.
     * @param url - URL to the server.
     * @param body - Body to be sent to the server. It should already be formatted appropriately.
     * @param callback - Callback used when we finish.
     */
    public static void enqueue(final ApiCallback callback, final String url,
                               final RequestBody body, final boolean streamResponse) {
        // Returns at once; the request runs on AppUtils.executor.
        AppUtils.executor.execute(new androidx.fragment.app.ApiRequestTask(url, body, callback, streamResponse, 9));
    }
}
