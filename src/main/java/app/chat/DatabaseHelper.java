/*
 * Opens the gptapp database at schema version 3 and upgrades older versions one step at a time.
 */
package app.chat;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public final class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(Context context) {
        super(context, "gptapp", (SQLiteDatabase.CursorFactory) null, 3);
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public final void onCreate(SQLiteDatabase db) {
        // Only logs; no tables or indexes are created here.
        Log.v("DatabaseHelper", "DatabaseHelper.onCreate() called.");
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.v("DatabaseHelper", "DatabaseHelper.onUpgrade() called with old/new versions: " + oldVersion + ", " + newVersion);
        // Each step runs only when the upgrade crosses its version. An upgrade from 1 to 3 runs
        // both blocks in order, and one from 2 to 3 runs only the second.
        if (newVersion >= 2 && oldVersion < 2) {
            db.execSQL("alter table chat_messages add column show_all integer");
            // Existing messages are marked show_all=1, while new ChatMessage objects default to 0.
            db.execSQL("update chat_messages set show_all=1");
        }
        if (newVersion >= 3 && oldVersion < 3) {
            db.execSQL("alter table product_info add column trial_length integer");
            // Existing product rows get a trial_length of 0 instead of null.
            db.execSQL("update product_info set trial_length=0");
        }
    }
}
