package com.quatevio.gptapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base class for the app's activities.
 */
public class BaseActivity extends AppCompatActivity {

    // A tag for logging that is specific to this activity.
    public String tag;

    // Used to request permissions.  The "granted" Runnable is executed if all permissions are
    // granted; the denied is executed if any of them are not.
    public Runnable permissionGrantedCallback;
    /**
     * Neither callback is cleared after it runs. A later result for this activity calls whichever
     * pair was stored last.
     */
    public Runnable permissionDeniedCallback;

    // Set to TRUE/FALSE to reflect whether this activity is in the active state or not.
    public boolean isActive;
    // Shared preferences for this app.
    public SharedPreferences prefs;
    // Activity results listeners, keyed by request code. Set by setActivityResultListener().
    public HashMap<Integer, ActivityResultListener> activityResultListeners;
    // Hard back press handlers, keyed by class name.
    public HashMap<String, BackPressHandler> backPressHandlers;

    /**
     * The interface used for Activity results listeners.
     */
    public interface ActivityResultListener {
        /**
         * Called when an Activity generates results.
         *
         * @param resultCode The result code specified by the other Activity.
         * @param data       The Intent is result data. Can be null.
         */
        void onResult(int resultCode, Intent data);
    }

    /**
     * The interface used for back press handlers. Note that only one should be active at any time, for a given class.
     */
    public interface BackPressHandler {
        /**
         * Called when a hard back press occurs.
         *
         * @return TRUE if the hard back press was handled; FALSE otherwise.
         */
        boolean handleBackPress();
    }

    /**
     * Temporarily disables an EditText box, then clears focus and re-enables it.
     * This will force the keyboard to be temporarily hidden, which makes it possible
     * to re-display the keyboard by tapping on the EditText box.
     *
     * @param editText The EditText box to be temporarily disabled.
     */
    public final void disableEditTextTemporarily(final EditText editText) {
        // First disable the View.
        editText.setEnabled(false);
        editText.clearFocus();

        // Disabling the view is done immediately; re-enabling it is posted to run afterward.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Focus was just cleared, so this can be null. getWindowToken() on null would throw.
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }

