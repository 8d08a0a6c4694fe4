/*
 * Drives hands-free mode end to end. The screen is opened from the drawer, speech synthesized by
 * espeak-ng is fed into Robolectric's AudioRecord through the shared Mic, and the tests watch the
 * mode's state, recorder, wake word detector, spoken output and stored chat. open sets the screen
 * up and returns it, and tapAndSay starts a recording and releases the audio only once a request
 * is open. await advances both the main looper and real time, because recognition runs on
 * background threads. State 2 is the wait for the wake word and state 3 a recording, and
 * stopListening ends both after each test so that no thread keeps reading the shared mic.
 */
package com.quatevio.gptapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.AudioRecord;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.chat.ChatMessage;
import speech.SpeechServer;

/**
 * Hands-free mode as the drawer opens it: the microphone is Robolectric's AudioRecord fed with
 * speech that espeak-ng makes; the wake word and the transcripts come from Debian's pocketsphinx
 * (through the pocketsphinx and Cloud Speech stand-ins), the replies from the backend stand-in.
 * WakeWordInitTask is instrumented so that Robolectric skips its System.loadLibrary of pocketsphinx.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "app.chat.WakeWordInitTask")
public class HandsFreeTest {
    /**
     * Started on a free port (0) once for the class and made the speech endpoint used in this JVM.
     */
    static SpeechServer speech;
    /**
     * One microphone serves all tests, so setUp puts it back on silence each time.
     */
    static final Mic mic = new Mic();
    /**
     * The screen the current test opened, or null if it opened none.
     */
    HandsFreeMode mode;

    /** The microphone: what was said last, then silence, at about twice the speed of speech. */
    static final class Mic implements ShadowAudioRecord.AudioRecordSource {
        short[] audio = new short[0];
        int pos;

        /**
         * Replaces what is played and rewinds it; synchronized with reads, which run on the
         * recording thread.
         */
        synchronized void say(short[] pcm) { audio = pcm; pos = 0; }

        @Override public int readInShortArray(short[] b, int off, int len, boolean blocking) {
            // At most 1600 samples (100 ms at 16 kHz) every 50 ms, which is twice real speed.
            int n = Math.min(len, 1600);
            synchronized (this) {
                // Past the end of the audio the mic returns zeros, that is, silence.
                for (int i = 0; i < n; i++) b[off + i] = pos < audio.length ? audio[pos++] : 0;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupted read returns -1 instead of a sample count.
                return -1;
            }
            return n;
        }
    }

    /** 16 kHz speech from espeak-ng (22050 Hz), after half a second of silence. */
    static short[] speak(String text) throws Exception {
        File wav = File.createTempFile("say", ".wav");
        // A non-zero exit, for example when espeak-ng is missing, fails the test here.
        assertEquals(0, new ProcessBuilder("espeak-ng", "-v", "en-us+f2", "-w", wav.getPath(), text)
                .start().waitFor());
        byte[] bytes = Files.readAllBytes(wav.toPath());
        wav.delete();
        // Skips the 44-byte canonical WAV header and reads the data as 16-bit little-endian
        // samples.
        ShortBuffer in = ByteBuffer.wrap(bytes, 44, bytes.length - 44).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        // m is the sample count at 16 kHz: one second, 22050 input samples, becomes 16000.
        int n = in.remaining(), m = (int) (n * 16000L / 22050);
        // The first 8000 samples stay zero: half a second of silence at 16 kHz.
        short[] out = new short[8000 + m];
        for (int i = 0; i < m; i++) {
            // Linear interpolation between the two nearest input samples. Output 1 sits at x =
            // 1.378125, so it takes 62.2% of input 1 and 37.8% of input 2; the min keeps the
            // second neighbour inside the input.
            double x = i * 22050.0 / 16000, t = x - (int) x;
            out[8000 + i] = (short) (in.get((int) x) * (1 - t) + in.get(Math.min((int) x + 1, n - 1)) * t);
        }
        return out;
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 3000 rounds, each advancing the looper clock 20 ms and sleeping 10 ms: about 30 s
        // of real time and 60 s of looper time before giving up.
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    @BeforeClass public static void startServers() throws Exception {
        AppRun.startBackend();
        speech = SpeechServer.start(0);
        speech.useInThisJvm();
    }

    @AfterClass public static void stopServers() {
        // Stopped in the reverse order of starting.
        speech.stop();
        AppRun.stopBackend();
    }

    @Before public void setUp() {
        ShadowAudioRecord.setSource(mic);
        mic.say(new short[0]);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After public void stopListening() {
        // Nothing to stop when the test never opened the screen.
        if (mode == null) return;
        if (mode.wakeWordDetector.detector != null) mode.wakeWordDetector.detector.requestStop();
        // Both the detector and the recorder are stopped so that no thread from this test keeps
        // reading the shared mic during the next one.
        mode.voiceRecorder.stopped = true;
        mode.voiceRecorder.stopRecording();
    }

    /** Opens hands-free mode from the drawer; with the microphone allowed, waits for the detector. */
    HandsFreeMode open(boolean introSeen, boolean micAllowed) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("has_seen_opening_screen", true).putBoolean("has_seen_pricing_info", true)
                .putBoolean("notif_permission_denied", true).putBoolean("has_seen_hands_free_intro", introSeen)
                .putInt("wake_word_sensitivity", 75).commit();
        // Without the grant the app has to ask for the microphone, which the denial test answers
        // itself.
        if (micAllowed) shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opens the mode the way tapping the drawer item does.
        activity.binding.navView.getMenu().performIdentifierAction(R.id.nav_hands_free, 0);
        await(() -> current(activity) instanceof HandsFreeMode && current(activity).isResumed());
        mode = (HandsFreeMode) current(activity);
        // Reports the speech engine ready so that replies can be spoken.
        shadowOf(mode.ttsPlayer.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // With the intro unseen, its dialog holds the start and the test waits after dismissing
        // it; without the mic there is nothing to wait for.
        if (micAllowed && introSeen) awaitWaiting();
        return mode;
    }

    static Fragment current(MainActivity activity) {
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_content_main);
        // The nav host's primary navigation fragment is the screen currently shown.
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    void awaitWaiting() throws InterruptedException {
        // All three conditions must hold together before the mode counts as waiting.
        await(() -> mode.state == 2 && mode.voiceRecorder.state == 2 && mode.wakeWordDetector.detector != null
                && mode.wakeWordDetector.detector.running);
    }

    void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // A down event and an up event 50 ms later at (10, 10) go through the view's touch
        // handling as a finger would, which performClick bypasses.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** Taps the button and says the text once the recording runs. */
    void tapAndSay(String text) throws Exception {
        // Synthesized before the tap, so the time espeak-ng takes does not eat into the recording.
        short[] pcm = speak(text);
        tap(mode.touchButtonImage);
        // The audio is given only once a request is open, so the recording hears it rather than
        // something reading it earlier.
        await(() -> mode.state == 3 && mode.voiceRecorder.requestObserver != null);
        mic.say(pcm);
    }

    List<String> spoken() {
        return shadowOf(mode.ttsPlayer.tts).getSpokenTextList();
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test public void opensFromTheDrawerShowsTheIntroOnceThenWaitsForTheWakeWord() throws Exception {
        open(false, true);
        Dialog intro = ShadowDialog.getLatestDialog();
        // The intro names the wake word and the command phrase.
        assertEquals(mode.getString(R.string.hands_free_intro, "Hey Assistant", mode.getString(R.string.command_phrase)),
                message(intro));
        // The flag is saved as soon as the intro shows, before it is dismissed.
        assertTrue(mode.prefs.getBoolean("has_seen_hands_free_intro", false));
        intro.dismiss();
        awaitWaiting();
        assertEquals(View.VISIBLE, mode.costText.getVisibility());
    }

    @Test public void deniedMicrophoneAsksAgainAndRetryStartsWaiting() throws Exception {
        open(true, false);
        // Delivers a denial for the microphone as the system would when answering the app's
        // request.
        mode.activity.onRequestPermissionsResult(27649, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(mode.getString(R.string.mic_permission_needed), message(dialog));
        // State 1 while the mode has no microphone.
        assertEquals(1, mode.state);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Retrying with the permission now granted starts the wait for the wake word.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitWaiting();
    }

    @Test public void spokenWakeWordStartsListening() throws Exception {
        open(true, true);
        mic.say(speak("hey assistant"));
        await(() -> mode.state == 3);
    }

    @Test public void spokenQuestionIsSentAndTheReplySpokenThenItWaitsAgain() throws Exception {
        open(true, true);
        tapAndSay("what is the capital of france");
        await(() -> spoken().size() == 1);
        ChatMessage reply = ChatFragmentTest.last();
        List<ChatMessage> rows = ChatFragmentTest.messages();
        ChatMessage prompt = rows.get(rows.size() - 2);
        assertEquals(1, prompt.type);
        // Only the start of the transcript is compared, and the reply must contain whatever was
        // transcribed.
        assertTrue(prompt.text, prompt.text.startsWith("what is the capital"));
        assertEquals(2, reply.type);
        assertTrue(reply.text, reply.text.contains(prompt.text));
        assertEquals(reply.text, spoken().get(0));
        awaitWaiting();
    }

    @Test public void spokenGoodbyePhraseStartsANewConversation() throws Exception {
        open(true, true);
        tapAndSay(mode.getString(R.string.command_phrase));
        await(() -> spoken().size() == 1);
        assertEquals(mode.getString(R.string.good_bye), spoken().get(0));
        // A type 6 row, the same kind a new-conversation tap stores.
        assertEquals(6, ChatFragmentTest.last().type);
        awaitWaiting();
    }

    @Test public void tapWhileRecordingStopsItAndSaysNothingWasHeard() throws Exception {
        open(true, true);
        tap(mode.touchButtonImage);
        await(() -> mode.state == 3 && mode.voiceRecorder.requestObserver != null);
        // The second tap ends the recording before anything was said.
        tap(mode.touchButtonImage);
        await(() -> spoken().size() == 1);
        assertEquals(mode.getString(R.string.no_speech_detected), spoken().get(0));
        awaitWaiting();
    }

    @Test public void newConversationTapExplainsOnceThenToasts() throws Exception {
        open(true, true);
        // The first tap shows the explaining dialog and stores the new-conversation row at once.
        mode.helpText.performClick();
        assertEquals(mode.getString(R.string.hf_new_desc), message(ShadowDialog.getLatestDialog()));
        assertEquals(6, ChatFragmentTest.last().type);
        ShadowDialog.getLatestDialog().dismiss();
        mode.helpText.performClick();
        // Later taps show only a toast.
        assertEquals(mode.getString(R.string.new_convo_created), ShadowToast.getTextOfLatestToast());
    }

    /** A microphone that another app holds while busy is set: recording does not start. */
    @Implements(AudioRecord.class)
    public static class BusyMic {
        static volatile boolean busy;
        /**
         * Returning -1 from the start call reports failure, as when another app holds the mic.
         */
        @Implementation protected int native_start(int syncEvent, int sessionId) { return busy ? -1 : 0; }
    }

    @Config(shadows = BusyMic.class)
    @Test public void leavingWhileTheMicIsBusyLeavesItOff() throws Exception {
        // Set before opening, so the detector's recording cannot start.
        BusyMic.busy = true;
        open(true, true);
        WakeWordListener.DetectorThread detector = mode.wakeWordDetector.detector;
        mode.closeScreen();
        shadowOf(Looper.getMainLooper()).idle();
        // Freed after leaving; the recorder must still end up stopped.
        BusyMic.busy = false;
        // Waits up to 5 s for the detector thread to end.
        detector.join(5000);
        assertEquals(AudioRecord.RECORDSTATE_STOPPED, mode.wakeWordDetector.recorder.getRecordingState());
    }

    /** Chooses a model in the spinner as a tap does; its listener runs at the next layout. */
    void choose(int position) {
        mode.voiceSpinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test public void modelChoiceIsSavedAndPricedAlsoAfterReopening() throws Exception {
        // Opened without the microphone, so no detector runs while the spinner changes.
        open(true, false);
        // The price text with only the free buckets, compared again at the end.
        String freeCredits = mode.costText.getText().toString();
        // No GPT-4 credits: the credits dialog shows, the spinner reverts and nothing is saved.
        choose(1);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, mode.voiceSpinner.getSelectedItemPosition());
        assertEquals("gpt-3.5-turbo", mode.prefs.getString("chat_model", ""));
        ShadowDialog.getLatestDialog().dismiss();

        Bucket gpt4 = new Bucket();
        gpt4.currentCredits = 70000;
        gpt4.forGpt48k = true;
        app.chat.BucketDao.insertBucket(gpt4);
        // Closing and reopening the screen makes it read the buckets again.
        mode.closeScreen();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity activity = (MainActivity) mode.activity;
        activity.binding.navView.getMenu().performIdentifierAction(R.id.nav_hands_free, 0);
        await(() -> current(activity) instanceof HandsFreeMode && current(activity).isResumed());
        mode = (HandsFreeMode) current(activity);
        choose(1);
        assertEquals("gpt-4", mode.prefs.getString("chat_model", ""));
        // The 70000 GPT-4 credits are shown with a grouping separator.
        assertTrue(mode.costText.getText().toString(), mode.costText.getText().toString().contains("70,000"));
        choose(0);
        assertEquals("gpt-3.5-turbo", mode.prefs.getString("chat_model", ""));
        // Back on GPT-3.5, the text matches the one read at the start.
        assertEquals(freeCredits, mode.costText.getText().toString());
    }
}
