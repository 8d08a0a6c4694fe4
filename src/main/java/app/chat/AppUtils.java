/*
 * Keeps process-wide handles (context, database helper, executor, analytics, remote config) in
 * static fields and offers helpers for logging, dates, device data, product lookups and UI
 * feedback. Database helpers query product_info through getDatabase and close their cursors before
 * returning; remote-config lookups read product_list3 as JSON. The UI helpers funnel through
 * runOnMain, so toasts and dialogs always show on the main thread whichever thread calls them.
 */
package app.chat;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.util.Base64;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.quatevio.gptapp.AppLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared state and small helpers used all over the app. GptApp fills the static fields at
 * start-up.
 */
public final class AppUtils {
    public static Context appContext;
    public static DatabaseHelper dbHelper;
    public static ThreadPoolExecutor executor;
    public static FirebaseAnalytics analytics;
    public static FirebaseRemoteConfig remoteConfig;

    /**
     * SQLiteOpenHelper hands back its cached database after the first open, so repeated calls are
     * cheap.
     */
    public static SQLiteDatabase getDatabase() {
        return dbHelper.getWritableDatabase();
    }

    /** Logs an analytics event; keys and values are parallel arrays and may both be null. */
    public static void logAnalyticsEvent(String name, String[] keys, String[] values) {
        Bundle params = new Bundle();
        if (keys != null && values != null) {
            // Pairs only up to the shorter array: three keys with two values yield two parameters.
            for (int i = 0; i < keys.length && i < values.length; i++) {
                params.putString(keys[i], values[i]);
            }
        }
        // Without analytics set, the event is still written to the local log below.
        if (analytics != null) {
            analytics.logEvent(name, params);
        }
        AppLog.verbose("Analytics", name + " " + params);
    }

    /** Logs an exception that the code did not expect, with its stack trace. */
    public static void logUnexpected(String tag, Exception e) {
        // String.valueOf turns a null message into the text "null" instead of failing.
        AppLog.error(tag, "Unexpected Exception", String.valueOf(e.getMessage()), e);
    }

    public static void logUnexpectedJson(String tag, JSONException e) {
        logUnexpected(tag, e);
    }

    public static String formatTimestamp(long time) {
        // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe; the
        // default locale may also change the digits shown.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(time));
    }

    /** The local date of the time, as yyyy-MM-dd (the "date" column of chat_messages). */
    public static String formatDateIso(long time) {
        // Locale.US keeps ASCII digits, so the stored text compares and sorts the same on every
        // device.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
    }

    /** The weekday and date of the time, in the user's locale. */
    public static String formatDayAndDate(Context context, long time) {
        return DateUtils.formatDateTime(context, time,
                DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
    }

    public static boolean isNotEmpty(String s) {
        return s != null && !s.isEmpty();
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            logUnexpected("AppUtils", e);
            return 0;
        }
    }