        // A Handler built with no Looper uses the calling thread's Looper, so this must run on a
        // thread that has one. Posting delays re-enabling until the current message is done, so
        // the disabled state and the keyboard hiding take effect first.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                editText.setEnabled(true);
            }
        });
    }

    /**
     * Unregisters a back press listener.
     *
     * @param fragment The Fragment that is registered as a handler.
     */
    public final void unregisterBackPressHandler(BaseFragment fragment) {
        // The key is the class name, so this removes whatever handler is registered for that
        // fragment class, even one registered by another instance.
        if (backPressHandlers.containsKey(fragment.getClass().getName())) {
            backPressHandlers.remove(fragment.getClass().getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tag = AppLog.tagFor(this);
        AppLog.verbose(tag, "onCreate() called.");
        if (getIntent() != null) {
            AppLog.log(tag, "Passed-in Intent:" + AppLog.describeIntent(getIntent(), 2));
        }
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Both maps exist only after onCreate(). Registering listeners or handlers before that
        // would throw.
        activityResultListeners = new HashMap<>();
        backPressHandlers = new HashMap<>();
        isActive = true;
    }

    @Override
    public void onPause() {
        AppLog.verbose(tag, "onPause() called. Is finishing? " + isFinishing());
        // Cleared before super.onPause(), while onResume() sets it only after super.onResume().
        isActive = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        AppLog.verbose(tag, "onDestroy() called. Is finishing? " + isFinishing());
        isActive = false;
        super.onDestroy();
    }

    @Override
    public void onStop() {
        AppLog.verbose(tag,"onStop() called. Is finishing? " + isFinishing());
        super.onStop();
    }

    @Override
    public final void onStart() {
        AppLog.verbose(tag, "onStart() called.");
        super.onStart();
    }

    @Override
    public final void onRestart() {
        AppLog.verbose(tag,"onRestart() called.");
        super.onRestart();
    }

    @Override
    public void onResume() {
        AppLog.verbose(tag, "onResume() called.");
        super.onResume();
        isActive = true;
    }

    /**
     * Requests a list of permissions.  Calls the "granted" callback if all the permissions are accepted. Otherwise,
     * calls the "denied" callback if any permissions were not granted. These callbacks are members of this object.
     *
     * @param permissions A list of permissions being requested.
     * @param granted     A callback to call if all permissions are granted.
     * @param denied      A callback to call if any permissions are denied. This may be null.
     */
    public final void requestPermissionsIfNeeded(String[] permissions, Runnable granted, Runnable denied) {
        // One request code serves every request. A new request made before the previous result
        // arrives replaces the stored callbacks.
        final int PERMISSIONS_REQUEST_ID = 27649;

        ArrayList<String> permissions_needed = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) !=
                    PackageManager.PERMISSION_GRANTED) {
                permissions_needed.add(permission);
            }
        }

        // An empty permissions array, or one whose permissions are all held, runs granted at once
        // without storing it. granted must therefore not be null.
        if (permissions_needed.size() == 0) {
            granted.run();
        } else {
            // Set up a callback for the "granted" action, then request permission.
            this.permissionGrantedCallback = granted;
            this.permissionDeniedCallback = denied;
            ActivityCompat.requestPermissions(
                    this,
                    permissions_needed.toArray(new String[permissions_needed.size()]),
                    PERMISSIONS_REQUEST_ID
            );
        }
    }

    /**
     * Called when result of a permissions request has returned.
     *
     * @param requestCode   The request code passed in the earlier call to requestPermissions(); this is not used by this app.
     * @param permissions   The permissions that were acted upon.
     * @param grantResults  The result of the user's decisions for each permission requested.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        int i, deny_count;

        // Log each permission and its granted status.
        AppLog.verbose(tag, "Result of permissions request:");
        // Every entry that is not PERMISSION_GRANTED counts as a denial. Empty arrays mean the
        // request was cancelled or interrupted, which counts as one denial.
        for (i = 0, deny_count = (grantResults.length == 0) ? 1 : 0; i < permissions.length; i++) {
            AppLog.verbose(tag, permissions[i] + ": " + grantResults[i]);
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                deny_count++;
            }
        }

        // Run the permission granted callback, if set, if all permissions were granted.
        if ((deny_count == 0) && (permissionGrantedCallback != null)) {
            permissionGrantedCallback.run();
        } else if ((deny_count > 0) && (permissionDeniedCallback != null)) {
            permissionDeniedCallback.run();
        }
    }

    /**
     * Sets the Action Bar title.
     *
     * @param title The title to set.
     */
    public final void setActionBarTitle(String title) {
        ActionBar action_bar = getSupportActionBar();
        if (action_bar == null) {
            AppLog.warn(tag, "getSupportActionBar() returned null.");
        } else {
            action_bar.setTitle(title);
        }
    }

    /**
     * Can be called by a fragment to set a callback that will handle Results from a startActivityForResult() call.
     *
     * @param requestCode The request code specified by the other Activity.
     * @param listener    A reference to the listener. If null, the listener for the request code is removed.
     */
    public final void setActivityResultListener(int requestCode, ActivityResultListener listener) {
        if (listener == null) {
            activityResultListeners.remove(requestCode);
        } else {
            activityResultListeners.put(requestCode, listener);
        }
    }

    /**
     * Executes when a result from an another Activity is received.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.log(tag, "OnActivityResult() called. requestCode: " + requestCode + "; resultCode: " + resultCode + "; data: " + AppLog.describeIntent(data, 2));

        // See if we have a listener attached. If so, call it.
        if (activityResultListeners.containsKey(requestCode)) {
            activityResultListeners.get(requestCode).onResult(resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onBackPressed() {
        // HashMap order is unspecified and the first handler returning true stops the loop. Null
        // entries are skipped.
        for (String klass : backPressHandlers.keySet()) {
            if (backPressHandlers.get(klass) != null && backPressHandlers.get(klass).handleBackPress()) {
                // The handler has handled the back press.
                return;
            }
        }
        super.onBackPressed();
    }
}
