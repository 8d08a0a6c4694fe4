package com.quatevio.gptapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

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

    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void firstStartRegistersAndShowsTheStartButton() {
        HomeFragment home = AppRun.launchHome();
        assertTrue(AppRun.app().preferences.getLong("device_id", 0) > 0);
        assertEquals(View.VISIBLE, home.startButton.getVisibility());
    }

    @Test
    public void whereConsentIsRequiredTheFormComesBeforeTheAds() {
        UserMessagingPlatform.formRequired = true;
        try {
            HomeFragment home = AppRun.launchHome();
            assertEquals(View.VISIBLE, home.consentButton.getVisibility());
            assertEquals(null, AppRun.app().appOpenManager);
            home.consentButton.performClick();
            AppRun.settle(() -> home.startButton.getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, home.consentButton.getVisibility());
            assertTrue(AppRun.app().isInitComplete());
        } finally {
            UserMessagingPlatform.formRequired = false;
        }
    }

    @Test
    public void aLaterStartGoesToChatAndEachTabShowsItsScreen() {
        AppRun.launchHome().startButton.performClick();
        AppRun.restart();
        HomeFragment home = AppRun.launchHome();
        assertEquals(View.VISIBLE, home.bottomNavigation.getVisibility());
        AppRun.settle(() -> home.chatFragment.isResumed());
        int[] tabs = {R.id.navigation_explore, R.id.navigation_images, R.id.navigation_text_tools, R.id.navigation_chat};
        Object[] screens = {home.exploreFragment, home.toolsFragment, home.textToolsFragment, home.chatFragment};
        for (int i = 0; i < tabs.length; i++) {
            home.bottomNavigation.setSelectedItemId(tabs[i]);
            AppRun.idle();
            assertSame(screens[i], home.childFragments.findFragmentById(R.id.chat_container));
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aNewerMinimumVersionShowsTheUpgradeDialog() throws Exception {
        AppRun.launchHome();
        AppRun.restart();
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
        AppRun.app().preferences.edit().clear().commit();
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("gptapp.baseUrl", "http://127.0.0.1:" + closedPort);
        try {
            AppRun.restart();
        } finally {
            AppRun.startBackend();
        }
        AppRun.launchHome();
        assertEquals(AppRun.app().getString(R.string.registration_error), dialogMessage());
    }
}
