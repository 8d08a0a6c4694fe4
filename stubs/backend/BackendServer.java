// Stand-in for the app's backend (the hosts service.example, appserver.example and
// backend.example): one small HTTP server on this machine with every endpoint the app calls,
// taking and answering the fields the app uses. What an AI would answer is computed from the
// request; purchase verification answers unpaid unless a test grants the token.
// Start: BackendServer.start(0) in-process (free port), or main() with a port; the app reaches it
// through the system property gptapp.baseUrl (see the README).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

public final class BackendServer {
    /** Prompts longer than this many words are refused as too big. */
    public static final int MAX_PROMPT_WORDS = 4000;
    static final long DAY_MS = 24L * 60 * 60 * 1000;

    private final HttpServer server;
    private final AtomicLong nextId = new AtomicLong(1000);
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private final Map<Long, JsonObject> devices = new ConcurrentHashMap<>();
    /** Paid purchase tokens, each with its subscription line item. */
    private final Map<String, JsonObject> paidTokens = new ConcurrentHashMap<>();
    private final Set<String> acceptedCodes = ConcurrentHashMap.newKeySet();
    private final List<JsonObject> uploads = new ArrayList<>();
    private String serviceAccount;

    private BackendServer(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free one. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in listening at " + backend.baseUrl());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * A test's own call: purchase verification answers paid for this token from now on; as a
     * subscription, it is on the base plan "monthly", renews and has no offer.
     */
    public void grantPurchase(String token) {
        grantPurchase(token, "monthly", null, true);
    }

    /** As grantPurchase(token), for a subscription on this base plan and offer (null: none). */
    public void grantPurchase(String token, String basePlanId, String offerId, boolean autoRenew) {
        JsonObject item = new JsonObject();
        JsonObject plan = new JsonObject();
        plan.addProperty("autoRenewEnabled", autoRenew);
        item.add("autoRenewingPlan", plan);
        JsonObject offer = new JsonObject();
        offer.addProperty("basePlanId", basePlanId);
        if (offerId != null) offer.addProperty("offerId", offerId);
        item.add("offerDetails", offer);
        paidTokens.put(token, item);
    }

    /** A test's own call: check_code accepts this code from now on; it refuses every other. */
    public void acceptCode(String code) {
        acceptedCodes.add(code);
    }

    // ---- dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (ex.getRequestMethod().equals("GET") && path.startsWith("/images/")) {
                byte[] png = images.get(path.substring("/images/".length()));
                if (png == null) {
                    send(ex, 404, error("unknown_error", "No such image."));
                } else {
                    ex.getResponseHeaders().set("Content-Type", "image/png");
                    ex.sendResponseHeaders(200, png.length);
                    ex.getResponseBody().write(png);
                }
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, Part> form = type != null && type.startsWith("multipart/form-data")
                    ? parseMultipart(body, type) : null;
            JsonObject req = form != null || body.length == 0 ? new JsonObject()
                    : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            if (form != null) {
                for (Map.Entry<String, Part> e : form.entrySet()) {
                    if (e.getValue().fileName == null) req.addProperty(e.getKey(), e.getValue().text());
                }
            }
            if (req.has("b") && !validToken(req.get("b").getAsString())) {
                send(ex, 401, error("unknown_error", "Bad request token."));
                return;
            }
            boolean stream = "application/x-ndjson".equals(ex.getRequestHeaders().getFirst("Accept"));
            route(ex, path, req, form, stream);
        } catch (RuntimeException e) {
            send(ex, 500, error("unknown_error", "Server error: " + e));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String path, JsonObject req, Map<String, Part> form, boolean stream)
            throws IOException {
        if (path.endsWith("/sync/register_device")) {
            send(ex, 200, registerDevice(req));
        } else if (path.endsWith("/sync/check_code")) {
            String code = str(req, "code");
            boolean accepted = acceptedCodes.contains(code);
            send(ex, accepted ? 200 : 400, accepted ? new JsonObject()
                    : error("unknown_error", "Unknown code."));
        } else if (path.endsWith("/sync/set_account_id") || path.endsWith("/sync/set_free_trial_usage")
                || path.endsWith("/sync/update_data")) {
            send(ex, 200, updateDevice(req));
        } else if (path.endsWith("/sync/get_cc")) {
            JsonObject reply = new JsonObject();
            reply.addProperty("cc", Base64.getEncoder().encodeToString(serviceAccount().getBytes(StandardCharsets.UTF_8)));
            send(ex, 200, reply);
        } else if (path.endsWith("/sync/upload_usage")) {
            synchronized (uploads) {
                uploads.add(req);
                JsonObject reply = new JsonObject();
                reply.addProperty("log_number", uploads.size());
                send(ex, 200, reply);
            }
        } else if (path.endsWith("/gpt/chat")) {
            chat(ex, req, stream);
        } else if (path.endsWith("/gpt/text_tools")) {
            textTools(ex, req, form, stream);
        } else if (path.endsWith("/image_create") || path.endsWith("/image_create/sdxl")) {
            String prompt = str(req, "prompt");
            if (prompt.trim().isEmpty()) {
                send(ex, 400, error("missing_required_inputs", "No prompt."));
            } else {
                send(ex, 200, imageReply(drawPrompt(prompt)));
            }
        } else if (path.contains("/image_edit")) {
            editImage(ex, req, form, path.contains("/replicate/"));
        } else if (path.contains("/image_analyze")) {
            analyzeImage(ex, req, form);
        } else if (path.endsWith("/play_transactions/get_one_time_status")) {
            JsonObject reply = new JsonObject();
            reply.addProperty("purchaseState", paidTokens.containsKey(str(req, "token")) ? 0 : 1);
            send(ex, 200, reply);
        } else if (path.endsWith("/play_transactions/get_sub_status")) {
            send(ex, 200, subscriptionStatus(req));
        } else if (path.endsWith("/play_transactions/record_one_time_purchase")) {
            send(ex, 200, new JsonObject());
        } else if (path.endsWith("/oauth2/token")) {
            JsonObject reply = new JsonObject();
            reply.addProperty("access_token", "t" + nextId.incrementAndGet());
            reply.addProperty("expires_in", 3600);
            reply.addProperty("token_type", "Bearer");
            send(ex, 200, reply);
        } else {
            send(ex, 404, error("unknown_error", "No endpoint " + path));
        }
    }

