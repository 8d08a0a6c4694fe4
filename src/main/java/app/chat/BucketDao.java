/*
 * Maps bucket records between Bucket objects and the "buckets" SQLite table, using the database
 * from AppUtils.getDatabase(). Insert, update and delete each stamp "last_bucket_modification" in
 * the static prefs afterwards, so prefs must be assigned before any of them runs. Reads go through
 * queryBuckets, which always selects the columns array, and fromCursor, which reads those columns
 * by position. Booleans are stored as 1 or 0, and null text is stored as an empty string.
 */
package app.chat;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quatevio.gptapp.Bucket;

/**
 * A DAO for bucket records.
 */
public final class BucketDao {
    /**
     * Column order is part of the contract because fromCursor reads by index: index 0 must stay
     * "id" and index 18 must stay "last_check". Adding or moving a name here means changing
     * fromCursor to match.
     */
    public static final String[] columns = {
            "id",
            "bucket_id",
            "creation_time",
            "source_type",
            "source_product_id",
            "source_purchase_token",
            "source_base_plan_id",
            "last_fill_up",
            "next_fill_up",
            "fill_up_credits",
            "max_credits",
            "current_credits",
            "is_unlimited",
            "auto_renew",
            "for_gpt_3_5",
            "for_images",
            "for_gpt_4_8k",
            "for_gpt_4_32k",
            "last_check"
    };

    /**
     * Inserts a bucket into the database.
     *
     * @param bucket the bucket to insert.
     */
    public static void insertBucket(Bucket bucket) {
        // bucket.rowId is not written, and the id of the new row is not copied back into the
        // bucket, since the return value of insert is ignored.
        ContentValues values = new ContentValues();
        values.put("bucket_id", bucket.bucketId);
        values.put("creation_time", bucket.creationTime);
        values.put("source_type", bucket.sourceType);
        values.put("source_product_id", bucket.sourceProductId);
        // A null token or base plan id is stored as an empty string, so fromCursor returns ""
        // rather than null for these fields.
        values.put("source_purchase_token", bucket.sourcePurchaseToken == null ? "" : bucket.sourcePurchaseToken);
        values.put("source_base_plan_id", bucket.sourceBasePlanId == null ? "" : bucket.sourceBasePlanId);
        values.put("last_fill_up", bucket.lastFillUp);
        values.put("next_fill_up", bucket.nextFillUp);
        values.put("fill_up_credits", bucket.fillUpCredits);
        values.put("max_credits", bucket.maxCredits);
        values.put("current_credits", bucket.currentCredits);
        // Booleans become 1 or 0, and fromCursor treats only 1 as true.
        values.put("is_unlimited", bucket.unlimited ? 1 : 0);
        values.put("auto_renew", bucket.autoRenew ? 1 : 0);
        values.put("for_gpt_3_5", bucket.forGpt35 ? 1 : 0);
        values.put("for_images", bucket.forImages ? 1 : 0);
        values.put("for_gpt_4_8k", bucket.forGpt48k ? 1 : 0);
        values.put("for_gpt_4_32k", bucket.forGpt432k ? 1 : 0);
        values.put("last_check", bucket.lastUpdateTime);

        SQLiteDatabase db = AppUtils.getDatabase();
        db.insert("buckets", null, values);
        // The timestamp is stamped after the table change, and apply() saves it asynchronously.
        prefs.edit().putLong("last_bucket_modification", System.currentTimeMillis()).apply();
    }

    /**
     * Deletes a bucket from the database.
     *
     * @param id the id of the bucket to delete.
     */
    public static void deleteBucket(long id) {
        SQLiteDatabase db = AppUtils.getDatabase();
        // The id is bound as a query argument. If no row matches, nothing is deleted, but the
        // timestamp is still updated.
        String args[] = {String.valueOf(id)};
        db.delete("buckets", "id=?", args);
        prefs.edit().putLong("last_bucket_modification", System.currentTimeMillis()).apply();
    }

