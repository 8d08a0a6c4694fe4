/*
 * Builds the chat screen once and reuses the cached view, then drives one request at a time:
 * sendMessage stores the prompt and a typing row, assembles the history back to the last context
 * break and posts it with a ChatCallback. The callback streams chunks into a reply row and can
 * feed the TTS player. On completion, failure or error it calls endRequest, which clears the
 * typing row and returns the buttons to idle. status and the button state move together through
 * setStatus, and generationState and stopping are shared between the fragment and its callback.
 */
package com.quatevio.gptapp;

import android.Manifest;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.chat.AppUtils;
import app.chat.ChatClickListener;
import app.chat.ChatDatabase;
import app.chat.ChatFragmentTask;
import app.chat.ChatMessage;
import app.chat.FrameAnimator;
import app.chat.MessageListAdapter;

/**
 * The chat screen: the message list, the prompt field, the model spinner and the buttons that send,
 * stop a reply, stop reading, and start or stop voice input. A prompt is stored, sent with the
 * conversation since the last break to the chat API, and the streamed reply fills a reply row.
 */
public class ChatFragment extends BaseFragment {
    private static final String TAG = "ChatFragment";

    // Types of stored chat messages.
    public static final int
    MESSAGE_TYPE_PROMPT = 1,
    MESSAGE_TYPE_RESPONSE = 2,
    MESSAGE_TYPE_TYPING = 3,
    MESSAGE_TYPE_CONTEXT_BREAK = 6
    ;

    // Screen statuses (status / setStatus).
    public static final int
    STATUS_IDLE = 1,
    STATUS_LISTENING = 2,
    STATUS_SPEAKING = 4
    ;

    // Button states (setButtonState): which of the send and stop buttons shows.
    public static final int
    BUTTONS_SEND = 1,
    BUTTONS_STOP_GENERATING = 2,
    BUTTONS_STOP_READING = 3,
    BUTTONS_STOP_LISTENING = 4
    ;

    // Request types of the chat models.
    private static final int
    REQUEST_TYPE_GPT_3_5 = 1,
    REQUEST_TYPE_GPT_4 = 3
    ;

    public View rootView; // Cached view.
    public EditText inputField;
    public RecyclerView messageList;
    public MessageListAdapter messageAdapter;
    public Spinner modelSpinner;
    public TextView usageText;
    public View sendButton, stopGeneratingButton, stopReadingButton, micButton, speechStopButton,
            newConversationButton, statusView, idleIndicator;
    public LinearLayout listeningAnimation, resultAnimation;
    public StreamingTtsPlayer ttsPlayer;
    public SpeechRecognizerManager speechManager;

    // The callback of the request in progress, or of the last one; null before the first.
    public ChatCallback generationState;
    // True once the typing row of the current request is gone: the first reply chunk, an error or
    // a stop removed it.
    public boolean stopping;
    // Voice input listens for up to 60 seconds instead of the end-of-speech setting.
    public boolean continuous;
    /**
     * One of the STATUS_ values; setStatus keeps it and the visible buttons in step, and
     * endRequest checks it to leave reading alone.
     */
    public int status;
    // A command handed over from outside (Explore); taken on the next resume.
    public String pendingCommand;
    // True to send the pending command at once; false to leave it in the prompt field.
    public boolean runImmediately;

