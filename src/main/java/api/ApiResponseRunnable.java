/*
 * Parses the reply text once and routes it to exactly one of the callback's three methods. Text
 * that does not parse, and error replies, go to onErrorResponse. Streamed chunks go to onResponse,
 * and anything else goes to onSuccess. The checks run in that order, so a 2xx reply that carries
 * error_code is still an error, and a delta chunk is never sent to onSuccess.
 */
package api;

import com.quatevio.gptapp.ApiClient;
import com.quatevio.gptapp.AppLog;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands one reply (or one line of a streamed reply) to its callback; runs on the main thread.
 * A reply with "error_code", or with an HTTP error status, goes to onErrorResponse with the text
 * that ApiClient.errorMessages holds for the code. Each chunk of a streamed reply
 * (ai_response.choices[0].delta) goes to onResponse; the final reply goes to onSuccess.
 */
public final class ApiResponseRunnable implements Runnable {
    public final String requestUrl;
    public final Response httpResponse;
    public final String responseBody;
    public final ApiClient.ApiCallback callback;

    public ApiResponseRunnable(String requestUrl, Response httpResponse, String responseBody,
                               ApiClient.ApiCallback callback) {
        this.requestUrl = requestUrl;
        this.httpResponse = httpResponse;
        this.responseBody = responseBody;
        this.callback = callback;
    }

    @Override
    public void run() {
        JSONObject json;
        try {
            // A body that is empty, or is not a JSON object, such as an HTML error page, lands in
            // the catch.
            json = new JSONObject(responseBody);
        } catch (JSONException e) {
            AppLog.error("API-Received", "Invalid Reply", "From " + requestUrl + " (HTTP "
                    + httpResponse.code() + "): " + responseBody);
            // An empty JSONObject is passed because there is no parsed reply to hand on.
            callback.onErrorResponse(new JSONObject(), errorMessage("unknown_error", null));
            return;
        }
        if (json.has("error_code") || !httpResponse.isSuccessful()) {
            AppLog.warn("API-Received", "Error from " + requestUrl + ": " + responseBody);
            // A reply without error_code, as with a bare HTTP error status, is looked up as
            // unknown_error.
            callback.onErrorResponse(json, errorMessage(json.optString("error_code", "unknown_error"),
                    json.optString("error_message", null)));
            return;
        }
        JSONObject aiResponse = json.optJSONObject("ai_response");
        JSONArray choices = aiResponse == null ? null : aiResponse.optJSONArray("choices");
        // Only the first choice is checked for delta. A reply without ai_response or choices, or
        // whose first choice has no delta, falls through to onSuccess.
        if (choices != null && choices.optJSONObject(0) != null && choices.optJSONObject(0).has("delta")) {
            callback.onResponse(json);
            return;
        }
        AppLog.log("API-Received", "From " + requestUrl + ": " + responseBody);
        callback.onSuccess(json);
    }

    /** The text for an error code; the server's own message, or the generic one, when unlisted. */
    public static String errorMessage(String code, String serverMessage) {
        // Lookup order: the listed text for code, then the server's message, then the listed
        // unknown_error text, then the code itself. For example, code quota with no list entry and
        // server message "Limit reached" gives "Limit reached". With no message and no list at
        // all, it gives "quota".
        String message = ApiClient.errorMessages == null ? null : ApiClient.errorMessages.get(code);
        if (message == null) {
            message = serverMessage;
        }
        if (message == null && ApiClient.errorMessages != null) {
            message = ApiClient.errorMessages.get("unknown_error");
        }
        return message == null ? code : message;
    }
}
