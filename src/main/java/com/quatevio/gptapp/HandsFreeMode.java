/*
 * Runs a spoken chat loop: it waits for a wake word, records a spoken command, sends it with
 * recent chat history to a chat endpoint, then speaks the reply and goes back to waiting. The
 * `state` field drives the loop, and `setState` redraws the screen and animations for each state.
 * `requestMicPermission` is the common path back to waiting: the text-to-speech callbacks, the
 * button taps and the wake word start callbacks all route through it. `onCreateView` must run
 * before anything else, because it creates the views, the recorder, the speech player and the wake
 * locks. `onPause` stops whatever the current state is doing and releases the locks, and
 * `onResume` takes the dim lock again and restarts listening.
 */
package com.quatevio.gptapp;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.TransitionDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.GestureDetectorCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.navigation.Navigation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.chat.AppUtils;
import app.chat.ChatDatabase;
import app.chat.ChatMessage;
import app.chat.HandsFreeDialogClickListener;
import app.chat.HandsFreeModeSpinnerListener;
import app.chat.HandsFreePronounceClickListener;
import app.chat.HandsFreeTouchListener;

/**
 * Implements the detector's callback so that a wake word hit arrives in `respondToWakeWord`.
 */
public class HandsFreeMode extends BaseFragment implements WakeWordListener.DetectionCallback {
	// Screen states.
	public static final int
	STATE_IDLE = 1,
	STATE_WAITING_WAKE_WORD = 2,
	STATE_RECORDING_COMMAND = 3,
	STATE_PROCESSING_COMMAND = 4,
	STATE_AI_SPEAKING = 5
	;

	// Wake word detector status.
	private static final int
	WAKE_WORD_NOT_INITIALIZED = 1,
	WAKE_WORD_READY = 2,
	WAKE_WORD_FAILED = 3
	;

	// Request types of the chat models.
	private static final int
	REQUEST_TYPE_GPT_3_5 = 1,
	REQUEST_TYPE_GPT_4 = 3
	;

	// Types of stored chat messages.
	private static final int
	MESSAGE_TYPE_PROMPT = 1,
	MESSAGE_TYPE_RESPONSE = 2,
	MESSAGE_TYPE_CONTEXT_BREAK = 6
	;
	
	/**
	 * Chat model picker; its selection is restored on create and on resume, and `onResume`
	 * attaches `HandsFreeModeSpinnerListener` to it.
	 */
	public Spinner
	voiceSpinner
	;
	/**
	 * `statusText` is rewritten on every `setState` call, `costText` shows the balance, and
	 * `languageText` shows a pronunciation hint only for locales whose language is not English.
	 */
	public TextView 
	statusText,
	languageText,
	helpText,
	costText
	;
	/**
	 * `setState` swaps `idleImage` and `processingImage`. `ringImage` carries both the rotating
	 * processing animation and the pulsing speaking drawable, and `micImage` scales with input
	 * volume.
	 */
	public ImageView
	micImage,
	ringImage,
	touchButtonImage,
	idleImage,
	processingImage
	;
	/**
	 * `state` holds one of the STATE_* values. `wakeWordStatus` holds a WAKE_WORD_* value and is
	 * set asynchronously by the detector's start callbacks.
	 */
	public int state,
	wakeWordStatus
	;
	/**
	 * Created in `onCreateView` and released by a lifecycle observer when the fragment is
	 * destroyed.
	 */
	public MediaPlayer startSound;
	/**
	 * Its `continuous` flag changes the recording status text, and `onPause` sets its `stopped`
	 * flag before stopping it.
	 */
	public SpeechRecognizerManager voiceRecorder;
	public StreamingTtsPlayer ttsPlayer;
	/**
	 * `aiSpeaking` is true while the pulse loop runs and blocks a second loop. `ringAnimating`
	 * tracks the rotation. `speechActive` tells pending pulse callbacks to quit.
	 * `micRequestPending` blocks new permission requests while the denial dialog is up.
	 */
	public boolean
	aiSpeaking,
	ringAnimating,
	speechActive,
	micRequestPending,
	longPressActive  // true if the user started listening with a long press on the button
	;

	private static final String TAG = "HandsFreeMode";

	/**
	 * The latest chat request; setting its `finished` flag is how a tap or `onPause` cancels it.
	 */
	public HandsFreeChatCallback chatRequest;
	
	/**
	 * Its `detector` field may be null, so every `requestStop` call checks it first.
	 */
	public WakeWordListener wakeWordDetector;

