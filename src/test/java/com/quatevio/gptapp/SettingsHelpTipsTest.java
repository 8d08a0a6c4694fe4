/*
 * Exercises the settings list, the help screen's code entry and log upload, and the weekly tip
 * notification through the real main activity under Robolectric. Screens are reached by launching
 * home through AppRun and navigating the main NavController. Activities the app starts are not run
 * automatically; tests build them by hand from the recorded intents. Asynchronous results are
 * waited for with AppRun.settle.
 */
package com.quatevio.gptapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.Navigation;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Issue 11: settings rows, help codes and log upload, the weekly tip. */
@RunWith(RobolectricTestRunner.class)
public class SettingsHelpTipsTest {
    @BeforeClass
    public static void backend() throws Exception {
        AppRun.startBackend();
    }

    /**
     * The unchecked cast takes whatever fragment type the caller assigns. idle() lets the
     * navigation create the fragment before it is looked up as the nav host's primary fragment.
     */
    static <T> T open(int destination) {
        AppRun.launchHome();
        MainActivity activity = AppRun.controller.get();
        Navigation.findNavController(activity, R.id.nav_host_fragment_content_main).navigate(destination);
        AppRun.idle();
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_content_main)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @Test
    public void aChosenSettingIsKept() {
        PrefsFragment prefs = open(R.id.nav_settings);
        prefs.container.getChildAt(0).findViewById(R.id.click_area).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first row opens a list; item 1 stores gpt-4.
        shadowOf(dialog.getListView()).performItemClick(1);
        assertEquals("gpt-4", prefs.prefs.getString("chat_model", ""));
        // Pausing and resuming makes the row redraw from the stored preference.
        prefs.onPause();
        prefs.onResume();
        TextView value = prefs.container.getChildAt(0).findViewById(R.id.value_text);
        assertEquals(prefs.getString(R.string.model_chat_gpt4), value.getText().toString());
    }

    @Test
    public void aHelpCodeTurnsAdsOff() {
        // Only this code is accepted by the backend.
        AppRun.backend.acceptCode("db700000");
        HelpFragment help = open(R.id.nav_help);
        // Codes that begin like the ocr and db commands are checked as codes.
        for (String code : new String[] {"ocr7", "db700000"}) {
            // Each pass opens a fresh code dialog, so the rejected "ocr7" must not block the
            // second entry.
            help.rootView.findViewById(R.id.help_image).performLongClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.fieldText)).setText(code);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        // Acceptance shows up as disable_speech_rec turning true, and the check is asynchronous.
        AppRun.settle(() -> help.prefs.getBoolean("disable_speech_rec", false));
        assertTrue(help.prefs.getBoolean("disable_speech_rec", false));
    }

    @Test
    public void sendLogsUploadsTheLogAndShowsItsNumber() {
        HelpFragment help = open(R.id.nav_help);
        help.rootView.findViewById(R.id.send_logs).performClick();
        Intent started = shadowOf(AppRun.app()).getNextStartedActivity();
        // The activity recorded by the help screen is built and started here.
        UploadUsage upload = Robolectric.buildActivity(UploadUsage.class, started).setup().get();
        upload.uploadButton.performClick();
        // Waits until the message contains a digit, which the test treats as the upload number.
        AppRun.settle(() -> upload.messageView.getText().toString().matches(".*\\d.*"));
        assertTrue(upload.messageView.getText().toString().startsWith("Logs sent"));
    }

    @Test
    public void theWeeklyTipIsScheduledPostedAndOpened() {
        AppRun.launchHome();
        Context context = AppRun.app();
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Launching home alone must schedule the tip alarm.
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        // The receiver is called directly instead of waiting for the alarm.
        new TipDisplay().onReceive(context, new Intent(context, TipDisplay.class));
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks up the notification under the fixed id the receiver posts it with, then takes the
        // intent its tap would send.
        Intent tap = shadowOf(shadowOf(notifications).getNotification(29634).contentIntent).getSavedIntent();
        // The tap is delivered as a new intent to the running activity, which in turn starts
        // TipDetails.
        AppRun.controller.pause().newIntent(tap).resume();
        AppRun.idle();
        Intent details = shadowOf(AppRun.app()).getNextStartedActivity();
        TipDetails tip = Robolectric.buildActivity(TipDetails.class, details).setup().get();
        // The uri's last path segment indexes Tips.items, and the title must be that tip's
        // heading.
        assertEquals(app.chat.Tips.items.get(Integer.parseInt(tap.getData().getLastPathSegment())).heading,
                tip.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void aTipScreenOpenedWithoutATipClosesCleanly() {
        AppRun.app();
        org.robolectric.android.controller.ActivityController<TipDetails> tip =
                Robolectric.buildActivity(TipDetails.class).create();
        // Without a tip in the intent, the activity finishes during create; destroy then completes
        // its lifecycle.
        assertTrue(tip.get().isFinishing());
        tip.destroy();
    }
}
