/*
 * Drives the home screen from a splash state to the main tabs. onCreateView inflates once, hides
 * the tabs, snaps the splash views to hidden so their end actions can animate them, and gives
 * GptApp a callback for the result of initialization. Success leads to gotoChat, or to the start
 * button if the opening screen was never seen; failure shows a dialog that ends the process.
 * gotoChat may first ask for notification permission or show pricing, then swaps the splash for
 * the tabs and commits the chat fragment, deferring to onResume when the commit is refused.
 * openIncomingIntent then picks a tab from GptApp.launchIntent.
 */
package com.quatevio.gptapp;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import app.chat.AppUtils;
import app.chat.ExploreFragment;
import app.chat.HomeClickListener;
import app.chat.HomeFadeInRunnable;
import app.chat.HomeActionRunnable;
import app.ToolsFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.safedk.android.utils.Logger;

/** Home screen of the app. Shows a splash screen, then a Bottom Navigation View
 * with the main views of the app. */
public class HomeFragment extends BaseFragment {
    private final static String TAG = "HomeFragment";

    public View rootView;
    public BottomNavigationView bottomNavigation;
    public FrameLayout chatContainer;
    public TextView splashTextOne, splashTextTwo, splashTextThree;
    public ImageView splashLogo;
    public ProgressBar splashProgress;
    public Button startButton;
    public Button consentButton;
    public ChatFragment chatFragment;
    public TextToolsFragment textToolsFragment;
    public ToolsFragment toolsFragment;
    public ExploreFragment exploreFragment;
    /**
     * Static, and overwritten each time this class creates new views, so it refers to the latest
     * such fragment.
     */
    public static HomeFragment instance;
    public GptApp gptApp;
    public boolean chatPending;  // True if opening the chat fragment has to wait until onResume()

    public HomeFragment() {}