	/**
	 * Kept so that a recreated view reuses the same hierarchy and the setup in `onCreateView` runs
	 * only once per fragment instance.
	 */
	public View rootView; // Cached view.

	/**
	 * The dim lock is held from `onResume` to `onPause`; the bright lock is taken with a
	 * two-minute timeout each time listening starts.
	 */
	public PowerManager.WakeLock
		screenDimLock = null, // Keeps the screen on, dimmed.
		screenBrightLock = null; // Keeps the screen on, bright.

	/**
	 * Views and helpers stay null until `onCreateView`, so no state method may run before it.
	 */
	public HandsFreeMode() {
		wakeWordStatus = WAKE_WORD_NOT_INITIALIZED;
		aiSpeaking = false;
		screenDimLock = null;
		screenBrightLock = null;
	}

	// Update screen and animations
	public final void setState(int state) {
		// Get language model
		String model = WakeWordListener.getLanguageModelForLocale(activity);
		this.state = state;
		// Every call resets the status text to the listening prompt with the current language
		// model; the recording branch below may replace it.
		statusText.setText(getString(R.string.now_listening, model));
		switch (state) {
		case STATE_IDLE:
		// Idle and waiting share one look: both animations stop and the mic and ring drawables go
		// back to their resting images.
		case STATE_WAITING_WAKE_WORD:
			idleImage.setVisibility(View.VISIBLE);
			processingImage.setVisibility(View.GONE);
			stopProcessingAnimation();
			stopAiSpeakingAnimation();
			micImage.setImageResource(R.drawable.microphone);
			ringImage.setImageResource(R.drawable.ring_off);
			break;
		// Recording leaves the ring as it is, since the second switch handles the mic animation.
		case STATE_RECORDING_COMMAND:
			idleImage.setVisibility(View.VISIBLE);
			processingImage.setVisibility(View.GONE);
			break;
		case STATE_PROCESSING_COMMAND:
			idleImage.setVisibility(View.GONE);
			processingImage.setVisibility(View.VISIBLE);
			playProcessingAnimation();
			break;
		case STATE_AI_SPEAKING:
			idleImage.setVisibility(View.GONE);
			processingImage.setVisibility(View.VISIBLE);
			// Safe to call repeatedly, because `pulseRing` returns early while a pulse loop is
			// already running.
			pulseRing();
			break;
		}

		switch (state) {
		case STATE_RECORDING_COMMAND:
			// Microphone animation
			micImage.setImageResource(R.drawable.microphone_listen);
			// A short pop on entering recording: scale up to 1.5x over 200 ms, then back to 1x
			// over 200 ms.
			micImage.animate()
					.scaleX((float) 1.5)
					.scaleY((float) 1.5)
					.setDuration(200)
					.withEndAction(new Runnable() {
						@Override
						public void run() {
							micImage.animate()
									.scaleX((float) 1)
									.scaleY((float) 1)
									.setDuration(200);
						}
					});

			if (prefs.getString("end_of_speech_detection", "").equals("I'm Done")
					&& voiceRecorder.continuous) {
				String revisedTypePrompt = this.activity.getResources().getStringArray(R.array.speak_vs_write_array)[0];
				statusText.setText(getString(R.string.say_your_message_with_continuous, revisedTypePrompt));
			}
			AppUtils.logAnalyticsEvent("HandsFreeStartCommand", null, null);

			break;
		case STATE_PROCESSING_COMMAND:
			AppUtils.logAnalyticsEvent("HandsFreeCommandSubmitted", null, null);
			break;
		}
	}

	private void playProcessingAnimation() {
		AppLog.debug(TAG, "playProcessingAnimation()");
		// Starts only when no animation is running and the flag is clear, so repeated calls don't
		// restart the spin.
		if ((ringImage.getAnimation() == null
				|| ringImage.getAnimation().hasEnded())
				&& !ringAnimating) {
			AppLog.debug(TAG, "Starting ring processing animation.");
			// Ends the speaking pulse first, so its delayed callbacks stop swapping the ring
			// drawable back and forth.
			stopAiSpeakingAnimation();
			ringImage.setImageResource(R.drawable.remaining_ring);
			// The rotation pivots on the ring's centre. Width is zero before layout, so a
			// dimension resource is used instead; for example, a 200 px ring pivots at (100, 100).
			float ringDiameter = (float) ringImage.getWidth();
			if (ringDiameter == 0) {
				AppLog.warn(TAG, "Ring diameter is reporting as zero. Using default diameter.");
				ringDiameter = getResources().getDimension(R.dimen.ring_diameter);
			}
			Animation animation = new RotateAnimation(
					0, 360,
					ringDiameter / 2,
					ringDiameter / 2);
			// One full turn every 500 ms at a constant speed, repeated until cancelled.
			animation.setDuration(500);
			animation.setInterpolator(new LinearInterpolator());
			animation.setRepeatCount(Animation.INFINITE);
			animation.setRepeatMode(Animation.INFINITE);
			ringImage.startAnimation(animation);
			ringAnimating = true;
		}
	}

