/*
 * Handles the Google Play callbacks that finish billing setup. Each handler is built with the
 * result and list from an earlier query. Each callback treats the first non-zero field a, the
 * earlier one first, as the failure; otherwise it merges the earlier list with its own. The
 * product-details callback caches every product in GooglePlayBilling.productDetailsMap, writes its
 * pricing options through ProductInfoDao, logs them and then calls queryInAppPurchases. The
 * purchases callback passes entries whose b() is 1 to handlePurchase, marks billing ready, stamps
 * the sync time and posts the refresh callback on the main thread. Any failure goes to
 * onBillingSetupFailed with field a as the code.
 */
package app.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.c;
import com.android.billingclient.api.d_2;
import com.android.billingclient.api.Purchase;
import com.quatevio.gptapp.AppLog;
import com.quatevio.gptapp.GooglePlayBilling;
import com.quatevio.gptapp.ProductInfo;

import billing.async.ProductDetailsResponseListener;
import billing.async.PurchasesResponseListener;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is a combined handler that receives/processes data from Google Play.
 */
public final class BillingResponseHandler implements PurchasesResponseListener, ProductDetailsResponseListener {
    /**
     * Outcome of the earlier query; when its field a is non-zero it takes precedence over whatever
     * result a callback receives.
     */
    public final c billingResult;
    /**
     * Entries from the earlier query, merged ahead of the callback's own list; it may be null, and
     * both callbacks skip it then.
     */
    public final List purchases;
    public final Context context;

    public BillingResponseHandler(Context context, c billingResult, List purchases) {
        this.billingResult = billingResult;
        this.purchases = purchases;
        this.context = context;
    }

    /**
     * Success needs field a equal to 0 on the chosen result; a merged list of size zero still
     * counts as success and still marks billing ready.
     */
    @Override
    public final void onPurchasesResult(c result, List purchases) {
        // Both queries must succeed: the first query's result, captured at construction, and
        // this one's. The first failure is the one reported.
        final c billingResult = this.billingResult.a != 0 ? this.billingResult : result;
        if (billingResult.a == 0) {
            // Query is complete. Store the purchase records.
            final int totalSize;
            // Copying into a new list keeps both source lists unchanged while they are walked in
            // one loop; either source may be null.
            List<Purchase> allPurchases = new ArrayList<>();
            if (this.purchases != null) {
                allPurchases.addAll(this.purchases);
            }
            if (purchases != null) {
                allPurchases.addAll(purchases);
            }
            totalSize = allPurchases.size();

            AppLog.log("GooglePlayInterface", "Total inapp and sub purchases found: " + totalSize);

            for (Purchase purchase : allPurchases) {

                // Only the first entry of a() is used as the product ID, and only for logging.
                String productId = (String) purchase.a().get(0);
                String purchaseDetails = "";

                // If field a fails to parse as JSON, the details stay empty and the purchase is
                // still processed; toString(4) indents the JSON by four spaces.
                try {
                    purchaseDetails = new JSONObject(purchase.a).toString(4);
                } catch (JSONException ignored) {

                }

                AppLog.log("GooglePlayInterface", "Product ID " + productId + " was purchased: " + purchaseDetails);
                // Only entries whose b() is 1 reach handlePurchase; any other value is logged and
                // skipped.
                if (purchase.b() == 1) {
                    GooglePlayBilling.handlePurchase(purchase);
                } else {
                    AppLog.log("GooglePlayInterface", "Item is not purchased.");
                }
            }


            // Everything is successful
            AppLog.log("GooglePlayInterface", "Initialization and refresh are complete.");
            // These flags and the failure count are reset only on this success path.
            GooglePlayBilling.billingReady = true;
            GooglePlayBilling.refreshing = false;
            GooglePlayBilling.setupFailureCount = 0;
            // The sync time is stored in milliseconds since the epoch, and apply writes it without
            // blocking this callback.
            GooglePlayBilling.prefs.edit().putLong("last_google_play_sync", System.currentTimeMillis()).apply();
            if (GooglePlayBilling.refreshCallback != null) {
                final Handler mHandler = new Handler(Looper.getMainLooper());
                // Posting to the main looper runs onRefreshSuccessful on the UI thread, whichever
                // thread delivered this result.
                mHandler.post(GooglePlayBilling.refreshCallback::onRefreshSuccessful);
            }
        } else {
            // The message joins field a and field b with " / ", and field a is also passed on
            // separately as the failure code.
            String fullMessage = "Got an error when getting the list of sub purchases: " + billingResult.a + " / " + billingResult.b;
            GooglePlayBilling.onBillingSetupFailed(context, fullMessage, billingResult.a);
        }
    }

