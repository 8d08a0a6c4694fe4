// Stand-in for Google Cloud Speech-to-Text v1 (a service): its StreamingRecognize method, served over
// gRPC with TLS on this machine, so the app's SpeechClient talks to it as to the real service. The
// audio of each stream (LINEAR16 at the config's rate) is handed on to Debian's
// pocketsphinx_continuous with the pocketsphinx-en-us model: while audio comes in, an interim result
// is sent whenever the decoded words change (if the config asks for interim results); when the
// client closes its side, all the audio is decoded once more and sent as the final result.
// The TLS certificate is a self-signed one for localhost, made with the JDK's keytool at start.
// Start: SpeechServer.start(0) in-process (free port) and useInThisJvm(), or main() with a port,
// which prints the system properties that point the app at it (speech.endpoint and the trust store).
package speech;

import com.google.cloud.speech.v1.RecognitionConfig;
import com.google.cloud.speech.v1.SpeechRecognitionAlternative;
import com.google.cloud.speech.v1.StreamingRecognitionResult;
import com.google.cloud.speech.v1.StreamingRecognizeRequest;
import com.google.cloud.speech.v1.StreamingRecognizeResponse;

import io.grpc.MethodDescriptor;
import io.grpc.Server;
import io.grpc.ServerServiceDefinition;
import io.grpc.Status;
import io.grpc.netty.shaded.io.grpc.netty.GrpcSslContexts;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.netty.shaded.io.netty.handler.ssl.SslContextBuilder;
import io.grpc.protobuf.ProtoUtils;
import io.grpc.stub.ServerCalls;
import io.grpc.stub.StreamObserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

public final class SpeechServer {
    static final String MODEL_DIR = "/usr/share/pocketsphinx/model/en-us";
    private static final char[] PASSWORD = "changeit".toCharArray();

    static final MethodDescriptor<StreamingRecognizeRequest, StreamingRecognizeResponse> STREAMING_RECOGNIZE =
            MethodDescriptor.<StreamingRecognizeRequest, StreamingRecognizeResponse>newBuilder()
                    .setType(MethodDescriptor.MethodType.BIDI_STREAMING)
                    .setFullMethodName("google.cloud.speech.v1.Speech/StreamingRecognize")
                    .setRequestMarshaller(ProtoUtils.marshaller(StreamingRecognizeRequest.getDefaultInstance()))
                    .setResponseMarshaller(ProtoUtils.marshaller(StreamingRecognizeResponse.getDefaultInstance()))
                    .build();

    private final Server server;
    private final File trustStore;

    private SpeechServer(int port) throws IOException, GeneralSecurityException, InterruptedException {
        File dir = java.nio.file.Files.createTempDirectory("speech-server").toFile();
        File keyStoreFile = new File(dir, "server.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "speech", "-keyalg", "RSA", "-keysize", "2048", "-validity", "7",
                "-dname", "CN=localhost", "-ext", "san=dns:localhost,ip:127.0.0.1",
                "-storetype", "PKCS12", "-keystore", keyStoreFile.getPath(),
                "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                .redirectErrorStream(true).start();
        String keytoolOutput = read(keytool.getInputStream());
        if (keytool.waitFor() != 0) throw new IOException("keytool failed: " + keytoolOutput);

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keys.load(in, PASSWORD);
        }
        PrivateKey key = (PrivateKey) keys.getKey("speech", PASSWORD);
        X509Certificate certificate = (X509Certificate) keys.getCertificate("speech");

        // The client trusts this certificate alone.
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, PASSWORD);
        trusted.setCertificateEntry("speech", certificate);
        trustStore = new File(dir, "trust.p12");
        try (FileOutputStream out = new FileOutputStream(trustStore)) {
            trusted.store(out, PASSWORD);
        }

        ServerServiceDefinition service = ServerServiceDefinition.builder("google.cloud.speech.v1.Speech")
                .addMethod(STREAMING_RECOGNIZE, ServerCalls.asyncBidiStreamingCall(Recognition::new))
                .build();
        server = NettyServerBuilder.forAddress(new InetSocketAddress(InetAddress.getLoopbackAddress(), port))
                .sslContext(GrpcSslContexts.configure(SslContextBuilder.forServer(key, certificate)).build())
                .addService(service)
                .build()
                .start();
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free one. */
    public static SpeechServer start(int port) throws IOException {
        try {
            return new SpeechServer(port);
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException("Cannot start the speech server", e);
        }
    }

    /** The address the app's speech.endpoint setting takes. */
    public String endpoint() {
        return "localhost:" + server.getPort();
    }

    public File trustStore() {
        return trustStore;
    }

    /** Points a client in this JVM at this server and makes it trust the server's certificate. */
    public void useInThisJvm() {
        System.setProperty("speech.endpoint", endpoint());
        System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
    }