    @Override
    public final void onAttach(@NonNull Context context) {
        super.onAttach(context);
        AppLog.log(TAG, "Activity null? " + (activity == null) + " / " + (getActivity() == null));
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Reuse the existing views if they were already created.
        if (rootView != null) {
            AppLog.log(TAG, "onCreateView() called. Reusing current view.");
            // onDestroyView does not clear rootView, so when the view is requested again the same
            // views and child fragments stay in use and the init callback is not registered again.
            return rootView;
        }
        AppLog.log(TAG, "onCreateView() called. Creating new views.");
        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        bottomNavigation = rootView.findViewById(R.id.bottom_navigation);
        chatContainer = rootView.findViewById(R.id.chat_container);
        splashTextOne = rootView.findViewById(R.id.splash_text_one);
        splashTextTwo = rootView.findViewById(R.id.splash_text_two);
        splashTextThree = rootView.findViewById(R.id.splash_text_three);
        splashLogo = rootView.findViewById(R.id.splash_logo);
        splashProgress = rootView.findViewById(R.id.splash_progress);
        startButton = rootView.findViewById(R.id.start_button);
        consentButton = rootView.findViewById(R.id.consent_button);

        // The tab fragments are created once per new view; of these, only chatFragment is placed
        // by this class, into chat_container.
        chatFragment = new ChatFragment();
        textToolsFragment = new TextToolsFragment();
        toolsFragment = new ToolsFragment();
        exploreFragment = new ExploreFragment();
        instance = this;

        gptApp = (GptApp)activity.getApplication();
        chatPending = false;


        // Reset the screen so we can animate it later
        bottomNavigation.setVisibility(View.GONE);
        chatContainer.setVisibility(View.GONE);
        splashTextOne.setVisibility(View.VISIBLE);
        splashTextTwo.setVisibility(View.VISIBLE);
        splashTextThree.setVisibility(View.VISIBLE);
        splashLogo.setVisibility(View.VISIBLE);
        splashProgress.setVisibility(View.VISIBLE);
        startButton.setVisibility(View.GONE);
        consentButton.setVisibility(View.GONE);

        // 50 dp converted to pixels, e.g. 100 px at a density of 2.0.
        float verticalTranslation = 50.f * activity.getResources().getDisplayMetrics().density;

        // Duration 0 makes each splash view transparent and 50 dp lower at once; its end action
        // then runs HomeFadeInRunnable with that view's index, 0 to 3.
        splashLogo.animate()
                .alpha(0)
                .translationY(verticalTranslation)
                .setDuration(0)
                .withEndAction(new HomeFadeInRunnable(this, 0));
        splashTextOne.animate()
                .alpha(0)
                .translationY(verticalTranslation)
                .setDuration(0)
                .withEndAction(new HomeFadeInRunnable(this, 1));
        splashTextTwo.animate()
                .alpha(0)
                .translationY(verticalTranslation)
                .setDuration(0)
                .withEndAction(new HomeFadeInRunnable(this, 2));
        splashTextThree.animate()
                .alpha(0)
                .translationY(verticalTranslation)
                .setDuration(0)
                .withEndAction(new HomeFadeInRunnable(this, 3));

        // When initialization is complete, go to the chat if the opening screen was seen
        // before; otherwise show the start button.
        HomeFragmentClickHandler callback = new HomeFragmentClickHandler(this) {
            @Override
            public final void onInitComplete() {
                AppLog.log(TAG, "oninitCoomplete() called.");
                MainActivity hostActivity = (MainActivity)activity;
                // The interstitial ad starts loading on every successful init, before choosing
                // between the chat and the start button.
                hostActivity.loadInterstitialAd();

                if(prefs.getBoolean("has_seen_opening_screen", false)) {
                    HomeFragment.this.gotoChat();
                }
                else {
                    splashProgress.setVisibility(View.GONE);
                    startButton.setVisibility(View.VISIBLE);
                    // Here this is the anonymous handler, not the fragment, so HomeClickListener
                    // receives the HomeFragmentClickHandler.
                    startButton.setOnClickListener(new HomeClickListener(this, 0));
                }
            }

            @Override
            public final void onInitFailure(String message) {
                // Display a dialog and then close the app.
                AppLog.error(TAG, "Init Failure", "Init Failure: "+message);
                // Dismissing the dialog, by OK or any other way, ends the process through
                // DismissExitListener with status 2.
                AlertDialogBuilder.createDialogBuilder(activity)
                        .setMessage(message)
                        .setPositiveButton(R.string.OK, null)
                        .setOnDismissListener(new DismissExitListener()).show();
            }
        };

        // Register for the result of initialization. Report a result that is already known,
        // or continue initialization if it was waiting for an activity.
        AppLog.log("GptApp", "Init listener set from Activity ".concat(AppLog.describe(activity)));
        // currentActivity is set before any branch below, including the checkConsent call.
        gptApp.currentActivity = activity;
        // Three cases: init is already done, so report it now; a stored error message exists, so
        // report it once and clear it so it is not shown again; or init is still running, so store
        // the callback and resume consent checking if it was deferred.
        if (gptApp.isInitComplete()) {
            callback.onInitComplete();
        }
        else if (AppUtils.isNotEmpty(gptApp.pendingErrorMessage)) {
            callback.onInitFailure(gptApp.pendingErrorMessage);
            gptApp.pendingErrorMessage = null;
        }
        else {
            gptApp.callback = callback;
            if (gptApp.consentDeferred) {
                AppLog.log("GptApp", "Got activity reference. Continuing initialization.");
                gptApp.consentDeferred = false;
                gptApp.checkConsent();
            }
        }

        bottomNavigation.setOnItemSelectedListener(
                new androidx.camera.camera2.internal.compat.workaround.ListenerDispatcher(this, 13));

        return rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        forcePortraitOrientation();
        // Reset the title bar if the app is not initialized yet.
        GptApp gptApp = (GptApp) activity.getApplication();
        // Before init completes, the title is reset to the app name on every resume.
        if (!gptApp.isInitComplete()) {
            activity.setActionBarTitle(getString(R.string.app_name));
        }

        // Performs the chat transaction that gotoChat could not commit; the flag is cleared first
        // so it runs only once.
        if (chatPending) {
            AppLog.log(TAG, "switching to chat fragment.");
            chatPending = false;
            childFragments.beginTransaction()
                    .replace(R.id.chat_container, chatFragment)
                    .commit();
        }

        // Runs on every resume, after any pending chat commit.
        openIncomingIntent();
    }

