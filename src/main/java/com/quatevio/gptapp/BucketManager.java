package com.quatevio.gptapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.Purchase;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.chat.AppStartRunnable;
import app.chat.AppUtils;
import app.chat.BucketDao;
import app.chat.ChatDatabase;
import app.chat.ProductInfoDao;

/** Contains methods for managing credit buckets.
    Request types: 1 = GPT-3.5 chat, 2 = image generation, 3 = GPT-4 8K chat, 4 = GPT-4 32K chat.
 **/

public final class BucketManager {

    /**
     * Shared refresh state. refreshBuckets resets pendingCount to the number of buckets and
     * hadError to false at the start of each refresh. refreshInProgress keeps a second refresh
     * from starting.
     */
    public static boolean refreshInProgress = false;
    public static int pendingCount = 0;
    public static boolean hadError = false;
    public static Context context;

    /**
     * This must be set before syncDataIfNeeded or uploadBuckets is called, because both read it
     * without a null check.
     */
    public static SharedPreferences preferences;

    // This can be used to run functions at the end of a purchase.
    public static Runnable purchaseCallback = null;

    /** Get the number of available credits from the buckets that are meant only for the specified
        request type.
        This may return 9223372036854775807 if there is at least one unlimited bucket.
     **/
    public static long getCreditBalance(int request_type) {
        // Each selection needs exactly one type flag set, so buckets shared by several request
        // types are not counted here. getBalanceForTypes counts them.
        String selection = "";
        switch (request_type) {
             case 1:
                 // Query buckets for GPT 3.5
                 selection = "for_gpt_3_5=1 and for_images=0 and for_gpt_4_8k=0 and for_gpt_4_32k=0";
                 break;
             case 2:
                 // Query buckets for image gen
                 selection = "for_gpt_3_5=0 and for_images=1 and for_gpt_4_8k=0 and for_gpt_4_32k=0";
                 break;

            case 3:
                // Query buckets for GPT 4
                selection = "for_gpt_3_5=0 and for_images=0 and for_gpt_4_8k=1 and for_gpt_4_32k=0";
                break;

            case 4:
                // Query buckets for GPT 4
                selection = "for_gpt_3_5=0 and for_images=0 and for_gpt_4_8k=0 and for_gpt_4_32k=1";
                break;
        }

        // Get the buckets, then count the credits.
        // If there is an unlimited one, then stop and return the max long.
        long total = 0;
        Cursor cursor = BucketDao.queryBuckets(selection, null, null);
        while (cursor.moveToNext()) {
            Bucket bucket = BucketDao.fromCursor(cursor);
            if (bucket.unlimited) {
                cursor.close();
                // Long.MAX_VALUE is the unlimited marker, and callers compare against it with ==.
                // The cursor is closed before the early return.
                return 9223372036854775807L;
            }
            total += bucket.currentCredits;
        }
        cursor.close();

        return total;
    }

    /** Get a rough estimate of the number of remaining requests a user has for one request type.
        This uses the chat model cost for the type, or 1000 for types without a chat cost.
     **/
    public static long getRemainingRequests(int request_type) {
        // This counts every bucket that covers the type, including shared ones, so it can be
        // higher than getCreditBalance for the same type.
        long balance = getBalanceForTypes(new int[]{request_type});
        // Image requests keep the default of 1000, so each credit counts as one request.
        long request_cost = 1000;
        switch (request_type) {
            case 1:
                request_cost = ChatDatabase.getUsageCost("chat", "gpt_3_5");
                break;
            case 3:
                request_cost = ChatDatabase.getUsageCost("chat", "gpt_4_8k");
                break;
            case 4:
                request_cost = ChatDatabase.getUsageCost("chat", "gpt_4_32k");
                break;
        }

        Long temp = balance;
        // Costs are per 1000 tokens. For example, a balance of 5000 with a cost of 2000 gives 5000
        // / 2.0 = 2500. An unlimited balance converts back to Long.MAX_VALUE. A cost of 0 divides
        // by 0.0, which gives Infinity and so Long.MAX_VALUE.
        double rough_requests = temp.doubleValue() / (request_cost / 1000.0F);

        return Double.valueOf(rough_requests).longValue();
    }