    public void stop() {
        server.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        SpeechServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("-Dspeech.endpoint=" + s.endpoint() + " -Djavax.net.ssl.trustStore=" + s.trustStore()
                + " -Djavax.net.ssl.trustStoreType=PKCS12 -Djavax.net.ssl.trustStorePassword=" + new String(PASSWORD));
        s.server.awaitTermination();
    }

    /** One StreamingRecognize call: the config first, then audio, then the client's half-close. */
    static final class Recognition implements StreamObserver<StreamingRecognizeRequest> {
        private final StreamObserver<StreamingRecognizeResponse> responses;
        private final ByteArrayOutputStream audio = new ByteArrayOutputStream();
        private RecognitionConfig config;
        private boolean interimResults;
        private int decodedBytes;
        private String interim = "";

        Recognition(StreamObserver<StreamingRecognizeResponse> responses) {
            this.responses = responses;
        }

        @Override
        public void onNext(StreamingRecognizeRequest request) {
            if (request.hasStreamingConfig()) {
                // Only the config and the interim flag are read; the language code, model,
                // single-utterance mode and the other options are ignored, and every stream is
                // decoded with the fixed US English model.
                config = request.getStreamingConfig().getConfig();
                interimResults = request.getStreamingConfig().getInterimResults();
                return;
            }
            if (config == null) {
                responses.onError(Status.INVALID_ARGUMENT
                        .withDescription("The first request must hold the streaming config.").asRuntimeException());
                return;
            }
            // The real service also takes other encodings, such as FLAC; here any other encoding
            // fails the call at its first audio request.
            if (config.getEncoding() != RecognitionConfig.AudioEncoding.LINEAR16) {
                responses.onError(Status.INVALID_ARGUMENT
                        .withDescription("Only LINEAR16 audio is supported.").asRuntimeException());
                return;
            }
            audio.writeBytes(request.getAudioContent().toByteArray());
            // Each further second of audio is decoded for an interim result.
            if (interimResults && audio.size() - decodedBytes >= 2 * sampleRate()) {
                decodedBytes = audio.size();
                String text = transcribe();
                if (!text.isEmpty() && !text.equals(interim)) {
                    interim = text;
                    responses.onNext(result(text, false));
                }
            }
        }

        @Override
        public void onError(Throwable t) {
            // The client cancelled; nothing more is sent.
        }

        @Override
        public void onCompleted() {
            // The whole stream yields a single final result at the client's half-close, whereas
            // the real service ends results as utterances end; audio in which no words are found
            // gets no result at all.
            if (config != null && audio.size() > 0) {
                String text = transcribe();
                if (!text.isEmpty()) responses.onNext(result(text, true));
            }
            responses.onCompleted();
        }

        private int sampleRate() {
            // A rate that is not set is taken as 16000 Hz.
            return config.getSampleRateHertz() > 0 ? config.getSampleRateHertz() : 16000;
        }

        private static StreamingRecognizeResponse result(String text, boolean isFinal) {
            return StreamingRecognizeResponse.newBuilder()
                    .addResults(StreamingRecognitionResult.newBuilder()
                            .addAlternatives(SpeechRecognitionAlternative.newBuilder().setTranscript(text))
                            .setIsFinal(isFinal))
                    .build();
        }

        /** Runs pocketsphinx_continuous over all the audio so far; its utterances joined by spaces. */
        private String transcribe() {
            File wav = null;
            try {
                wav = File.createTempFile("speech", ".wav");
                writeWav(wav, audio.toByteArray(), sampleRate());
                Process p = new ProcessBuilder("pocketsphinx_continuous", "-infile", wav.getPath(),
                        "-hmm", MODEL_DIR + "/en-us", "-lm", MODEL_DIR + "/en-us.lm.bin",
                        "-dict", MODEL_DIR + "/cmudict-en-us.dict",
                        "-samprate", String.valueOf(sampleRate()), "-logfn", "/dev/null")
                        .redirectError(ProcessBuilder.Redirect.DISCARD).start();
                p.getOutputStream().close();
                String out = read(p.getInputStream());
                if (p.waitFor() != 0) throw new IOException("pocketsphinx_continuous failed");
                return String.join(" ", out.trim().split("\\s*\n\\s*")).trim();
            } catch (IOException e) {
                throw Status.INTERNAL.withDescription(e.getMessage()).withCause(e).asRuntimeException();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw Status.CANCELLED.asRuntimeException();
            } finally {
                if (wav != null) wav.delete();
            }
        }
    }

    static void writeWav(File file, byte[] pcm, int rate) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes(36 + pcm.length));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(rate));
            out.writeInt(Integer.reverseBytes(rate * 2));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(pcm.length));
            out.write(pcm);
        }
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toString(StandardCharsets.UTF_8.name());
    }
}