    // Look for an incoming intent (e.g., incoming text or file).
    // Called upon onResume() and when opening the chat fragment.
    public final void openIncomingIntent() {
        // Do nothing if the app is not initialized yet.
        GptApp gptApp = (GptApp) activity.getApplication();
        // launchIntent is read only after init completes; before that nothing is selected and the
        // intent is left in place.
        if (!gptApp.isInitComplete()) {
            return;
        }
        Intent incomingIntent = GptApp.launchIntent;
        if (incomingIntent == null) {
            return;
        }
        String type = incomingIntent.getType();
        Uri uri = incomingIntent.getData();
        // Branches are tried in order, so text wins over any attached stream. Only the tip branch
        // clears GptApp.launchIntent in this method, so the other branches select their tab again
        // each time this runs while the intent is still set.
        if (incomingIntent.hasExtra(Intent.EXTRA_TEXT)) {
            // Incoming text: display the Text Tools tab.
            AppLog.log(TAG, "Incoming intent contains text. Switching to Text Tools view.");
            bottomNavigation.setSelectedItemId(R.id.navigation_text_tools);
        }
        else if (type != null && (type.equals("application/pdf")
                || type.equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document")
                || type.equals("application/vnd.openxmlformats-officedocument.presentationml.presentation")
                || type.equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"))
                && incomingIntent.hasExtra(Intent.EXTRA_STREAM)) {
            // Reached for PDF and the OOXML Word, PowerPoint and Excel types, and only when
            // EXTRA_STREAM is present.
            AppLog.log(TAG, "Incoming file detected. Switching to Text Tools view.");
            bottomNavigation.setSelectedItemId(R.id.navigation_text_tools);
        }
        else if (type != null && type.startsWith("image/") && incomingIntent.hasExtra(Intent.EXTRA_STREAM)) {
            // Process incoming image.
            AppLog.log(TAG, "Processing image incoming image intent.");

            // Process as scanning intent?
            boolean isScanningIntent = incomingIntent.getBooleanExtra("is_scanning", false);
            // The boolean extra is_scanning, default false, sends the image to Text Tools instead
            // of Chat.
            if (isScanningIntent) {
                bottomNavigation.setSelectedItemId(R.id.navigation_text_tools);
            }
            else {
                bottomNavigation.setSelectedItemId(R.id.navigation_chat);
            }
        }
        else if (Intent.ACTION_VOICE_COMMAND.equals(incomingIntent.getAction())) {
            // Process as a voice command.
            AppLog.log(TAG, "Processing intent for voice command.");
            bottomNavigation.setSelectedItemId(R.id.navigation_explore);
        }
        // Special case for opening tip details from a tip notification.
        else if (uri != null && uri.toString().contains("from_tip_notification/")) {
            // Any data URI containing from_tip_notification/ opens TipDetails with that same URI.
            AppLog.log(TAG, "Launching Activity to show tip details.");
            Intent intent = new Intent(activity, TipDetails.class);
            intent.setData(uri);

            launchActivity(activity,intent);

            GptApp.launchIntent = null;
        }
    }

    /** Hide the other views and open the chat fragment. */
    public final void gotoChat() {

        // Determine if we should prompt for notification permission. Special considerations:
        // 1.) Notifications are not enabled.
        // 2.) Don't prompt if the user denied permission before.
        boolean allow = false;
        // allow being true means the notification prompt is skipped; it is set when the user
        // denied the permission earlier.
        if(prefs.getBoolean("notif_permission_denied", false)) {
            // Don't prompt
            allow = true;
        }

        if(!allow){
            // Check for notification permission and prompt if necessary.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                boolean hasPermission;

                if(ContextCompat.checkSelfPermission(
                        activity, Manifest.permission.POST_NOTIFICATIONS) ==
                        PackageManager.PERMISSION_GRANTED){
                    hasPermission = true;
                }
                else {
                    hasPermission = false;
                }

                // The prompt is also held back while AppOpenManager reports an ad showing, and
                // gotoChat then carries on to the chat.
                if (!hasPermission && !prefs.getBoolean("notif_permission_denied", false)
                        && !AppOpenManager.isAdShowing) {
                    String[] permissions = {Manifest.permission.POST_NOTIFICATIONS};
                    activity.requestPermissionsIfNeeded(permissions,
                            new HomeActionRunnable(this, 0),
                            new HomeActionRunnable(this, 1));
                    // Returning skips the pricing check and the view swap in this call.
                    return;
                }
            }
        }

        // Shown at most once: the flag is saved before launching, and only when billing is ready,
        // so billing that is not ready yet defers it to a later gotoChat.
        if(!prefs.getBoolean("has_seen_pricing_info", false) && GooglePlayBilling.billingReady) {
            PrefUtil.putBoolean(prefs, "has_seen_pricing_info", true);
            launchActivity(activity, new Intent(activity, PurchaseActivity.class));
        }

        AppLog.log(TAG, "gotoChat() called.");

        // Hides every splash view and shows the tabs; consentButton is not touched here.
        bottomNavigation.setVisibility(View.VISIBLE);
        chatContainer.setVisibility(View.VISIBLE);
        splashTextOne.setVisibility(View.GONE);
        splashTextTwo.setVisibility(View.GONE);
        splashTextThree.setVisibility(View.GONE);
        splashLogo.setVisibility(View.GONE);
        splashProgress.setVisibility(View.GONE);
        startButton.setVisibility(View.GONE);

        try {
            // commit throws IllegalStateException once the activity has saved its state;
            // chatPending then makes onResume redo the transaction and the incoming-intent check.
            childFragments.beginTransaction()
                    .replace(R.id.chat_container, chatFragment)
                    .commit();

            openIncomingIntent();
        }
        catch (IllegalStateException e) {
            AppLog.warn(TAG, "Got IllegalStateException when opening the Chat fragment. Will open it on onResume().");
            chatPending = true;
        }
    }

    // Starts an activity through SafeDK's logging wrapper.
    public static void launchActivity(Context context, Intent intent) {Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");if (intent==null)return;context.startActivity(intent);}

    /**
     * Only calls super; rootView and the child fragments stay referenced, which is what lets
     * onCreateView reuse them.
     */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
    }
}
