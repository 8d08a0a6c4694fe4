/*
 * Builds a help screen showing the app version and a banner, with four buttons and a long-press
 * target handled by listeners bound to this fragment; the view is inflated once and kept.
 * handleCommand takes typed text, tests it against fixed commands in order and runs the first
 * match: a forced crash, a dump of stored ids and credit buckets, bucket edits, deletes and
 * uploads, preference toggles, or SDK debug tools. Any other text is posted to the server as a
 * code, and an accepted code sets disable_speech_rec to true.
 */
package com.quatevio.gptapp;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.applovin.sdk.AppLovinSdk;

import org.json.JSONException;
import org.json.JSONObject;

import app.chat.AppUtils;
import app.chat.BucketDao;
import app.chat.HelpClickListener;
import app.chat.HelpFragmentLongClickListener;

/** Shows help and a few utilities. */
public class HelpFragment extends BaseFragment {
    private final static String TAG = "HelpFragment";
    /**
     * Holds the inflated view after the first call, so later onCreateView calls return the same
     * hierarchy instead of inflating again; handleCommand also finds the info table through it.
     */
    public View rootView;

    public interface Callback {

    }

    public HelpFragment() {}

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        if(rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_help, container, false);

        PackageInfo packageInfo;
        try {
            // Looks up this app's own package to put its versionName into the version label; if
            // the lookup fails, the label keeps its layout text and the error is only logged.
            packageInfo = activity.getPackageManager().getPackageInfo(
                    activity.getPackageName(), 0);
            ((TextView)rootView.findViewById(R.id.version)).setText(
                    packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            AppUtils.logUnexpected(TAG, e);
        }

        attachBanner(rootView, "YOUR_AD_UNIT_ID");

        rootView.findViewById(R.id.send_logs).setOnClickListener(
                new HelpClickListener(this, 0));

        rootView.findViewById(R.id.visit_web).setOnClickListener(
                new HelpClickListener(this,1));

        rootView.findViewById(R.id.applovin_privacy).setOnClickListener(
                new HelpClickListener(this,2));

        rootView.findViewById(R.id.new_install).setOnClickListener(
                new HelpClickListener(this,3));

        rootView.findViewById(R.id.help_image).setOnLongClickListener(new HelpFragmentLongClickListener(this));

        return rootView;
    }

    /**
     * The crash command divides 1000 by this value; integer division by zero throws
     * ArithmeticException, so the log call after it never runs.
     */
    public final static int CRASH_DIVISOR = 0;

