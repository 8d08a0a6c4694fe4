/*
 * Wraps a Play Billing client held in static fields to connect, load product details, launch
 * purchases, and acknowledge or consume purchases. refreshBilling has to run first: it stores the
 * preferences, context and RefreshCallback, tears down any previous client, binds a new one to the
 * Play Store billing service and, once setup reports success, calls fetchItemDetails.
 * launchBillingFlow checks billingReady, builds flow params from productDetailsMap and a Bundle of
 * launch extras, then starts ProxyBillingActivity with the PendingIntent it gets back.
 * handlePurchase records each purchase token in purchaseTokens for consumePurchase and
 * acknowledges purchases that still need it. It then forwards the purchase to BucketManager, first
 * sending the purchase's account ID to the server when preferences hold none. Setup failures go to
 * onBillingSetupFailed, which counts them, retries after a delay and reports to the callback on
 * the main thread once it stops retrying.
 */
package com.quatevio.gptapp;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import app.chat.AppUtils;
import app.chat.BillingSyncFailureRunnable;
import billing.async.AccountInfo;
import billing.async.BillingReporter;
import billing.async.BillingSetupListener;
import billing.async.BillingTask;
import billing.async.BroadcastManager;
import billing.async.BuyIntentCall;
import billing.async.ConsumeParams;
import billing.async.QueryParams;
import billing.async.ResultNotifier;
import billing.async.ServiceConnection;
import billing.async.TaskRunnable;
import metrics.BillingLog;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.internal.play_billing.zzb;
import com.google.android.gms.internal.play_billing.zzfa;
import com.google.android.gms.internal.play_billing.zzfb;
import com.google.android.gms.internal.play_billing.zzfe;
import com.google.android.gms.internal.play_billing.zzff;
import com.google.android.gms.internal.play_billing.zzfh;
import com.google.android.gms.internal.play_billing.zzfj;
import com.google.android.gms.internal.play_billing.zzfu;
import com.google.android.gms.internal.play_billing.zzfw;
import com.google.android.gms.internal.play_billing.zzm;
import com.google.android.gms.internal.play_billing.zzu;
import com.google.android.gms.internal.play_billing.zzz;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Performs operations for in-app purchases through Google Play Billing.
 *
 * 1) Run refreshBilling(). This connects to Google Play Billing and fetches
 *    item details. If it fails, we will wait for a certain amount of time and try
 *    again.
 *
 * 2) Whenever you want to purchase a product, call launchBillingFlow(), passing
 *    in the product.
 */
public final class GooglePlayBilling {

    /**
     * Implemented by the caller of refreshBilling and held in refreshCallback; the failure paths
     * below post their main-thread notifications only when that field is non-null.
     */
    public interface RefreshCallback
    {
        void onRefreshSuccessful();

        /**
         * onBillingSetupFailed passes its code argument into the BillingSyncFailureRunnable it
         * posts, so error carries the setup response code, for example 3 when billing is
         * unavailable.
         */
        void onBillingSyncFailed(int error);
    }

    // Constants
    public static final String TAG = "GooglePlayInterface";

    /**
     * Holds the application context rather than the Activity passed to refreshBilling, so keeping
     * it in a static field does not keep an Activity alive.
     */
    public static Context appContext;
    /**
     * Default shared preferences, reassigned on every refreshBilling call; handlePurchase and
     * launchBillingFlow read account_id and device_id from it, so refreshBilling must have run
     * before either is called.
     */
    public static SharedPreferences prefs;

    /**
     * Current client; refreshBilling replaces it with a fresh instance whenever the existing one
     * fails its b() check, after tearing the old one down.
     */
    public static com.android.billingclient.api.a_2 billingClient;

    /**
     * Gate checked by launchBillingFlow and, unless forced, by consumePurchase; it starts out
     * false.
     */
    public static boolean billingReady = false;

    /**
     * Overwritten at the start of each refreshBilling call, before the refreshing guard, so even a
     * refresh that is turned away replaces the stored callback.
     */
    public static RefreshCallback refreshCallback;		// Callback when Play Billing is initialized

    /**
     * Maps a product ID to its latest purchase token; handlePurchase overwrites the entry for a
     * product on each call, and consumePurchase treats an absent key as nothing to consume.
     */
    public static final HashMap<String, String> purchaseTokens
            = new HashMap<String, String>();	// Purchase tokens, used when consuming purchases

    // Product details
    public static final HashMap<String, com.android.billingclient.api.d_2> productDetailsMap =
            new HashMap<>();

    // Counters for retrying billing operations after a failure
    public static int setupFailureCount = 0;
    public static int pendingRetryCount;
    /**
     * Keeps setups from overlapping: refreshBilling sets it, and onBillingSetupFailed and the
     * out-of-date branch of the setup listener clear it.
     */
    public static boolean refreshing = false;      // We set this true when we're in the middle of refreshing.

    // Last error returned by Google Play Billing
    public static String lastError = "";

    // Whether billing is supported on this device
    public static boolean billingSupported = true;

    /**
     * Uses Google Play Billing to "consume" a purchase. This happens for in-app items only,
     * not subscriptions. The main reason for this to ensure that In-app items can be
     * purchased again. If we don't consume the item, we are unable to purchase it again.
     * @param productId
     * @param force True to consume even if the billingReady field isn't true
     */
    public static void consumePurchase(String productId, boolean force)
    {
        // A forced call skips the readiness check; handlePurchase relies on this to consume aged
        // purchases even while billingReady is still false.
        if ( !billingReady && !force )
        {
            AppLog.warn(TAG, "Can't Consume purcahse due to lack of initialization. ID: " + productId);
            return;
        }

        // Check for any stored purchase tokens. This keeps us from trying to
        // consume the same item twice.
        if ( !purchaseTokens.containsKey(productId) )
        {
            AppLog.log(TAG,"Attempted to consume purchase that has already been consumed.");
            return;
        }
        else {      // We have a token - time to consume it
            String purchaseToken = purchaseTokens.get(productId);
            // A key mapped to null is treated as a caller error and throws, unlike a missing key,
            // which only logs and returns.
            if ( purchaseToken == null )
            {
                throw new IllegalArgumentException("Purchase token must be set");
            }
            // The ConsumeParams carries only the token; the product ID travels in the listener
            // instead.
            ConsumeParams consumeParams = new ConsumeParams();
            consumeParams.purchaseToken = purchaseToken;
            // billingClient is read once into a local, so every step below uses the same instance
            // even if refreshBilling replaces the field meanwhile.
            com.android.billingclient.api.a_2 client = billingClient;
            androidx.constraintlayout.core.state.ConsumeResultListener listener =
                    new androidx.constraintlayout.core.state.ConsumeResultListener(productId);
            // When b() is false nothing is queued: failure code 2 with operation 4 is logged and
            // f_2.j goes straight to the listener, so the listener gets a result on this path too.
            if ( !client.b() )
            {
                BillingReporter reporter = client.f;
                com.android.billingclient.api.c result = com.android.billingclient.api.f_2.j;
                reporter.logFailure(BillingLog.failure(2, 4, result));
                listener.a(result);
            }
            else if ( client.i(new BillingTask(client, consumeParams, listener, 2), 30000L,
                    new ResultNotifier(client, listener, consumeParams), client.e()) == null )
            {
                // Reached when client.i, given the BillingTask, a 30000 ms value and a
                // ResultNotifier, returns null; the failure is logged as code 25 and the result of
                // client.g() goes to the listener.
                com.android.billingclient.api.c result = client.g();
                client.f.logFailure(BillingLog.failure(25, 4, result));
                listener.a(result);
            }
        }
    }

