/*
 * Supplies Google API credentials parsed from the service account JSON held as text in
 * SpeechRecognizerManager.speechCredentials. Each getCredentials call encodes that string as UTF-8
 * and parses it again.
 */
package app.chat;

import com.quatevio.gptapp.SpeechRecognizerManager;
import com.google.api.gax.core.CredentialsProvider;
import com.google.auth.Credentials;
import com.google.auth.oauth2.ServiceAccountCredentials;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class ServiceAccountCredentialsProvider implements CredentialsProvider {
    public final SpeechRecognizerManager settings;

    public ServiceAccountCredentialsProvider(SpeechRecognizerManager speechRecognizerManager) {
        this.settings = speechRecognizerManager;
    }

    @Override
    public final Credentials getCredentials() throws IOException {
        // A null speechCredentials throws NullPointerException, and malformed JSON makes
        // fromStream throw IOException.
        return ServiceAccountCredentials.fromStream(new ByteArrayInputStream(this.settings.speechCredentials.getBytes(StandardCharsets.UTF_8)));
    }
}
