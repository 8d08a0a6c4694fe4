package com.quatevio.gptapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioRecord;
import android.os.Looper;
import android.speech.RecognitionService;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import app.chat.ChatMessage;

/**
 * Voice input on the chat screen, the end-of-speech choice that the settings open, and the player
 * that speaks streamed replies.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceInputTest {
    @BeforeClass public static void startServers() throws Exception {
        HandsFreeTest.startServers();
    }

    @AfterClass public static void stopServers() {
        HandsFreeTest.stopServers();
    }

    @Before public void setUp() {
        ShadowAudioRecord.setSource(HandsFreeTest.mic);
        HandsFreeTest.mic.say(new short[0]);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // A speech recognition service is installed, as the chat screen checks before listening.
        ComponentName recognizer = new ComponentName("com.example.recognizer", "com.example.recognizer.Service");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(recognizer);
        shadowOf(app.getPackageManager()).addIntentFilterForService(recognizer,
                new IntentFilter(RecognitionService.SERVICE_INTERFACE));
    }

    @Test public void spokenQuestionIsSentAsAPromptAndAStopReturnsToIdle() throws Exception {
        ChatFragment chat = ChatFragmentTest.openChat();
        // The recognizer sets itself up while the screen opens, so the first tap listens.
        HandsFreeTest.await(() -> chat.speechManager.state == 2);
        short[] question = HandsFreeTest.speak("what is the capital of france");
        chat.micButton.performClick();
        HandsFreeTest.await(() -> chat.status == 2 && chat.speechManager.requestObserver != null);
        HandsFreeTest.mic.say(question);
        HandsFreeTest.await(() -> ChatFragmentTest.messages().size() >= 2 && ChatFragmentTest.last().type == 2
                && !chat.isGenerating());
        List<ChatMessage> rows = ChatFragmentTest.messages();
        ChatMessage prompt = rows.get(rows.size() - 2);
        assertEquals(1, prompt.type);
        assertTrue(prompt.text, prompt.text.startsWith("what is the capital"));
        assertTrue(ChatFragmentTest.last().text.contains(prompt.text));

        // Stopped while listening: nothing is sent, the screen is idle and a typed message works.
        HandsFreeTest.await(() -> chat.status == 1);
        chat.micButton.performClick();
        HandsFreeTest.await(() -> chat.status == 2
                && chat.speechManager.audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING);
        chat.speechStopButton.performClick();
        assertEquals(View.GONE, chat.listeningAnimation.getVisibility());
        assertEquals(View.GONE, chat.statusView.getVisibility());
        assertEquals(1, chat.status);
        assertEquals(rows.size(), ChatFragmentTest.messages().size());
        chat.inputField.setText("hello there");
        chat.sendButton.performClick();
        HandsFreeTest.await(() -> ChatFragmentTest.last().type == 2 && !chat.isGenerating());
        assertTrue(ChatFragmentTest.last().text.contains("hello there"));
    }

    @Test public void endOfSpeechChoiceFromTheSettingsIsSaved() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.binding.navView.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        HandsFreeTest.await(() -> HandsFreeTest.current(activity) instanceof PrefsFragment
                && HandsFreeTest.current(activity).isResumed());
        ViewGroup rows = HandsFreeTest.current(activity).getView().findViewById(R.id.container);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (((TextView) row.findViewById(R.id.title)).getText().toString()
                    .equals(activity.getString(R.string.end_of_speech_title))) {
                row.findViewById(R.id.click_area).performClick();
            }
        }
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EndOfSpeechOptions.class.getName(), started.getComponent().getClassName());
        EndOfSpeechOptions options = Robolectric.buildActivity(EndOfSpeechOptions.class, started).setup().get();
        options.findViewById(R.id.five_sec_button).performClick();
        assertEquals("5 sec", options.prefs.getString("end_of_speech_detection", ""));
        assertTrue(options.isFinishing());
    }

    @Test public void streamedReplySpeaksEachLineOnceItEnds() throws Exception {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        StreamingTtsPlayer player = new StreamingTtsPlayer(activity);
        shadowOf(player.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        List<String> events = new ArrayList<>();
        player.startStreaming("", new StreamingTtsPlayer.TtsCallback() {
            @Override public void onStart() { events.add("start"); }
            @Override public void onTtsFinished() { events.add("unavailable"); }
            @Override public void onTtsCancelled() { events.add("all spoken"); }
            @Override public void onTtsError() { events.add("error"); }
        });
        String first = "A first line, over a hundred characters long, is spoken at its line break while the rest streams in.";
        player.addText(first + "\nabc\n");
        player.addText("def\n");
        player.addText("ghi");
        player.finishInput();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(first, "abc", "def", "ghi"), shadowOf(player.tts).getSpokenTextList());
        assertEquals(List.of("start", "all spoken"), events);
    }
}