    /**
     * Fetches product details from Google Play.
     */
    public static final void fetchItemDetails(Context context)
    {
        AppLog.log(TAG,"Fetching item details...");
        try
        {
            // Query the product list
            JSONObject productList = new JSONObject(AppUtils.remoteConfig.getString("product_list3"));

            // Create a list for inapps
            ArrayList<com.android.billingclient.api.e_2.b_2> inappList =
                    new ArrayList<com.android.billingclient.api.e_2.b_2>();
            // The remote config value must be a JSON object holding inapp and subs arrays of
            // product ID strings; a missing key or a non-string entry throws JSONException, which
            // aborts the fetch before any query. An empty array just yields an empty list.
            for ( int ctr=0; ctr<productList.getJSONArray("inapp").length(); ctr++ )
            {
                com.android.billingclient.api.e_2.b_2.a_2 builder =
                        new com.android.billingclient.api.e_2.b_2.a_2();
                // Each builder gets the product ID in a and the product type string in b before
                // being built into a list entry.
                builder.a = productList.getJSONArray("inapp").getString(ctr);
                builder.b = "inapp";
                inappList.add(builder.a());
            }

            // Create a list for subscriptions
            ArrayList<com.android.billingclient.api.e_2.b_2> subsList =
                    new ArrayList<com.android.billingclient.api.e_2.b_2>();
            for ( int ctr=0; ctr<productList.getJSONArray("subs").length(); ctr++ )
            {
                com.android.billingclient.api.e_2.b_2.a_2 builder =
                        new com.android.billingclient.api.e_2.b_2.a_2();
                // Same construction as the in-app loop, with the type set to subs.
                builder.a = productList.getJSONArray("subs").getString(ctr);
                builder.b = "subs";
                subsList.add(builder.a());
            }

            // Only the in-app list goes into the query params built here.
            com.android.billingclient.api.e_2.a_2 builder =
                    new com.android.billingclient.api.e_2.a_2();
            builder.a(inappList);		// fetch in-app details

            com.android.billingclient.api.e_2 queryProductDetailsParams =
                    new com.android.billingclient.api.e_2(builder);
            AppLog.log(TAG, "Calling queryProductDetailsAsync ...");
            // The subscription list is not part of this query; it is handed, together with the
            // context, to the CallbackDispatcher that receives the in-app results.
            billingClient.c(
                    queryProductDetailsParams,
                    new androidx.camera.camera2.interop.CallbackDispatcher(subsList, context, 12)
            );
        } catch (JSONException e) {
            // Malformed product configuration is logged and the method returns without querying,
            // leaving productDetailsMap as it was.
            AppUtils.logUnexpectedJson(TAG, e);
        }
    }

    /**
     * Queries past in-app purchases.
     */
    public static void queryInAppPurchases(Context context)
    {
        AppLog.log(TAG, "Getting inapp purchases...");
        // Reads billingClient at call time, so refreshBilling must already have created it; a null
        // field throws NullPointerException at the call below.
        com.android.billingclient.api.a_2 client = billingClient;
        QueryParams.Builder queryParamsBuilder = new QueryParams.Builder();
        // Only one-time products are requested; subscriptions are not queried by this method.
        queryParamsBuilder.productType = "inapp";
        // Results go to a PurchasesListener built with the context, the same listener type
        // refreshBilling attaches to each new client.
        client.d(
                new QueryParams(queryParamsBuilder),
                new androidx.camera.lifecycle.PurchasesListener(context)
        );
    }

