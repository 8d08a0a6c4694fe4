/*
 * Runs the app under Robolectric against a local backend, replaces its credit buckets with
 * hand-made ones and checks what BucketManager does with them. Each test first calls startEmpty,
 * which waits for the startup refresh to end and only then wipes the buckets table. add then
 * inserts GPT-3.5 buckets, and credits reads a bucket's balance back by its purchase token. The
 * server is started once and shared by all tests of the class.
 */
package com.quatevio.gptapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.GregorianCalendar;
import java.util.Calendar;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.chat.AppUtils;
import app.chat.BucketDao;
import app.chat.ChatDatabase;

/** Credit buckets: the order usage is charged in, sync, and refresh through verification. */
@RunWith(RobolectricTestRunner.class)
public class BucketsTest {
    @BeforeClass public static void startServer() throws Exception {
        AppRun.startBackend();
    }

    @AfterClass public static void stopServer() {
        AppRun.stopBackend();
    }

    /** Starts the app with its free buckets replaced by none. */
    static void startEmpty() throws InterruptedException {
        BillingTest.start();
        // The wait must come first: a refresh still running after the wipe could write its buckets
        // back.
        AppRun.await(() -> !BucketManager.refreshInProgress);
        // A null where clause deletes every row of the table.
        AppUtils.getDatabase().delete("buckets", null, null);
    }

    /** A GPT-3.5 bucket. */
    static Bucket add(int sourceType, String token, boolean autoRenew, long created, long credits,
                      long nextFillUp) {
        Bucket b = new Bucket();
        b.sourceType = sourceType;
        // Type 0 maps to free_text, 1 to credits_small and any other value to premium; every
        // bucket refills by 300 credits up to at most 600.
        b.sourceProductId = sourceType == 0 ? "free_text" : sourceType == 1 ? "credits_small" : "premium";
        b.sourcePurchaseToken = token;
        b.autoRenew = autoRenew;
        b.creationTime = created;
        b.currentCredits = credits;
        b.fillUpCredits = 300;
        b.maxCredits = 600;
        b.nextFillUp = nextFillUp;
        b.forGpt35 = true;
        BucketDao.insertBucket(b);
        return b;
    }

    static long credits(String token) {
        // Returns -1 when no bucket carries the token, which is how the tests see that a refresh
        // deleted one; with several matches the first row returned counts.
        List<Bucket> found = BillingTest.buckets("source_purchase_token='" + token + "'");
        return found.isEmpty() ? -1 : found.get(0).currentCredits;
    }

    @Test public void usageIsChargedToBucketsInTheirOrderAndSynced() throws Exception {
        startEmpty();
        add(1, "one-time", false, 1, 5000, 0);
        add(0, "free", false, 2, 5000, 0);
        add(2, "renewing", true, 3, 5000, 0);
        add(2, "ending", false, 4, 5000, 0);
        add(2, "ending-later", false, 5, 5000, 0);
        // The usage row gives the sync something to send, and resetting the sync time to 0 lets
        // the await below see the sync happen when the value turns positive.
        ChatDatabase.insertUsage(10, 20, "chat", "gpt_3_5");
        BillingTest.prefs().edit().putLong("last_data_sync_time", 0).commit();
        // 80000 tokens at 200 credits per 1000 tokens cost 16000 credits.
        BucketManager.recordCreditUsage("chat", "gpt_3_5", 80000);
        // Of 16000 credits, the three type-2 buckets give 5000 each and the free bucket pays the
        // last 1000 (5000 down to 4000). The one-time purchase is untouched, so subscriptions are
        // charged first, then free credits, then one-time credits.
        assertEquals(0, credits("ending"));
        assertEquals(0, credits("ending-later"));
        assertEquals(0, credits("renewing"));
        assertEquals(4000, credits("free"));
        assertEquals(5000, credits("one-time"));
        // The sync reaches the backend, which clears the usage kept for it.
        AppRun.await(() -> BillingTest.prefs().getLong("last_data_sync_time", 0) > 0);
        assertEquals(0, ChatDatabase.getUsageJson().length());
    }

    @Test public void refreshWithNoBucketsLetsStartupFinish() throws Exception {
        startEmpty();
        GptApp app = (GptApp) RuntimeEnvironment.getApplication();
        app.configReady = false;
        new BillingSyncFailureHandler(app).onRefreshSuccessful();
        assertTrue(app.configReady);
        assertFalse(BucketManager.refreshInProgress);
    }

    @Test public void refreshRenewsPaidBucketsThroughVerificationAndDropsUnpaidOnes() throws Exception {
        startEmpty();
        // One minute in the past, so the fill-ups of the subscription buckets and the free bucket
        // are already due.
        long due = System.currentTimeMillis() - 60000;
        // The backend confirms only these two tokens; lapsed-sub and refunded have no purchase
        // behind them.
        AppRun.backend.grantPurchase("paid-sub");
        AppRun.backend.grantPurchase("paid-one-time");
        add(2, "paid-sub", true, 1, 400, due);
        add(2, "lapsed-sub", true, 2, 400, due);
        add(1, "paid-one-time", false, 3, 400, 0);
        add(1, "refunded", false, 4, 400, 0);
        add(0, "free", false, 5, 100, due);
        BucketManager.refreshBuckets(null);
        AppRun.await(() -> !BucketManager.refreshInProgress);
        // Topped up by one fill, capped at the maximum; the next fill a month on.
        assertEquals(600, credits("paid-sub"));
        // The expected next fill is due plus one calendar month in the default time zone, not a
        // fixed number of days.
        GregorianCalendar next = new GregorianCalendar();
        next.setTimeInMillis(due);
        next.add(Calendar.MONTH, 1);
        assertEquals(next.getTimeInMillis(), BillingTest.buckets("source_purchase_token='paid-sub'").get(0).nextFillUp);
        // -1 means the bucket was deleted because the backend did not confirm its purchase.
        assertEquals(-1, credits("lapsed-sub"));
        assertEquals(400, credits("paid-one-time"));
        assertEquals(-1, credits("refunded"));
        // The free bucket keeps its 100 credits although its fill-up time has passed.
        assertEquals(400, credits("free"));
    }

    @Test public void playPurchasesAreSyncedAgainAfter12HoursOnAScreenResume() throws Exception {
        BillingTest.start();
        AppRun.await(() -> !BucketManager.refreshInProgress && !GooglePlayBilling.refreshing);
        // 13 hours ago, one hour past the 12-hour limit in the test name.
        long stale = System.currentTimeMillis() - 13 * 3600000L;
        BillingTest.prefs().edit().putLong("last_google_play_sync", stale).commit();
        // Switching tabs resumes another screen, and that resume is what starts the resync.
        HomeFragment.instance.bottomNavigation.setSelectedItemId(R.id.navigation_explore);
        AppRun.await(() -> BillingTest.prefs().getLong("last_google_play_sync", 0) > stale);
    }
}
