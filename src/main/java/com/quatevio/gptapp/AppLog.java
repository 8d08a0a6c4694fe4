/*
 * Every overload funnels into write(), which chooses its outputs from the shared static database
 * and preferences; titled() and withTrace() only shape the message text first. purgeOld() trims
 * the same table by timestamp, and tagFor, describe and describeIntent build short texts for log
 * lines.
 */
package com.quatevio.gptapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The app's log. Every entry is written as a row of the log_data table (timestamp, priority, tag,
 * message), and also to logcat when the "log_to_logcat" preference is set. GptApp sets the three
 * static fields at start-up; until then entries go to logcat only.
 */
public final class AppLog {
    public static Context context;
    public static SQLiteDatabase database;
    public static SharedPreferences preferences;

    // Rows older than this are removed by purgeOld().
    public static final long MAX_AGE_MS = 7L * 24 * 60 * 60 * 1000;

    public static void write(int priority, String tag, String message) {
        // Nulls are replaced so that both outputs always get text; a null message is logged as the
        // word null.
        if (tag == null) tag = "GptApp";
        if (message == null) message = "null";
        // Logcat gets the entry when there is no table to hold it, or when the preference asks for
        // it; with a database but no preferences, only the table gets it.
        if (database == null || (preferences != null && preferences.getBoolean("log_to_logcat", false))) {
            Log.println(priority, tag, message);
        }
        if (database != null) {
            // A RuntimeException from the insert is reported to logcat and swallowed, so the
            // caller carries on.
            try {
                database.execSQL("insert into log_data (timestamp, priority, tag, message) values (?, ?, ?, ?)",
                        new Object[]{System.currentTimeMillis(), priority, tag, message});
            } catch (RuntimeException e) {
                Log.e("AppLog", "Can't write log row: " + e.getMessage());
            }
        }
    }

    private static String titled(String title, String message) {
        return title + ": " + message;
    }

    private static String withTrace(String message, Throwable e) {
        if (e == null) return message;
        StringWriter trace = new StringWriter();
        // printStackTrace writes the full trace, causes included, into the StringWriter, which is
        // then appended after a newline.
        e.printStackTrace(new PrintWriter(trace));
        return message + "\n" + trace;
    }

    // (tag, message)
    public static void log(String tag, String message) { write(Log.INFO, tag, message); }
    public static void debug(String tag, String message) { write(Log.DEBUG, tag, message); }
    public static void verbose(String tag, String message) { write(Log.VERBOSE, tag, message); }
    public static void warn(String tag, String message) { write(Log.WARN, tag, message); }
    public static void error(String tag, String message) { write(Log.ERROR, tag, message); }

    // (tag, title, message)
    public static void log(String tag, String title, String message) { write(Log.INFO, tag, titled(title, message)); }
    public static void warn(String tag, String title, String message) { write(Log.WARN, tag, titled(title, message)); }
    public static void error(String tag, String title, String message) { write(Log.ERROR, tag, titled(title, message)); }

    // With a Throwable
    public static void error(String tag, String message, Throwable e) { write(Log.ERROR, tag, withTrace(message, e)); }
    public static void error(String tag, String title, String message, Throwable e) { write(Log.ERROR, tag, withTrace(titled(title, message), e)); }

    /** Removes the log rows older than MAX_AGE_MS. */
    public static void purgeOld() {
        if (database == null) return;
        // Example: run at time T, rows with a timestamp below T minus 604,800,000 ms (seven days)
        // are deleted, and a row exactly at the cutoff stays.
        database.execSQL("delete from log_data where timestamp < ?",
                new Object[]{System.currentTimeMillis() - MAX_AGE_MS});
    }

    public static String tagFor(Object object) {
        // Simple class name for use as a tag; a null object gives the tag null.
        return object == null ? "null" : object.getClass().getSimpleName();
    }

    public static String describe(Object object) {
        // identityHashCode ignores an overridden hashCode, so two distinct objects of one class
        // usually get different suffixes, as in ChatMessage@1a2b3c.
        return object == null ? "null"
                : object.getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(object));
    }

    /** One line per part of the intent, each indented by the given number of spaces. */
    public static String describeIntent(Intent intent, int indent) {
        if (intent == null) return "null";
        // pad starts with a newline, so every part, the first included, begins on its own indented
        // line; an indent of 0 or less gives no spaces.
        StringBuilder pad = new StringBuilder("\n");
        for (int i = 0; i < indent; i++) pad.append(' ');
        StringBuilder out = new StringBuilder();
        out.append(pad).append("action: ").append(intent.getAction());
        out.append(pad).append("data: ").append(intent.getDataString());
        out.append(pad).append("type: ").append(intent.getType());
        out.append(pad).append("flags: 0x").append(Integer.toHexString(intent.getFlags()));
        // Categories and extras appear only when present, and each extra is printed with its
        // Bundle value's toString.
        if (intent.getCategories() != null) out.append(pad).append("categories: ").append(intent.getCategories());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                out.append(pad).append("extra ").append(key).append(": ").append(extras.get(key));
            }
        }
        return out.toString();
    }
}