    /**
     * Processes a purchase: stores its token, consumes old one-time purchases,
     * acknowledges it if needed and passes it on for syncing.
     */
    public static void handlePurchase(Purchase purchase)
    {
        // Retrieve the product ID
        String productId = (String) purchase.a().get(0);

        // Store the purchase token, used to consume the purchase later
        purchaseTokens.put(productId, purchase.d());

        // If the purchase is "old" (more than 2 days), we consume it.
        // We do not consume subscriptions.
        if ( !AppUtils.isSubscriptionId(productId) )
        {
            // purchase.c() is compared with currentTimeMillis, so it is a millisecond timestamp;
            // 172800*1000 = 172,800,000 ms still fits in an int. A purchase made three days ago
            // gives 259,200,000 ms, which exceeds the limit and consumes the item.
            if ( System.currentTimeMillis() - purchase.c() > 172800*1000 )      // 172800 sec = 2 days
            {
                AppLog.log(TAG, "Consuming this purchase due to age.");
                // force is true so this runs even while billingReady is false; consumePurchase
                // finds the token stored just above.
                consumePurchase(productId, true);
            }
        }

        // Check to see if we need to acknowledge the purchase.
        JSONObject purchaseJson = purchase.c;
        // optBoolean defaults to true, so a purchase whose JSON lacks the acknowledged key counts
        // as already acknowledged and skips this whole block, including the analytics events.
        if ( !purchaseJson.optBoolean("acknowledged", true) ) // "acknowledged" exists and is false - we must acknowledge the purchase.
        {
            AppLog.warn(TAG, "Need to acknowledge detected purchase");
            if ( !purchaseJson.optBoolean("acknowledged", true) )
            {
                // The token is read from the purchase again rather than from purchaseTokens; a
                // null value throws before any request is made.
                String purchaseToken = purchase.d();
                if ( purchaseToken == null )
                {
                    throw new IllegalArgumentException("Purchase token must be set");
                }
                // Acknowledgement reuses the ConsumeParams type for its token; BillingTask
                // receives 3 here where consumePurchase passes 2, and the logs use operation 3
                // instead of 4.
                ConsumeParams acknowledgeParams = new ConsumeParams();
                acknowledgeParams.purchaseToken = purchaseToken;
                com.android.billingclient.api.a_2 client = billingClient;
                androidx.camera.camera2.internal.compat.workaround.ListenerDispatcher listener =
                        new androidx.camera.camera2.internal.compat.workaround.ListenerDispatcher(purchase, 12);
                // The checks run in order and each failure reports to the listener once: b() false
                // gives code 2, an empty token code 26, a false l flag code 27, and a null from
                // client.i code 25.
                if ( !client.b() )
                {
                    BillingReporter reporter = client.f;
                    com.android.billingclient.api.c result = com.android.billingclient.api.f_2.j;
                    reporter.logFailure(BillingLog.failure(2, 3, result));
                    listener.onPurchaseAcknowledged(result);
                }
                else if ( TextUtils.isEmpty(acknowledgeParams.purchaseToken) )
                {
                    zzb.zzj("BillingClient", "Please provide a valid purchase token.");
                    BillingReporter reporter = client.f;
                    com.android.billingclient.api.c result = com.android.billingclient.api.f_2.g;
                    reporter.logFailure(BillingLog.failure(26, 3, result));
                    listener.onPurchaseAcknowledged(result);
                }
                else if ( !client.l )
                {
                    BillingReporter reporter = client.f;
                    com.android.billingclient.api.c result = com.android.billingclient.api.f_2.b;
                    reporter.logFailure(BillingLog.failure(27, 3, result));
                    listener.onPurchaseAcknowledged(result);
                }
                else if ( client.i(new BillingTask(client, acknowledgeParams, listener, 3), 30000L,
                        new TaskRunnable(client, listener, 1), client.e()) == null )
                {
                    // Reached only when client.i returns null; the timeout action passed in was a
                    // TaskRunnable built with the same listener.
                    com.android.billingclient.api.c result = client.g();
                    client.f.logFailure(BillingLog.failure(25, 3, result));
                    listener.onPurchaseAcknowledged(result);
                }
            }

            // Log the purchase for analytics.
            AppUtils.logAnalyticsEvent("PurchaseMade",null,null);
            // These events fire only when the purchase needed acknowledgement, so a purchase
            // already acknowledged produces no analytics here.
            if ( AppUtils.isSubscriptionId(productId) )
            {
                AppUtils.logAnalyticsEvent("PurchasedSubscription",null,null);
            }
            else {
                AppUtils.logAnalyticsEvent("PurchasedOneTimeItem",null,null);
            }
        }

        // We need to capture the account ID so that future API calls can use it.
        if ( !prefs.contains("account_id") )
        {
            // purch is the purchase captured for the anonymous callbacks below, which forward it
            // to BucketManager.
            final Purchase purch = purchase;
            String accountId;
            AccountInfo accountInfo = null;
            // optString returns an empty string when the key is missing, so a purchase made
            // without an account ID yields an empty accountId rather than null.
            String obfuscatedAccountId = purchaseJson.optString("obfuscatedAccountId");
            String obfuscatedProfileId = purchaseJson.optString("obfuscatedProfileId");
            if (obfuscatedAccountId != null || obfuscatedProfileId != null) {
                // Only the account value is passed on; the profile value takes part in the test
                // but is not stored.
                accountInfo = new AccountInfo(obfuscatedAccountId);
            }
            if ( accountInfo != null )
            {
                accountId = accountInfo.accountId;
                // An empty account ID skips the server call.
                if ( AppUtils.isNotEmpty(accountId) )      // need to save it
                {
                    final String newAccountId = accountId;
                    AppLog.log(TAG,"Saving account ID: " + accountId);

                    // Call API to save the account ID
                    try {
                        // device_id falls back to 0 when it is not stored.
                        JSONObject json = new JSONObject()
                                .put("device_id", prefs.getLong("device_id", 0))
                                .put("account_id", accountId);
                        ApiClient.postJson("/api/a2s/sync/set_account_id",
                                json, false, new ApiClient.ApiCallback() {
                                    @Override
                                    public void onSuccess(JSONObject result) {
                                        // We don't save the account ID until the server
                                        // accepts it.
                                        prefs.edit().putString("account_id", newAccountId).apply();
                                        BucketManager.processPurchase(purch);
                                    }

                                    // A network failure still forwards the purchase but leaves
                                    // account_id unset, so the next purchase handled sends the ID
                                    // again.
                                    @Override
                                    public void onFailure() {
                                        BucketManager.processPurchase(purch);
                                    }

                                    // An error response is handled like a failure: the purchase is
                                    // forwarded and nothing is stored.
                                    @Override
                                    public void onErrorResponse(JSONObject result,
                                                                String error) {
                                        BucketManager.processPurchase(purch);
                                    }

                                    // Left empty; processPurchase runs from the other three
                                    // callbacks.
                                    @Override
                                    public void onResponse(JSONObject json) {

                                    }
                                });
                    } catch (JSONException e)
                    {
                        // A JSONException while building the body lands here, before postJson is
                        // called.
                        AppUtils.logUnexpected(TAG,e);
                    }
                }
            }
        }
        else {
            // With account_id already stored, the purchase is forwarded directly without a server
            // call.
            BucketManager.processPurchase(purchase);
        }
    }

