/*
 * Starts a local HttpServer that echoes the requested path, builds a SpeechClient for the
 * HTTP/JSON transport aimed at it without credentials, and checks that getRecognizer's reply name
 * comes back intact.
 */
package com.google.cloud.speech.v2.stub;

import static org.junit.Assert.assertEquals;

import com.google.api.gax.core.NoCredentialsProvider;
import com.google.cloud.speech.v2.SpeechClient;
import com.google.cloud.speech.v2.SpeechSettings;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class HttpJsonSpeechCallableFactoryTest {
    @Test
    public void unaryCallGoesOverHttpJson() throws Exception {
        // Port 0 lets the system pick a free port, read back through getAddress when building the
        // endpoint.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers with a recognizer named after the requested path.
        server.createContext("/v2/", (HttpExchange exchange) -> {
            // Dropping the "/v2/" prefix turns a path such as
            // /v2/projects/p/locations/l/recognizers/r into the name the test sent.
            String name = exchange.getRequestURI().getPath().substring("/v2/".length());
            byte[] body = ("{\"name\":\"" + name + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        SpeechSettings settings = SpeechSettings.newHttpJsonBuilder()
            .setEndpoint("http://127.0.0.1:" + server.getAddress().getPort())
            .setCredentialsProvider(NoCredentialsProvider.create())
            .build();
        try (SpeechClient client = SpeechClient.create(settings)) {
            String name = "projects/p/locations/l/recognizers/r";
            assertEquals(name, client.getRecognizer(name).getName());
        } finally {
            // The client is closed first by try-with-resources, then the server stops with no
            // delay whether or not the assertion passed.
            server.stop(0);
        }
    }
}
