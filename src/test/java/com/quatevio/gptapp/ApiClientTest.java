/*
 * Sends requests through ApiClient's static postJson to a BackendServer on a free port. Every test
 * resets ApiClient's static fields first, since they are shared and one test changes baseUrl.
 * AppUtils.executor becomes a cached thread pool and callbacks come back on the main looper, so
 * Recorder.await pumps that looper until a final callback arrives, and every callback asserts it
 * runs on the main thread.
 */
package com.quatevio.gptapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.chat.AppUtils;
import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/** Requests through ApiClient to the backend stand-in; callbacks arrive on the main thread. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiClientTest {
    static BackendServer server;

    /** Records what the callback receives, in order. */
    static final class Recorder implements ApiClient.ApiCallback {
        final List<String> events = new ArrayList<>();
        final StringBuilder text = new StringBuilder();
        JSONObject last;
        /**
         * Only onSuccess, onErrorResponse and onFailure set done; chunks never end the wait.
         */
        boolean done;

        private void check() { assertTrue(Looper.myLooper() == Looper.getMainLooper()); }
        @Override public void onResponse(JSONObject json) {
            check();
            events.add("chunk");
            JSONObject ai = json.optJSONObject("ai_response");
            // Takes choices[0].delta.content from a chunk's ai_response; a chunk without
            // ai_response is counted but adds no text.
            if (ai != null) text.append(ai.optJSONArray("choices").optJSONObject(0).optJSONObject("delta").optString("content"));
        }
        @Override public void onSuccess(JSONObject json) { check(); events.add("success"); last = json; done = true; }
        @Override public void onErrorResponse(JSONObject json, String message) { check(); events.add("error:" + message); last = json; done = true; }
        @Override public void onFailure() { check(); events.add("failure"); done = true; }

        /**
         * Up to 1000 rounds of idling the main looper and sleeping 10 ms, at least 10 s in all,
         * ending early once done is set.
         */
        Recorder await() throws InterruptedException {
            for (int i = 0; i < 1000 && !done; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue("no callback", done);
            return this;
        }
    }

    @BeforeClass public static void startServer() throws Exception { server = BackendServer.start(0); }
    @AfterClass public static void stopServer() { server.stop(); }

    @Before public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        ApiClient.appContext = app;
        // The base URL is set before every test because noServerGivesOnFailure points it at a
        // closed port.
        ApiClient.baseUrl = server.baseUrl();
        ApiClient.httpClient = new OkHttpClient();
        ApiClient.errorMessages = new HashMap<>();
        // Maps the insufficient_credits code to the app's string, which
        // serverErrorCodeShowsItsMessage expects as the error message.
        ApiClient.errorMessages.put("insufficient_credits", app.getString(R.string.insufficientCredits));
        AppUtils.executor = (ThreadPoolExecutor) Executors.newCachedThreadPool();
    }

    /**
     * available_tokens decides the backend's answer: 50 lets the chat stream, 0 gets the
     * insufficient_credits error.
     */
    private static JSONObject chat(String text, long available) throws Exception {
        return new JSONObject().put("model", "gpt-3.5-turbo").put("available_tokens", available)
                .put("messages", new JSONArray().put(new JSONObject().put("role", "user").put("content", text)))
                .put("b", AppUtils.buildEncryptedToken(ApiClient.appContext));
    }

    @Test public void registrationReplyReachesOnSuccess() throws Exception {
        Recorder r = new Recorder();
        ApiClient.postJson("/api/a2s/sync/register_device", new JSONObject().put("model", "x"), false, r);
        r.await();
        assertEquals("success", r.events.get(r.events.size() - 1));
        assertTrue(r.last.getLong("device_id") > 0);
        assertEquals(2, r.last.getJSONArray("buckets").length());
    }

    @Test public void streamedReplyArrivesInChunksThenSuccess() throws Exception {
        Recorder r = new Recorder();
        ApiClient.postJson("/api/a2s/gpt/chat", chat("hello little robot", 50), true, r);
        r.await();
        // Chunks all come before the final callback, so the index after the last chunk is their
        // count: events chunk, chunk, chunk, chunk, success give lastIndexOf 3 and count 4, with
        // success at index 4 and size 5.
        int count = r.events.lastIndexOf("chunk") + 1;
        assertTrue(count > 3);
        // The chunk count must equal the number of space-separated words in the assembled text.
        assertEquals(r.text.toString().split(" ").length, count);
        assertEquals("success", r.events.get(count));
        assertEquals(count + 1, r.events.size());
        assertTrue(r.text.toString().contains("\"hello little robot\""));
        assertTrue(r.last.getJSONObject("usage").getLong("total_tokens") > count);
    }

    @Test public void serverErrorCodeShowsItsMessage() throws Exception {
        Recorder r = new Recorder();
        ApiClient.postJson("/api/a2s/gpt/chat", chat("hello", 0), true, r);
        r.await();
        // The error is the only event: no chunk arrives before it.
        assertEquals(List.of("error:" + ApiClient.appContext.getString(R.string.insufficientCredits)), r.events);
        assertEquals("insufficient_credits", r.last.getString("error_code"));
    }

    @Test public void noServerGivesOnFailure() throws Exception {
        int port;
        // Binding port 0 and closing the socket leaves a port nobody listens on, so the connection
        // fails and onFailure is the only event.
        try (ServerSocket socket = new ServerSocket(0)) { port = socket.getLocalPort(); }
        ApiClient.baseUrl = "http://127.0.0.1:" + port;
        Recorder r = new Recorder();
        ApiClient.postJson("/api/a2s/sync/register_device", new JSONObject(), false, r);
        r.await();
        assertEquals(List.of("failure"), r.events);
    }
}