    /** Get a string with a range of values representing the estimated number
        of remaining requests for the given credit balance.
        (This is only valid for chat completions. Other requests types will be larger.)
     **/
    public static String getRemainingRequestsRange(long credit_balance) {
        long min_cost = ChatDatabase.getMinUsageCost();
        long max_cost = ChatDatabase.getMaxUsageCost();
        // The cheapest model gives the highest count. Both costs must be nonzero, or this long
        // division throws ArithmeticException.
        long max = credit_balance / min_cost;
        long min_range = credit_balance / max_cost;

        // This returns "0" whenever the most expensive model can't cover one request, even if
        // cheaper models could.
        if (min_range == 0) {
            return "0";
        }
        else {
            // The larger count comes first. For example, a balance of 40000 with costs 1000 and
            // 20000 gives "40-2".
            return "" + max + "-" + min_range;
        }
    }

    /** Estimate a word count for a given number of credits.
        Note:  The usage cost is the amount of credits consumed per 1000 tokens.
     **/
    public static long estimateWordsForCost(long total_cost, int for_request_type) {
        long usage_cost;
        switch (for_request_type) {
            case 3:
                usage_cost = ChatDatabase.getUsageCost("chat", "gpt_4_8k");
                break;
            case 4:
                usage_cost = ChatDatabase.getUsageCost("chat", "gpt_4_32k");
                break;
            default:
                usage_cost = ChatDatabase.getUsageCost("chat", "gpt_3_5");
                break;
        }

        // Dividing the total_cost by the cost of 1 token gives the number of tokens.
        Long temp = total_cost;
        // For example, a total of 3000 at a usage cost of 2000 gives 1500 tokens, which is 1125
        // words.
        double tokens = temp.doubleValue() / (usage_cost / 1000.0);

        // How many words? 1000 tokens = 750 words
        return Double.valueOf(tokens * 750.0 / 1000.0).longValue();
    }

    /** Get the total credit balance from the buckets that cover all of the given request types.
        This may return 9223372036854775807 if there is at least one unlimited bucket.
     **/
    public static long getBalanceForTypes(int[] request_types) {
        // Terms are joined with "and", so a bucket must cover every listed type. For example, {1,
        // 3} gives "for_gpt_3_5=1 and for_gpt_4_8k=1".
        String selection = "";

        // Compose a query for the list of types passed in.
        for (int i=0; i<request_types.length; i++) {
            if (i > 0) {
                selection += " and ";
            }
            switch (request_types[i]) {
                case 1:
                    selection += "for_gpt_3_5=1";
                    break;

                case 2:
                    selection += "for_images=1";
                    break;

                case 3:
                    selection += "for_gpt_4_8k=1";
                    break;

                case 4:
                    selection += "for_gpt_4_32k=1";
                    break;
            }
        }

        // Now the same logic as above for adding up buckets.
        long total = 0;
        Cursor cursor = BucketDao.queryBuckets(selection, null, null);
        while (cursor.moveToNext()) {
            Bucket bucket = BucketDao.fromCursor(cursor);
            if (bucket.unlimited) {
                cursor.close();
                return 9223372036854775807L;
            }
            total += bucket.currentCredits;
        }
        cursor.close();

        return total;
    }

    /** This can be used to determine if the user has a current subscription. **/
    public static boolean hasSubscriptionBuckets() {
        int count = 0;
        // Source type 2 marks subscription buckets. The try/finally closes the cursor even if
        // getCount throws.
        Cursor cursor = BucketDao.queryBuckets("source_type=2", null, null);
        try {
            count = cursor.getCount();
        }
        finally {
            cursor.close();
        }
        if (count > 0) {
            return true;
        }
        else {
            return false;
        }
    }