    /** Runs a diagnostic command, or checks any other text as a code for disabling ads. */
    public final void handleCommand(String command) {
        // Commands are tested in order and the first match returns. Most use equalsIgnoreCase or a
        // lowercased regex, but ocr, max, tip, review, ads on and verbose are case-sensitive, so
        // for example MAX falls through to the code check at the end.
        if(command.equalsIgnoreCase("crash")) {
            int result = 1000/CRASH_DIVISOR;
            AppLog.log(TAG, "result: " + result);
            return;
        }
        if(command.equalsIgnoreCase("info")) {
            TextView textView = rootView.findViewById(R.id.info_table);
            textView.setVisibility(View.VISIBLE);
            String message;
            message = "Device ID: " + prefs.getLong("device_id", 0);
            message += "\nInstall ID: " + prefs.getLong("install_id", 0);
            message += "\nAccount ID: " + prefs.getString("account_id", "");
            message += "\nCredit Buckets: \n";
            // Each bucket adds its row id and then its JSON with dates, indented four spaces; if
            // the JSON fails, the ID line is already appended and only that bucket's JSON is
            // skipped.
            Cursor cursor = BucketDao.queryBuckets(null, null, null);
            while (cursor.moveToNext()) {
                Bucket bucket = BucketDao.fromCursor(cursor);
                try {
                    message += "Bucket ID: " + bucket.rowId + "\n";
                    message += bucket.toJsonWithDates().toString(4)+"\n";
                } catch (JSONException e) {
                    AppUtils.logUnexpected(TAG, e);
                }
            }
            textView.setText(message);
            cursor.close();
            return;
        }
        // Example: sbc 7 -20 splits into sbc, 7 and -20, and the bucket whose id is 7 gets
        // currentCredits -20. A number too long for a long still passes the pattern but makes
        // Long.valueOf throw NumberFormatException.
        if(command.toLowerCase().matches("sbc\\s+\\S+\\s+-?\\d+")) {
            String[] fields = command.split("\\s+");
            Cursor cursor = BucketDao.queryBuckets("id=?", null, new String[]{fields[1]});
            // Only the first matching row is changed; when none matches, nothing is saved and no
            // toast appears, but the cursor is still closed.
            if (cursor.moveToNext()) {
                Bucket bucket = BucketDao.fromCursor(cursor);
                bucket.currentCredits = Long.valueOf(fields[2]);
                BucketDao.updateBucket(bucket);
                AppUtils.showToast(activity, "Done!");
                handleCommand("info");
            }
            cursor.close();
            return;
        }
        if(command.toLowerCase().matches("sbr\\s+\\S+\\s+-?\\d+")) {
            String[] fields = command.split("\\s+");
            Cursor cursor = BucketDao.queryBuckets("id=?", null, new String[]{fields[1]});
            if (cursor.moveToNext()) {
                Bucket bucket = BucketDao.fromCursor(cursor);
                // The argument is minutes from now. Moving lastUpdateTime by the same difference
                // keeps its gap to nextFillUp: if the fill-up was 30 minutes away and sbr id 10 is
                // given, diff is 20 minutes (1,200,000 ms), so both times move 20 minutes earlier.
                long nextUp = System.currentTimeMillis() + Long.valueOf(fields[2])*60000L;
                long diff = bucket.nextFillUp - nextUp;
                bucket.nextFillUp = nextUp;
                bucket.lastUpdateTime -= diff;
                BucketDao.updateBucket(bucket);
                AppUtils.showToast(activity, "Done!");
                handleCommand("info");
            }
            cursor.close();
            return;
        }
        // Only digits match, so a negative id falls through to the code check; uploadBuckets is
        // called right after the local delete.
        if(command.toLowerCase().matches("db\\s+\\d+")) {
            String[] fields = command.split("\\s+");
            long bucketId = Long.parseLong(fields[1]);
            BucketDao.deleteBucket(bucketId);
            BucketManager.uploadBuckets();
            AppUtils.showToast(activity, "Deleted!");
            return;
        }
        if(command.toLowerCase().equals("upload")) {
            BucketManager.uploadBuckets();
            AppUtils.showToast(activity, "Done!");
            return;
        }
        if(command.equalsIgnoreCase("log")) {
            PrefUtil.putBoolean(prefs, "log_to_logcat", true);
            AppUtils.showToast(activity, "Logcat logging enabled.");
            return;
        }
        // Only shows a toast; no preference is changed.
        if(command.equalsIgnoreCase("banners off")) {
            AppUtils.showToast(activity, "Unable to comply.");
            return;
        }
        if(command.equalsIgnoreCase("banners on")) {
            // Clears the same disable_speech_rec flag that an accepted code sets, exactly as ads
            // on does.
            PrefUtil.putBoolean(prefs, "disable_speech_rec", false);
            AppUtils.showToast(activity, "Done! Restart to see changes.");
            return;
        }
        // Bare ocr removes the override; ocr followed by a word stores that word, e.g. ocr deu
        // stores deu, and any further words are ignored.
        if(command.matches("ocr(\\s+\\S.*)?")) {
            if(command.equalsIgnoreCase("ocr")) {
                prefs.edit().remove("ocr_laguage_override").apply();
                AppUtils.showToast(activity, "OCR override removed. Restart to see changes.");
                return;
            }
            String[] fields = command.split("\\s+");
            prefs.edit().putString("ocr_laguage_override", fields[1]).apply();
            AppUtils.showToast(activity, "OCR override set. Restart to see changes to: "+fields[1]);
            return;
        }
        if(command.equals("max")) {
            AppLovinSdk.getInstance(activity).showMediationDebugger();
            return;
        }
        if(command.equals("tip")) {
            AppUtils.showToast(activity,"Showing tip in 30 seconds.");
            TipDisplay.scheduleTip(activity, System.currentTimeMillis()+30000L);
            return;
        }
        if(command.equals("review")) {
            AppUtils.showToast(activity,"I'll prompt for a review after the next operation.");
            prefs.edit()
                    .putBoolean("dont_ask_for_review_again", false)
                    .putBoolean("review_left", false)
                    .putLong("last_review_prompt_time", 0L)
                    .putInt("num_successful_requests", 24)
                    .apply();
            return;
        }
        if(command.equals("ads on")) {
            AppUtils.showToast(activity,"Ads will show if no subscirption is purchased.");
            PrefUtil.putBoolean(prefs, "disable_speech_rec", false);
            return;
        }
        if (command.equals("verbose")) {
            AppLovinSdk.getInstance(activity).getSettings().setVerboseLogging(true);
            return;
        }
        // Any text not matched above, including a mistyped command, is posted as a code. Only a
        // success response sets disable_speech_rec to true; an error response is just logged, and
        // onResponse and onFailure do nothing.
        try {
            // Anything else is a "code" for free ads
            ApiClient.postJson("/api/a2s/sync/check_code", new JSONObject().put("code", command),
                    false, new ApiClient.ApiCallback() {
                        @Override
                        public final void onResponse(JSONObject result) {}
                        @Override
                        public final void onSuccess(JSONObject result) {
                            AppUtils.showToast(activity, "Ads disabled.");
                            PrefUtil.putBoolean(prefs, "disable_speech_rec", true);
                        }
                        @Override
                        public final void onErrorResponse(JSONObject result, String error) {
                            AppLog.log(TAG, "Bad code provided.");
                        }
                        @Override
                        public final void onFailure() {}
                    });
        } catch (JSONException e) {
            AppUtils.logUnexpected(TAG, e);
        }
    }
}