    /**
     * Rewrites every column except id on the row whose id equals bucket.rowId, using the same
     * mapping as insertBucket, so the two must be kept in step when columns change. If rowId
     * matches no row, nothing changes, but the modification time is still stamped.
     */
    public static void updateBucket(Bucket bucket) {
        ContentValues values = new ContentValues();
        values.put("bucket_id", bucket.bucketId);
        values.put("creation_time", bucket.creationTime);
        values.put("source_type", bucket.sourceType);
        values.put("source_product_id", bucket.sourceProductId);
        values.put("source_purchase_token", bucket.sourcePurchaseToken != null ? bucket.sourcePurchaseToken : "");
        values.put("source_base_plan_id", bucket.sourceBasePlanId != null ? bucket.sourceBasePlanId : "");
        values.put("last_fill_up", bucket.lastFillUp);
        values.put("next_fill_up", bucket.nextFillUp);
        values.put("fill_up_credits", bucket.fillUpCredits);
        values.put("max_credits", bucket.maxCredits);
        values.put("current_credits", bucket.currentCredits);
        values.put("is_unlimited", bucket.unlimited ? 1 : 0);
        values.put("auto_renew", bucket.autoRenew ? 1 : 0);
        values.put("for_gpt_3_5", bucket.forGpt35 ? 1 : 0);
        values.put("for_images", bucket.forImages ? 1 : 0);
        values.put("for_gpt_4_8k", bucket.forGpt48k ? 1 : 0);
        values.put("for_gpt_4_32k", bucket.forGpt432k ? 1 : 0);
        values.put("last_check", bucket.lastUpdateTime);

        SQLiteDatabase db = AppUtils.getDatabase();
        String args[] = {String.valueOf(bucket.rowId)};
        db.update("buckets", values, "id=?", args);
        prefs.edit().putLong("last_bucket_modification", System.currentTimeMillis()).apply();
    }

    /**
     * Runs a query on the bucket table.
     *
     * @param selection the WHERE clause.
     * @param sortOrder the sort order.
     * @param args query arguments.
     * @return a cursor. Ensure this is closed when done.
     */
    public static Cursor queryBuckets(String selection, String sortOrder, String[] args) {
        SQLiteDatabase db = AppUtils.getDatabase();
        // Always selects the columns array, so the cursor matches fromCursor's indexes. A null
        // selection returns every row, and the caller owns the cursor and must close it.
        return db.query("buckets", columns, selection, args, null, null, sortOrder);
    }

    /**
     * Reads a bucket entry from a Cursor. Make sure the cursor contains the
     * columns in the static "columns" field. Make sure the Cursor is on a valid row.
     *
     * @param cursor the cursor to read from.
     * @return a bucket object.
     */
    public static Bucket fromCursor(Cursor cursor) {
        Bucket bucket = new Bucket();
        bucket.rowId = cursor.getLong(0);
        bucket.bucketId = cursor.getLong(1);
        bucket.creationTime = cursor.getLong(2);
        bucket.sourceType = cursor.getInt(3);
        bucket.sourceProductId = cursor.getString(4);
        // A null token or base plan id reads as an empty string, matching how the write methods
        // store null.
        bucket.sourcePurchaseToken = cursor.isNull(5) ? "" : cursor.getString(5);
        bucket.sourceBasePlanId = cursor.isNull(6) ? "" : cursor.getString(6);
        bucket.lastFillUp = cursor.getLong(7);
        // A null next fill-up time or a null credit count reads as 0.
        bucket.nextFillUp = cursor.isNull(8) ? 0 : cursor.getLong(8);
        bucket.fillUpCredits = cursor.isNull(9) ? 0 : cursor.getLong(9);
        bucket.maxCredits = cursor.isNull(10) ? 0 : cursor.getLong(10);
        bucket.currentCredits = cursor.isNull(11) ? 0 : cursor.getLong(11);
        // Any stored value other than 1 gives false.
        bucket.unlimited = (cursor.getInt(12) == 1);
        bucket.autoRenew = (cursor.getInt(13) == 1);
        bucket.forGpt35 = (cursor.getInt(14) == 1);
        bucket.forImages = (cursor.getInt(15) == 1);
        bucket.forGpt48k = (cursor.getInt(16) == 1);
        bucket.forGpt432k = (cursor.getInt(17) == 1);
        bucket.lastUpdateTime = cursor.getLong(18);

        return bucket;
    }

    /**
     * This is static state shared by every method. Nothing in this class assigns it, so it must be
     * set from outside before any write.
     */
    public static Context context;
    public static SharedPreferences prefs;
}