    // ---- devices and buckets ----

    private JsonObject registerDevice(JsonObject req) {
        long deviceId = nextId.incrementAndGet();
        long now = System.currentTimeMillis();
        JsonObject device = req.deepCopy();
        devices.put(deviceId, device);
        JsonObject reply = new JsonObject();
        reply.addProperty("device_id", deviceId);
        reply.addProperty("install_id", nextId.incrementAndGet());
        reply.addProperty("used_free_trial", false);
        JsonArray buckets = new JsonArray();
        buckets.add(freeBucket(now, 20000, true));
        buckets.add(freeBucket(now, 40000, false));
        reply.add("buckets", buckets);
        return reply;
    }

    /** A free bucket (source type 0) refilled monthly: GPT-3.5 text credits, or image credits. */
    private JsonObject freeBucket(long now, long credits, boolean text) {
        JsonObject b = new JsonObject();
        b.addProperty("bucket_id", nextId.incrementAndGet());
        b.addProperty("creation_time", now);
        b.addProperty("source_type", 0);
        b.addProperty("source_product_id", text ? "free_text" : "free_images");
        b.addProperty("last_fill_up", now);
        b.addProperty("next_fill_up", now + 30 * DAY_MS);
        b.addProperty("fill_up_credits", credits);
        b.addProperty("max_credits", credits);
        b.addProperty("current_credits", credits);
        b.addProperty("is_unlimited", 0);
        b.addProperty("auto_renew", 0);
        b.addProperty("for_gpt_3_5", text ? 1 : 0);
        b.addProperty("for_images", text ? 0 : 1);
        b.addProperty("for_gpt_4_8k", 0);
        b.addProperty("for_gpt_4_32k", 0);
        return b;
    }