    /**
     * Starts a billing refresh. Connects to Google Play Billing if needed, then
     * fetches item details.
     */
    public static void refreshBilling(final Context context, final RefreshCallback callback)
    {
        // These three fields are set on every call, including one the refreshing guard below turns
        // away.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        appContext = context.getApplicationContext();
        refreshCallback = callback;

        // Only one refresh runs at a time; the flag is released by onBillingSetupFailed or by the
        // out-of-date branch of the setup listener.
        if ( refreshing )
        {
            AppLog.log(TAG, "Not refreshing because we're in the process of refreshing.");
            return;
        }
        // Failure code logged if binding cannot start; it becomes 39, 40 or 41 for the cases below
        // and stays 1 when the resolved entry has no serviceInfo.
        int failureReason = 1;
        refreshing = true;

        // An existing client that passes b() is reused, and only product details are fetched.
        if ( billingClient != null && billingClient.b() )
        {
            AppLog.log(TAG, "_billingclient already set up. Fetching prices.");
            fetchItemDetails(context);
            return;
        }

        com.android.billingclient.api.a_2 oldClient = billingClient;
        if (oldClient != null) {
            // Make sure the old billing client is disconnected, so that two
            // instances are never active at the same time.
            oldClient.f.logSuccess(BillingLog.success(12));
            // The teardown steps sit in one try, so any exception is logged and the finally block
            // still marks the old client with state 3.
            try {
                oldClient.d.unregisterReceiver();
                if (oldClient.h != null) {
                    ServiceConnection connection = oldClient.h;
                    // listener and disconnected are changed together while holding
                    // connection.lock.
                    synchronized (connection.lock) {
                        connection.listener = null;
                        connection.disconnected = true;
                    }
                }
                // Unbinding needs both the connection and g; g is cleared afterwards either way.
                if (oldClient.h != null && oldClient.g != null) {
                    zzb.zzi("BillingClient", "Unbinding from service.");
                    oldClient.e.unbindService(oldClient.h);
                    oldClient.h = null;
                }
                oldClient.g = null;
                ExecutorService executor = oldClient.t;
                if (executor != null) {
                    // shutdownNow interrupts running tasks and drops queued ones, and the field is
                    // nulled so the closed client keeps no executor.
                    executor.shutdownNow();
                    oldClient.t = null;
                }
            } catch (Exception e) {
                zzb.zzk("BillingClient", "There was an exception while ending connection!", e);
            } finally {
                // State 3 is the value the connect code below rejects with the message that a
                // closed client can't be reused.
                oldClient.a = 3;
            }
        }
        // Each new client gets a fresh PurchasesListener bound to the caller's context.
        androidx.camera.lifecycle.PurchasesListener purchasesListener = new androidx.camera.lifecycle.PurchasesListener(context);
        com.android.billingclient.api.a_2 client =
                new com.android.billingclient.api.a_2(context, purchasesListener);
        // Published before connecting, because the setup listener reads billingClient rather than
        // the local client.
        billingClient = client;

        BillingSetupListener listener = new BillingSetupListener() {
            @Override
            public final void onBillingSetupFinished(com.android.billingclient.api.c result) {
                // Only code 0 continues; any other code, including 3, goes to onBillingSetupFailed
                // with the code and debug message.
                int code = result.a;
                if (code == 0) // Success
                {
                    AppLog.log(TAG, "Billing setup finished successfully.");
                    com.android.billingclient.api.a_2 setupClient = billingClient;
                    com.android.billingclient.api.c featureResult;
                    // A feature result is chosen before fetching: f_2.j when b() is false,
                    // otherwise f_2.i or f_2.o depending on the p flag; its code decides whether a
                    // failure or a success record is logged.
                    if (!setupClient.b()) {
                        featureResult = com.android.billingclient.api.f_2.j;
                        if (featureResult.a != 0) {
                            setupClient.f.logFailure(BillingLog.failure(2, 5, featureResult));
                        } else {
                            setupClient.f.logSuccess(BillingLog.success(5));
                        }
                    } else {
                        com.android.billingclient.api.c okResult = com.android.billingclient.api.f_2.a;
                        if (setupClient.p) {
                            featureResult = com.android.billingclient.api.f_2.i;
                        } else {
                            featureResult = com.android.billingclient.api.f_2.o;
                        }
                        if (featureResult.a != 0) {
                            BillingReporter reporter = setupClient.f;
                            zzfa failureLog = zzfb.zzv();
                            zzfh resultLog = zzfj.zzv();
                            resultLog.zzj(featureResult.a);
                            resultLog.zzi(featureResult.b);
                            resultLog.zzk(20);
                            failureLog.zzi(resultLog);
                            failureLog.zzk(5);
                            zzfu detailsLog = zzfw.zzv();
                            detailsLog.zzi(10);
                            failureLog.zzj((zzfw) detailsLog.zzc());
                            reporter.logFailure((zzfb) failureLog.zzc());
                        } else {
                            BillingReporter reporter = setupClient.f;
                            zzfe successLog = zzff.zzv();
                            successLog.zzj(5);
                            zzfu detailsLog = zzfw.zzv();
                            detailsLog.zzi(10);
                            successLog.zzi((zzfw) detailsLog.zzc());
                            reporter.logSuccess((zzff) successLog.zzc());
                        }
                    }
                    // A code of -2 in the chosen result ends the refresh as unsupported:
                    // billingSupported is cleared, refreshing is released and no item details are
                    // fetched.
                    if (featureResult.a == -2) {
                        AppLog.error(TAG, "Out of Date Play Services",
                                "Google Play Services is out of date on the user's device. Unable to access any billing features.");
                        billingSupported = false;
                        refreshing = false;
                        if (refreshCallback != null) {
                            // The notification is posted to the main looper, with a Runnable built
                            // from 4, instead of running on this callback's thread.
                            new Handler(Looper.getMainLooper()).post(new com.amazon.device.ads.m_2(4));
                        }
                        return;
                    }
                    // A successful setup leads straight to fetching item details.
                    fetchItemDetails(context);
                } else {
                    // The message joins code and debug text; code 3 with message x gives Billing
                    // setup failed with code 3 / x.
                    onBillingSetupFailed(context, "Billing setup failed with code " + result.a
                                    + " / " + result.b,
                            result.a);
                }
            }
        };

        // Connect to the billing service.
        if (client.b()) {
            // If the new client already passes b(), the listener is called directly with f_2.i and
            // no binding is made.
            zzb.zzi("BillingClient", "Service connection is valid. No need to re-initialize.");
            client.f.logSuccess(BillingLog.success(6));
            listener.onBillingSetupFinished(com.android.billingclient.api.f_2.i);
        } else if (client.a == 1) {
            // State 1 is set below while a bind is in progress; finding it here reports f_2.d to
            // the listener with code 37.
            zzb.zzj("BillingClient", "Client is already in the process of connecting to billing service.");
            BillingReporter reporter = client.f;
            com.android.billingclient.api.c result = com.android.billingclient.api.f_2.d;
            reporter.logFailure(BillingLog.failure(37, 6, result));
            listener.onBillingSetupFinished(result);
        } else if (client.a == 3) {
            // A client already in state 3 reports f_2.j with code 38 instead of connecting.
            zzb.zzj("BillingClient", "Client was already closed and can't be reused. Please create another instance.");
            BillingReporter reporter = client.f;
            com.android.billingclient.api.c result = com.android.billingclient.api.f_2.j;
            reporter.logFailure(BillingLog.failure(38, 6, result));
            listener.onBillingSetupFinished(result);
        } else {
            // State 1 marks the connect attempt before the receiver is registered and the bind
            // starts; it falls back to 0 below if binding cannot start.
            client.a = 1;
            BillingReporter receiverManager = client.d;
            // The receiver listens for both the purchases-updated and the alternative-billing
            // broadcast actions.
            IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
            filter.addAction("com.android.vending.billing.ALTERNATIVE_BILLING");
            BroadcastManager receiver = (BroadcastManager) receiverManager.logSink;
            Context receiverContext = (Context) receiverManager.logInfo;
            // registered keeps the same receiver from being registered twice.
            if (!receiver.registered) {
                int sdkVersion = Build.VERSION.SDK_INT;
                BillingReporter owner = receiver.reporter;
                // From API level 33 registration goes through the helper call instead of the plain
                // registerReceiver used on older versions.
                if (sdkVersion >= 33) {
                    io.grpc.netty.shaded.io.netty.channel.socket.nio.a_2.k(receiverContext,
                            (BroadcastManager) owner.logSink, filter);
                } else {
                    receiverContext.registerReceiver((BroadcastManager) owner.logSink, filter);
                }
                receiver.registered = true;
            }
            zzb.zzi("BillingClient", "Starting in-app billing setup.");
            // The ServiceConnection is created with the setup listener and stored in h, the field
            // the teardown above clears and unbinds.
            client.h = new ServiceConnection(client, listener);
            // The bind intent is limited to the Play Store package, and the resolved service must
            // also belong to that package and have a non-null class name.
            Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            intent.setPackage("com.android.vending");
            List<ResolveInfo> services = client.e.getPackageManager().queryIntentServices(intent, 0);
            if (services != null && !services.isEmpty()) {
                ServiceInfo serviceInfo = services.get(0).serviceInfo;
                if (serviceInfo != null) {
                    String packageName = serviceInfo.packageName;
                    String name = serviceInfo.name;
                    if ("com.android.vending".equals(packageName) && name != null) {
                        ComponentName component = new ComponentName(packageName, name);
                        Intent bindIntent = new Intent(intent);
                        bindIntent.setComponent(component);
                        bindIntent.putExtra("playBillingLibraryVersion", client.b);
                        // Flag 1 is Context.BIND_AUTO_CREATE; on success the method returns
                        // without calling the listener here, since it was passed to the
                        // ServiceConnection above.
                        if (client.e.bindService(bindIntent, client.h, 1)) {
                            zzb.zzi("BillingClient", "Service was bonded successfully.");
                            return;
                        }
                        zzb.zzj("BillingClient", "Connection to Billing service is blocked.");
                        failureReason = 39;
                    } else {
                        zzb.zzj("BillingClient", "The device doesn't have valid Play Store.");
                        failureReason = 40;
                    }
                }
            } else {
                // No service resolved for the bind intent.
                failureReason = 41;
            }
            // Every attempt that did not bind falls through to here: state goes back to 0 so a
            // later call can try again, and f_2.c goes to the listener with the failure reason
            // chosen above.
            client.a = 0;
            zzb.zzi("BillingClient", "Billing service unavailable on device.");
            BillingReporter reporter = client.f;
            com.android.billingclient.api.c result = com.android.billingclient.api.f_2.c;
            reporter.logFailure(BillingLog.failure(failureReason, 6, result));
            listener.onBillingSetupFinished(result);
        }
    }

