/*
 * Hosts the app's navigation drawer and toolbar, sends incoming share, voice-command and tip
 * intents to the main text screen, schedules interstitial ad loads, and uploads bucket data when
 * the activity stops. onCreate builds the views by hand, connects the NavController to the toolbar
 * and drawer, and marks the launch intent as pending. onResume then handles that intent once and
 * asks for an interstitial, while onNewIntent handles later intents at once. Ad loading works
 * through the InterstitialAdManager held in a field, and this class reads and writes that
 * manager's loading, firstLoad, adShowing and failure-callback state directly.
 */
package com.quatevio.gptapp;

import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;
import androidx.viewbinding.ViewBindings;
import androidx.wear.remote.interactions.RemoteActivityHelper;

import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.google.android.material.navigation.NavigationView;

import app.chat.AppUtils;
import app.chat.DelayedTask;
import databinding.ContentMainBinding;
import databinding.MainActivityBinding;

public class MainActivity extends BaseActivity {
    private static final String TAG = "MainActivity";

    /**
     * Created in onCreate before super.onCreate, and created again by loadInterstitialAd if it is
     * found null.
     */
    public InterstitialAdManager interstitial;
    /**
     * Wall-clock milliseconds compared with System.currentTimeMillis() to decide whether a ready
     * ad is recent enough to keep; reset to 0 whenever this class creates the manager.
     */
    public long lastInterstitialLoadTime;
    /**
     * Built in onCreate and read again in onSupportNavigateUp, so both use the same set of
     * top-level destinations.
     */
    public AppBarConfiguration appBarConfiguration;
    public MainActivityBinding binding;
    /**
     * Set at the end of onCreate so that only the first onResume handles getIntent(); later
     * resumes skip it.
     */
    public boolean hasPendingIntent;

    /**
     * Returns early until GptApp reports that init is complete, so calls from onResume before then
     * only log. A failed or blocked load reschedules this same method after 3 seconds through the
     * callback built below.
     */
    public final void loadInterstitialAd() {
        GptApp app = (GptApp) getApplication();
        if(!app.isInitComplete()) {
            AppLog.log(TAG, "Not loading intersttial because app init is not done.");
            return;
        }

        if (interstitial == null) {
            AppLog.error(TAG, "Null Intersttial",
                    "_interstitial is null in MainActivity. This should be impossible.");
            // Gives the rest of the method a manager to work with; resetting the time to 0 makes
            // the age check below see a very large age.
            interstitial = new InterstitialAdManager(this);
            lastInterstitialLoadTime = 0;
        }

        // For example, with an ad ready and the last load 1 hour (3,600,000 ms) before now, the
        // difference is below 14,400,000 and the method returns; after 5 hours (18,000,000 ms) it
        // goes on to load.
        long now = System.currentTimeMillis();

        // Skip the load if an ad is ready and was loaded less than 4 hours ago.
        if(interstitial.interstitialAd.isReady() && (now - lastInterstitialLoadTime) < 14400000) {
            AppLog.log(TAG, "Not loading interstitial since it was recently loaded.");
            return;
        }


        // Returning here schedules no retry.
        if (!interstitial.shouldShowAds()) {
            return;
        }

        AppLog.log(TAG, "Starting interstial load.");
        InterstitialAdManager manager = interstitial;
        // The retry calls this method again, so each attempt repeats the init, age and
        // shouldShowAds checks.
        InterstitialAdManager.FailureCallback callback = new MainActivityAdErrorListener(this) {
            @Override
            public void onFailure() {
                // Will retry in 3 seconds
                AppLog.log(TAG, "Interstitial load failed. Will try again.");
                DelayedTask task = new DelayedTask();
                task.start(3000, () -> loadInterstitialAd());
            }
        };

        // While another load is in flight, calling onFailure directly schedules another try in 3
        // seconds, so the method keeps checking until loading is cleared.
        if (manager.loading) {
            AppLog.log("MaxInterstitial", "Can't load ad because one is currently loading.");
            callback.onFailure();
        }
        else {
            // Stored before the branches below so the manager holds the callback for this load
            // attempt.
            manager.failureCallback = callback;
            if (!manager.shouldShowAds()) {
                AppLog.log("MaxInterstitial", "Not loaded interstitial due to purchase.");
                if (manager.failureCallback != null) {
                    manager.failureCallback.onFailure();
                }
            }
            else if (manager.adShowing) {
                AppLog.log("MaxInterstitial", "Can't load ad because it's currently showing.");
                if (manager.failureCallback != null) {
                    AppLog.log(TAG, "Not loading interstiial since one is currently showing.");
                }
            }
            else {
                // Give up on the load if it takes longer than 2 minutes.
                manager.backoff.start(120000, manager::onLoadTimeout);
                // Once this is true, later calls take the branch above and retry after 3 seconds
                // instead of starting a second load.
                manager.loading = true;
                if (manager.firstLoad) {
                    // The first load goes through Amazon bidding.
                    manager.firstLoad = false;
                    // Asks for an Amazon video bid at 320x480 for the interstitial slot;
                    // AmazonAdCallback receives the manager so the bid result is handled against
                    // the same manager.
                    DTBAdRequest request = new DTBAdRequest();
                    request.setSizes(new DTBAdSize.DTBVideo(320, 480, "AMAZON_INTERSTITIAL_SLOT_ID"));
                    request.loadAd(new AmazonAdCallback(manager));
                }
                else {
                    AppLog.log("MaxInterstitial", "Starting ad load.");
                    // A ready ad is destroyed and replaced by a new MaxInterstitialAd for the
                    // manager's activity. The manager is registered again as the listener, so the
                    // new load reports back to it.
                    if (manager.interstitialAd.isReady()) {
                        AppLog.log("MaxInterstitial", "Destroying current intersttial and creating a new one.");
                        manager.interstitialAd.destroy();
                        manager.interstitialAd = new MaxInterstitialAd("MAX_INTERSTITIAL_AD_UNIT_ID",
                                manager.activity);
                        manager.interstitialAd.setListener(manager);
                    }
                    manager.interstitialAd.loadAd();
                }
            }
        }
    }