    /** Keeps what the app reports about a device (account, trial use, buckets, usage). */
    private JsonObject updateDevice(JsonObject req) {
        long deviceId = req.has("device_id") ? req.get("device_id").getAsLong() : 0;
        JsonObject device = devices.computeIfAbsent(deviceId, k -> new JsonObject());
        synchronized (device) {
            for (Map.Entry<String, JsonElement> e : req.entrySet()) device.add(e.getKey(), e.getValue());
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("device_id", deviceId);
        return reply;
    }

    private JsonObject subscriptionStatus(JsonObject req) {
        JsonObject reply = new JsonObject();
        if (!paidTokens.containsKey(str(req, "token"))) {
            reply.addProperty("subscriptionState", "SUBSCRIPTION_STATE_EXPIRED");
            reply.add("lineItems", new JsonArray());
            return reply;
        }
        reply.addProperty("subscriptionState", "SUBSCRIPTION_STATE_ACTIVE");
        JsonArray items = new JsonArray();
        items.add(paidTokens.get(str(req, "token")));
        reply.add("lineItems", items);
        return reply;
    }

    /** The app's "b" token: Base64 of "device_id:install_id:time". */
    static boolean validToken(String b) {
        try {
            String[] parts = new String(Base64.getDecoder().decode(b), StandardCharsets.UTF_8).split(":");
            return parts.length == 3 && Long.parseLong(parts[2]) > 0 && Long.parseLong(parts[0]) >= 0;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private synchronized String serviceAccount() {
        if (serviceAccount == null) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                String key = "-----BEGIN PRIVATE KEY-----\n"
                        + Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII))
                        .encodeToString(generator.generateKeyPair().getPrivate().getEncoded())
                        + "\n-----END PRIVATE KEY-----\n";
                JsonObject json = new JsonObject();
                json.addProperty("type", "service_account");
                json.addProperty("project_id", "gptapp-local");
                json.addProperty("private_key_id", "k" + nextId.incrementAndGet());
                json.addProperty("private_key", key);
                json.addProperty("client_email", "speech@gptapp-local.iam.gserviceaccount.com");
                json.addProperty("client_id", String.valueOf(nextId.incrementAndGet()));
                json.addProperty("token_uri", baseUrl() + "/oauth2/token");
                serviceAccount = json.toString();
            } catch (java.security.NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
        return serviceAccount;
    }

    // ---- text replies ----

    private void chat(HttpExchange ex, JsonObject req, boolean stream) throws IOException {
        JsonArray messages = req.has("messages") ? req.getAsJsonArray("messages") : new JsonArray();
        String last = null;
        int promptWords = 0;
        for (JsonElement m : messages) {
            String content = str(m.getAsJsonObject(), "content");
            promptWords += words(content).length;
            if (str(m.getAsJsonObject(), "role").equals("user")) last = content;
        }
        if (last == null || last.trim().isEmpty()) {
            send(ex, 400, error("missing_required_inputs", "No user message."));
            return;
        }
        String reply = "You said: \"" + last.trim() + "\". That is " + words(last).length + " words and "
                + last.trim().length() + " characters.";
        answer(ex, req, promptWords, reply, stream);
    }

    private void textTools(HttpExchange ex, JsonObject req, Map<String, Part> form, boolean stream) throws IOException {
        String text = str(req, "text");
        Part file = form == null ? null : form.get("file");
        if (file != null) {
            text = file.type != null && file.type.startsWith("text/") ? file.text()
                    : "A " + str(req, "mime_type") + " file of " + file.data.length + " bytes.";
        }
        if (text.trim().isEmpty()) {
            send(ex, 400, error("missing_required_inputs", "No text."));
            return;
        }
        String operation = str(req, "operation");
        String result;
        switch (operation) {
            case "fix_grammar":
                result = fixGrammar(text);
                break;
            case "summarize":
                result = limitWords(fixGrammar(text.split("(?<=[.!?])\\s+")[0]), 30);
                break;
            case "translate":
                result = "[" + str(req, "language") + "] " + text.trim();
                break;
            case "rewrite":
                result = "In a " + (str(req, "style").isEmpty() ? "plain" : str(req, "style")) + " style: "
                        + fixGrammar(text);
                break;
            default:
                result = str(req, "command") + ": " + text.trim();
                break;
        }
        String limit = str(req, "word_limit");
        if (limit.matches("\\d+")) result = limitWords(result, Integer.parseInt(limit));
        answer(ex, req, words(text).length + words(str(req, "command")).length, result, stream);
    }

    /** Sends the AI's answer: word by word as NDJSON chunks, then the closing usage line. */
    private void answer(HttpExchange ex, JsonObject req, int promptTokens, String reply, boolean stream)
            throws IOException {
        if (req.has("available_tokens") && req.get("available_tokens").getAsLong() <= 0) {
            send(ex, 402, error("insufficient_credits", "No credits left."));
            return;
        }
        if (promptTokens > MAX_PROMPT_WORDS) {
            JsonObject err = error("input_too_big", "The prompt is too long.");
            JsonObject details = JsonParser.parseString(
                    "{\"ai_response\":{\"error\":{\"code\":\"context_length_exceeded\"}}}").getAsJsonObject();
            err.add("error_details", details);
            send(ex, 400, err);
            return;
        }
        String[] pieces = reply.split("(?<= )");
        JsonObject done = new JsonObject();
        done.add("usage", usage(promptTokens, pieces.length, true));
        done.addProperty("length_limit_reached", false);
        if (!stream) {
            JsonObject message = new JsonObject();
            message.addProperty("content", reply);
            JsonObject choice = new JsonObject();
            choice.add("message", message);
            JsonArray choices = new JsonArray();
            choices.add(choice);
            JsonObject ai = new JsonObject();
            ai.add("choices", choices);
            done.add("ai_response", ai);
            send(ex, 200, done);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/x-ndjson");
        ex.sendResponseHeaders(200, 0);
        OutputStream out = ex.getResponseBody();
        for (int i = 0; i < pieces.length; i++) {
            JsonObject delta = new JsonObject();
            delta.addProperty("content", pieces[i]);
            JsonObject choice = new JsonObject();
            choice.add("delta", delta);
            JsonArray choices = new JsonArray();
            choices.add(choice);
            JsonObject ai = new JsonObject();
            ai.add("choices", choices);
            JsonObject chunk = new JsonObject();
            chunk.add("ai_response", ai);
            chunk.add("usage", usage(promptTokens, i + 1, false));
            out.write((chunk + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            pause();
        }
        out.write((done + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private static JsonObject usage(int prompt, int completion, boolean total) {
        JsonObject usage = new JsonObject();
        usage.addProperty("prompt_tokens", prompt);
        usage.addProperty("completion_tokens", completion);
        if (total) usage.addProperty("total_tokens", prompt + completion);
        return usage;
    }

    static String fixGrammar(String text) {
        String[] sentences = text.trim().replaceAll("\\s+", " ").replaceAll(" ([,.!?])", "$1")
                .replaceAll("\\bi\\b", "I").split("(?<=[.!?]) ");
        StringBuilder out = new StringBuilder();
        for (String s : sentences) {
            if (s.isEmpty()) continue;
            if (out.length() > 0) out.append(' ');
            out.append(Character.toUpperCase(s.charAt(0))).append(s.substring(1));
        }
        char end = out.charAt(out.length() - 1);
        if (end != '.' && end != '!' && end != '?') out.append('.');
        return out.toString();
    }

    private static String limitWords(String text, int limit) {
        String[] w = words(text);
        return w.length <= limit ? text : String.join(" ", java.util.Arrays.copyOf(w, limit)) + "...";
    }

    private static String[] words(String text) {
        String t = text.trim();
        return t.isEmpty() ? new String[0] : t.split("\\s+");
    }

    // ---- images ----

    /** Stripes, one per word of the prompt, each in a colour taken from the word. */
    private BufferedImage drawPrompt(String prompt) {
        String[] w = words(prompt);
        BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 256; x++) {
            int colour = colourOf(w[x * w.length / 256]);
            for (int y = 0; y < 256; y++) image.setRGB(x, y, colour);
        }
        return image;
    }

    /** Repaints the masked part of the base image in the description's colour. */
    private void editImage(HttpExchange ex, JsonObject req, Map<String, Part> form, boolean whiteMask)
            throws IOException {
        Part base = form == null ? null : form.get("base_image");
        Part mask = form == null ? null : form.get("mask");
        String description = str(req, "description");
        if (base == null || mask == null || description.trim().isEmpty()) {
            send(ex, 400, error("missing_required_inputs", "Image, mask and description are needed."));
            return;
        }
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(base.data));
        BufferedImage maskImage = ImageIO.read(new ByteArrayInputStream(mask.data));
        if (image == null || maskImage == null) {
            send(ex, 400, error("unknown_error", "Unreadable image."));
            return;
        }
        int colour = colourOf(description);
        BufferedImage out = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int m = maskImage.getRGB(x * maskImage.getWidth() / image.getWidth(),
                        y * maskImage.getHeight() / image.getHeight());
                boolean edit = whiteMask ? (m & 0xFFFFFF) == 0xFFFFFF : (m >>> 24) == 0;
                out.setRGB(x, y, edit ? colour : image.getRGB(x, y));
            }
        }
        send(ex, 200, imageReply(out));
    }

    /** Answers a question about the image from its size and colours. */
    private void analyzeImage(HttpExchange ex, JsonObject req, Map<String, Part> form) throws IOException {
        Part picture = null;
        if (form != null) {
            for (Part p : form.values()) if (p.fileName != null) picture = p;
        }
        BufferedImage image = picture == null ? null : ImageIO.read(new ByteArrayInputStream(picture.data));
        if (image == null) {
            send(ex, 400, error("missing_required_inputs", "No readable image."));
            return;
        }
        long r = 0, g = 0, b = 0;
        int n = image.getWidth() * image.getHeight();
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int p = image.getRGB(x, y);
                r += (p >> 16) & 0xFF;
                g += (p >> 8) & 0xFF;
                b += p & 0xFF;
            }
        }
        r /= n;
        g /= n;
        b /= n;
        String main = r >= g && r >= b ? "red" : g >= b ? "green" : "blue";
        String question = str(req, "prompt");
        JsonObject reply = new JsonObject();
        reply.addProperty("ai_response", (question.isEmpty() ? "" : "You asked: " + question.trim() + " ")
                + String.format(Locale.US, "The picture is %d by %d pixels, mostly %s, with an average colour of #%02X%02X%02X and %s overall.",
                image.getWidth(), image.getHeight(), main, r, g, b, (r + g + b) / 3 > 127 ? "light" : "dark"));
        send(ex, 200, reply);
    }

    private JsonObject imageReply(BufferedImage image) throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        String name = nextId.incrementAndGet() + ".png";
        images.put(name, png.toByteArray());
        JsonObject url = new JsonObject();
        url.addProperty("url", baseUrl() + "/images/" + name);
        JsonArray data = new JsonArray();
        data.add(url);
        JsonObject ai = new JsonObject();
        ai.add("data", data);
        JsonObject reply = new JsonObject();
        reply.add("ai_response", ai);
        return reply;
    }