    /**
     * Records a setup failure and either retries the refresh or gives up and
     * notifies the callback.
     */
    public static void onBillingSetupFailed(final Context context, String error, int code)
    {
        // Reaching 10 counted failures ends the retries; the 9th failure still schedules a retry,
        // while the 10th reports to the callback.
        int maxRetryCount = 10;

        // Released first so that a later refreshBilling call is not turned away by the guard.
        refreshing = false;

        setupFailureCount++;
        lastError = error;
        // Code 3 stops retrying at once whatever the count, and also clears billingSupported.
        if ( setupFailureCount >= maxRetryCount || code == 3 )
        {
            // We aren't going to retry..
            if ( code == 3 )
                billingSupported = false;
            AppLog.warn(TAG, setupFailureCount + ": " + error);
            // The failure is posted to the main looper with the code, and only when a callback is
            // registered.
            if ( refreshCallback != null )
            {
                // Pass this back to the main UI thread.
                new Handler(Looper.getMainLooper())
                        .post(new BillingSyncFailureRunnable(code));
            }
        }
        else {          // Let's keep trying...
            AppLog.warn(TAG, setupFailureCount + ": " + error);
            // Retries run on the main looper after a fixed 1000 ms, using a Runnable built with
            // the context; the delay does not grow with the count.
            new Handler(Looper.getMainLooper()).postDelayed(
                    new com.applovin.impl.sdk.utils.b0_2(context, 1),
                    1000L);
        }
    }

