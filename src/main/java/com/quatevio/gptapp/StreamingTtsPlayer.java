package com.quatevio.gptapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import androidx.preference.PreferenceManager;

import java.util.regex.Pattern;

// This class is used to speak text while it's being streamed. The text is split into
// segments at line breaks, and each segment is queued in the TTS engine.

public final class StreamingTtsPlayer {
    public final TextToSpeech tts;
    public boolean ready = false;
    public final Context context;
    public final SharedPreferences prefs;

    // The text being streamed. As segments are detected in that text, they
    // get put into the queue to be spoken. This is replaced when a new stream starts.
    public String pendingText;

    // The next segment to speak will use this index.
    public int nextSegmentIndex;

    // The last segment we sent to the TTS engine to speak will have this index.
    // Note that if segments are spoken very quickly, this may be much greater than the segment
    // currently being spoken.
    // This will be -1 if nothing has been sent.
    public int lastSegmentIndex;

    // If the input stream has ended, this will be true. It needs to be true, along with the last
    // segment having been spoken, for the end of the stream to be reported.
    public boolean inputFinished;

    // Set once a segment has been found. After that, text is split even when less than
    // 100 characters are pending.
    public boolean chunkReady;

    // Callback for the current stream.
    public TtsCallback callback;

    // Set to true if stopSpeaking() was called.
    public boolean stopped;

    public StreamingTtsPlayer(BaseActivity activity) {
        context = activity;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        pendingText = "";
        lastSegmentIndex = -1;
        chunkReady = false;
        inputFinished = false;
        nextSegmentIndex = 0;
        stopped = false;
        tts = new TextToSpeech(activity, new TtsInitListener(this));
    }

    // This resets the stored text so that a new stream of pending text is ready to get in.
    public void startStreaming(String text, TtsCallback callback) {
        // When the engine isn't ready, the callback is told at once that the stream finished, and
        // nothing is queued.
        if (!ready) {
            callback.onTtsFinished();
            return;
        }
        // Speech from the previous stream is cut off, because its ids overlap the new stream's
        // ids, which restart at 0.
        if (tts.isSpeaking()) tts.stop();
        this.callback = callback;
        pendingText = text;
        inputFinished = false;
        chunkReady = false;
        nextSegmentIndex = 0;
        lastSegmentIndex = -1;
        stopped = false;
        speakCompleteLines();
    }

    // This adds newly streamed text and speaks any complete lines.
    public void addText(String text) {
        // Text that arrives after stopSpeaking(), or before the engine is ready, is dropped.
        if (ready && !stopped) {
            pendingText = pendingText + text;
            speakCompleteLines();
        }
    }

    // This stops any speech, and further text is ignored until the next stream starts.
    public void stopSpeaking() {
        if (!ready) return;
        if (!stopped) {
            tts.stop();
            stopped = true;
        }
    }

    // This should be called once we have all incoming text from the stream. Any remaining
    // text is spoken as the last segment.
    public void finishInput() {
        if (!ready) return;
        if (!stopped) {
            inputFinished = true;
            // Any remaining text becomes the last segment. Example: after segments 0 and 1,
            // nextSegmentIndex is 2, so lastSegmentIndex becomes 2, or 1 if only whitespace
            // remains. If nothing was ever sent, it stays -1.
            if (pendingText.trim().length() > 0) {
                speakSegment(nextSegmentIndex, pendingText);
                pendingText = "";
                lastSegmentIndex = nextSegmentIndex;
            } else {
                lastSegmentIndex = nextSegmentIndex - 1;
            }
        }
    }

    // Returns true if the stream either has a segment still to be spoken, or if it's currently
    // speaking something.
    public boolean hasPendingSpeech() {
        if (!ready) return false;
        if (!stopped) {
            // pendingText counts even when it holds only a partial line that is not queued yet.
            if (tts.isSpeaking()) return true;
            else if (pendingText.length() > 0) return true;
            else return false;
        } else {
            return false;
        }
    }

    // This will speak the complete lines in the pending text, if there are any.
    // It assumes that the object is not stopped.
    public void speakCompleteLines() {
        // Until the first segment is found, nothing is split while fewer than 100 characters are
        // pending.
        if (!chunkReady && pendingText.length() < 100) return;
        String delimiter = "\\n+";  // Each segment will end in a line break.
        if (Pattern.compile(delimiter, Pattern.CASE_INSENSITIVE)
                .matcher(pendingText).find()) {
            // A run of line breaks counts as one delimiter, so "a\n\nb" splits into "a" and "b".
            String[] segments = pendingText.split(delimiter);
            // split drops trailing empty strings, so "Hello\n" gives one segment and the whole
            // line is spoken.
            if (segments.length == 1) {

                // A single line of text was found. Let's speak it.
                speakSegment(nextSegmentIndex, segments[0]);
                nextSegmentIndex++;
                pendingText = "";
            } else {
                // Multiple lines detected. Unless the text ends in a line break, the last line may
                // not be whole yet, so it is kept back. (split drops the trailing empty piece, so
                // "a\nb\n" gives two segments, both complete.)
                int partial = pendingText.endsWith("\n") ? 0 : 1;
                for (int i=0; i<segments.length - partial; i++) {
                    // Blank pieces, such as the empty first piece from leading line breaks, are
                    // skipped without using up an index.
                    if (segments[i].trim().length() != 0) {
                        speakSegment(nextSegmentIndex, segments[i]);
                        nextSegmentIndex++;
                    }
                }
                // Text made only of line breaks splits into no segments at all.
                pendingText = partial == 1 && segments.length > 0 ? segments[segments.length - 1] : "";
            }
            // This is set only after a line break has been seen.
            chunkReady = true;
        }
    }

    // This speaks a segment. This doesn't do any checking if the object is stopped or not.
    public void speakSegment(int index, String text) {
        Bundle ttsParams = new Bundle();
        ttsParams.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, AudioManager.STREAM_MUSIC);
        // The rate is read again for each segment, so a changed reading_speed applies from the
        // next segment. A non-numeric value throws NumberFormatException.
        tts.setSpeechRate(Float.parseFloat(prefs.getString("reading_speed","1.0")));
        // QUEUE_ADD keeps segments in order behind any that are still speaking. The index string
        // is the utterance id that TtsInitListener compares.
        tts.speak(text, TextToSpeech.QUEUE_ADD, ttsParams, String.valueOf(index));
    }

    public interface TtsCallback {
        void onStart();
        void onTtsFinished();
        void onTtsCancelled();
        void onTtsError();
    }
}