    private static int colourOf(String text) {
        int h = text.toLowerCase(Locale.US).hashCode();
        return 0x404040 | (h & 0xBFBFBF);
    }

    // ---- plumbing ----

    private static final class Part {
        String fileName;
        String type;
        byte[] data;

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    /** Splits a multipart/form-data body into its parts by name. */
    static Map<String, Part> parseMultipart(byte[] body, String contentType) {
        byte[] boundary = ("--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"))
                .getBytes(StandardCharsets.ISO_8859_1);
        Map<String, Part> parts = new HashMap<>();
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersStart = start + boundary.length + 2;
            int next = indexOf(body, boundary, headersStart);
            if (next < 0) break;
            byte[] crlf2 = {'\r', '\n', '\r', '\n'};
            int headersEnd = indexOf(body, crlf2, headersStart);
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            Part part = new Part();
            String name = headers.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=\"")) {
                part.fileName = headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
            }
            for (String h : headers.split("\r\n")) {
                if (h.toLowerCase(Locale.US).startsWith("content-type:")) part.type = h.substring(13).trim();
            }
            part.data = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            parts.put(name, part);
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static String str(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject error(String code, String message) {
        JsonObject err = new JsonObject();
        err.addProperty("error_code", code);
        err.addProperty("error_message", message);
        return err;
    }

    private static void send(HttpExchange ex, int status, JsonObject reply) throws IOException {
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private static void pause() {
        try {
            Thread.sleep(15);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