    /**
     * On success this caches and stores every product, then calls queryInAppPurchases;
     * billingReady is not set here.
     */
    @Override
    public final void onProductDetailsResult(c result, ArrayList list) {
        // Same first-failure rule as onPurchasesResult: a non-zero field a from construction wins
        // over the result passed in.
        final c billingResult = this.billingResult.a != 0 ? this.billingResult : result;
        if (billingResult.a == 0) {

            // Unlike this.purchases, the incoming list is added without a null check, so it must
            // be non-null on the success path.
            List<d_2> productDetails = new ArrayList<>();
            if (this.purchases != null) {
                productDetails.addAll(this.purchases);
            }
            productDetails.addAll(list);

            for (d_2 prodDetail : productDetails) {
                final String productId = prodDetail.c;
                // Keyed by product ID, so a later entry with the same ID replaces an earlier one
                // in the map.
                GooglePlayBilling.productDetailsMap.put(productId, prodDetail);

                // Save product details to the local database.
                // A product can have multiple pricing options.

                final boolean isTrialUsed = PreferenceManager.getDefaultSharedPreferences(context)
                        .getBoolean("has_used_trial_offer", false);

                // One ProductInfo is reused for every offer of this product. saveProduct copies
                // its fields into ContentValues at each call, so later changes do not alter rows
                // already saved.
                ProductInfo thisProduct = new ProductInfo();
                thisProduct.productId = productId;
                // Field d decides the kind: "inapp" gives a single row with planKind 0 and trial
                // length 0, and anything else is walked offer by offer.
                if (prodDetail.d.equals("inapp")) {
                    // One-time purchase
                    AppLog.log("ProductInfoDB", "Adding One-time: " + thisProduct.productId);
                    thisProduct.planKind = 0L;
                    thisProduct.offerId = "";
                    thisProduct.description = "";
                    // title takes a().a, which the log below prints as the price and saveProduct
                    // writes to the price column.
                    thisProduct.title = prodDetail.a().a;
                    thisProduct.sortOrder = 0;
                    AppLog.log("ProductInfoDB", "Adding one-time product to DB: " + thisProduct.productId);
                    ProductInfoDao.saveProduct(thisProduct);
                } else {
                    // Subscription
                    int offerIndex = 0;
                    // With more than 8 offers, single-phase offers are dropped unless the trial
                    // was already used; with 8 or fewer they are always kept.
                    boolean many_offers = prodDetail.h.size() > 8;
                    for (d_2.SubscriptionOfferDetails eachOffer :
                            (List<d_2.SubscriptionOfferDetails>) prodDetail.h) {
                        thisProduct.offerId = eachOffer.a;
                        thisProduct.description = eachOffer.c;
                        // If an offer has more than one pricing phase, the first phase is a trial.
                        if (eachOffer.d.a.size() > 1) {
                            // Offers with a trial are saved only while has_used_trial_offer is
                            // false; once it is true, they are skipped entirely.
                            if (!isTrialUsed) {
                                String trialPeriodIso = ((d_2.PricingPhase) eachOffer.d.a.get(0)).b;
                                int trialDays;
                                // "W" after the number means weeks, with 7 days per week.
                                // "D" after the number means days.
                                Matcher matcher = Pattern.compile("^P(\\d+)W.*$").matcher(trialPeriodIso);
                                // Example: "P2W" matches the weeks pattern and gives 14 days;
                                // "P5D" fails it, matches the days pattern and gives 5.
                                if (matcher.find()) {
                                    trialDays = Integer.parseInt(matcher.group(1)) * 7;
                                } else {
                                    matcher = Pattern.compile("^P(\\d+)D.*$").matcher(trialPeriodIso);
                                    if (matcher.find()) {
                                        trialDays = Integer.parseInt(matcher.group(1));
                                    } else {
                                        AppLog.error("ProductInfoDB", "Invalid Trial Period",
                                                "Got an invalid ISO string for the free trial period: " + trialPeriodIso);
                                        // Anything else, such as "P1M", logs an error and falls
                                        // back to 3 days.
                                        trialDays = 3;
                                    }
                                }
                                // The trial length in days goes into sortOrder, saved as
                                // trial_length; offerIndex 1 takes the price and period from the
                                // phase after the trial.
                                thisProduct.sortOrder = trialDays;
                                offerIndex = 1;
                            } else {
                                continue;
                            }
                        } else {
                            // A single-phase offer is kept with trial length 0 if the trial was
                            // used or there are at most 8 offers, otherwise it is skipped; its
                            // only phase, index 0, gives price and period.
                            if (isTrialUsed || !many_offers) {
                                thisProduct.sortOrder = 0;
                                offerIndex = 0;
                            } else {
                                continue;
                            }
                        }
                        // The billing period is an ISO 8601 duration; a trailing "Y" marks a yearly plan.
                        d_2.PricingPhase pricingPhase =
                                (d_2.PricingPhase) eachOffer.d.a.get(offerIndex);
                        String pricePeriod = pricingPhase.b;
                        // Example: "P1Y" gives planKind 2, while "P1M" or "P1W" gives 1;
                        // lowercasing also accepts a lowercase "y".
                        if (pricePeriod.toLowerCase().endsWith("y")) {
                            thisProduct.planKind = 2L;
                        } else {
                            thisProduct.planKind = 1L;
                        }
                        thisProduct.title = pricingPhase.a;
                        AppLog.log("ProductInfoDB", "Adding sub product to DB: " +
                                thisProduct.productId + " / " + thisProduct.offerId +
                                " / " + thisProduct.sortOrder);
                        ProductInfoDao.saveProduct(thisProduct);
                    }
                }

                // This logging pass walks every offer again, including those skipped above, and
                // changes nothing that was stored.
                if (prodDetail.d.equals("inapp")) {
                    AppLog.log("GooglePlayInterface", "Found one-time item " + productId);
                    AppLog.log("GooglePlayInterface", "  - Price: " + prodDetail.a().a);
                } else {
                    AppLog.log("GooglePlayInterface", "Found subscription item " + productId);
                    AppLog.log("GooglePlayInterface", "# Subscription Offers: " + prodDetail.h.size());
                    for (d_2.SubscriptionOfferDetails eachOffer :
                            (List<d_2.SubscriptionOfferDetails>) prodDetail.h) {
                        AppLog.log("GooglePlayInterface", "  - Base/Offer IDs: " + eachOffer.a + " / " + eachOffer.b);
                        AppLog.log("GooglePlayInterface", "  - # Pricing Phases: " + eachOffer.d.a.size());
                        for (int i = 0; i < eachOffer.d.a.size(); i++) {
                            d_2.PricingPhase eachPhase = (d_2.PricingPhase) eachOffer.d.a.get(i);
                            AppLog.log("GooglePlayInterface", "    - Pricing Phase " + i + ":");
                            AppLog.log("GooglePlayInterface", "      - Period and Cycle: " + eachPhase.b + " " + eachPhase.c);
                            AppLog.log("GooglePlayInterface", "      - Price: " + eachPhase.a);
                            // Recurrence values other than 1, 2 or 3 print no mode line.
                            switch (eachPhase.d) {
                                case 1:
                                    AppLog.log("GooglePlayInterface", "      - Recurrence Mode: Infinite Recurring");
                                    break;
                                case 2:
                                    AppLog.log("GooglePlayInterface", "      - Recurrence Mode: Finite Recurring");
                                    break;
                                case 3:
                                    AppLog.log("GooglePlayInterface", "      - Recurrence Mode: Non-recurring");
                                    break;
                            }
                        }
                    }
                }
            }


            // Once the details are loaded, then query the user's current subscriptions/purchases.
            GooglePlayBilling.queryInAppPurchases(context);

        } else {
            // The message also reports billingClient.b(), evaluated when the string is built.
            String fullMessage = "Can't get Sub SKU details for in-app billing. Code: " +
                    billingResult.a + " / " +
                    billingResult.b +
                    "; Is Billing Client Ready? " + GooglePlayBilling.billingClient.b();
            GooglePlayBilling.onBillingSetupFailed(context, fullMessage, billingResult.a);
        }
    }
}
