package com.quatevio.gptapp;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;

import app.chat.Tip;
import app.chat.Tips;

/* This activity shows the details of a particular tip. */

public class TipDetails extends BaseActivity {
    public MaxBanner banner;

    /**
     * The last path segment of the intent data is an index into Tips.items. Missing data
     * or a non-numeric segment closes the screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tip_details);

        Intent intent = getIntent();
        if ((intent == null) || (intent.getData() == null)) {
            AppLog.error("TipDetails", "Invalid intent or no intent passed in.");
            finish();
            return;
        }
        int index;
        try {
            index = Integer.parseInt(intent.getData().getLastPathSegment());
        } catch (NumberFormatException ex) {
            AppLog.error("TipDetails", "No tip index in intent.");
            finish();
            return;
        }

        Tip info = Tips.items.get(index);
        AppLog.log("TipDetails", "Will show tip at index " + index + ": " +
            info.heading);

        // Set the title bar to the title of the tip.
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(info.heading);
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // Load details into the web view
        WebView view = findViewById(R.id.wv_tip_show);
        // setAlgorithmicDarkeningAllowed exists only from API 33, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            view.getSettings().setAlgorithmicDarkeningAllowed(true);
        // info.details is a format string; the app name fills its placeholder. It is loaded with no
        // base URL.
        view.loadDataWithBaseURL(null, String.format(info.details,
                getString(R.string.app_name)),
                "text/html", "utf-8", null);

        // Cancel any tip notification if it is still present.
        NotificationManager notifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Same notification id that TipDisplay posts, so opening a tip removes its notification.
        notifyMgr.cancel(29634);

        // Clear the stored launch intent.
        GptApp.launchIntent = null;

        // Display a banner ad.
        banner = findViewById(R.id.tip_banner);
        banner.initAdUnit("YOUR_AD_UNIT_ID");

        // Handler for when the back button is pressed.
        findViewById(R.id.tip_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        // paused is set before teardown. The ad view is destroyed only in states 3 and 4, after
        // which the state goes back to 1. A screen closed early has no banner.
        if (banner != null) banner.paused = true;
        if (banner != null && ((banner.state == MaxBanner.STATE_ADVIEW_CREATED) ||
                (banner.state == MaxBanner.STATE_LOADED))) {
            banner.adView.destroy();
            banner.state = MaxBanner.STATE_UNINITIALIZED;
        }
        super.onDestroy();
    }

    // Handler for clicking on an item in the action bar.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                // User clicks the "Back button" on the navigation bar.
                // We do nothing, but exit out of this activity.
                setResult(RESULT_CANCELED);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Ads are paused before super.onPause and resumed after super.onResume.
        banner.onPauseAds();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        banner.onResumeAds();
    }
}
