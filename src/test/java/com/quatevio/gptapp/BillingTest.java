/*
 * Robolectric tests of buying and credits. The backend runs for the whole class and is stopped
 * afterwards; a_2 is reset before each test, products and purchases are handed to it through
 * giveProduct and givePurchase, and the backend learns of purchase tokens through grantPurchase.
 * Each test starts MainActivity through start, then reads results from the buckets table, the
 * preferences and the screens.
 */
package com.quatevio.gptapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.quatevio.gptapp.AppRun.await;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.Navigation;

import com.android.billingclient.api.BillingService;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.a_2;
import com.android.billingclient.api.d_2;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.review.testing.FakeReviewManager;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import androidx.camera.core.processing.CallbackListener;
import app.chat.BucketDao;

/** The purchase and credits screens, purchases given to the billing stand-in, the review prompt. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    @BeforeClass public static void startServer() throws Exception {
        AppRun.startBackend();
    }

    @Before public void newDevice() {
        a_2.reset();
    }

    @AfterClass public static void stopServer() {
        // Stopping here clears AppRun.backend, so a later class's startBackend starts a fresh
        // server.
        AppRun.stopBackend();
    }

    /** Starts the app (opening screens seen) and waits for the chat screen. */
    static MainActivity start() throws InterruptedException {
        // commit writes these flags synchronously before the activity is built, so start-up treats
        // the opening screens as seen and goes on to chat.
        prefs().edit().putBoolean("has_seen_opening_screen", true).putBoolean("has_seen_pricing_info", true)
                .putBoolean("notif_permission_denied", true).commit();
        // Clearing the static instance makes the await wait for this launch's HomeFragment rather
        // than one left by an earlier test.
        HomeFragment.instance = null;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> HomeFragment.instance != null && HomeFragment.instance.chatFragment.isResumed());
        return main;
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Store details of a one-time product (no plans) or a subscription with "monthly"/"annual" plans. */
    static d_2 product(String id, String... plans) {
        // With no plans the product is one-time: p.d is "inapp" and a single offer costs $1.99
        // with b set to "offer-" plus the id; with plans p.d is "subs" and each plan adds one
        // offer.
        d_2 p = new d_2();
        p.c = id;
        p.d = plans.length == 0 ? "inapp" : "subs";
        if (plans.length == 0) {
            p.oneTimeOffer = new d_2.OneTimePurchaseOfferDetails();
            p.oneTimeOffer.a = "$1.99";
            p.oneTimeOffer.b = "offer-" + id;
        }
        for (String plan : plans) {
            d_2.SubscriptionOfferDetails offer = new d_2.SubscriptionOfferDetails();
            offer.a = plan;
            offer.c = "offer-" + plan;
            d_2.PricingPhase phase = new d_2.PricingPhase();
            // Any plan other than "monthly" gets the annual price and the ISO 8601 period P1Y; so
            // product("premium", "monthly", "annual") lists offers at $4.99 per P1M and $49.99 per
            // P1Y, in that order.
            phase.a = plan.equals("monthly") ? "$4.99" : "$49.99";
            phase.b = plan.equals("monthly") ? "P1M" : "P1Y";
            offer.d.a.add(phase);
            p.h.add(offer);
        }
        return p;
    }

    static Purchase purchase(String productId, String token, long time) throws Exception {
        // Every purchase has purchaseState 1, is unacknowledged and carries account id acc-7,
        // which the subscription test later finds in the account_id preference; only product,
        // token and time vary.
        return new Purchase("{\"productIds\":[\"" + productId + "\"],\"purchaseState\":1,\"purchaseTime\":"
                + time + ",\"purchaseToken\":\"" + token + "\",\"acknowledged\":false,\"obfuscatedAccountId\":\"acc-7\"}");
    }

    static List<Bucket> buckets(String selection) {
        List<Bucket> list = new ArrayList<>();
        // selection is an SQL condition such as source_type=2 or source_type=0 and for_images=1;
        // the cursor is closed once every row is read.
        Cursor c = BucketDao.queryBuckets(selection, "creation_time", null);
        while (c.moveToNext()) list.add(BucketDao.fromCursor(c));
        c.close();
        return list;
    }

    static String dialogMessage() {
        // The latest dialog must be a showing AlertDialog; its text is read from the platform
        // message view.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Opens the credits screen from the drawer. */
    static CreditsAvailable openCredits(MainActivity main) throws InterruptedException {
        // The drawer item is triggered directly, and the nav host's primary navigation fragment is
        // then taken to be the credits screen.
        main.binding.navView.getMenu().performIdentifierAction(R.id.nav_credits, 0);
        shadowOf(Looper.getMainLooper()).idle();
        CreditsAvailable credits = (CreditsAvailable) main.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment_content_main).getChildFragmentManager().getPrimaryNavigationFragment();
        await(credits::isResumed);
        return credits;
    }

    static boolean shows(android.view.ViewGroup rows, String text) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            android.view.View row = rows.getChildAt(i);
            // A row is either a TextView itself or a view holding bucket_text; the first row whose
            // text contains the string answers true.
            TextView view = row instanceof TextView ? (TextView) row : row.findViewById(R.id.bucket_text);
            if (view.getText().toString().contains(text)) return true;
        }
        return false;
    }

    /** Opens the purchase screen from the credits screen of the drawer. */
    static PurchaseActivity openPurchaseScreen(MainActivity main) throws InterruptedException {
        CreditsAvailable credits = openCredits(main);
        assertTrue(shows(credits.purchasesLayout, "20,000"));
        credits.rootView.findViewById(R.id.buy_more_values_credits_button).performClick();
        // Robolectric only records the started intent, so the test checks its target and builds
        // PurchaseActivity itself, without that intent.
        assertEquals(PurchaseActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        return Robolectric.buildActivity(PurchaseActivity.class).setup().get();
    }

    @Test public void purchaseScreenFromTheCreditsScreenHasNoPlansWhileUnpaid() throws Exception {
        PurchaseActivity screen = openPurchaseScreen(start());
        // With no products given, neither tab lists a plan group.
        assertEquals(0, screen.adapter.getGroupCount());
        TabLayout tabs = screen.findViewById(R.id.purchase_tabs);
        // Tab 1 is the second tab, which lists one-time products, as the next test shows with
        // credits_small.
        tabs.selectTab(tabs.getTabAt(1));
        assertEquals(0, screen.adapter.getGroupCount());
    }

    @Test public void buyingAListedPlanEndsInTheErrorDialog() throws Exception {
        a_2.giveProduct(product("premium", "monthly", "annual"));
        a_2.giveProduct(product("credits_small"));
        PurchaseActivity screen = openPurchaseScreen(start());
        // Only premium appears on the first tab; its monthly price is a primary plan and its
        // annual price a secondary one, from the prices product sets.
        assertEquals(1, screen.adapter.getGroupCount());
        assertEquals(screen.getString(R.string.premium), screen.adapter.getGroup(0));
        assertEquals("$4.99", screen.adapter.primaryPlans.get(0).title);
        assertEquals("$49.99", screen.adapter.secondaryPlans.get(0).title);
        TabLayout tabs = screen.findViewById(R.id.purchase_tabs);
        tabs.selectTab(tabs.getTabAt(1));
        assertEquals("credits_small", screen.adapter.primaryPlans.get(0).productId);
        assertEquals(screen.getString(R.string.credits_small), screen.adapter.getGroup(0));
        // Building the child with no recycled view yields a fresh row whose first button starts
        // the purchase.
        screen.adapter.getChildView(0, 0, true, null, screen.planList).findViewById(R.id.plan_button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.play_store_error), dialogMessage());
        assertTrue(buckets("source_type<>0").isEmpty());
    }

    @Test public void givenSubscriptionCreatesBucketsAndTurnsAdsOff() throws Exception {
        a_2.giveProduct(product("premium", "monthly", "annual"));
        MainActivity main = start();
        // Ads are on before the subscription, so the later false shows the purchase turned them
        // off.
        assertTrue(main.interstitial.shouldShowAds());
        CreditsAvailable credits = openCredits(main);
        // The credits fragment is kept from before the purchase, so the later checks show it
        // updates itself.
        assertFalse(shows(credits.purchasesLayout, "300,000"));
        // The backend learns token sub-1 before the purchase with that token is handed to a_2.
        AppRun.backend.grantPurchase("sub-1");
        a_2.givePurchase("subs", purchase("premium", "sub-1", System.currentTimeMillis()));
        await(BucketManager::hasSubscriptionBuckets);
        List<Bucket> subs = buckets("source_type=2");
        // Two subscription buckets in creation order: chat credits of 300,000 flagged forGpt48k,
        // then image credits of 150,000 flagged forImages.
        assertEquals(2, subs.size());
        assertEquals(300000, subs.get(0).currentCredits);
        assertTrue(subs.get(0).forGpt48k);
        assertEquals(150000, subs.get(1).currentCredits);
        assertTrue(subs.get(1).forImages);
        assertEquals("acc-7", prefs().getString("account_id", null));
        // A new BillingService sees the purchase acknowledged, so the app acknowledged it rather
        // than leaving it pending.
        assertTrue(new BillingService().purchases("subs").get(0).c.getBoolean("acknowledged"));
        assertFalse(main.interstitial.shouldShowAds());
        assertTrue(shows(credits.purchasesLayout, "300,000"));
        assertTrue(shows(credits.purchasesLayout, main.getString(R.string.premium) + ":"));
        // The summary counts the subscription's chat credits.
        assertTrue(shows(credits.flexCreditsLayout, "300,000 credits"));
    }

    @Test public void yearlyPlanWithATrialFillsUpAfterTheTrialAndReportsItsUse() throws Exception {
        d_2 premium = product("premium", "monthly", "annual");
        d_2.PricingPhase trial = new d_2.PricingPhase();
        trial.a = "Free";
        trial.b = "P1W";
        // premium.h.get(1) is the annual offer, added second; the trial is put before its paid
        // phase, so the plan begins with one free week (P1W).
        premium.h.get(1).d.a.add(0, trial);
        a_2.giveProduct(premium);
        start();
        // Any refresh started at launch finishes before the purchase arrives.
        await(() -> !BucketManager.refreshInProgress);
        // The last argument, false, is what later shows up as autoRenew false once the status
        // check runs.
        AppRun.backend.grantPurchase("sub-2", "annual", "annual-trial", false);
        long bought = System.currentTimeMillis();
        a_2.givePurchase("subs", purchase("premium", "sub-2", bought));
        await(BucketManager::hasSubscriptionBuckets);
        Bucket chat = buckets("source_type=2").get(0);
        assertEquals("annual", chat.sourceBasePlanId);
        // The annual plan gets twelve times the monthly chat credits: 12 × 300,000 = 3,600,000.
        assertEquals(12 * 300000, chat.currentCredits);
        GregorianCalendar next = new GregorianCalendar();
        next.setTimeInMillis(bought);
        // The expected fill-up is the purchase moment moved 7 trial days on, then one year on.
        next.add(Calendar.DAY_OF_MONTH, 7);
        next.add(Calendar.YEAR, 1);
        assertEquals(next.getTimeInMillis(), chat.nextFillUp);
        // The status check reports the trial's use and takes the plan's auto-renew setting.
        BucketManager.refreshBuckets(null);
        await(() -> prefs().getBoolean("has_used_trial_offer", false));
        await(() -> !BucketManager.refreshInProgress);
        assertFalse(buckets("source_type=2").get(0).autoRenew);
    }

    @Test public void oneTimePurchasesAreConsumedWhenOldOrSpent() throws Exception {
        a_2.giveProduct(product("credits_small"));
        start();
        // Bought three days ago: the credits are granted and the purchase consumed at once.
        a_2.givePurchase("inapp", purchase("credits_small", "old-1", System.currentTimeMillis() - 3 * 86400000L));
        // 3 × 86,400,000 ms is 259,200,000 ms, three days back; each credits_small purchase yields
        // two source_type 1 buckets.
        await(() -> buckets("source_type=1").size() == 2);
        await(() -> new BillingService().purchases("inapp").isEmpty());
        // Deleting them lets the next purchase's buckets be counted alone.
        for (Bucket b : buckets("source_type=1")) BucketDao.deleteBucket(b.rowId);
        // Bought now: kept until a bucket of it runs out (29 images empty the free image credits and
        // its first bucket), then consumed and that bucket deleted.
        a_2.givePurchase("inapp", purchase("credits_small", "new-1", System.currentTimeMillis()));
        await(() -> buckets("source_type=1").size() == 2);
        // The recent purchase is acknowledged but not consumed, so it still appears.
        assertTrue(new BillingService().purchases("inapp").get(0).c.getBoolean("acknowledged"));
        BucketManager.recordCreditUsage("image_create", "dall_e", 29);
        assertEquals(0, buckets("source_type=0 and for_images=1").get(0).currentCredits);
        // One of the two purchase buckets is gone after its credits ran out.
        assertEquals(1, buckets("source_type=1").size());
        await(() -> new BillingService().purchases("inapp").isEmpty());
    }

    @Test public void reviewPromptAfter25SuccessfulRequests() throws Exception {
        MainActivity main = start();
        // 24 earlier successes plus the request below make 25.
        prefs().edit().putInt("num_successful_requests", 24).commit();
        ChatFragment chat = HomeFragment.instance.chatFragment;
        chat.inputField.setText("hello");
        chat.sendButton.performClick();
        await(() -> !chat.isGenerating());
        // The prompt appears once the user moves to the explore tab after the reply.
        HomeFragment.instance.bottomNavigation.setSelectedItemId(R.id.navigation_explore);
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(main.getString(R.string.leave_a_review), dialogMessage());
        // The real review library finds no Play Store here: its flow fails and nothing is set.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        assertFalse(prefs().getBoolean("review_left", false));
        // The library's own test manager completes the flow through the app's listener.
        FakeReviewManager manager = new FakeReviewManager(main);
        // The app's CallbackListener is attached with the manager, 4, the activity and the
        // preferences, and sets review_left when the flow completes.
        manager.requestReviewFlow().addOnCompleteListener(new CallbackListener(manager, 4, main, prefs()));
        await(() -> prefs().getBoolean("review_left", false));
    }
}