	private void stopProcessingAnimation() {
		AppLog.debug(TAG, "stopProcessingAnimation()");
		// Acts only when this class started the rotation, then clears the flag so that
		// `playProcessingAnimation` can start it again.
		if(ringImage.getAnimation() != null && ringAnimating) {
			AppLog.debug(TAG, "Stopping ring processing animation.");
			ringImage.getAnimation().cancel();
			ringAnimating = false;
		}
	}

	/**
	 * Pulses the ring and mic in a two-second cycle: fade forward over 1 s, reverse over 1 s, then
	 * call itself again. The loop stops at the next check once `speechActive` is set.
	 */
	public final void pulseRing() {
		if (aiSpeaking) {
			// Ring is already animating. Nothing to do.
			return;
		}
		ringImage.setImageResource(R.drawable.speaking_ring);
		micImage.setImageResource(R.drawable.microphone_speak);

		// Both casts require the speaking drawables to be TransitionDrawables; any other drawable
		// type throws ClassCastException here.
		final TransitionDrawable ringDrawable = (TransitionDrawable) ringImage.getDrawable();
		final TransitionDrawable micDrawable = (TransitionDrawable) micImage.getDrawable();

		ringDrawable.startTransition(1000);
		micDrawable.startTransition(1000);
		// Cleared so that a stop requested for an earlier loop doesn't end this new one.
		speechActive = false;
		aiSpeaking = true;

		// Each Handler binds to the calling thread's looper, so the callbacks run on that same
		// thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (speechActive) {
					return;
				}
				ringDrawable.reverseTransition(1000);
				micDrawable.reverseTransition(1000);

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (speechActive) {
							return;
						}
						// Clears the guard so that the recursive call below can start the next
						// cycle.
						aiSpeaking = false;
						pulseRing();
					}
				}, 1000);
			}
		}, 1000);
	}

	/**
	 * Only sets the flags that end the pulse loop; drawables are reset by the idle branch of
	 * `setState`.
	 */
	private void stopAiSpeakingAnimation() {
		AppLog.debug(TAG, "stopAiSpeakingAnimation()");
		speechActive = true;
		aiSpeaking = false;
	}

	/**
	 * Requires the host activity to be MainActivity; pops this screen off the navigation back
	 * stack.
	 */
	public final void closeScreen() {
		// Go back to the previous screen
		MainActivity mainActivity = (MainActivity) activity;
		Navigation.findNavController(mainActivity, R.id.nav_host_fragment_content_main).popBackStack();
	}

	/*
	Shows the remaining balance and estimated words for the selected chat model.
	 */
	public final void showCostEstimate() {
		long
		currentBalance,
		balanceEstimate
		;
		int modelType;
		// Only the exact preference string selects REQUEST_TYPE_GPT_3_5; anything else, including
		// the empty default, selects REQUEST_TYPE_GPT_4.
		if (prefs.getString("chat_model", "").equals("gpt-3.5-turbo")) {
			modelType = REQUEST_TYPE_GPT_3_5;
		} else {
			modelType = REQUEST_TYPE_GPT_4;
		}
		currentBalance = BucketManager.getBalanceForTypes(new int[] { modelType });
		balanceEstimate = BucketManager.estimateWordsForCost(currentBalance, modelType);

		// A balance of `Long.MAX_VALUE` is treated as having no limit, so the cost line is hidden.
		if (currentBalance == Long.MAX_VALUE) {
			costText.setVisibility(View.GONE);											
		} else {
			costText.setVisibility(View.VISIBLE);											
			// `%,d` groups digits using the default locale, so in an English locale a balance of
			// 12345 shows as "12,345".
			costText.setText(getString(R.string.cost_estimate,
					 String.format("%,d",  currentBalance), String.format("%,d",  balanceEstimate)));
		}

	}

	public final void sendSpokenText(String str) {
		// The speaking state is set before streaming starts, so a tap during speech goes to the
		// stop-speaking branch.
		setState(STATE_AI_SPEAKING);
		// Whether speech ends by cancel, error or normal finish, `requestMicPermission` brings the
		// screen back to waiting for the wake word.
		ttsPlayer.startStreaming(str, new StreamingTtsPlayer.TtsCallback() {
			// Go back to listening once speaking ends.
			@Override
			public void onTtsCancelled() {
				requestMicPermission();
			}
			@Override
			public void onTtsError() {
				requestMicPermission();
			}
			@Override
			public void onTtsFinished() {
				requestMicPermission();
			}
			@Override
			public void onStart() {

			}
		});
		// Marks the whole string as given, since the text is passed in one piece rather than
		// streamed.
		ttsPlayer.finishInput();
	}

	// The wake word was heard while waiting for it: record the command.
	@Override
	public final void respondToWakeWord() {
		// Hits that arrive in any other state are ignored, so speech or processing is not
		// interrupted.
		if (state == STATE_WAITING_WAKE_WORD) {
			startListeningForState();
		}
	}

	public final void startListeningForState() {
		String endOfSpeechPreference = prefs.getString("end_of_speech_detection", "2 sec");
		switch (endOfSpeechPreference) {
			case "2 sec":
				startListening(2);
				break;
			case "5 sec":
				startListening(5);
				break;
			case "I'm Done":
				startListening(-1);
				break;
		}
	}

	public final void startListening(long timeOut) {
        // Releasing and then re-acquiring restarts the 120000 ms timeout. The lock is created in
        // `onCreateView`, so this must not run before it.
        if (screenBrightLock.isHeld()) {
        	screenBrightLock.release();
		}
        // Acquire a ~2 minute wake lock.
        screenBrightLock.acquire(120000);

		// When the upsell is shown, the token-limit message is spoken instead, and speech end then
		// returns to waiting.
		if (AlertDialogBuilder.maybeShowUpsell(activity)) {
			sendSpokenText(getString(R.string.token_limit_exceeded));
			return;
		}

		// Wake word detection is stopped before command recognition starts.
		if (wakeWordDetector.detector != null) {
			wakeWordDetector.detector.requestStop();
		}
		voiceRecorder.startRecognition(timeOut, new SpeechRecognizerManager.SpeechListener() {
			@Override
			public void onNoSpeechDetected() {
				// Silence and errors are both spoken aloud, and speech end then leads back to
				// waiting.
				sendSpokenText(getString(R.string.no_speech_detected));
			}

			@Override
			public void onError (final String msg) {
				sendSpokenText(msg);
			}

			@Override
			public void onStartBeep() {
				// The recording state begins only once the start beep is reported, not when
				// recognition is requested.
				setState(STATE_RECORDING_COMMAND);
			}

			@Override
			public void onStart () {
				AppLog.debug(TAG, "onStart() called.");
			}

			@Override
			public void onSpeechResult (String transcription) {
				AppLog.log(TAG, "Spoken text: " + transcription);

				// Handle results and call AI
				if(AppUtils.isNotEmpty(transcription)) {
					// Saying either command phrase (whitespace trimmed, case ignored) ends the
					// conversation: a break is stored, so later requests drop the earlier history,
					// and a goodbye is spoken.
					if (transcription.trim().equalsIgnoreCase(getString(R.string.command_phrase)) ||
						transcription.trim().equalsIgnoreCase(getString(R.string.command_phrase_alt))) {
						AlertDialogBuilder.ensureConversationBreak();
						sendSpokenText(getString(R.string.good_bye));
						return;
					} else {
						// Insert results into database
						ChatDatabase.insertMessage(new ChatMessage(MESSAGE_TYPE_PROMPT, transcription));

						/* Gather up the latest messages from today and yesterday
						 * and send those to ChatGPT.
						 */
						final String dateString;

						GregorianCalendar cal = new GregorianCalendar();
						ArrayList<String> boundDates = new ArrayList<>();
						// Two passes collect today's and then yesterday's ISO date; dates D0 and
						// D1 become the SQL list 'D0','D1'.
						for (int i = 0; i <= 1; i++) {
							boundDates.add(AppUtils.formatDateIso(cal.getTimeInMillis()));
							cal.add(Calendar.DAY_OF_MONTH, -1);
						}
						dateString = "'" + TextUtils.join("','", boundDates) + "'";

						ArrayList<JSONObject> priorMessages = new ArrayList<>();

						// The dates are put into the SQL inline, while the three message types are
						// bound as arguments.
						String  selection = "date in (" + dateString + ") and (type=? or type=? or type=?)",
								order = "timestamp desc";
						String [] selArgs = {String.valueOf(MESSAGE_TYPE_PROMPT),
								String.valueOf(MESSAGE_TYPE_RESPONSE), String.valueOf(MESSAGE_TYPE_CONTEXT_BREAK)};

						Cursor c = ChatDatabase.queryMessages(selection, order, selArgs);

						int nItems = 0; // Total number of items added to the list.
						// Go thru the records.
						while (c.moveToNext() && nItems < 100) {
							ChatMessage record = ChatDatabase.readMessage(c);
							if(record.type == MESSAGE_TYPE_CONTEXT_BREAK) {
								AppLog.debug(TAG, "New conversation found. Ceasing search for prior messages. Timestamp: " +
										AppUtils.formatTimestamp(record.timestamp));
								break;
							}

							try {
								JSONObject obj = new JSONObject();
								if(record.type == MESSAGE_TYPE_RESPONSE) {
									obj.put("role", "assistant");
								} else {
									obj.put("role", "user");
								}
								obj.put("content", record.text);
								// Inserting at the front reverses the newest-first cursor order,
								// so the list ends up oldest first.
								priorMessages.add(0, obj);
								nItems++;
							} catch (JSONException e) {
								AppUtils.logUnexpected(TAG, e);
								c.close();
								return;
							}
						} // end while loop for each record
						c.close();

						// Call the AI
						boolean requestGpt4;

						// Determine the "model"
						if (prefs.getString("chat_model", "").equals("gpt-4")) {
							requestGpt4 = true;
						} else {
							requestGpt4 = false;
						}

						// Find out how many requests the user has left.
						long remaining35 = BucketManager.getRemainingRequests(REQUEST_TYPE_GPT_3_5);
						long remaining4 = BucketManager.getRemainingRequests(REQUEST_TYPE_GPT_4);

						// Build the JSON
						JSONObject requestData;
						JSONArray msgList = new JSONArray();
						for(JSONObject obj: priorMessages) {
							msgList.put(obj);
						}
						try {
							// Temperature is sent as the stored string. `device_id` and
							// `install_id` default to 0 when the preference is unset.
							requestData = new JSONObject().
											put("model", requestGpt4 ? "gpt-4" : "gpt-3.5-turbo").
											put("available_tokens", requestGpt4 ? remaining4 : remaining35).
											put("temperature", prefs.getString("temperature", "1.0")).
											put("messages", msgList).
											put("device_id", prefs.getLong("device_id", 0L)).
											put("install_id", prefs.getLong("install_id", 0L)).
											put("version_code", AppUtils.getVersionCode(activity)).
											put("b", AppUtils.buildEncryptedToken(activity));
						} catch (JSONException e) {
							AppUtils.logUnexpected(TAG, e);
							return;
						}

						// Change processing animation state
						setState(STATE_PROCESSING_COMMAND);

						// Send the conversation to the chat API.
						chatRequest = new HandsFreeChatCallback(HandsFreeMode.this, requestGpt4);
						ApiClient.postJson("/api/a2s/gpt/chat", requestData,
								true, chatRequest);
					}
				} else if (state == STATE_RECORDING_COMMAND) {
					requestMicPermission();
				}
			}

			@Override
			public void onVolumeChanged (short amplitude) {
				// Volume only drives the mic while recording, so the speaking drawables are left
				// alone.
				if (state != STATE_RECORDING_COMMAND) {
					return;
				}

				// Maps amplitude to scale as log10(max(1, a − 500)) / 3 × 0.35 + 1. Up to 501
				// gives 1.0, 1500 gives 1.35, 10500 gives about 1.47, and the short maximum 32767
				// gives about 1.53.
				float scale = (float) Math.log10(Math.max(1, amplitude - 500)) / 3 * 0.35000002f + 1;
				final float curScale = scale;
				// Only louder input restarts the animation: it grows over 100 ms and then relaxes
				// to 1x over 600 ms, so quieter samples let the relax finish.
				if (curScale > micImage.getScaleX()) {
					micImage.animate().cancel();
					micImage.animate()
							.scaleX(curScale)
							.scaleY(curScale)
							.setDuration(100)
							.withEndAction(new Runnable() {
								@Override
								public void run() {
									micImage.animate()
											.scaleX((float) 1)
											.scaleY((float) 1)
											.setDuration(600);
								}
							});
				}
			}
		});
	}

	/**
	 * The common way back to waiting for the wake word. It does nothing after detector init has
	 * failed, or while the denial dialog is pending.
	 */
	public final void requestMicPermission() {
		if(wakeWordStatus == WAKE_WORD_FAILED) {
			AppLog.warn(TAG, "Aboring wake word listening due to wake word detector init failure.");
			return;
		}

		if(micRequestPending)
			return;

		// Denial shows a dialog that asks again or closes the screen.
		activity.requestPermissionsIfNeeded(new String[]{Manifest.permission.RECORD_AUDIO},
				// Callback for permission granted.
				new Runnable() {
					@Override
					public void run() {
						// Change mic icon animation
						setState(STATE_WAITING_WAKE_WORD);
						// A detector that is still initializing is started by its success callback.
						if (wakeWordStatus == WAKE_WORD_READY) {
							// If the detector is not ready yet, its start callback begins
							// detection once the state is waiting.
							wakeWordDetector.startDetection(HandsFreeMode.this);
						}
					}
				},
				// Callback for permission denied: ask again or close the screen.
				new Runnable() {
					@Override
					public void run() {
						// Set before the dialog opens, so further calls return early. The dialog
						// cannot be cancelled; its buttons pass 0 for close and 1 for retry to
						// `HandsFreeDialogClickListener`.
						micRequestPending = true;
						AlertDialogBuilder.createDialogBuilder(activity)
								.setMessage(R.string.mic_permission_needed)
								.setCancelable(false)
								.setNegativeButton(R.string.close, new HandsFreeDialogClickListener(HandsFreeMode.this, 0))
								.setPositiveButton(R.string.retry, new HandsFreeDialogClickListener(HandsFreeMode.this, 1))
								.show();
					}
				});
	}

	@NonNull
	@Override
	public final View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
		// Return the cached view if the fragment has been created before.
		if (rootView != null) {
			return rootView;
		}

		// All views below must be looked up before `setState` is called, since it touches them.
		rootView = inflater.inflate(R.layout.fragment_hands_free_mode, container, false);
		AppUtils.logAnalyticsEvent("HandsFreeOpen", null, null);

		voiceSpinner = rootView.findViewById(R.id.voice_spinner);
		statusText = rootView.findViewById(R.id.status);
		micImage = rootView.findViewById(R.id.mic);
		ringImage = rootView.findViewById(R.id.ring);
		touchButtonImage = rootView.findViewById(R.id.touch_button);
		idleImage = rootView.findViewById(R.id.default_image);
		processingImage = rootView.findViewById(R.id.processing_image);
		languageText = rootView.findViewById(R.id.language_info);
		helpText = rootView.findViewById(R.id.hands_free_help);
		costText = rootView.findViewById(R.id.cost_estimate);

		// General setup
		AlertDialogBuilder.restoreChatModelSelection(activity, voiceSpinner);
		attachBanner(rootView, "YOUR_AD_UNIT_ID");

		// Voice recorder/speech activity instances
		ttsPlayer = new StreamingTtsPlayer(activity);
		voiceRecorder = new SpeechRecognizerManager(activity);
		PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
		// The bright lock includes ACQUIRE_CAUSES_WAKEUP, so acquiring it turns the screen on. The
		// dim lock only keeps an already-on screen awake.
		screenDimLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "PowerChat:ScreenDimWakeLock");
		screenBrightLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,"PowerChat:ScreenBrightWakeLock");

		longPressActive = false;

		micRequestPending = false;

		// Start in the idle state
		setState(STATE_IDLE);

		startSound = MediaPlayer.create(activity, R.raw.beep_3);
		startSound.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// The player lives as long as the fragment, not its view, so it is released at destroy.
		getLifecycle().addObserver(new DefaultLifecycleObserver() {
			@Override
			public void onDestroy(@NonNull LifecycleOwner owner) {
				startSound.release();
			}
		});

		wakeWordDetector = new WakeWordListener(activity);
		// Init is asynchronous. Detection starts here only if permission has already moved the
		// state to waiting; otherwise the permission callback starts it.
		wakeWordDetector.startListening(new WakeWordListener.StartCallback() {
			@Override
			public void onSuccess() {
				AppLog.debug(TAG, "Wake word detector initialized.");
				wakeWordStatus = WAKE_WORD_READY;
				if (state == STATE_WAITING_WAKE_WORD) {
					wakeWordDetector.startDetection(HandsFreeMode.this);
				}
			}

			@Override
			public void onFailure(Exception e) {
				AppLog.warn(TAG, "Wake word detector init failed.");
				// From now on `requestMicPermission` refuses to return to waiting.
				wakeWordStatus = WAKE_WORD_FAILED;
				AlertDialogBuilder.createDialogBuilder(activity)
						.setMessage(getString(R.string.detector_init_failure) + " " + e.getLocalizedMessage())
						.setPositiveButton(R.string.ok, null)
						.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {

							}
						})
						.show();
			}
		});

		// The pronounce listener gets code 0 for the language hint and 1 for the help text.
		languageText.setOnClickListener(new HandsFreePronounceClickListener(this, 0));

		final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(activity, new GestureDetector.OnGestureListener() {
			@Override
			public boolean onDown(@NonNull MotionEvent motionEvent) {
				// Returning true from `onDown` lets the detector see the rest of the gesture,
				// which tap and long-press detection need.
				return true;
			}

			@Override
			public void onShowPress(@NonNull MotionEvent motionEvent) {

			}

			@Override
			public boolean onSingleTapUp(@NonNull MotionEvent motionEvent) {
				AppLog.log(TAG, "Button tapped in state: " + io.grpc.channelz.v1.b_2.y(state));

				// Button tap on image activity
				switch (state) {
					case STATE_WAITING_WAKE_WORD:
						startListeningForState();
						break;
					case STATE_RECORDING_COMMAND:
						voiceRecorder.stopRecording();
						break;
					case STATE_PROCESSING_COMMAND:
						// Stop request.
						if (chatRequest != null) {
							chatRequest.finished = true;
						}
						requestMicPermission();
						break;
					case STATE_AI_SPEAKING:
						ttsPlayer.stopSpeaking();

						// Stop request.
						if (chatRequest != null) {
							chatRequest.finished = true;
						}
						requestMicPermission();
						break;
				}
				return true;
			}

			@Override
			public boolean onScroll(@NonNull MotionEvent motionEvent, @NonNull MotionEvent motionEvent1, float v, float v1) {
				return false;
			}

			@Override
			public void onLongPress(@NonNull MotionEvent motionEvent) {
				AppLog.debug(TAG, "Button long press in state " + io.grpc.channelz.v1.b_2.y(state));
				// A long press works only while waiting; it records with a fixed timeout of 60
				// instead of the preference value.
				if (state == STATE_WAITING_WAKE_WORD) {
					longPressActive = true;
					startListening(60);
				}
			}

			@Override
			public boolean onFling(@NonNull MotionEvent motionEvent, @NonNull MotionEvent motionEvent1, float v, float v1) {
				return false;
			}
		});

		// Touch listener for the main button
		touchButtonImage.setOnTouchListener(new HandsFreeTouchListener(this, gestureDetector));
		helpText.setOnClickListener(new HandsFreePronounceClickListener(this, 1));
		return rootView;
	}

	@Override
	public final void onPause() {
		AppLog.log(TAG, "onPause() in state: " + io.grpc.channelz.v1.b_2.y(state));
		// Stops the work of the current state: detection, recording (flagged as stopped first), or
		// the pending request and speech.
		switch (state) {
			case STATE_IDLE:
			case STATE_WAITING_WAKE_WORD:
				if(wakeWordDetector.detector != null) {
					wakeWordDetector.detector.requestStop();
				}
				break;
			case STATE_RECORDING_COMMAND:
				voiceRecorder.stopped = true;
				voiceRecorder.stopRecording();
				break;
			case STATE_PROCESSING_COMMAND:
				// Stop request.
				if (chatRequest != null) {
					chatRequest.finished = true;
				}
				break;
			case STATE_AI_SPEAKING:
				ttsPlayer.stopSpeaking();

				// Stop request.
				if (chatRequest != null) {
					chatRequest.finished = true;
				}
				break;
		}
		// Forcing idle stops both animations, so a later resume starts from a clean screen.
		setState(STATE_IDLE);
		// Both locks are released here so the screen can sleep while this fragment is not in the
		// foreground.
		if(screenDimLock != null && screenDimLock.isHeld()) {
			screenDimLock.release();
			AppLog.debug(TAG, "Screen Dim WakeLock released.");
		}

		// Release the screen bright wake lock.
		if (screenBrightLock != null && screenBrightLock.isHeld()) {
			AppLog.debug(TAG, "Turning off screen bright wake lock.");
			screenBrightLock.release();
		}
		super.onPause();
	}

	@Override
	public final void onResume() {
		super.onResume();

		// Portrait, title, cost and model picker are refreshed on every resume, since preferences
		// may have changed elsewhere.
		forcePortraitOrientation();
		activity.setActionBarTitle(getString(R.string.talk_to_me_title));

		showCostEstimate();

		AlertDialogBuilder.restoreChatModelSelection(activity, voiceSpinner);
		// Posted after the restores, which put back the listener they found, so it stays.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				voiceSpinner.setOnItemSelectedListener(new HandsFreeModeSpinnerListener(HandsFreeMode.this));
			}
		});
		String model = WakeWordListener.getLanguageModelForLocale(activity);
		statusText.setText(getString(R.string.now_listening, model));

		// Configure pronounce prompts based on language
		Locale currentLocale = Locale.getDefault();

		// English locales hide the hint; other locales show the last word of the language model as
		// the word to pronounce.
		if (currentLocale.getLanguage().equalsIgnoreCase("en")) {
			languageText.setVisibility(View.GONE);
		} else {
			// Splits on a space or an ideographic comma and keeps the last piece, so "A B" yields
			// "B".
			String[] modelWords = model.split("[ 、]");
			String wakeWord = modelWords[modelWords.length - 1];
			languageText.setVisibility(View.VISIBLE);
			languageText.setText(getString(R.string.pronounce_wake_word, wakeWord));
		}

		// Acquire screen dim wake lock.
		if(screenDimLock != null && !screenDimLock.isHeld()) {
			screenDimLock.acquire();
			AppLog.debug(TAG, "Screen Dim WakeLock acquired.");
		}

		// Reinitialize wake detector if wake word or sensitivity setting changed.
		int sensitivity = prefs.getInt("wake_word_sensitivity", 50);
		String wakeWord = WakeWordListener.getWakeWordForLocale(activity);
		// The detector is rebuilt only when it is ready and the sensitivity (default 50) or the
		// locale's wake word changed. While it rebuilds, the status is not ready, so a permission
		// grant won't start detection early.
		if(wakeWordStatus == WAKE_WORD_READY &&
				(sensitivity != wakeWordDetector.sensitivity || !wakeWord.equalsIgnoreCase(wakeWordDetector.wakeWord))) {
			AppLog.debug(TAG, "Re-initializing wake word detector due to settings change.");
			wakeWordStatus = WAKE_WORD_NOT_INITIALIZED;
			wakeWordDetector.startListening(new WakeWordListener.StartCallback() {
				@Override
				public void onSuccess() {
					wakeWordStatus = WAKE_WORD_READY;
					AppLog.debug(TAG, "Wake word detector re-initialized.");
					// After a rebuild, listening resumes here instead of in the branch below.
					requestMicPermission();
				}

				@Override
				public void onFailure(Exception e) {
					AppLog.warn(TAG, "Wake word detector init failed. " + e.getLocalizedMessage());
					wakeWordStatus = WAKE_WORD_FAILED;
					AlertDialogBuilder.createDialogBuilder(activity)
							.setMessage(getString(R.string.detector_init_failure) + " " + e.getLocalizedMessage())
							.setPositiveButton(R.string.ok, null)
							.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {

								}
							})
							.show();
				}
			});
		} else {
			// The intro is shown only on the first visit and listening starts when it is
			// dismissed; later visits go straight to `requestMicPermission`.
			if(!prefs.getBoolean("has_seen_hands_free_intro", false)) {
				prefs.edit().putBoolean("has_seen_hands_free_intro", true).apply();
				AlertDialogBuilder.createDialogBuilder(activity)
						.setTitle(R.string.talk_to_me_title)
						.setMessage(getString(R.string.hands_free_intro,
								WakeWordListener.getLanguageModelForLocale(activity),
								getString(R.string.command_phrase)))
						.setPositiveButton(R.string.info_short, null)
						.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								requestMicPermission();
							}
						})
						.show();
			} else {
				requestMicPermission();
			}
		}
	}

} // end HandsFreeMode class