    /**
     * Starts the Google Play purchase flow for the given product.
     */
    public static void launchBillingFlow(PurchaseActivity activity,
                                         ProductInfo product)
    {
        // A failed or unfinished setup shows the error dialog and starts another refresh instead
        // of a purchase; lastError adds the last setup message to the log.
        if ( !billingReady )
        {
            AppLog.error(TAG, "Play Billing Failure",
                    "startPurchase() called after a failure in Google Play Billing. Last Error: "
                            + lastError);
            AppUtils.showErrorDialog(activity, activity.getString(R.string.play_store_error));
            // The refresh reuses refreshCallback, so whichever callback was stored last receives
            // the outcome.
            refreshBilling(activity, refreshCallback);
            return;
        }

        // Get the account ID
        String accountId;
        // A stored account ID is sent with the purchase; otherwise one is made from the time and
        // device ID, so time 1000 and device 42 give 1000-42. The generated value is not written
        // to prefs here.
        if ( prefs.contains("account_id") )
        {
            accountId = prefs.getString("account_id","");
        }
        else {
            // Generate a new account ID from the current time and the device ID.
            accountId = "" + System.currentTimeMillis() + "-" +
                    prefs.getLong("device_id",0);
        }

        // Prepare the flow params.
        ArrayList<com.android.billingclient.api.b_2.a_2> productParamsList = new ArrayList<>();
        // planKind 0 selects a one-time purchase; any other value is handled as a subscription.
        if ( product.planKind == 0L )		// This is an in-app purchase
        {
            com.android.billingclient.api.b_2.a_2.a_3 builder =
                    new com.android.billingclient.api.b_2.a_2.a_3();
            // The product must already be in productDetailsMap; a missing entry leaves
            // productDetails null and the a() call throws NullPointerException.
            com.android.billingclient.api.d_2 productDetails = productDetailsMap.get(product.productId);
            builder.a = productDetails;
            // The offer token is taken from the b field of the object a() returns, when that
            // object exists.
            if ( productDetails.a() != null )
            {
                builder.b = productDetails.a().b;
            }
            // These checks carry the messages for missing details and missing offer token.
            zzm.zzc(builder.a, "ProductDetails is required for constructing ProductDetailsParams.");
            zzm.zzc(builder.b, "offerToken is required for constructing ProductDetailsParams.");
            productParamsList.add(new com.android.billingclient.api.b_2.a_2(builder));
        }
        else
        {	// subscriptions
            com.android.billingclient.api.b_2.a_2.a_3 builder =
                    new com.android.billingclient.api.b_2.a_2.a_3();
            com.android.billingclient.api.d_2 productDetails = productDetailsMap.get(product.productId);
            builder.a = productDetails;
            if ( productDetails.a() != null )
            {
                builder.b = productDetails.a().b;
            }
            // For subscriptions b is then set to product.description, so the value taken from a()
            // does not reach the params.
            builder.b = product.description;
            zzm.zzc(builder.a, "ProductDetails is required for constructing ProductDetailsParams.");
            zzm.zzc(builder.b, "offerToken is required for constructing ProductDetailsParams.");
            productParamsList.add(new com.android.billingclient.api.b_2.a_2(builder));
        }
        // The list is copied and then checked: not empty, no null entries, one product type unless
        // play_pass_subs, and a single package name.
        ArrayList<com.android.billingclient.api.b_2.a_2> productDetailsParamsList =
                new ArrayList<>(productParamsList);
        boolean hasProducts = !productDetailsParamsList.isEmpty();
        if ( !hasProducts )
        {
            throw new IllegalArgumentException("Details of the products must be provided.");
        }
        // With a single product the type loop skips index 0 and the package loop compares the
        // entry with itself, so both checks pass.
        com.android.billingclient.api.b_2.a_2 firstDetailsParams = productDetailsParamsList.get(0);
        for ( int index = 0; index < productDetailsParamsList.size(); index++){
            com.android.billingclient.api.b_2.a_2 productDetailsParams = productDetailsParamsList.get(index);
            if (productDetailsParams == null){
                throw new IllegalArgumentException("ProductDetailsParams cannot be null.");
            }
            if (index != 0){
                com.android.billingclient.api.d_2
                        currentDetails = productDetailsParams.a;
                com.android.billingclient.api.d_2
                        firstDetails = firstDetailsParams.a;
                // play_pass_subs products may be mixed with any type; other types must match the
                // first product's type.
                if (!currentDetails.d.equals(firstDetails.d)
                        && !currentDetails.d.equals("play_pass_subs")){
                    throw new IllegalArgumentException("All products should have same ProductType.");
                }
            }
        }
        // The package name comes from the first entry's details JSON and is empty when absent.
        String packageName = firstDetailsParams.a.b.optString("packageName");
        for (com.android.billingclient.api.b_2.a_2 productDetailsParams : productDetailsParamsList){
            // The package rule is skipped when either the first or the current product is
            // play_pass_subs.
            if (!firstDetailsParams.a.d.equals("play_pass_subs") && !productDetailsParams.a.d.equals("play_pass_subs") && !packageName.equals(productDetailsParams.a.b.optString("packageName"))){
                throw new IllegalArgumentException("All products must have the same package name.");
            }
        }
        com.android.billingclient.api.b_2 billingFlowParams = new com.android.billingclient.api.b_2();
        // a is true only when the first product's package name is non-empty.
        billingFlowParams.a = hasProducts
                && !productDetailsParamsList.get(0).a.b.optString("packageName").isEmpty();
        // The account ID goes in b, which later becomes the accountId bundle extra.
        billingFlowParams.b = accountId;
        billingFlowParams.c = null;
        int hasOldPurchaseInfo = TextUtils.isEmpty(null) && TextUtils.isEmpty(null) ? 0 : 1;
        boolean hasExternalTransactionId = !TextUtils.isEmpty(null);
        if ( hasOldPurchaseInfo != 0 && hasExternalTransactionId )
        {
            throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
        }
        // Update params are all null or 0 and the SKU details list is empty, so the product params
        // list in e drives the launch.
        com.android.billingclient.api.b_2.b_3 updateParams = new com.android.billingclient.api.b_2.b_3();
        updateParams.a = null;
        updateParams.c = 0;
        updateParams.d = 0;
        updateParams.b = null;
        billingFlowParams.d = updateParams;
        billingFlowParams.f = new ArrayList<>();
        billingFlowParams.g = false;
        billingFlowParams.e = zzu.zzj(productDetailsParamsList);

        AppLog.debug(TAG, "Starting billing flow for product: " + product.productId + "/" + product.offerId);

        com.android.billingclient.api.a_2 client = billingClient;
        com.android.billingclient.api.c billingResult;
        // Labeled block: each failure sets billingResult, passes it to client.f and leaves through
        // break launch or by falling out, so the check after the block sees the result of
        // whichever path ran.
        launch: {
            if ( !client.b() )
            {
                BillingReporter reporter = client.f;
                billingResult = com.android.billingclient.api.f_2.j;
                reporter.logFailure(BillingLog.failure(2, 2, billingResult));
                // b() false reports f_2.j with code 2 and skips the launch.
                client.f(billingResult);
            }
            else {
                ArrayList skuDetailsList = new ArrayList<>();
                skuDetailsList.addAll(billingFlowParams.f);
                List productParams = billingFlowParams.e;
                SkuDetails skuDetails = (SkuDetails) zzz.zza(skuDetailsList, null);
                com.android.billingclient.api.b_2.a_2 firstProductParams =
                        (com.android.billingclient.api.b_2.a_2) zzz.zza(productParams, null);
                if ( skuDetails != null )
                {
                    throw null;
                }
                com.android.billingclient.api.d_2 firstProductDetails = firstProductParams.a;
                // Product ID and type come from the first product's details and are passed to the
                // queued request below.
                String productId = firstProductDetails.c;
                String productType = firstProductDetails.d;
                // Subscriptions need the client's i flag; without it f_2.l is reported with code
                // 9.
                if ( productType.equals("subs") && !client.i )
                {
                    zzb.zzj("BillingClient", "Current client doesn't support subscriptions.");
                    BillingReporter reporter = client.f;
                    billingResult = com.android.billingclient.api.f_2.l;
                    reporter.logFailure(BillingLog.failure(9, 2, billingResult));
                    client.f(billingResult);
                }
                else {
                    com.android.billingclient.api.b_2.b_3 subscriptionUpdate;
                    int hasExtraParams;
                    // Any of account ID, profile ID, replacement info, package-name flag or
                    // personalized flag counts as extra params; since b holds the account ID, a
                    // non-null ID alone makes this 1.
                    if ( billingFlowParams.b == null && billingFlowParams.c == null
                            && (subscriptionUpdate = billingFlowParams.d).b == null
                            && subscriptionUpdate.c == 0 && subscriptionUpdate.d == 0
                            && !billingFlowParams.a && !billingFlowParams.g )
                    {
                        hasExtraParams = 0;
                    }
                    else {
                        hasExtraParams = 1;
                    }
                    // Extra params need the k flag; without it f_2.f is reported with code 18.
                    if ( hasExtraParams != 0 && !client.k )
                    {
                        zzb.zzj("BillingClient", "Current client doesn't support extra params for buy intent.");
                        BillingReporter reporter = client.f;
                        billingResult = com.android.billingclient.api.f_2.f;
                        reporter.logFailure(BillingLog.failure(18, 2, billingResult));
                        client.f(billingResult);
                    }
                    else if ( skuDetailsList.size() > 1 && !client.o )
                    {
                        zzb.zzj("BillingClient", "Current client doesn't support multi-item purchases.");
                        BillingReporter reporter = client.f;
                        billingResult = com.android.billingclient.api.f_2.m;
                        reporter.logFailure(BillingLog.failure(19, 2, billingResult));
                        client.f(billingResult);
                    }
                    else if ( !productParams.isEmpty() && !client.p )
                    {
                        // Purchases built from product details need the p flag; without it code 20
                        // is logged.
                        zzb.zzj("BillingClient", "Current client doesn't support purchases with ProductDetails.");
                        BillingReporter reporter = client.f;
                        billingResult = com.android.billingclient.api.f_2.o;
                        reporter.logFailure(BillingLog.failure(20, 2, billingResult));
                        client.f(billingResult);
                    }
                    else {
                        // With k set, a Bundle of launch extras is built and sent through
                        // BuyIntentCall; without it a BillingTask carrying only product ID and
                        // type is queued.
                        boolean supportsExtraParams = client.k;
                        Handler handler = client.c;
                        Future future;
                        if ( supportsExtraParams )
                        {
                            boolean enablePendingPurchases = client.l;
                            boolean enableAlternativeBilling = client.s;
                            Bundle bundle = new Bundle();
                            bundle.putString("playBillingLibraryVersion", client.b);
                            com.android.billingclient.api.b_2.b_3 updateInfo = billingFlowParams.d;
                            // A nonzero d takes precedence over c for prorationMode; both are 0 in
                            // the params built above, so no prorationMode key is written.
                            int replacementMode = updateInfo.d;
                            if ( replacementMode != 0 )
                            {
                                bundle.putInt("prorationMode", replacementMode);
                            }
                            else {
                                int prorationMode = updateInfo.c;
                                if ( prorationMode != 0 )
                                {
                                    bundle.putInt("prorationMode", prorationMode);
                                }
                            }
                            // Empty strings are left out, so an empty stored account ID adds no
                            // accountId extra.
                            if ( !TextUtils.isEmpty(billingFlowParams.b) )
                            {
                                bundle.putString("accountId", billingFlowParams.b);
                            }
                            if ( !TextUtils.isEmpty(billingFlowParams.c) )
                            {
                                bundle.putString("obfuscatedProfileId", billingFlowParams.c);
                            }
                            if ( billingFlowParams.g )
                            {
                                bundle.putBoolean("isOfferPersonalizedByDeveloper", true);
                            }
                            if ( !TextUtils.isEmpty(null) )
                            {
                                bundle.putStringArrayList("skusToReplace",
                                        new ArrayList<>(Arrays.asList(new String[]{null})));
                            }
                            if ( !TextUtils.isEmpty(billingFlowParams.d.a) )
                            {
                                bundle.putString("oldSkuPurchaseToken", billingFlowParams.d.a);
                            }
                            if ( !TextUtils.isEmpty(null) )
                            {
                                bundle.putString("oldSkuPurchaseId", null);
                            }
                            if ( !TextUtils.isEmpty(billingFlowParams.d.b) )
                            {
                                bundle.putString("originalExternalTransactionId", billingFlowParams.d.b);
                            }
                            if ( !TextUtils.isEmpty(null) )
                            {
                                bundle.putString("paymentsPurchaseParams", null);
                            }
                            // Pending purchases and alternative billing are requested only when
                            // the client's l and s flags are set.
                            if ( enablePendingPurchases )
                            {
                                bundle.putBoolean("enablePendingPurchases", true);
                            }
                            if ( enableAlternativeBilling )
                            {
                                bundle.putBoolean("enableAlternativeBilling", true);
                            }
                            if ( !skuDetailsList.isEmpty() )
                            {
                                ArrayList<String> skuDetailsTokens = new ArrayList<>();
                                new ArrayList<>();
                                new ArrayList<>();
                                new ArrayList<>();
                                new ArrayList<>();
                                Iterator iterator = skuDetailsList.iterator();
                                if ( iterator.hasNext() )
                                {
                                    iterator.next();
                                    throw null;
                                }
                                if ( !skuDetailsTokens.isEmpty() )
                                {
                                    bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                                }
                                if ( skuDetailsList.size() > 1 )
                                {
                                    ArrayList<String> additionalSkus = new ArrayList<>(skuDetailsList.size() - 1);
                                    ArrayList<String> additionalSkuTypes = new ArrayList<>(skuDetailsList.size() - 1);
                                    if ( 1 < skuDetailsList.size() )
                                    {
                                        skuDetailsList.get(1);
                                        throw null;
                                    }
                                    bundle.putStringArrayList("additionalSkus", additionalSkus);
                                    bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                                }
                            }
                            else {
                                // The capacity size minus 1 cannot be negative because the list
                                // was checked to be non-empty; with one product it is 0.
                                ArrayList<String> additionalSkus = new ArrayList<>(productParams.size() - 1);
                                ArrayList<String> additionalSkuTypes = new ArrayList<>(productParams.size() - 1);
                                ArrayList<String> skuDetailsTokens = new ArrayList<>();
                                ArrayList<String> offerTokens = new ArrayList<>();
                                ArrayList<String> serializedDocIds = new ArrayList<>();
                                // For each product: its f token if non-empty, its offer token
                                // always, its g value if non-empty, and from index 1 on its ID and
                                // type as additional SKUs. Two products give two offer tokens and
                                // one additional SKU.
                                for ( int index = 0; index < productParams.size(); index++ )
                                {
                                    com.android.billingclient.api.b_2.a_2 params =
                                            (com.android.billingclient.api.b_2.a_2) productParams.get(index);
                                    com.android.billingclient.api.d_2 details = params.a;
                                    if ( !details.f.isEmpty() )
                                    {
                                        skuDetailsTokens.add(details.f);
                                    }
                                    offerTokens.add(params.b);
                                    String serializedDocId = details.g;
                                    if ( !TextUtils.isEmpty(serializedDocId) )
                                    {
                                        serializedDocIds.add(serializedDocId);
                                    }
                                    if ( index > 0 )
                                    {
                                        additionalSkus.add(((com.android.billingclient.api.b_2.a_2) productParams.get(index)).a.c);
                                        additionalSkuTypes.add(((com.android.billingclient.api.b_2.a_2) productParams.get(index)).a.d);
                                    }
                                }
                                // The offer token list is always written on this path, so the m
                                // check that follows applies to every launch built from product
                                // details.
                                bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerTokens);
                                if ( !skuDetailsTokens.isEmpty() )
                                {
                                    bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                                }
                                if ( !serializedDocIds.isEmpty() )
                                {
                                    bundle.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocIds);
                                }
                                if ( !additionalSkus.isEmpty() )
                                {
                                    bundle.putStringArrayList("additionalSkus", additionalSkus);
                                    bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                                }
                            }
                            // Without m, f_2.n is reported with code 21 and the launch stops.
                            if ( bundle.containsKey("SKU_OFFER_ID_TOKEN_LIST") && !client.m )
                            {
                                BillingReporter reporter = client.f;
                                billingResult = com.android.billingclient.api.f_2.n;
                                reporter.logFailure(BillingLog.failure(21, 2, billingResult));
                                client.f(billingResult);
                                break launch;
                            }
                            if ( skuDetails != null )
                            {
                                throw null;
                            }
                            com.android.billingclient.api.d_2 details = firstProductParams.a;
                            int hasSkuPackageName;
                            // skuPackageName is added only when the first product's details carry
                            // a package name, and that also feeds the API version choice below.
                            if ( !TextUtils.isEmpty(details.b.optString("packageName")) )
                            {
                                bundle.putString("skuPackageName", details.b.optString("packageName"));
                                hasSkuPackageName = 1;
                            }
                            else {
                                hasSkuPackageName = 0;
                            }
                            if ( !TextUtils.isEmpty(null) )
                            {
                                bundle.putString("accountName", null);
                            }
                            // A PROXY_PACKAGE extra on the calling Activity's intent is forwarded
                            // together with that package's versionName.
                            Intent activityIntent = activity.getIntent();
                            if ( activityIntent == null )
                            {
                                zzb.zzj("BillingClient", "Activity's intent is null.");
                            }
                            else if ( !TextUtils.isEmpty(activityIntent.getStringExtra("PROXY_PACKAGE")) )
                            {
                                String proxyPackage = activityIntent.getStringExtra("PROXY_PACKAGE");
                                bundle.putString("proxyPackage", proxyPackage);
                                // A proxy package that is not installed is not an error; package
                                // not found is sent in place of a version.
                                try {
                                    bundle.putString("proxyPackageVersion",
                                            client.e.getPackageManager().getPackageInfo(proxyPackage, 0).versionName);
                                } catch (PackageManager.NameNotFoundException e) {
                                    bundle.putString("proxyPackageVersion", "package not found");
                                }
                            }
                            // API version: 17 when p is set and products are given, else 15 when n
                            // is set and a package name was added, else 9 when l is set, else 6.
                            // With p false, n true and a package name present, the result is 15.
                            int apiVersion = client.p && !productParams.isEmpty() ? 17
                                    : client.n && hasSkuPackageName != 0 ? 15
                                    : client.l ? 9 : 6;
                            // BuyIntentCall and the fallback BillingTask are both queued with a
                            // 5000 ms value, no timeout action and the client's handler c.
                            future = client.i(new BuyIntentCall(client, apiVersion, productId, productType,
                                    billingFlowParams, bundle), 5000L, null, handler);
                        }
                        else {
                            future = client.i(new BillingTask(client, productId, productType, 4),
                                    5000L, null, handler);
                        }
                        try {
                            // The calling thread blocks for up to 5000 ms waiting for the buy
                            // Bundle.
                            Bundle buyBundle = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                            // Response code and debug message are read from the Bundle; a nonzero
                            // code builds a new result from them, logs code 3 and stops.
                            int responseCode = zzb.zzb(buyBundle, "BillingClient");
                            String debugMessage = zzb.zzf(buyBundle, "BillingClient");
                            if ( responseCode != 0 )
                            {
                                zzb.zzj("BillingClient", "Unable to buy item, Error response code: " + responseCode);
                                billingResult = new com.android.billingclient.api.c();
                                billingResult.a = responseCode;
                                billingResult.b = debugMessage;
                                client.f.logFailure(BillingLog.failure(3, 2, billingResult));
                                client.f(billingResult);
                                break launch;
                            }
                            // The PendingIntent is placed under BUY_INTENT in an intent for
                            // ProxyBillingActivity, which is started from the calling Activity.
                            Intent buyIntent = new Intent(activity, ProxyBillingActivity.class);
                            buyIntent.putExtra("BUY_INTENT", (PendingIntent) buyBundle.getParcelable("BUY_INTENT"));
                            startActivityWithLog(activity, buyIntent);
                        } catch (TimeoutException | CancellationException e) {
                            // A timeout or cancellation reports f_2.k with code 4, separate from
                            // other exceptions, which report f_2.j with code 5.
                            zzb.zzk("BillingClient", "Time out while launching billing flow. Try to reconnect", e);
                            BillingReporter reporter = client.f;
                            billingResult = com.android.billingclient.api.f_2.k;
                            reporter.logFailure(BillingLog.failure(4, 2, billingResult));
                            client.f(billingResult);
                            break launch;
                        } catch (Exception e) {
                            zzb.zzk("BillingClient", "Exception while launching billing flow. Try to reconnect", e);
                            BillingReporter reporter = client.f;
                            billingResult = com.android.billingclient.api.f_2.j;
                            reporter.logFailure(BillingLog.failure(5, 2, billingResult));
                            client.f(billingResult);
                            break launch;
                        }
                        // Reached only after the proxy Activity has been started.
                        billingResult = com.android.billingclient.api.f_2.i;
                    }
                }
            }
        }

        // Check the response code
        if ( billingResult.a != 0 )
        {
            // Any path that ends with a nonzero code a shows the same generic Play Store error
            // dialog; the code and message go only to the log.
            AppLog.error(TAG, "Can't Launch Billing Flow",
                    "Got this error when launching billowing flow: " + billingResult.a + " / " + billingResult.b);
            AppUtils.showErrorDialog(activity, activity.getString(R.string.play_store_error));
        }
    }

    /**
     * Writes a log line first, then starts the Activity; a null intent returns after the log
     * without starting anything.
     */
    public static void startActivityWithLog(Activity activity, Intent intent)
    {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if ( intent == null )
        {
            return;
        }
        activity.startActivity(intent);
    }

}