    /** Handle incoming Intents. */
    public final void handleIncomingIntent(Intent i) {
        if(i != null && i.getAction() != null) {
            String action = i.getAction();
            String type = i.getType();
            Uri data = i.getData();

            // Checked first, so an intent that carries both text and a stream is handled as a text
            // share.
            if(i.hasExtra(Intent.EXTRA_TEXT)) {
                // A Share Intent
                GptApp.launchIntent = i;
                Navigation.findNavController(this, R.id.nav_host_fragment_content_main)
                        .popBackStack(R.id.nav_text, false);
            }
            else if(type != null && (type.equals("application/pdf") ||
                    type.equals("application/vnd.openxmlformats-officedocument." +
                            "wordprocessingml.document") ||
                    type.equals("application/vnd.openxmlformats-officedocument." +
                            "presentationml.presentation") ||
                    type.equals("application/vnd.openxmlformats-officedocument." +
                            "spreadsheetml.sheet")) && i.hasExtra(Intent.EXTRA_STREAM)) {
                // An incoming Share Intent with a document attachment
                GptApp.launchIntent = i;
                Navigation.findNavController(this, R.id.nav_host_fragment_content_main)
                        .popBackStack(R.id.nav_text, false);
            }
            else if (type != null && type.startsWith("image/") &&
                    i.hasExtra(Intent.EXTRA_STREAM)) {
                AppLog.log(TAG, "Processing image incoming image intent.");
                GptApp.launchIntent = i;
                Navigation.findNavController(this, R.id.nav_host_fragment_content_main)
                        .popBackStack(R.id.nav_text, false);
            }
            else if("android.intent.action.VOICE_COMMAND".equals(action)) {
                AppLog.log(TAG, "Processing Intent to give a voice command.");
                // Request from an Assistant to give a command
                GptApp.launchIntent = i;
                Navigation.findNavController(this, R.id.nav_host_fragment_content_main)
                        .popBackStack(R.id.nav_text, false);
            }
            else if (data != null && data.toString().contains("from_tip_notification/")) {
                AppLog.log(TAG, "Processing Intent to show a tip.");
                // Opening tip notifications.
                GptApp.launchIntent = i;
                Navigation.findNavController(this, R.id.nav_host_fragment_content_main)
                        .popBackStack(R.id.nav_text, false);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The ad manager and its time are set up before super.onCreate runs.
        interstitial = new InterstitialAdManager(this);
        lastInterstitialLoadTime = 0;
        super.onCreate(savedInstanceState);

        // Inflate the layout and bind its views.
        View root = getLayoutInflater().inflate(R.layout.activity_main, null, false);
        View appBarView = ViewBindings.findChildViewById(root, R.id.app_bar_main);
        if (appBarView == null) {
            String resourceName = root.getResources().getResourceName(R.id.app_bar_main);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        Toolbar toolbar = ViewBindings.findChildViewById(appBarView, R.id.toolbar);
        if (toolbar == null) {
            String resourceName = appBarView.getResources().getResourceName(R.id.toolbar);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The app bar view must be a CoordinatorLayout and the root a DrawerLayout, or these casts
        // throw ClassCastException.
        ContentMainBinding contentMain = new ContentMainBinding((CoordinatorLayout) appBarView, toolbar);
        DrawerLayout drawerLayout = (DrawerLayout) root;
        NavigationView navView = ViewBindings.findChildViewById(root, R.id.nav_view);
        if (navView == null) {
            String resourceName = root.getResources().getResourceName(R.id.nav_view);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The drawer layout is passed twice, as the binding's root and as its drawerLayout field.
        binding = new MainActivityBinding(drawerLayout, contentMain, drawerLayout, navView);
        setContentView(drawerLayout);

        setSupportActionBar(binding.contentMain.toolbar);
        // Hardware volume keys adjust the media stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        TipDisplay.initialize(this);

        /* Here we preset the set of top-level destinations. These are the destination which to NOT
           show a back arrow on the toolbar. */
        appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.nav_text, R.id.nav_chat_history, R.id.nav_help,
                R.id.nav_install_watch, R.id.nav_manage_data, R.id.nav_about)
                .setOpenableLayout(binding.drawerLayout)
                .build();

        // The controller can be found here because setContentView has already attached the nav
        // host view.
        NavController navController = Navigation.findNavController(
                this, R.id.nav_host_fragment_content_main);

        // The toolbar takes its title and up arrow from the current destination, the drawer marks
        // the matching item, and at top-level destinations the up button opens the drawer.
        NavigationUI.setupActionBarWithNavController(
                this, navController, appBarConfiguration);
        NavigationUI.setupWithNavController(binding.navView, navController);

        // Handle the "install watch version" option.
        navController.addOnDestinationChangedListener(new NavController.OnDestinationChangedListener() {
            @Override
            public final void onDestinationChanged(@NonNull NavController controller, @NonNull NavDestination destination, @Nullable Bundle arguments) {
                // Reaching nav_install_watch sends a Play Store intent for this package to the
                // connected watch, shows a toast, and then returns to nav_text.
                if(destination.getId() == (R.id.nav_install_watch)) {
                    AppLog.log(TAG, "Option selected to install watch version.");
                    Intent intent = new Intent(Intent.ACTION_VIEW)
                            .addCategory(Intent.CATEGORY_BROWSABLE)
                            .setData(Uri.parse("market://details?id="+ getPackageName()));

                    RemoteActivityHelper helper = new RemoteActivityHelper(
                            MainActivity.this, AppUtils.executor);
                    helper.startRemoteActivity(intent);
                    // The pop is posted to the current thread's queue instead of being run here,
                    // so the back stack does not change while the controller is still dispatching
                    // this destination change.
                    AppUtils.showToastResId(MainActivity.this, R.string.install_google_play);
                    // We don't want this option displayed in the navigation list, so we'll
                    // reset the back stack to the default.
                    new Handler().post(()->controller.popBackStack(R.id.nav_text, false));
                }
            }
        });

        hasPendingIntent = true;
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppLog.log(TAG, "New Intent Received: " + AppLog.describeIntent(intent, 2));
        // Handled at once; getIntent() still returns the launch intent because setIntent is not
        // called.
        handleIncomingIntent(intent);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // True only on the first resume after onCreate, so returning from the background does not
        // process the launch intent again.
        if(hasPendingIntent) {
            hasPendingIntent = false;
            handleIncomingIntent(getIntent());
        }
        // Called on every resume; loadInterstitialAd's own checks decide whether a load starts.
        loadInterstitialAd();
    }

    @Override
    public final void onStop() {
        // Sync to the cloud when the app is stopped, but only if buckets have been modified
        // since the last sync.
        GptApp app = (GptApp) getApplication();
        // An upload needs both a finished app init and a stored device_id.
        if(app.isInitComplete() && BucketManager.preferences.contains("device_id")) {
            long lastBucketMod = BucketManager.preferences.getLong("last_bucket_modification", 0);
            long lastSync = BucketManager.preferences.getLong("last_data_sync_time", 0);
            AppLog.log("BucketManager", "syncDataIfModified called: Last Bucket Mod: " +
                    AppUtils.formatTimestamp(lastBucketMod));
            AppLog.log("BucketManager", "Last Data Sync: " + AppUtils.formatTimestamp(lastSync));

            // Uploads when the last sync is not newer than the last modification, and equal times
            // also upload. For example, a modification at 5,000 ms with a sync at 4,000 ms
            // uploads, while a sync at 6,000 ms skips the upload. With neither time stored, both
            // default to 0 and an upload happens.
            if(lastSync <= lastBucketMod) BucketManager.uploadBuckets();
        }

        super.onStop();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        NavController navController = Navigation.findNavController(
                this, R.id.nav_host_fragment_content_main);
        // NavigationUI handles up first, which opens the drawer at top-level destinations; the
        // default behavior runs only if that returns false.
        return NavigationUI.navigateUp(navController, appBarConfiguration)
                || super.onSupportNavigateUp();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
