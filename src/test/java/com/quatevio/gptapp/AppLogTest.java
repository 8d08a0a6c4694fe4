/*
 * Points AppLog's static database and preferences at an in-memory SQLite table with one old row,
 * runs CrashHandler on an exception with a recording default handler installed, then purges and
 * checks that only the crash entry remains.
 */
package com.quatevio.gptapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The crash handler's entry lands in log_data, and purgeOld drops only old rows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppLogTest {
    @Test public void crashIsLoggedHandedOnAndOldRowsPurged() {
        Application app = RuntimeEnvironment.getApplication();
        // A null path creates an in-memory database that disappears on close.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("create table log_data (timestamp integer not null, priority integer not null, "
                + "tag text not null, message text not null)");
        AppLog.database = db;
        AppLog.preferences = PreferenceManager.getDefaultSharedPreferences(app);
        // Timestamp 0 makes this the oldest row possible.
        db.execSQL("insert into log_data values (0, 4, 'Old', 'old row')");

        List<Throwable> handedOn = new ArrayList<>();
        // The previous default handler is restored in finally so later tests keep it.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        try {
            RuntimeException crash = new IllegalStateException("boom");
            // assertSame shows the exact Throwable, not a copy or wrapper, reaches the recording
            // handler.
            new CrashHandler(app).uncaughtException(Thread.currentThread(), crash);
            assertSame(crash, handedOn.get(0));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }

        AppLog.purgeOld();
        try (Cursor c = db.rawQuery("select tag, message from log_data", null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("CrashHandler", c.getString(0));
            assertTrue(c.getString(1).contains("IllegalStateException: boom"));
        }
        // The static field is cleared before closing, so nothing later reaches the closed database
        // through AppLog.
        AppLog.database = null;
        db.close();
    }
}
