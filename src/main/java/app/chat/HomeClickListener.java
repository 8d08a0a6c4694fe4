/*
 * Handles clicks for two HomeFragment buttons, chosen by action. Action 0 marks the opening screen
 * as seen and opens the chat. Any other action shows the consent form if one is loaded, and then
 * runs a deferred follow-up. That follow-up runs at once when no form is ready, or through
 * ConsentFormDismissListener once the form is shown, so the flow continues either way.
 */
package app.chat;

import android.view.View;

import com.quatevio.gptapp.AppLog;
import com.quatevio.gptapp.BaseActivity;
import com.quatevio.gptapp.HomeFragment;
import com.quatevio.gptapp.HomeFragmentClickHandler;
import com.quatevio.gptapp.PrefUtil;
import com.google.android.ump.ConsentForm;

public final class HomeClickListener implements View.OnClickListener {
    public final int action;
    public final HomeFragmentClickHandler handler;

    @Override
    public final void onClick(View view) {
        int i = this.action;
        HomeFragmentClickHandler homeFragmentClickHandler = this.handler;
        switch (i) {
            case 0:
                HomeFragment homeFragment = homeFragmentClickHandler.fragment;
                // The flag is saved before navigating, so it is stored before the chat opens.
                PrefUtil.putBoolean(homeFragment.prefs, "has_seen_opening_screen", true);
                homeFragment.gotoChat();
                return;
            default:
                BaseActivity baseActivity = homeFragmentClickHandler.fragment.activity;
                // The same follow-up object serves both the no-form path and the shown-form path
                // below.
                androidx.camera.core.impl.DeferredCallDispatcher afterConsent = new androidx.camera.core.impl.DeferredCallDispatcher(homeFragmentClickHandler, 25);
                ConsentForm consentForm = ConsentHolder.consentForm;
                // When the static form is still null, the follow-up runs immediately instead of
                // waiting for a dismissal.
                if (consentForm == null) {
                    AppLog.debug("ConsentUtil", "Tried to show consent form but it's not ready.");
                    afterConsent.run();
                    return;
                }
                consentForm.show(baseActivity, new ConsentFormDismissListener(baseActivity, afterConsent));
        }
    }

    public HomeClickListener(HomeFragmentClickHandler handler, int action) {
        this.action = action;
        this.handler = handler;
    }
}