    /**
     * The "b" field of the requests to the backend: the device's ids and the time, which the
     * backend reads back with the same encoding as decrypt().
     */
    public static String buildEncryptedToken(Context context) {
        // Both ids default to 0 when unset, giving "0:0:" followed by the current time in
        // milliseconds before Base64.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String token = prefs.getLong("device_id", 0) + ":" + prefs.getLong("install_id", 0) + ":"
                + System.currentTimeMillis();
        // NO_WRAP keeps the result on one line, with no trailing newline, so it fits in a single
        // request field.
        return Base64.encodeToString(token.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** Reads a value the backend encoded; throws IllegalArgumentException when it is not one. */
    public static String decrypt(String value) {
        return new String(Base64.decode(value, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    /** The two-letter country of the SIM or network, else of the locale. */
    public static String getCountryCode(Context context) {
        String country = null;
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            // SIM country first, then the network's; both can be empty, for example with no SIM.
            country = telephony.getSimCountryIso();
            if (!isNotEmpty(country)) {
                country = telephony.getNetworkCountryIso();
            }
        }
        if (!isNotEmpty(country)) {
            // The locale's country may itself be empty, in which case the result is an empty
            // string.
            country = Locale.getDefault().getCountry();
        }
        return country.toUpperCase(Locale.US);
    }

    public static Long getLongOrZero(JSONObject json, String key) {
        // isNull is true for a missing key and for JSON null, both giving 0; optLong also gives 0
        // for text it cannot read as a number.
        return json.isNull(key) ? 0L : json.optLong(key, 0L);
    }

    /** Whether the product is one of the subscriptions of the remote product_list3. */
    public static boolean isSubscriptionId(String productId) {
        try {
            // Expects product_list3 to be a JSON object with a "subs" array of product ids; a
            // malformed value is logged and treated as no match.
            JSONArray subs = new JSONObject(remoteConfig.getString("product_list3")).getJSONArray("subs");
            for (int i = 0; i < subs.length(); i++) {
                if (subs.getString(i).equals(productId)) {
                    return true;
                }
            }
        } catch (JSONException e) {
            logUnexpectedJson("AppUtils", e);
        }
        return false;
    }

    /**
     * The product's name from the string resource named after it (product id, then "_" and the
     * base plan when there is one); the product id itself when there is none.
     */
    public static String getLocalizedString(Context context, String productId, String planId) {
        String name = productId;
        if (isNotEmpty(planId)) {
            name = productId + "_" + planId;
        }
        // Characters other than letters, digits and underscore become "_", as resource names allow
        // no others: product "pro.monthly" with plan "p1m" looks up "pro_monthly_p1m".
        int id = context.getResources().getIdentifier(name.replaceAll("[^A-Za-z0-9_]", "_"), "string",
                context.getPackageName());
        // When the plan-specific resource is missing, retries once with the product id alone
        // before falling back to the raw id.
        if (id == 0 && isNotEmpty(planId)) {
            return getLocalizedString(context, productId, null);
        }
        return id != 0 ? context.getString(id) : productId;
    }

    /** The price text of the cheapest subscription plan in product_info, or "" when none. */
    public static String getLowestPrice() {
        String lowest = "";
        double lowestValue = Double.MAX_VALUE;
        // Skips rows whose type is "0"; every other row takes part in the comparison.
        Cursor cursor = getDatabase().query("product_info", new String[]{"price"}, "type<>?",
                new String[]{"0"}, null, null, null);
        while (cursor.moveToNext()) {
            String price = cursor.getString(0);
            if (price == null) continue;
            // Keeps digits, dots and commas, then turns commas into dots: "4,99 €" becomes "4.99";
            // "1,234.56" becomes "1.234.56", which fails to parse, so that row is skipped.
            String digits = price.replaceAll("[^0-9.,]", "").replace(',', '.');
            try {
                double value = Double.parseDouble(digits);
                // Keeps the original text, not the parsed number, so the currency sign and
                // formatting are returned as stored.
                if (value < lowestValue) {
                    lowestValue = value;
                    lowest = price;
                }
            } catch (NumberFormatException ignored) {
            }
        }
        cursor.close();
        return lowest;
    }

    /** The longest free trial, in days, of the subscription plans in product_info (0 for none). */
    public static int getTrialDays() {
        Cursor cursor = getDatabase().rawQuery("select max(trial_length) from product_info where type<>?",
                new String[]{"0"});
        // max() yields one row even when no row matches, holding NULL, which becomes 0.
        int days = cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getInt(0) : 0;
        cursor.close();
        return days;
    }

    /** Shows a short toast; may be called from any thread. */
    public static void showToast(final Context context, final String text) {
        runOnMain(() -> Toast.makeText(context, text, Toast.LENGTH_SHORT).show());
    }

    public static void showToastResId(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    /** Shows the message in a dialog with an OK button; may be called from any thread. */
    public static void showMessage(final Activity activity, final String message) {
        runOnMain(() -> new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show());
    }

    public static void showMessage(Activity activity, int resId) {
        showMessage(activity, activity.getString(resId));
    }

    public static void showErrorDialog(Activity activity, String message) {
        showMessage(activity, message);
    }

    /** Resolves a colour attribute (such as android.R.attr.colorPrimary) of the context's theme. */
    public static int getThemeColor(Context context, int attr) {
        TypedArray values = context.obtainStyledAttributes(new int[]{attr});
        // Gives 0, fully transparent, when the theme does not define the attribute.
        int color = values.getColor(0, 0);
        // recycle returns the array to the system pool, so values must not be read after it.
        values.recycle();
        return color;
    }

    /** Downloads and decodes an image; null when it cannot. Must run off the main thread. */
    public static Bitmap getBitmapFromURL(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoInput(true);
            // getInputStream throws an IOException for error statuses, which lands in the catch
            // and yields null.
            connection.connect();
            InputStream input = connection.getInputStream();
            // decodeStream returns null for data it cannot decode, so null also covers a response
            // that is not an image.
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return bitmap;
        } catch (IOException e) {
            AppLog.error("AppUtils", "Can't download image from " + url, e);
            return null;
        }
    }

    private static void runOnMain(Runnable action) {
        // On the main thread the action runs at once, before the caller continues; from any other
        // thread it is queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            new Handler(Looper.getMainLooper()).post(action);
        }
    }
}
