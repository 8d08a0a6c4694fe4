/*
 * Builds the app's themed Material dialogs and some preference-driven helpers that decide when to
 * show them. maybeShowUpsell reads the remaining requests of BucketManager buckets 1 and 3 and
 * picks showSubscriptionDialog or showOutOfCreditsDialog; both hand their positive button to
 * SubscriptionOfferClickListener. maybeShowReviewPrompt reads the num_successful_requests counter
 * that incrementSuccessfulRequests raises, plus flags and a timestamp in the default
 * SharedPreferences. Every dialog comes from createDialogBuilder, so all share one theme.
 * ensureConversationBreak works on ChatDatabase instead, keeping a context-break record as the
 * newest message.
 */
package com.quatevio.gptapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;

import androidx.preference.PreferenceManager;

import app.chat.AppUtils;
import app.chat.ChatDatabase;
import app.chat.ChatMessage;
import app.chat.SubscriptionOfferClickListener;
import app.chat.NoOpClickListener;
import app.chat.ShowDialogRunnable;

import com.applovin.impl.mediation.debugger.c_2;
import com.applovin.impl.privacy.a.k_2;
import com.applovin.impl.sdk.utils.a0_2;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public final class AlertDialogBuilder {

    public interface ResultCallback {
        void onResult(String value);
    }

    /**
     * Reads, increments and writes back the counter that maybeShowReviewPrompt compares against
     * 25. A missing key starts at 0, so the first call stores 1; apply() updates memory at once
     * and writes to disk later.
     */
    public static void incrementSuccessfulRequests(BaseActivity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        int numRequests = prefs.getInt("num_successful_requests", 0);
        numRequests++;
        prefs.edit().putInt("num_successful_requests", numRequests).apply();
    }

    /**
     * The spinner position indexes gpt3_models_values directly, so the spinner entries must be in
     * the same order as that array and an item must be selected; position -1 would throw
     * ArrayIndexOutOfBoundsException.
     */
    public static String getSelectedChatModel(BaseActivity activity, Spinner modelSelector) {
        String[] modelValues = activity.getResources().getStringArray(R.array.gpt3_models_values);
        return modelValues[modelSelector.getSelectedItemPosition()];
    }

    /**
     * Opens the purchase screen, or shows an error if Google Play Services or Google Play
     * Billing is not usable.
     */
    public static void launchSubscriptionOffer(Activity activity) {
        if (!GooglePlayBilling.billingSupported) {
            AppLog.log("AppUtil", "Out of Date Play Services 2", "Google Play Services is out of date on the user's device. This is blocking the display of the subscription offer.");
            AlertDialogBuilder.createDialogBuilder(activity).setMessage(R.string.play_out_of_date)
                    .setPositiveButton(R.string.launch_play_store, new c_2(activity, 3)).setNegativeButton(R.string.cancel, null).show();
        } else if (!GooglePlayBilling.billingReady) {  // Something is wrong
            AppLog.log("AppUtil", "Play Billing Failure", "launchSubscriptionOffer() called after a failure in Google Play Billing. Last Error: " + GooglePlayBilling.lastError);
            AlertDialogBuilder.showAlert(activity, activity.getString(R.string.play_billing_error));
            // The error is shown without waiting for the refresh; the refresh only restarts
            // billing, so a later call may reach the ready branch.
            GooglePlayBilling.refreshBilling(activity, GooglePlayBilling.refreshCallback);
        } else {  // Everything is fine. Launch the flow.
            GooglePlayBilling.startActivityWithLog(activity, new Intent(activity, PurchaseActivity.class));
        }
    }

    /**
     * Returns true only when the prompt is shown. The checks run in order: the opt-out flag, the
     * review-left flag, a one-week gap, then at least 25 successful requests. The week is
     * 1000*60*60*24*7 = 604,800,000 ms, which still fits in an int. With no stored prompt time,
     * the default of 0 makes the gap the full epoch time, so the gap check passes.
     */
    public static boolean maybeShowReviewPrompt(BaseActivity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        if (prefs.getBoolean("dont_ask_for_review_again", false)) {
            AppLog.log("AppUtil", "Not prompting for a review due to user pref.");
            return false;
        } else if (prefs.getBoolean("review_left", false)) {
            AppLog.log("AppUtil", "Not prompting for a review because one has already been left.");
            return false;
        } else if (System.currentTimeMillis() - prefs.getLong("last_review_prompt_time", 0) < 1000 * 60 * 60 * 24 * 7) {
            AppLog.log("AppUtil", "Not prompting for a review. The last prompt was: " +
                    AppUtils.formatTimestamp(prefs.getLong("last_review_prompt_time", 0)));
            return false;
        } else {
            int numRequests = prefs.getInt("num_successful_requests", 0);
            if (numRequests < 25) {
                AppLog.log("AppUtil", "Not prompting for a review. Number of successful requests is " + numRequests);
                return false;
            } else {
                AppLog.log("AppUtil", "Showing prompt for a review.");

                // Update the timestamp pref.
                prefs.edit().putLong("last_review_prompt_time", System.currentTimeMillis()).apply();

                // The timestamp is saved before the dialog appears, so choosing Later or
                // dismissing the dialog still delays the next prompt by a week.
                MaterialAlertDialogBuilder builder = createDialogBuilder(activity)
                        .setTitle(R.string.rate_this_app)
                        .setMessage(R.string.leave_a_review)
                        .setNegativeButton(R.string.reject, new c_2(prefs, 4))
                        .setNeutralButton(R.string.later, new NoOpClickListener())
                        .setPositiveButton(R.string.leave_review, new k_2(activity, prefs, 1));
                builder.show();
                return true;
            }
        }
    }

    /**
     * Only digits can be typed, so currentValue should be numeric text. resultCallback reaches
     * only the OK button's listener; Cancel has a null listener and just closes the dialog.
     */
    public static void showTextInputDialog(BaseActivity activity, String title,
                                           String currentValue, ResultCallback resultCallback) {
        // Prepare the view that holds the text input.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        FrameLayout dlgLayout = (FrameLayout) inflater.inflate(R.layout.simple_text_input, null);
        final EditText editText = dlgLayout.findViewById(R.id.editText);

        // Make this a numeric-only text input.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setText(currentValue);

        // Display the alert dialog window.
        MaterialAlertDialogBuilder builder = AlertDialogBuilder.createDialogBuilder(activity)
                .setTitle(title).setView(dlgLayout).setPositiveButton(R.string.ok,
                        new k_2(resultCallback, editText, 2))
                .setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * Only bucket 3 decides. At 0 or fewer remaining requests the method shows the dialog and
     * returns true; otherwise it shows nothing. For example, bucket 3 at 0 with getTrialDays()
     * returning 0 shows the you_didnt_get_free_trial text, which also quotes the lowest price.
     */
    public static boolean showOutOfCreditsDialog(BaseActivity activity) {
        long remainReq3 = BucketManager.getRemainingRequests(3);
        if (remainReq3 <= 0) {
            String dialogMessage = activity.getString(R.string.you_have_no_credits, activity.getString(R.string.add_payg_credits));
            if (AppUtils.getTrialDays() == 0) {
                dialogMessage = activity.getString(R.string.you_didnt_get_free_trial,
                        activity.getString(R.string.add_payg_credits), AppUtils.getLowestPrice());
            }
            AlertDialogBuilder.createDialogBuilder(activity).setMessage(dialogMessage).setNegativeButton(R.string.cancel,
                    null).setPositiveButton(R.string.exit, new SubscriptionOfferClickListener(activity)).show();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows the dialog every time it is called, so the caller decides when. It switches its text
     * on a trial length of 0, the same way showOutOfCreditsDialog does.
     */
    public static void showSubscriptionDialog(BaseActivity activity) {
        String dialogMessage = activity.getString(R.string.you_have_no_credits_no_trial);
        if (AppUtils.getTrialDays() == 0) {
            dialogMessage = activity.getString(R.string.you_didnt_get_free_trial_premium, AppUtils.getLowestPrice());
        }
        AlertDialogBuilder.createDialogBuilder(activity).setMessage(dialogMessage).setNegativeButton(R.string.cancel,
                null).setPositiveButton(R.string.exit, new SubscriptionOfferClickListener(activity)).show();
    }

    /**
     * This method checks whether the user has credits left for the selected chat model and
     * displays a prompt if not. If there are sufficient credits, this method will do nothing.
     *
     * @param activity the activity
     * @return <code>true</code> if a prompt is being shown, and <code>false</code> if not.
     */
    public static boolean maybeShowUpsell(BaseActivity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        long remainCred1 = BucketManager.getRemainingRequests(1);
        long remainReq3 = BucketManager.getRemainingRequests(3);
        // Example: for gpt-4 with bucket 1 at 3 and bucket 3 at 0, the second branch runs;
        // showOutOfCreditsDialog re-reads bucket 3 as 0, shows its dialog and returns true. Bucket
        // 1 at 0 with bucket 3 at 5 shows nothing. A missing chat_model reads as "" and takes the
        // other path, which checks only bucket 1.
        if (prefs.getString("chat_model", "").equals("gpt-4")) {
            if (remainCred1 <= 0 && remainReq3 <= 0) {
                AlertDialogBuilder.showSubscriptionDialog(activity);
                return true;
            } else if (remainReq3 <= 0) {
                return AlertDialogBuilder.showOutOfCreditsDialog(activity);
            } else { // Success. Either free credits or PAYG are OK.
                return false;
            }
        } else {
            if (remainCred1 <= 0) {
                AlertDialogBuilder.showSubscriptionDialog(activity);
                return true;
            } else { // Success. Free credits are OK.
                return false;
            }
        }
    }

    /**
     * The builder is prepared on the caller's thread. Off the main thread, including a thread with
     * no looper where myLooper() is null, it is wrapped in a ShowDialogRunnable posted to the main
     * looper; on the main thread it is shown directly.
     */
    public static void showAlert(Context context, String message) {
        NoOpClickListener listener = new NoOpClickListener();
        MaterialAlertDialogBuilder builder = createDialogBuilder(context).setMessage(message)
                .setPositiveButton(context.getString(R.string.okay), listener);

        if (Looper.myLooper() != Looper.getMainLooper()) {  // Not the main thread
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new ShowDialogRunnable(builder));
        } else {  // Main thread
            builder.show();
        }
    }

    /**
     * This method is used to select the last selected AI model from the last-used preferences.
     * The <code>onItemSelectedListener</code> of the model-selecting spinner is detached while
     * the selection changes and restored afterwards, to avoid spinner callbacks.
     *
     * @param activity      the activity
     * @param modelSelector the <code>Spinner</code> for model selection
     */
    public static void restoreChatModelSelection(BaseActivity activity, Spinner modelSelector) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        String[] models = activity.getResources().getStringArray(R.array.gpt3_models_values);
        // Only the first value equal to the stored chat_model is selected. If the pref is missing
        // or not among the values, the spinner and its listener are left untouched.
        for (int i = 0; i < models.length; i++) {
            if (models[i].equals(prefs.getString("chat_model", ""))) {
                final AdapterView.OnItemSelectedListener oldListener = modelSelector.getOnItemSelectedListener();
                modelSelector.setOnItemSelectedListener(null);
                modelSelector.setSelection(i);
                // new Handler() binds to the calling thread's looper, so the caller needs one,
                // normally the main thread. Posting defers a0_2, which receives the spinner and
                // the saved listener, until the current message finishes.
                Handler handler = new Handler();
                handler.post(new a0_2(modelSelector, oldListener, 12));
                break;
            }
        }
    }

    /*
     * Creates a MaterialAlertDialogBuilder that uses the app's alert dialog theme.
     */
    public static MaterialAlertDialogBuilder createDialogBuilder(Context context) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context,
                R.style.AlertDialogTheme);
        return builder;
    }

    /**
     * Makes sure that the most recent message in the database is of type 6, adding one if not.
     */
    public static void ensureConversationBreak() {
        // Only the first row of the newest-first query is read. An empty table leaves needReset
        // true, so a break is inserted, and the cursor is closed before any insert.
        Cursor messages = ChatDatabase.queryMessages(null, "timestamp desc", null);
        boolean needReset = true;
        if (messages.moveToFirst()) {
            ChatMessage lastMessage = ChatDatabase.readMessage(messages);
            if (lastMessage.type == ChatFragment.MESSAGE_TYPE_CONTEXT_BREAK) {
                needReset = false;
            }
        }
        messages.close();

        if (needReset) {
            ChatMessage newRecord = new ChatMessage();
            newRecord.type = ChatFragment.MESSAGE_TYPE_CONTEXT_BREAK;
            ChatDatabase.insertMessage(newRecord);
        }
    }

}