    public ChatFragment() {
        // Starts idle; onCreateView shows the matching buttons once the views exist.
        status = STATUS_IDLE;
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A second onCreateView returns the cached tree, so the listeners, adapter, players and
        // model listener are set up only once per fragment instance.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_chat, container, false);
        AppUtils.logAnalyticsEvent("ChatScreenOpen", null, null);

        inputField = rootView.findViewById(R.id.chat_input);
        messageList = rootView.findViewById(R.id.message_list);
        modelSpinner = rootView.findViewById(R.id.model_spinner);
        usageText = rootView.findViewById(R.id.chat_usage);
        sendButton = rootView.findViewById(R.id.send_button);
        stopGeneratingButton = rootView.findViewById(R.id.stop_generating_button);
        stopReadingButton = rootView.findViewById(R.id.stop_reading_button);
        micButton = rootView.findViewById(R.id.mic_button);
        speechStopButton = rootView.findViewById(R.id.speech_stop_button);
        newConversationButton = rootView.findViewById(R.id.new_conversation_button);
        statusView = rootView.findViewById(R.id.speech_status);
        idleIndicator = rootView.findViewById(R.id.idle_indicator);
        listeningAnimation = rootView.findViewById(R.id.listening_animation);
        resultAnimation = rootView.findViewById(R.id.result_animation);
        // The voice-input animations are built here, before FrameAnimator starts them.
        try {
            FrameAnimator.buildFrameAnimations(activity, R.raw.listening_frames, listeningAnimation, 0, 0);
            FrameAnimator.buildFrameAnimations(activity, R.raw.result_frames, resultAnimation, -1, 400);
        } catch (IOException e) {
            AppLog.error("ChatFragment", "Can't build the voice animations.", e);
        }

        messageAdapter = new MessageListAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        // Stacking from the end keeps the newest messages at the bottom and in view.
        layoutManager.setStackFromEnd(true);
        messageList.setLayoutManager(layoutManager);
        messageList.setAdapter(messageAdapter);

        // Each button gets a ChatClickListener with its own index, and that index selects what the
        // listener does for the button.
        sendButton.setOnClickListener(new ChatClickListener(this, 0));
        stopReadingButton.setOnClickListener(new ChatClickListener(this, 1));
        stopGeneratingButton.setOnClickListener(new ChatClickListener(this, 2));
        speechStopButton.setOnClickListener(new ChatClickListener(this, 3));
        micButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startSpeechInput();
            }
        });
        newConversationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The break row is added first, so the next sendMessage stops its history scan
                // there.
                AlertDialogBuilder.ensureConversationBreak();
                startNewConversation();
                AppUtils.logAnalyticsEvent("ChatScreenNewConversation", null, null);
            }
        });

        ttsPlayer = new StreamingTtsPlayer(activity);
        // Set up now, as its set-up is asynchronous, so that it is ready by the first mic tap.
        speechManager = new SpeechRecognizerManager(activity);

        // The listener is attached only after the restored selection is in place, so restoring
        // it is not taken as the user's choice.
        AlertDialogBuilder.restoreChatModelSelection(activity, modelSpinner);
        // Posting defers task 1 to a later turn of the main loop, after the restore above has
        // taken effect.
        new Handler(Looper.getMainLooper()).post(new ChatFragmentTask(this, 1));

        attachBanner(rootView, "YOUR_BANNER_AD_UNIT_ID");

        // A typing row left by a reply that never finished is dropped.
        ChatDatabase.deleteTypingMessages();
        // Idle status shows the send button unless a request from before is still live.
        setStatus(STATUS_IDLE);
        refreshMessages();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.setActionBarTitle(getString(R.string.chat_title));
        // Reassigned on each resume, so BucketManager calls task 2 of the fragment that was
        // resumed most recently.
        BucketManager.purchaseCallback = new ChatFragmentTask(this, 2);
        // The credits line is recomputed here because the balance may have changed while the
        // screen was away.
        refreshState();

        if (pendingCommand != null) {
            // The command is cleared before use, so a later resume neither sends nor inserts it
            // again.
            String command = pendingCommand;
            pendingCommand = null;
            AppLog.log(TAG, "Taking pending command. Run immediately? " + runImmediately);
            if (runImmediately) {
                sendMessage(command, false);
            } else {
                inputField.setText(command);
                // The cursor goes to the end of the inserted text, ready for editing.
                inputField.setSelection(command.length());
            }
        }
    }

    /**
     * Stores the prompt and a typing row, then sends the messages since the last conversation
     * break (today's and yesterday's, at most 100) to the chat API.
     *
     * @param spoken true if the prompt came from voice input; the reply is then read aloud when
     *               auto_read_responses is "after_speech_input".
     */
    public final void sendMessage(String text, boolean spoken) {
        AppLog.log(TAG, "Sending prompt. Spoken? " + spoken);
        // One request at a time.
        if (generationState != null && !generationState.done && !generationState.cancelled) {
            // While a request is still streaming, task 7 is posted instead, and the prompt is
            // neither stored nor sent.
            new Handler(Looper.getMainLooper()).post(new ChatFragmentTask(this, 7));
            return;
        }
        // Out of requests: the upsell dialog shows and nothing is sent.
        if (AlertDialogBuilder.maybeShowUpsell(activity)) {
            // Status returns to idle and the send button shows, even when the prompt came from
            // voice.
            setStatus(STATUS_IDLE);
            return;
        }

        // The prompt is stored before the history query, so it is the newest row read and becomes
        // the last user message.
        ChatDatabase.insertMessage(new ChatMessage(MESSAGE_TYPE_PROMPT, text));

        // The dates of today and yesterday bound the history.
        GregorianCalendar cal = new GregorianCalendar();
        // Dates are matched rather than a 24-hour window: a send on the 10th reads rows dated the
        // 10th or the 9th, and rows from the 8th are left out whatever their time.
        String today = AppUtils.formatDateIso(cal.getTimeInMillis());
        // GregorianCalendar.add rolls over month and year, so on March 1 yesterday is the last day
        // of February.
        cal.add(Calendar.DAY_OF_MONTH, -1);
        String yesterday = AppUtils.formatDateIso(cal.getTimeInMillis());
        Cursor c = ChatDatabase.queryMessages("date in (?,?) and (type=? or type=? or type=?)",
                "timestamp desc", new String[]{today, yesterday, String.valueOf(MESSAGE_TYPE_PROMPT),
                        String.valueOf(MESSAGE_TYPE_RESPONSE), String.valueOf(MESSAGE_TYPE_CONTEXT_BREAK)});
        JSONArray msgList = new JSONArray();
        ArrayList<JSONObject> priorMessages = new ArrayList<>();
        try {
            // Rows come newest first; the loop stops at the first context break or after 100
            // messages, whichever comes first.
            while (c.moveToNext() && priorMessages.size() < 100) {
                ChatMessage record = ChatDatabase.readMessage(c);
                if (record.type == MESSAGE_TYPE_CONTEXT_BREAK) {
                    break;
                }
                // Inserting at index 0 undoes the newest-first order, so rows read as C, B, A are
                // sent as A, B, C. Only prompt and response rows reach here, and anything that is
                // not a response is sent as user.
                priorMessages.add(0, new JSONObject()
                        .put("role", record.type == MESSAGE_TYPE_RESPONSE ? "assistant" : "user")
                        .put("content", record.text));
            }
            for (JSONObject obj : priorMessages) {
                msgList.put(obj);
            }
        } catch (JSONException e) {
            AppUtils.logUnexpected(TAG, e);
            // A JSON failure abandons the send after the prompt row was stored, with no typing row
            // and no request; the finally block still closes the cursor.
            return;
        } finally {
            // Closed on every path, the break and the early return included.
            c.close();
        }

        // Any chat_model other than the one string checked here, unset included, uses the default
        // model and request type 1.
        boolean requestGpt4 = prefs.getString("chat_model", "").equals("gpt-4");
        JSONObject requestData;
        try {
            // available_tokens carries the chosen model's remaining request count.
            requestData = new JSONObject()
                    .put("model", requestGpt4 ? "gpt-4" : "gpt-3.5-turbo")
                    .put("available_tokens", BucketManager.getRemainingRequests(
                            requestGpt4 ? REQUEST_TYPE_GPT_4 : REQUEST_TYPE_GPT_3_5))
                    .put("temperature", prefs.getString("temperature", "1.0"))
                    .put("messages", msgList)
                    .put("device_id", prefs.getLong("device_id", 0L))
                    .put("install_id", prefs.getLong("install_id", 0L))
                    .put("version_code", AppUtils.getVersionCode(activity))
                    .put("b", AppUtils.buildEncryptedToken(activity));
        } catch (JSONException e) {
            AppUtils.logUnexpected(TAG, e);
            return;
        }

        // The typing row is stored only after the request body is built, so the earlier returns
        // leave none behind; stopping is reset so that endRequest will delete it.
        ChatDatabase.insertMessage(new ChatMessage(MESSAGE_TYPE_TYPING, ""));
        stopping = false;
        String autoRead = prefs.getString("auto_read_responses", "after_speech_input");
        // Example: with the default after_speech_input, a spoken prompt is read aloud and a typed
        // one is not, while always reads both.
        boolean readAloud = autoRead.equals("always") || (spoken && autoRead.equals("after_speech_input"));
        // Replacing generationState makes isGenerating follow this request from now on.
        generationState = new ChatCallback(this, requestGpt4, readAloud);
        setButtonState(BUTTONS_STOP_GENERATING);
        refreshMessages();
        AppUtils.logAnalyticsEvent("ChatScreenPromptSent", null, null);
        // generationState receives each streamed chunk through onResponse and the end through
        // onSuccess, onFailure or onErrorResponse.
        ApiClient.postJson("/api/a2s/gpt/chat", requestData, true, generationState);
    }

    /** Re-reads the messages into the list and scrolls to the last one. */
    public final void refreshMessages() {
        Cursor old = messageAdapter.cursor;
        // The new cursor is swapped in before the old one is closed, so the adapter never holds a
        // closed cursor; rows are ordered by time, then by id for ties.
        messageAdapter.swapCursor(ChatDatabase.queryMessages(null, "timestamp, id", null));
        if (old != null) {
            old.close();
        }
        // Task 0 is posted so that it runs after the adapter has taken the new data.
        new Handler(Looper.getMainLooper()).post(new ChatFragmentTask(this, 0));
    }

    /** Called once the typing row of the current request has been deleted. */
    public final void stopTyping() {
        // Setting stopping tells endRequest that the typing row is already gone.
        stopping = true;
        refreshMessages();
    }

    /** Shows the list after a conversation break (AlertDialogBuilder.ensureConversationBreak) was added. */
    public final void startNewConversation() {
        AppLog.log(TAG, "New conversation started.");
        refreshMessages();
        showMessage(getString(R.string.new_convo_created));
    }

    public final void setStatus(int newStatus) {
        status = newStatus;
        switch (newStatus) {
            case STATUS_LISTENING:
                setButtonState(BUTTONS_STOP_LISTENING);
                break;
            case STATUS_SPEAKING:
                setButtonState(BUTTONS_STOP_READING);
                break;
            default:
                // Idle, or any unknown value, shows the stop-generating button while a request is
                // live and the send button otherwise.
                setButtonState(isGenerating() ? BUTTONS_STOP_GENERATING : BUTTONS_SEND);
                break;
        }
    }

    public final void setButtonState(int state) {
        // Exactly one of the four buttons is visible for a known state; an unknown state hides all
        // four.
        sendButton.setVisibility(state == BUTTONS_SEND ? View.VISIBLE : View.GONE);
        stopGeneratingButton.setVisibility(state == BUTTONS_STOP_GENERATING ? View.VISIBLE : View.GONE);
        stopReadingButton.setVisibility(state == BUTTONS_STOP_READING ? View.VISIBLE : View.GONE);
        speechStopButton.setVisibility(state == BUTTONS_STOP_LISTENING ? View.VISIBLE : View.GONE);
        // A mic that is GONE (no recognition on this device) stays hidden.
        if (micButton.getVisibility() != View.GONE) {
            // While listening the mic turns invisible rather than gone, so it keeps its layout
            // space.
            micButton.setVisibility(state == BUTTONS_STOP_LISTENING ? View.INVISIBLE : View.VISIBLE);
        }
    }

    public final boolean isGenerating() {
        // The same test as sendMessage's guard: a request is live until its callback is marked
        // done or cancelled.
        return generationState != null && !generationState.done && !generationState.cancelled;
    }

    /** Updates the credits line for the selected model; hidden when it is unlimited. */
    public final void refreshState() {
        int modelType = prefs.getString("chat_model", "").equals("gpt-4")
                ? REQUEST_TYPE_GPT_4 : REQUEST_TYPE_GPT_3_5;
        long balance = BucketManager.getBalanceForTypes(new int[]{modelType});
        if (balance == Long.MAX_VALUE) {
            usageText.setVisibility(View.GONE);
        } else {
            usageText.setVisibility(View.VISIBLE);
            // Both numbers get grouping separators through %,d, so 12345 shows as 12,345 in an
            // English locale.
            usageText.setText(getString(R.string.chat_usage, String.format("%,d", balance),
                    String.format("%,d", BucketManager.estimateWordsForCost(balance, modelType))));
        }
    }

    public final void onModelChanged() {
        AppLog.log(TAG, "Chat model: " + prefs.getString("chat_model", ""));
        refreshState();
    }

    public final void showMessage(String message) {
        AppUtils.showToast(activity, message);
    }

    public final void showError(String message) {
        AlertDialogBuilder.showAlert(activity, message);
    }

    public final void showListeningError(String message) {
        // Listening ends first, so the toast appears with the screen back at idle.
        endListening();
        showMessage(message);
    }

    /** Back to idle after listening: the animation and the status line go. */
    public final void endListening() {
        listeningAnimation.setVisibility(View.GONE);
        statusView.setVisibility(View.GONE);
        setStatus(STATUS_IDLE);
    }

    /** Voice input: after the microphone permission, ChatFragmentTask 6 starts listening. */
    public final void startSpeechInput() {
        // The status line and the idle indicator show at once, before the permission answer is
        // known.
        statusView.setVisibility(View.VISIBLE);
        idleIndicator.setVisibility(View.VISIBLE);
        activity.requestPermissionsIfNeeded(new String[]{Manifest.permission.RECORD_AUDIO},
                new ChatFragmentTask(this, 6), null);
    }

    /** After a reply was read aloud; in continuous mode the next voice input starts. */
    public final void afterReadingFinished() {
        // Continuous mode makes spoken chat loop: speak, hear the reply read aloud, then listen
        // again.
        if (continuous) {
            startSpeechInput();
        }
    }

    /** Ends a request: the typing row goes and the buttons return to idle unless reading. */
    public final void endRequest() {
        // If no chunk arrived (stopping is false), the typing row is still stored and is deleted
        // here; otherwise only the list is redrawn.
        if (!stopping) {
            ChatDatabase.deleteTypingMessages();
            stopTyping();
        } else {
            refreshMessages();
        }
        // A reply still being read keeps its stop-reading button; the return to idle happens only
        // when nothing is being read.
        if (status != STATUS_SPEAKING) {
            setStatus(STATUS_IDLE);
        }
    }

    /**
     * Receives the streamed reply: the first chunk replaces the typing row with a reply row, later
     * chunks extend it. After the stop button (cancelled), chunks are dropped and the usage
     * received so far is recorded once.
     */
    public static final class ChatCallback extends ApiClient.ApiCallbackBase {
        public final ChatFragment fragment;
        public final boolean useGpt4;
        public final boolean readAloud;
        /**
         * The stored reply row, created by the first chunk; null means no chunk has arrived yet.
         */
        public ChatMessage reply;
        public boolean cancelled;
        // True once the request has ended (success or error).
        public boolean done;
        /**
         * Makes recordCancelledUsage store the cancelled usage only once, even if several events
         * arrive after the stop.
         */
        public boolean usageRecorded;
        /**
         * Token counts from the latest chunk's usage, used only if the request is cancelled.
         */
        public int promptTokens, completionTokens;

        public ChatCallback(ChatFragment fragment, boolean useGpt4, boolean readAloud) {
            this.fragment = fragment;
            this.useGpt4 = useGpt4;
            this.readAloud = readAloud;
        }

        @Override
        public void onResponse(JSONObject result) {
            // After a stop each late chunk tries to record usage, but usageRecorded lets only the
            // first one do it.
            if (cancelled) {
                recordCancelledUsage();
                return;
            }
            try {
                // Each chunk carries its piece of text in ai_response.choices[0].delta.content.
                String text = result.getJSONObject("ai_response").getJSONArray("choices")
                        .getJSONObject(0).getJSONObject("delta").getString("content");
                if (reply == null) {
                    ChatDatabase.deleteTypingMessages();
                    // On the first chunk the typing row is deleted and stopping is set, so
                    // endRequest will not delete it again.
                    fragment.stopping = true;
                    reply = new ChatMessage(MESSAGE_TYPE_RESPONSE, text);
                    ChatDatabase.insertMessage(reply);
                    if (readAloud) {
                        // Reading aloud starts with the first chunk; later chunks are appended to
                        // the same stream, and finishInput on success closes it.
                        fragment.ttsPlayer.startStreaming(text, new ChatTtsListener(fragment));
                    }
                } else {
                    // Example: the chunks Hel and lo give a reply row text of Hello, stored in
                    // full again with each update.
                    reply.text += text;
                    ChatDatabase.updateMessage(reply);
                    if (readAloud) {
                        fragment.ttsPlayer.addText(text);
                    }
                }
                fragment.refreshMessages();
                // A chunk without usage still adds its text, because the JSON error comes only
                // after the reply update; each chunk overwrites the counts.
                JSONObject usage = result.getJSONObject("usage");
                promptTokens = usage.getInt("prompt_tokens");
                completionTokens = usage.getInt("completion_tokens");
            } catch (JSONException e) {
                AppLog.error(TAG, "Unexpected Chat Response",
                        "Got an unexpected response after sending a prompt in a chat: " + result, e);
            }
        }

        @Override
        public void onSuccess(JSONObject result) {
            if (cancelled) {
                recordCancelledUsage();
                return;
            }
            // done is set before the JSON work, so isGenerating turns false even for a malformed
            // result, and endRequest runs on both paths.
            done = true;
            try {
                // The limit note is appended only if a reply row exists; with no chunk, nothing is
                // added.
                if (result.optBoolean("length_limit_reached", false) && reply != null) {
                    reply.text += " " + fragment.getString(R.string.chat_limit_reached2);
                    ChatDatabase.updateMessage(reply);
                }
                if (readAloud) {
                    fragment.ttsPlayer.finishInput();
                }
                JSONObject usage = result.getJSONObject("usage");
                String modelName = useGpt4 ? "gpt_4_8k" : "gpt_3_5";
                ChatDatabase.insertUsage(usage.getInt("prompt_tokens"),
                        usage.getInt("completion_tokens"), "chat", modelName);
                // Credits are charged by the server's total_tokens, while the usage row stores the
                // prompt and completion counts separately.
                BucketManager.recordCreditUsage("chat", modelName, usage.getLong("total_tokens"));
                AlertDialogBuilder.incrementSuccessfulRequests(fragment.activity);
                AppUtils.logAnalyticsEvent("ChatScreenResponseReceived", null, null);
            } catch (JSONException e) {
                AppLog.error(TAG, "Unexpected Chat Response",
                        "Got an unexpected response after sending a prompt in a chat: " + result, e);
            }
            fragment.endRequest();
            // The credits line is refreshed after the charge, so it shows the new balance.
            fragment.refreshState();
        }

        @Override
        public void onFailure() {
            // After a stop, failures and errors are ignored and no usage is recorded here.
            if (cancelled) {
                return;
            }
            done = true;
            AppUtils.logAnalyticsEvent("ChatScreenNetworkError", null, null);
            // endRequest comes before the dialog, so the typing row is gone and the buttons are
            // idle when the error shows.
            fragment.endRequest();
            fragment.showError(fragment.getString(R.string.network_error));
        }

        @Override
        public void onErrorResponse(JSONObject result, String message) {
            if (cancelled) {
                return;
            }
            done = true;
            AppUtils.logAnalyticsEvent("ChatScreenTechnicalError", null, null);
            fragment.endRequest();
            // Insufficient credits open the subscription dialog instead of an error alert.
            if (result.optString("error_code").equals("insufficient_credits")) {
                AlertDialogBuilder.showSubscriptionDialog(fragment.activity);
                return;
            }
            // An error_details.ai_response.error.code of context_length_exceeded replaces the
            // server's message with a local one; every other error shows message as given.
            JSONObject aiResponse = result.optJSONObject("error_details") == null ? null
                    : result.optJSONObject("error_details").optJSONObject("ai_response");
            if (aiResponse != null && aiResponse.optJSONObject("error") != null
                    && aiResponse.optJSONObject("error").optString("code").equals("context_length_exceeded")) {
                message = fragment.getString(R.string.chat_failure_context_exceeded);
            }
            fragment.showError(message);
        }

        /** Records the tokens streamed before the stop, once, if any reply tokens came. */
        public void recordCancelledUsage() {
            if (usageRecorded) {
                return;
            }
            usageRecorded = true;
            // Nothing is charged if no reply tokens came; for example, promptTokens 120 and
            // completionTokens 30 record 150.
            if (completionTokens > 0) {
                String modelName = useGpt4 ? "gpt_4_8k" : "gpt_3_5";
                ChatDatabase.insertUsage(promptTokens, completionTokens, "chat", modelName);
                BucketManager.recordCreditUsage("chat", modelName, promptTokens + completionTokens);
            }
        }
    }
}
