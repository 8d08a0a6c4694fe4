/*
 * Runs the streaming side of a speech recognition session for a SpeechRecognizerManager. It blocks
 * in AudioRecord.read, so run returns only after recording stops. It shares the manager's fields
 * with stopRecording: stream setup and each audio send are guarded by the manager's monitor. It
 * starts the silence timer with a SpeechRecognizerRunnable over the observer, and posts peak
 * levels to the manager's listener on the main thread.
 */
package com.applovin.exoplayer2.b;

import android.media.AudioRecord;

import com.google.cloud.speech.v1.StreamingRecognizeRequest;
import com.google.protobuf.ByteString;

import com.quatevio.gptapp.AppLog;
import com.quatevio.gptapp.SpeechRecognizerManager;
import com.quatevio.gptapp.SpeechStreamObserver;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import app.chat.SpeechRecognizerRunnable;

/**
 * A deferred call of the app's own; kind 2 opens a recognition stream and sends it the config and
 * then the recorder's audio until recording stops.
 */
public final class a0_2 implements Runnable {
    public final SpeechRecognizerManager manager;
    /**
     * The caller's silence limit, in seconds; it is used only when the manager is not in
     * continuous mode.
     */
    public final long silenceSeconds;
    public final int kind;

    public a0_2(SpeechRecognizerManager manager, long silenceSeconds, int kind) {
        this.manager = manager;
        this.silenceSeconds = silenceSeconds;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            // Other kinds do nothing.
            case 2:
                streamAudio();
                break;
        }
    }

    private void streamAudio() {
        final SpeechRecognizerManager m = manager;
        // Continuous listening (-1) ends on an end phrase, or after a minute without results.
        m.silenceSeconds = m.continuous ? 60 : silenceSeconds;
        SpeechStreamObserver observer = new SpeechStreamObserver(m);
        // stopRecording() stops the recorder and closes the stream under the manager's lock, so it
        // sees both set up, and no audio is sent after the stream is closed.
        synchronized (m) {
            m.requestObserver = m.speechClient.streamingRecognizeCallable().bidiStreamingCall(observer);
            m.requestObserver.onNext(StreamingRecognizeRequest.newBuilder()
                    .setStreamingConfig(m.recognitionConfig).build());
            m.audioRecord.startRecording();
        }
        // The timer also runs before the first result, so silence from the start ends the session.
        m.finalTimer.start((int) m.silenceSeconds * 1000, new SpeechRecognizerRunnable(observer, 2));

        // At 1600 samples per 0.1 s, the recorder runs at 16000 samples per second, and each chunk
        // packs into at most 3200 bytes.
        short[] buffer = new short[1600];  // 0.1 s of audio
        // Two bytes per 16-bit sample, low byte first; the same buffer is cleared and reused for
        // every chunk.
        ByteBuffer bytes = ByteBuffer.allocate(buffer.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        // stopRecording() (a tap, the timer or an end phrase) stops the recorder and ends the loop.
        while (m.audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            int nread = m.audioRecord.read(buffer, 0, buffer.length);
            if (nread <= 0) {
                // A read error while still recording ends the session like a stop.
                if (m.audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    AppLog.warn("SpeechRecognizer", "Recorder read returned " + nread + ". Stopping.");
                    m.stopRecording();
                }
                // The break also covers a non-positive read after a stop has already happened,
                // where the state check fails and stopRecording is not called again.
                break;
            }
            short peak = 0;
            bytes.clear();
            // Only the first nread samples are packed and measured; the rest of the array may
            // still hold data from an earlier read.
            for (int i = 0; i < nread; i++) {
                bytes.putShort(buffer[i]);
                // The absolute value of -32768 is 32768, which does not fit a short, so it is
                // clamped to 32767. For example, samples -32768 and 1200 give a peak of 32767.
                peak = (short) Math.max(peak, Math.min(Short.MAX_VALUE, Math.abs((int) buffer[i])));
            }
            // flip sets the limit to nread * 2 bytes, so copyFrom takes only this chunk.
            bytes.flip();
            synchronized (m) {
                // The state is checked again inside the lock, because stopRecording may have run
                // after the read; in that case the loop ends without sending.
                if (m.audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) break;
                m.requestObserver.onNext(StreamingRecognizeRequest.newBuilder()
                        .setAudioContent(ByteString.copyFrom(bytes)).build());
            }
            // Copied to a final local, so the posted runnable keeps this chunk's peak.
            final short level = peak;
            SpeechRecognizerManager.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Level updates can still arrive after a stop, so stopped is checked on the
                    // main thread, where the listener is called.
                    if (!m.stopped) m.listener.onVolumeChanged(level);
                }
            });
        }
    }
}
