/*
 * Runs one of two startup steps for GptApp, chosen by actionId. Action 0 logs and reports a
 * Firebase timeout, then continues startup through handleRemoteConfigCompletion. Any other action
 * reads the consent status. Unless it is 2, ads start with an AppInitCallback. At 2, the home
 * fragment's splash progress is hidden and a consent button wired to HomeClickListener is shown.
 */
package app.chat;

import android.view.View;

import com.quatevio.gptapp.AdsInitializer;
import com.quatevio.gptapp.AppInitCallback;
import com.quatevio.gptapp.AppLog;
import com.quatevio.gptapp.GptApp;
import com.quatevio.gptapp.HomeFragment;
import com.quatevio.gptapp.HomeFragmentClickHandler;

public final class GptAppStartupRunnable implements Runnable {
    public final int actionId;
    public final GptApp app;

    public GptAppStartupRunnable(GptApp app, int actionId) {
        this.actionId = actionId;
        this.app = app;
    }

    @Override
    public final void run() {
        GptApp context = this.app;
        switch (actionId) {
            default:
                int consentStatus;
                // A missing consent holder counts as status 0, so ads start without showing the
                // consent button.
                if (ConsentHolder.consentInformation == null) {
                    consentStatus = 0;
                } else {
                    consentStatus = ConsentHolder.consentInformation.getConsentStatus();
                }
                if (consentStatus != 2) {
                    AppUtils.logAnalyticsEvent("GdprConsentNotNeeded", null, null);
                    AdsInitializer.initialize(context.appContext, new AppInitCallback(context));
                    return;
                }
                AppUtils.logAnalyticsEvent("GdprConsentNeeded", null, null);
                // The app callback must be a HomeFragmentClickHandler on this path, or the cast
                // throws.
                HomeFragmentClickHandler clickHandler = (HomeFragmentClickHandler) context.callback;
                HomeFragment fragment = clickHandler.fragment;
                fragment.splashProgress.setVisibility(View.GONE);
                fragment.consentButton.setVisibility(View.VISIBLE);
                fragment.consentButton.setOnClickListener(new HomeClickListener(clickHandler, 1));
                return;
            case 0:
                AppLog.error("GptApp", "Firebase Timeout", "Firebase init timed out after 30 seconds.");
                AppUtils.logAnalyticsEvent("FirebaseFetchTimeout", null, null);
                app.handleRemoteConfigCompletion();
                return;
        }
    }
}
