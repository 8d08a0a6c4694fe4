/*
 * Makes a blocking OkHttp call with execute(), so the thread that runs it waits until the reply or
 * a failure arrives. Every outcome is reported in one of two ways. Parsed text goes through
 * ApiClient.deliverResponse. Failures go through a JsonResultRunnable posted to the main looper:
 * code 2 when no reply arrived, code 1 when reading the reply broke off. A kind other than 9 does
 * nothing.
 */
package androidx.fragment.app;

import android.os.Handler;
import android.os.Looper;

import app.chat.JsonResultRunnable;

import com.quatevio.gptapp.ApiClient;
import com.quatevio.gptapp.AppLog;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSource;

/**
 * A background task of the app; kind 9 is ApiClient's request: it POSTs the body to the url
 * through ApiClient.httpClient and hands the reply to ApiClient.deliverResponse. A streamed
 * request asks for one JSON object per line and hands on each line as it arrives.
 */
public final class ApiRequestTask implements Runnable {
    public final String url;
    public final RequestBody body;
    public final ApiClient.ApiCallback callback;
    public final boolean stream;
    public final int kind;

    public ApiRequestTask(String url, RequestBody body, ApiClient.ApiCallback callback, boolean stream, int kind) {
        this.url = url;
        this.body = body;
        this.callback = callback;
        this.stream = stream;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 9:
                post();
                break;
        }
    }

    private void post() {
        Request.Builder request = new Request.Builder().url(ApiClient.resolveUrl(url)).post(body);
        if (stream) {
            // The Accept header only asks for line-delimited JSON. The reply is split into lines
            // below only when stream is set and the status is 2xx.
            request.header("Accept", "application/x-ndjson");
        }
        Response response;
        try {
            response = ApiClient.httpClient.newCall(request.build()).execute();
        } catch (IOException e) {
            // No reply at all.
            AppLog.error("API", "Request to " + url + " failed.", e);
            // Posting to the main looper means the callback runs on the main thread, even though
            // this method runs on the caller's thread.
            new Handler(Looper.getMainLooper()).post(new JsonResultRunnable(callback, 2));
            return;
        }
        // try-with-resources closes the body on every path, including when deliverResponse throws.
        try (ResponseBody responseBody = response.body()) {
            if (stream && response.isSuccessful()) {
                BufferedSource source = responseBody.source();
                String line;
                // readUtf8Line returns null at the end of the stream, which ends the loop. Lines
                // that are blank after trimming are skipped, so each delivery is one non-empty
                // line.
                while ((line = source.readUtf8Line()) != null) {
                    if (!line.trim().isEmpty()) {
                        ApiClient.deliverResponse(url, response, line, callback);
                    }
                }
            } else {
                // Non-streamed requests, and any reply with an error status, are read whole. An
                // error from a streaming endpoint therefore arrives as one string, not line by
                // line.
                ApiClient.deliverResponse(url, response, responseBody.string(), callback);
            }
        } catch (IOException e) {
            // The reply broke off part way.
            AppLog.error("API", "Reply from " + url + " broke off.", e);
            new Handler(Looper.getMainLooper()).post(new JsonResultRunnable(callback, 1));
        }
    }
}