    /** Determine if a user has an unlimited bucket for request type 2 (image generation). **/
    public static boolean hasUnlimitedGpt4() {
        return (getBalanceForTypes(new int[]{2})
            == 9223372036854775807L);
    }

    /** Handle a purchase from Google Play. If buckets already exist for the purchase, this only
        adds the second bucket that older unlimited subscriptions are missing. Otherwise, the
        buckets for the purchase are created.
     **/
    public static void processPurchase(Purchase purchase) {
        // An existing bucket with this token means the purchase was already processed. That makes
        // repeated calls for the same purchase add nothing, apart from the one-time second bucket
        // below.
        Cursor cursor = BucketDao.queryBuckets("source_purchase_token=?", null,
            new String[]{purchase.d()});
        // Only the first bucket's product and base plan are checked.
        if (cursor.moveToNext()) {
            Bucket bucket = BucketDao.fromCursor(cursor);
            if (bucket.sourceProductId.equals("com.quatevio.gptapp.sub1") &&
                (bucket.sourceBasePlanId.equals("plan3-monthly") ||
                    bucket.sourceBasePlanId.equals("plan3-yearly"))) {
                AppLog.log("BucketManager",
                    "User has an active unlimited subscription for app version before 1.4.");
                // More than one bucket for the token means the second bucket already exists, so
                // later calls don't insert another.
                if (cursor.getCount() > 1) {
                    AppLog.log("BucketManager", "Second bucket has already been created.");
                }
                else {
                    AppLog.log("BucketManager", "Creating second bucket for GPT-4 only.");
                    Bucket new_bucket = new Bucket();
                    new_bucket.creationTime = System.currentTimeMillis();
                    new_bucket.sourcePurchaseTime = purchase.c();
                    new_bucket.sourceType = 2;
                    new_bucket.sourceProductId = bucket.sourceProductId;
                    new_bucket.sourcePurchaseToken = purchase.d();
                    new_bucket.sourceBasePlanId = bucket.sourceBasePlanId;
                    new_bucket.lastFillUp = purchase.c();

                    Cursor product_cursor = ProductInfoDao.queryProducts(
                        "product_id=? and base_plan_id=?", null,
                        new String[]{bucket.sourceProductId, bucket.sourceBasePlanId});
                    if (!product_cursor.moveToFirst()) {
                        AppLog.error("BucketManager", "Missing Product",
                            "Can't find product in database. ID: " + bucket.sourceProductId +
                                "; Base Plan: " + bucket.sourceBasePlanId);
                        product_cursor.close();
                        cursor.close();
                        return;
                    }
                    ProductInfo product = ProductInfoDao.readProduct(product_cursor);
                    product_cursor.close();

                    // The second credit allotment of the product is the GPT-4 one.
                    ProductInfo.CreditBucket allotment = (ProductInfo.CreditBucket)
                        product.getCreditBuckets().get(1);
                    if (product.planKind == 1) {
                        // Monthly: the next fill up is the first monthly date after now.
                        GregorianCalendar cal = new GregorianCalendar();
                        cal.setTimeInMillis(purchase.c());
                        // This steps month by month from the purchase time until the date is after
                        // now. GregorianCalendar clamps the day, and later additions keep the
                        // clamped day. For example, Jan 31 becomes Feb 28, then Mar 28.
                        while (cal.getTimeInMillis() < System.currentTimeMillis()) {
                            cal.add(Calendar.MONTH, 1);
                        }
                        new_bucket.nextFillUp = cal.getTimeInMillis();
                        long credits = allotment.credits;
                        new_bucket.fillUpCredits = credits;
                        // The cap is two fill ups. For example, 500 credits gives a maximum of
                        // 1000 and a start of 500. An allotment of 0 credits marks the bucket
                        // unlimited.
                        new_bucket.maxCredits = 2 * credits;
                        new_bucket.currentCredits = credits;
                        new_bucket.unlimited = credits == 0;
                        new_bucket.autoRenew = true;
                    }
                    else {
                        GregorianCalendar cal = new GregorianCalendar();
                        cal.setTimeInMillis(purchase.c());
                        // The yearly date is one year after the purchase and is not advanced past
                        // now, unlike the monthly case.
                        cal.add(Calendar.YEAR, 1);
                        new_bucket.nextFillUp = cal.getTimeInMillis();
                        long credits = allotment.credits;
                        new_bucket.fillUpCredits = credits;
                        // Twelve months of credits are granted up front, with room for one more
                        // fill up. For example, 500 credits gives a start of 6000 and a maximum of
                        // 6500.
                        new_bucket.maxCredits = 13 * credits;
                        new_bucket.currentCredits = 12 * credits;
                        new_bucket.unlimited = credits == 0;
                        new_bucket.autoRenew = true;
                    }
                    new_bucket.forGpt35 = allotment.gpt35Enabled;
                    new_bucket.forImages = allotment.imagesEnabled;
                    new_bucket.forGpt48k = allotment.gpt4_8kEnabled;
                    new_bucket.forGpt432k = allotment.gpt4_32kEnabled;
                    new_bucket.lastUpdateTime = System.currentTimeMillis();
                    BucketDao.insertBucket(new_bucket);
                }
            }
            // This returns whenever any bucket already carries this token, whatever its product,
            // so no new buckets are created for a known token.
            cursor.close();
            return;
        }
        cursor.close();

        // Only the first product of the purchase is used.
        String product_id = purchase.a().get(0);
        AppLog.log("BucketManager", "Processing new purchase. ID: " + product_id + "; Token: " +
            purchase.d());
        if (AppUtils.isSubscriptionId(product_id)) {
            // Subscriptions need the base plan and offer from Google before creating buckets.
            ApiClient.verifyPurchase(product_id, purchase.d(), true,
                new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        JSONObject offer_details = response.getJSONArray("lineItems")
                            .getJSONObject(0).getJSONObject("offerDetails");
                        String base_plan_id = offer_details.getString("basePlanId");
                        // A missing offerId becomes "", which means no trial offset.
                        String offer_id = offer_details.has("offerId") ?
                            offer_details.getString("offerId") : "";
                        createBucketsForPurchase(purchase, base_plan_id, offer_id);
                    }
                    catch (JSONException e) {
                        AppUtils.logUnexpectedJson("BucketManager", e);
                    }
                }
                @Override
                public void onFailure() {
                }
                @Override
                public void onErrorResponse(JSONObject response, String error_message) {
                }
                @Override
                public void onResponse(JSONObject response) {
                }
            });
        }
        else {
            // Null base plan and offer IDs make these one-time buckets (source type 1), looked up
            // by product ID alone.
            createBucketsForPurchase(purchase, null, null);
        }
    }

    /** Create one bucket for each credit allotment of the purchased product, upload the buckets,
        and then run the purchase callback, if any. The base plan ID is empty for one-time
        purchases. An offer ID ending in "-trial" pushes back the first fill up by the trial length.
     **/
    public static void createBucketsForPurchase(Purchase purchase, String base_plan_id,
        String offer_id) {
        List<String> products = purchase.a();
        String product_id = products.get(0);
        String selection = "product_id=?";
        String[] selection_args = new String[]{product_id};
        // Without a base plan, the first product row with a matching ID is used.
        if (AppUtils.isNotEmpty(base_plan_id)) {
            selection += " and base_plan_id=?";
            selection_args = new String[]{product_id, base_plan_id};
        }
        Cursor cursor = ProductInfoDao.queryProducts(selection, null, selection_args);
        if (!cursor.moveToNext()) {
            AppLog.error("BucketManager", "Missing Product",
                "Can't find product in database. ID: " + product_id + "; Base Plan: " +
                    base_plan_id);
            cursor.close();
            return;
        }
        ProductInfo product = ProductInfoDao.readProduct(cursor);
        cursor.close();

        // A trial length of zero or less falls back to 3 days.
        int trial_days = product.sortOrder;
        if (trial_days > 0) {
            AppLog.log("BucketManager", "Using trial length of this many days in new purchase: " +
                trial_days);
        }
        else {
            AppLog.log("BucketManager", "Using default trial length of this many days: 3");
            trial_days = 3;
        }

        for (int i = 0; i < product.getCreditBuckets().size(); i++) {
            ProductInfo.CreditBucket allotment = (ProductInfo.CreditBucket)
                product.getCreditBuckets().get(i);
            Bucket bucket = new Bucket();
            // Offset the creation time so that the buckets keep their order.
            bucket.creationTime = System.currentTimeMillis() + i;
            bucket.sourcePurchaseTime = purchase.c();
            // A base plan marks a subscription (2). Otherwise the bucket is a one-time purchase
            // (1).
            bucket.sourceType = AppUtils.isNotEmpty(base_plan_id) ? 2 : 1;
            bucket.sourceProductId = product_id;
            bucket.sourcePurchaseToken = purchase.d();
            bucket.sourceBasePlanId = base_plan_id;
            bucket.lastFillUp = purchase.c();
            long period = product.planKind;
            // One-time buckets are never unlimited, even when the allotment has 0 credits.
            if (period == 0) {
                // One-time purchase: no fill ups.
                bucket.nextFillUp = 0;
                bucket.fillUpCredits = 0;
                bucket.maxCredits = 0;
                bucket.currentCredits = allotment.credits;
                bucket.unlimited = false;
                bucket.autoRenew = false;
            }
            else if (period == 1) {
                GregorianCalendar cal = new GregorianCalendar();
                cal.setTimeInMillis(purchase.c());
                // The trial days come before the month. For example, a Jan 10 purchase with a
                // 3-day trial moves to Jan 13, then Feb 13.
                if (AppUtils.isNotEmpty(offer_id) && offer_id.endsWith("-trial")) {
                    cal.add(Calendar.DAY_OF_MONTH, trial_days);
                }
                cal.add(Calendar.MONTH, 1);
                bucket.nextFillUp = cal.getTimeInMillis();
                long credits = allotment.credits;
                bucket.fillUpCredits = credits;
                bucket.maxCredits = 2 * credits;
                bucket.currentCredits = credits;
                bucket.unlimited = credits == 0;
                bucket.autoRenew = true;
            }
            else {
                GregorianCalendar cal = new GregorianCalendar();
                cal.setTimeInMillis(purchase.c());
                if (AppUtils.isNotEmpty(offer_id) && offer_id.endsWith("-trial")) {
                    cal.add(Calendar.DAY_OF_MONTH, trial_days);
                }
                cal.add(Calendar.YEAR, 1);
                bucket.nextFillUp = cal.getTimeInMillis();
                long credits = allotment.credits;
                bucket.fillUpCredits = credits;
                bucket.maxCredits = 13 * credits;
                bucket.currentCredits = 12 * credits;
                bucket.unlimited = credits == 0;
                bucket.autoRenew = true;
            }
            bucket.forGpt35 = allotment.gpt35Enabled;
            bucket.forImages = allotment.imagesEnabled;
            bucket.forGpt48k = allotment.gpt4_8kEnabled;
            bucket.forGpt432k = allotment.gpt4_32kEnabled;
            bucket.lastUpdateTime = System.currentTimeMillis();
            BucketDao.insertBucket(bucket);
        }

        // Buckets are uploaded on every purchase, whether or not a callback is set.
        uploadBuckets();

        // The field is read once, so a change between the null check and run() can't cause a
        // NullPointerException. Exceptions from the callback are logged and not rethrown.
        Runnable callback = purchaseCallback;
        if (callback != null) {
            try {
                callback.run();
            }
            catch (Exception e) {
                AppLog.error("BucketManager", "Error executing purchase Runnable: ", e);
            }
        }
    }

    /** Record usage of "credits". This happens once a response is received from the API.
        The "category" is from the request_details object used in the response, and "model"
        is the model name. "units" is a quantity. For chat and text tools, this will
        be the total number of input and output tokens. For images, this will be the number
        of images that were generated.
     **/
    public static void recordCreditUsage(String category, String model, long units) {
        long usage_cost;
        String selection = "";

        // Estimate the usage cost
        usage_cost = ChatDatabase.getUsageCost(category, model);
        if (category.equals("chat") || category.equals("text_tools")) {
            // Units are tokens, and the cost is per 1000 tokens. Multiplying first limits
            // truncation. For example, a cost of 2000 with 1234 units gives 2468. A cost of 30
            // with 10 units gives 0, so nothing is charged.
            usage_cost = usage_cost * units / 1000;
            switch (model) {
                case "gpt_3_5":
                    selection = "for_gpt_3_5=1";
                    break;
                case "gpt_4_8k":
                    selection = "for_gpt_4_8k=1";
                    break;
                case "gpt_4_32k":
                    selection = "for_gpt_4_32k=1";
                    break;
            }
        }
        else {
            // For non-chat categories, the cost is per unit, such as per image.
            usage_cost = usage_cost * units;

            // All other categories use the image buckets.
            selection = "for_images=1";
        }

        AppLog.debug("BucketManager", "Recording credit cost of " + usage_cost + " for " + units +
            " of type " + category + "/" + model);

        // Retrieve buckets in the proper order.
        // We go in this order of priority:
        // -subscriptions with auto-renew disabled (so that it finishes), sorted by date
        // -subscriptions with auto-renew  enabled sorted by date
        // -buckets with monthly fill ups (source type 0) sorted by date
        // -one-time purchases (source type 1) sorted by date
        String order_by = "creation_time asc";
        Bucket bucket;
        String[] selection_parts = new String[]{
            "source_type=2 and auto_renew=0",
            "source_type=2 and auto_renew=1",
            "source_type=0",
            "source_type=1"
        };
        long remaining_cost = usage_cost;
        for (int i=0; i< selection_parts.length; i++) {
            // This skips the remaining groups once the cost is covered, including after an
            // unlimited bucket.
            if (remaining_cost <= 0) {
                break;
            }
            // The model or image filter is added to every priority group, so only buckets covering
            // this request are charged.
            Cursor cursor = BucketDao.queryBuckets(selection_parts[i] + " and " + selection,
                order_by, null);

            // Apply the amount of credits needed for this request across the buckets.
            while (cursor.moveToNext()) {
                bucket = BucketDao.fromCursor(cursor);

                // If it's unlimited, then this request has been accounted for, and we can
                // just end.
                if (bucket.unlimited) {
                    AppLog.log("BucketManager", "Allocating to unlimited bucket: " + bucket);
                    // An unlimited bucket covers the rest of the cost. This break leaves the
                    // current group, and the check above ends the outer loop.
                    remaining_cost = 0;
                    break;
                }

                // If there are enough credits left over in this bucket, then subtract, end the
                // loop and the request, and save this bucket.
                // If this bucket does not have enough credits, then empty it and move to the next one.
                long bucket_credits = bucket.currentCredits;
                if (bucket_credits < remaining_cost) {

                    remaining_cost -= bucket.currentCredits;
                    AppLog.log("BucketManager", "Emptying this bucket by using " +
                        bucket.currentCredits + " credits: " + bucket);

                    // If a one-time purchase has no more credits, then there is no longer a need
                    // to keep it around. Essentially, it is done.
                    if (bucket.sourceType == 1) {
                        AppLog.log("BucketManager", "Deleting empty one-time bucket: " + bucket);
                        // An emptied one-time bucket is consumed at Google Play and its row
                        // deleted. The continue skips updateBucket because the row is gone.
                        GooglePlayBilling.consumePurchase(bucket.sourceProductId, false);
                        BucketDao.deleteBucket(bucket.rowId);
                        continue;
                    }

                    // Otherwise, empty the bucket and keep it around.
                    bucket.currentCredits = 0;
                    BucketDao.updateBucket(bucket);
                }
                else {

                    // When credits exactly equal the cost, the bucket drops to 0 and is kept, even
                    // a one-time one. It is deleted only when a later request finds it short.
                    bucket.currentCredits = bucket_credits - remaining_cost;
                    BucketDao.updateBucket(bucket);
                    AppLog.log("BucketManager", "Reducing this bucket by " + remaining_cost +
                        " credits: " + bucket);

                    // This request has been paid for, so end the loop and function.
                    remaining_cost = 0;
                    break;
                }
            }
            cursor.close();
        }

        // At the time we place the request, we cannot know how much it will cost, so a request
        // can use more credits than the user has left. The overage is only logged.
        if (remaining_cost > 0) {
            AppLog.log("BucketManager",
                "User has exceeded their credits with this request. Credit overage: " +
                    remaining_cost);
        }

        // Every usage record checks whether a sync is due.
        syncDataIfNeeded();
    }

    /** This takes the "last bucket modification" timestamp from the preferences and compares
        it with the interval value in remote config settings. It will upload the bucket data
        to the server if necessary. **/
    public static void syncDataIfNeeded() {
        // Without a device_id there is nothing to sync, so this returns silently.
        if (!preferences.contains("device_id")) {
            return;
        }
        long last_bucket_mod = preferences.getLong("last_bucket_modification", 0);
        long last_data_sync_time = preferences.getLong("last_data_sync_time", 0);
        long upload_interval = AppUtils.remoteConfig.getLong("bucket_upload_interval");

        // We only need to sync up if the following are true:
        // -We have not sync'd up since the last bucket modification.
        // And:
        // -The sync up interval has elapsed since this last sync-up.
        long now = System.currentTimeMillis();
        AppLog.log("BucketManager", "syncDataIfNeeded called: Last Bucket Mod: " +
            AppUtils.formatTimestamp(last_bucket_mod));
        AppLog.log("BucketManager", "Last Data Sync: " + AppUtils.formatTimestamp(last_data_sync_time));
        AppLog.log("BucketManager", "Next Data Sync: " + AppUtils.formatTimestamp(
            last_data_sync_time + upload_interval));
        // Data is synced only when a bucket changed at or after the last sync. Equal timestamps
        // still sync.
        if (last_data_sync_time > last_bucket_mod) {
            return;
        }
        // The interval is compared in milliseconds. With no earlier sync the last sync time is 0,
        // so the first check after a change uploads.
        if ((now - last_data_sync_time) > upload_interval) {
            AppLog.log("BucketManager", "Data sync interval has elapsed. Upload into server...");
            uploadBuckets();
        }
    }

    /** This uploads data from all the buckets to the server. It will also upload "token_usage"
        to the server to record usages.
     **/
    public static void uploadBuckets() {
        if (!preferences.contains("device_id")) {
            return;
        }

        try {
            JSONObject req = new JSONObject()
                .put("device_id", preferences.getLong("device_id", 0))
                .put("install_id", preferences.getLong("install_id", 0));
            if (preferences.contains("account_id")) {
                req.put("account_id", preferences.getString("account_id", ""));
            }

            // Package all bucket details into a JSON object as an array, and all usage details.
            JSONArray buckets = new JSONArray();
            Cursor cursor = BucketDao.queryBuckets(null, null, null);
            while (cursor.moveToNext()) {
                Bucket bucket = BucketDao.fromCursor(cursor);
                buckets.put(bucket.toJson());
            }
            cursor.close();
            req.put("buckets", buckets);
            // Usage rows are deleted only in onSuccess, so a failed upload sends them again next
            // time.
            req.put("token_usage", ChatDatabase.getUsageJson());

            ApiClient.postJson("/api/a2s/sync/update_data", req, false,
                new ApiClient.ApiCallback() {
                @Override
                public void onResponse(JSONObject response) {

                }
                @Override
                public void onSuccess(JSONObject response) {
                    // The sync time is updated only on a success, so syncDataIfNeeded keeps
                    // retrying after failures.
                    AppLog.log("BucketManager", "Successfully updated buckets at server.");

                    // Update the "last sync up" time.
                    preferences.edit()
                        .putLong("last_data_sync_time", System.currentTimeMillis())
                        .apply();

                    // Clear usage details
                    AppUtils.getDatabase().delete("usage", null, null);
                }
                @Override
                public void onFailure() {
                }
                @Override
                public void onErrorResponse(JSONObject response, String error_message) {
                }
            });
        }
        catch (JSONException e) {
            AppUtils.logUnexpectedJson("BucketManager", e);
        }
    }

    /** This queries Google for each subscription and in-app purchase bucket, and tops up the
        other buckets when their fill up date has passed.
        The given runnable is handed to the per-bucket completion handler. It can be null.
        If a refresh is already in progress, the runnable is run right away.
     **/
    public static void refreshBuckets(AppStartRunnable after_run) {

        // Proceed only if we are not in the middle of refreshing the buckets. We don't
        // want multiple refreshes happening at the same time here.
        if (refreshInProgress) {
            // A refresh already running means after_run runs now, not after that refresh
            // completes.
            if (after_run != null) {
                after_run.run();
            }
            return;
        }
        else {
            refreshInProgress = true;
        }

        Cursor cursor = BucketDao.queryBuckets(null, null, null);
        // pendingCount is set to the total before any per-bucket request is started.
        pendingCount = cursor.getCount();
        hadError = false;
        if (pendingCount == 0) {
            // No bucket to wait for: the refresh is over at once.
            cursor.close();
            refreshInProgress = false;
            if (after_run != null) {
                after_run.run();
            }
            return;
        }
        SharedPreferences prefs;
        while (cursor.moveToNext()) {
            final Bucket bucket = BucketDao.fromCursor(cursor);
            final CountdownCallback after_one_bucket = new CountdownCallback(after_run);
            prefs = PreferenceManager.getDefaultSharedPreferences(AppUtils.appContext);

            if (bucket.sourceType == 1) {

                // The third argument is false for one-time purchases, matching processPurchase.
                ApiClient.verifyPurchase(bucket.sourceProductId, bucket.sourcePurchaseToken,
                    false, new BucketPurchaseCallback(bucket, after_one_bucket));
            }
            else if (bucket.sourceType == 2) {

                ApiClient.verifyPurchase(bucket.sourceProductId, bucket.sourcePurchaseToken, true,
                    new BucketRenewalCallback(bucket, prefs, after_one_bucket));
            }
            else {
                // Top up this bucket if its fill up date has passed. Otherwise, just mark this
                // bucket as finished.
                long now = System.currentTimeMillis();
                // Unlimited buckets are never topped up. A fill up is due only once now has passed
                // nextFillUp.
                if (!bucket.unlimited && (now > bucket.nextFillUp)) {

                    AppLog.log("Bucket", "Topping up this bucket: " + bucket);

                    // Fill up the credits and calculate the next fill up date. Then, save the bucket.
                    GregorianCalendar cal = new GregorianCalendar();
                    bucket.lastFillUp = now;
                    // The next date is advanced from the old scheduled date, not from now, and
                    // only one fill up is added per refresh. For example, with nextFillUp on Jan 5
                    // and now on Mar 20, the next date becomes Feb 5, which is still past, so the
                    // next refresh tops up again.
                    cal.setTimeInMillis(bucket.nextFillUp);
                    cal.add(Calendar.MONTH, 1);
                    bucket.nextFillUp = cal.getTimeInMillis();
                    bucket.currentCredits += bucket.fillUpCredits;
                    // The total is capped at maxCredits. For example, 800 plus a 500 fill up with
                    // a maximum of 1000 gives 1000.
                    if (bucket.currentCredits > bucket.maxCredits) {
                        bucket.currentCredits = bucket.maxCredits;
                    }
                    bucket.lastUpdateTime = now;
                    BucketDao.updateBucket(bucket);
                    after_one_bucket.onBatchFinished(true);
                }
                else {
                    after_one_bucket.onBatchFinished(false);
                }
            }
        }
        cursor.close();
    }
}
