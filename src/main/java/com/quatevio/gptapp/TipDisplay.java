package com.quatevio.gptapp;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.util.Calendar;
import java.util.GregorianCalendar;

import app.chat.AppUtils;
import app.chat.Tip;
import app.chat.Tips;

/* Displays a periodic helpful tip about how to use the app as a notification.
 * It also schedules the next tip to display.
 */

public class TipDisplay extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Every path, including the two early returns, calls scheduleNextTip. The alarm fires only
        // once, so skipping the call would end the weekly series.
        AppLog.log("TipDisplay", "Intent Received: " + AppLog.describeIntent(intent, 2));
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);

        final String tag = "TipDisplay";

        // Prevent the tip notification from showing if the user has this
        // option turned off.
        if (!prefs.getBoolean("get_tips_weekly", true)) {
            AppLog.log(tag, "Not showing tip due to user preference settings.");
            scheduleNextTip(context);
            return;
        }

        // Prevent the notification from showing if we don't have permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            // POST_NOTIFICATIONS is a runtime permission only from API 33; older versions skip
            // this check.
            boolean permissionGranted = (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED);
            if (!permissionGranted)
            {
                AppLog.log(tag, "Not showing tip due to denial of notification permission.");
                scheduleNextTip(context);
                return;
            }
        }

        // Determine the correct tip to use. The order must go sequentially,
        // so we need to observe how many times it has been run in the past.
        // This info is stored in shared preferences.
        String[] order = prefs.getString("notification_order", "").split(",");
        // last_tip_index stores a position in the order list, not a tip index. The default -1
        // makes the first run use position 0.
        int orderIndex = prefs.getInt("last_tip_index", -1);
        orderIndex += 1;
        // Example: order "4,1,7" with last position 1 shows tip 7. The next run moves to position
        // 3, which wraps to 0 and shows tip 4.
        if (orderIndex >= order.length)
            orderIndex = 0;
        int tipIndex = Integer.valueOf(order[orderIndex]);
        AppLog.log(tag, "Index within TipList._tipInfo to display: " +
                String.valueOf(tipIndex));

        // Construct a PendingIntent to launch the activity when the user
        // taps the notification.
        Intent launchIntent = new Intent(context, MainActivity.class);
        launchIntent.setAction(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The tip index travels as the last segment of the data URI.
        launchIntent.setData(Uri.parse("powerchat://from_tip_notification/" +
                tipIndex));
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 0, so the tap
        // carries this week's tip index.
        PendingIntent pi = PendingIntent.getActivity(context, 0,
                launchIntent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Set up the notification
        Tip info = Tips.items.get(tipIndex);
        // On Android 8 and later the "tips" channel must already exist, or the system drops the
        // notification.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context,
                        "tips")
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.mipmap.ic_launcher))
                .setSmallIcon(R.drawable.icon_tip)
                .setContentIntent(pi)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setCategory(NotificationCompat.CATEGORY_RECOMMENDATION)
                .setContentTitle(info.title)
                .setTicker(info.title)
                .setContentText(String.format(info.text,
                        context.getString(R.string.app_name)))
                .setStyle(new NotificationCompat.BigTextStyle().
                        bigText(String.format(info.text,
                                context.getString(R.string.app_name))));

        // Display the notification
        NotificationManager notifyMgr = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification note = builder.build();
        // A fixed id replaces the previous tip notification instead of stacking, and lets
        // TipDetails cancel it.
        notifyMgr.notify(29634, note);
        AppLog.log(tag, "Tip notification successfully displayed. Title: " +
                info.title);

        // Remember the tip that we last showed.
        prefs.edit().putInt("last_tip_index", orderIndex).apply();

        // Schedule the next notification.
        scheduleNextTip(context);
    }

    // Schedules the weekly tip when the app starts. Scheduling again replaces the pending alarm.
    public static void initialize(Context context) {
        scheduleNextTip(context);
    }

    // This will schedule the next tip display to occur.
    public static void scheduleNextTip(Context context) {
        // Find the next Saturday, at 8:00 AM.
        Calendar cal = new GregorianCalendar();
        // Counting starts from tomorrow, so a run on Saturday at 7:00 schedules the following
        // Saturday at 8:00, not one hour later. The time is local; milliseconds are left as they
        // were.
        cal.add(Calendar.DAY_OF_MONTH, 1);
        int day = cal.get(Calendar.DAY_OF_WEEK);
        while (day != Calendar.SATURDAY) {
            cal.add(Calendar.DAY_OF_MONTH, 1);
            day = cal.get(Calendar.DAY_OF_WEEK);
        }
        cal.set(Calendar.HOUR_OF_DAY, 8);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);

        // Work with the alarm manager.
        scheduleTip(context, cal.getTimeInMillis());
    }

    /* Display a tip at a fixed time in the future. */
    public static void scheduleTip(Context context, long tipTime) {
        Intent intent = new Intent(context, TipDisplay.class);
        intent.setAction(Intent.ACTION_VIEW);
        // Same class, action and request code every time, with FLAG_UPDATE_CURRENT, so each call
        // replaces the pending alarm; at most one tip is ever queued.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT |
                        PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(
                Context.ALARM_SERVICE);
        // set() is one-shot and may be delivered later than tipTime. RTC_WAKEUP wakes the device.
        alarmManager.set(AlarmManager.RTC_WAKEUP, tipTime, pendingIntent);
        AppLog.log("TipDisplay", "Next tip notification scheduled for: " +
                AppUtils.formatTimestamp(tipTime));
    }
}
