/*
 * Checks the start sequence under Robolectric: registration on first launch, the consent gate
 * before ads, the home screen's bottom tabs and drawer, shared text routing, the notification
 * prompt, the minimum version check and a registration failure. AppRun.launchHome, restart, idle
 * and settle drive the activity, and a launch after restart sees what earlier launches stored.
 * Static hooks such as UserMessagingPlatform.formRequired, the remote config values and the
 * base-url system property are changed for one test and restored right after, so they don't leak
 * into later tests.
 */
package com.quatevio.gptapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Map;

import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Issue 4: the start chain, the home screen and its tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    @BeforeClass
    public static void backend() throws Exception {
        AppRun.startBackend();
    }

    /**
     * No null or type check here: a missing dialog or message view throws.
     */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void firstStartRegistersAndShowsTheStartButton() {
        HomeFragment home = AppRun.launchHome();
        // Registration stored a positive device_id before the home screen appeared.
        assertTrue(AppRun.app().preferences.getLong("device_id", 0) > 0);
        assertEquals(View.VISIBLE, home.startButton.getVisibility());
    }

    @Test
    public void whereConsentIsRequiredTheFormComesBeforeTheAds() {
        // Restored in the finally block, so other tests see no consent form.
        UserMessagingPlatform.formRequired = true;
        try {
            HomeFragment home = AppRun.launchHome();
            assertEquals(View.VISIBLE, home.consentButton.getVisibility());
            // No app-open ad manager exists before consent is given.
            assertEquals(null, AppRun.app().appOpenManager);
            home.consentButton.performClick();
            // After the form is completed, init finishes and the start button appears in place of
            // the consent button.
            AppRun.settle(() -> home.startButton.getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, home.consentButton.getVisibility());
            assertTrue(AppRun.app().isInitComplete());
        } finally {
            UserMessagingPlatform.formRequired = false;
        }
    }

    @Test
    public void aLaterStartGoesToChatAndEachTabShowsItsScreen() {
        // Pressing start on the first launch means the next launch shows the bottom navigation
        // instead of the start button.
        AppRun.launchHome().startButton.performClick();
        AppRun.restart();
        HomeFragment home = AppRun.launchHome();
        assertEquals(View.VISIBLE, home.bottomNavigation.getVisibility());
        AppRun.settle(() -> home.chatFragment.isResumed());
        int[] tabs = {R.id.navigation_explore, R.id.navigation_images, R.id.navigation_text_tools, R.id.navigation_chat};
        // Paired with tabs by index. Chat comes last so the loop ends back on the chat tab.
        Object[] screens = {home.exploreFragment, home.toolsFragment, home.textToolsFragment, home.chatFragment};
        for (int i = 0; i < tabs.length; i++) {
            home.bottomNavigation.setSelectedItemId(tabs[i]);
            AppRun.idle();
            // assertSame requires each tab to reuse its existing fragment instance rather than
            // create a new one.
            assertSame(screens[i], home.childFragments.findFragmentById(R.id.chat_container));
        }
    }

    @Test
    public void theDrawerOpensItsScreensAndSharedTextGoesToTextTools() {
        HomeFragment home = AppRun.launchHome();
        home.startButton.performClick();
        MainActivity activity = AppRun.controller.get();
        NavController nav = Navigation.findNavController(activity, R.id.nav_host_fragment_content_main);
        for (int id : new int[] {R.id.nav_help, R.id.nav_settings, R.id.nav_credits, R.id.nav_install_watch}) {
            activity.binding.navView.getMenu().performIdentifierAction(id, 0);
            AppRun.idle();
            // The install-watch item lands on nav_text instead of a destination of its own.
            assertEquals(id == R.id.nav_install_watch ? R.id.nav_text : id, nav.getCurrentDestination().getId());
        }
        nav.navigate(R.id.nav_help);
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Hello");
        // Text shared while the help screen is showing must switch to text tools.
        AppRun.controller.pause().newIntent(share).resume();
        AppRun.idle();
        assertEquals(R.id.nav_text, nav.getCurrentDestination().getId());
        assertSame(home.textToolsFragment, home.childFragments.findFragmentById(R.id.chat_container));
    }

    @Test
    public void aDeniedNotificationPromptTurnsTipsOffThenChatAndPricingOpen() {
        HomeFragment home = AppRun.launchHome();
        shadowOf(AppRun.app()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        home.startButton.performClick();
        // A cancelled prompt (empty results) counts as a denial.
        AppRun.controller.get().onRequestPermissionsResult(27649, new String[0], new int[0]);
        assertTrue(home.prefs.getBoolean("notif_permission_denied", false));
        AppRun.controller.get().onRequestPermissionsResult(27649,
                new String[] {Manifest.permission.POST_NOTIFICATIONS}, new int[] {-1});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Declining in the dialog turns weekly tips off.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppRun.idle();
        assertEquals(false, home.prefs.getBoolean("get_tips_weekly", true));
        assertEquals(View.VISIBLE, home.chatContainer.getVisibility());
        // The pricing screen is then started as its own activity.
        assertEquals(PurchaseActivity.class.getName(), shadowOf(AppRun.app())
                .getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aNewerMinimumVersionShowsTheUpgradeDialog() throws Exception {
        AppRun.launchHome();
        AppRun.restart();
        // Reflection writes straight into the remote config's values map.
        Field values = FirebaseRemoteConfig.class.getDeclaredField("values");
        values.setAccessible(true);
        ((Map<String, String>) values.get(FirebaseRemoteConfig.getInstance())).put("min_version_code", "999999");
        AppRun.launchHome();
        ((Map<String, String>) values.get(FirebaseRemoteConfig.getInstance())).put("min_version_code", "0");
        assertEquals(AppRun.app().getString(R.string.appUpgradeNeeded), dialogMessage());
    }

    @Test
    public void aFailedRegistrationShowsItsMessageOnHome() throws Exception {
        AppRun.launchHome();
        // Clearing the preferences removes device_id, so the next start registers again.
        AppRun.app().preferences.edit().clear().commit();
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // The restart picks up this base URL, so registration is refused.
        System.setProperty("gptapp.baseUrl", "http://127.0.0.1:" + closedPort);
        try {
            AppRun.restart();
        } finally {
            // In a finally block, so a backend is running again even if restart throws.
            AppRun.startBackend();
        }
        AppRun.launchHome();
        // The home screen reports the failure in a dialog with registration_error.
        assertEquals(AppRun.app().getString(R.string.registration_error), dialogMessage());
    }
}
