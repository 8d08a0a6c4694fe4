package com.android.billingclient.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import billing.async.BillingReporter;
import billing.async.BroadcastManager;
import billing.async.ProductDetailsResponseListener;
import billing.async.PurchasesResponseListener;
import billing.async.QueryParams;
import billing.async.ServiceConnection;

import com.google.android.gms.internal.play_billing.zzb;
import com.google.android.gms.internal.play_billing.zzfm;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

/**
 * Stands in for Google Play Billing's client (not served here). It talks to the stand-in
 * BillingService, which is at hand at once, so the client starts connected. It answers unpaid:
 * no products, no purchases, and a purchase flow ends as cancelled. Only a test's own call to
 * giveProduct lists a product, and only its call to givePurchase gives it a purchase, which
 * the purchase queries and the purchases-updated listener then report.
 */
public final class a_2 extends BillingClient {
    /** The newest client; givePurchase tells its listener. */
    static volatile a_2 latest;

    /** Connection state: 0 disconnected, 1 connecting, 2 connected, 3 closed. */
    public volatile int a;
    /** Library version sent to the service. */
    public final String b = "stand-in-1";
    /** Main-thread handler; results are delivered on it. */
    public final Handler c = new Handler(Looper.getMainLooper());
    /** Holds the purchases-updated receiver and listener. */
    public final BillingReporter d;
    public final Context e;
    /** Log of billing events. */
    public final BillingReporter f;
    public volatile BillingService g;
    public volatile ServiceConnection h;
    /** Features of the service: subscriptions, extra params, pending purchases, offer tokens,
     * SKU package name, multi-item purchases, product details, alternative billing. */
    public boolean i = true, k = true, l = true, m = true, n = true, o = true, p = true, s;
    public ExecutorService t;

    public a_2(Context context, PurchasesUpdatedListener listener) {
        Context appContext = context.getApplicationContext();
        e = appContext != null ? appContext : context;
        f = new BillingReporter(e, new zzfm(b, e.getPackageName()));
        d = new BillingReporter(e, listener, f);
        g = new BillingService();
        a = 2;
        latest = this;
    }

    /**
     * Test hook, the only way to give the stand-in a purchase: the service holds it under its
     * product type ("inapp" or "subs"), and the newest connected client reports it to its
     * purchases-updated listener, as after a completed purchase flow.
     */
    public static void givePurchase(String productType, Purchase purchase) {
        BillingService.add(productType, purchase);
        final a_2 client = latest;
        if (client != null && client.b()) {
            final List<Purchase> purchases = new ArrayList<>();
            purchases.add(purchase);
            client.c.post(new Runnable() {
                @Override
                public void run() {
                    client.listener().b(f_2.i, purchases);
                }
            });
        }
    }

    /** Test hook: the stand-in store lists this product (its details) from now on. */
    public static void giveProduct(d_2 details) {
        synchronized (BillingService.products) {
            BillingService.products.put(details.c, details);
        }
    }

    /** Test hook: the store forgets every given product and purchase, as on a new device. */
    public static void reset() {
        synchronized (BillingService.products) {
            BillingService.products.clear();
        }
        synchronized (BillingService.purchases) {
            BillingService.purchases.clear();
        }
    }

    /** Whether the client is connected. */
    public boolean b() {
        return a == 2 && g != null;
    }

    /** Queries product details; the stand-in store lists only the products a test gave it. */
    public void c(e_2 params, final ProductDetailsResponseListener listener) {
        final c result = b() ? f_2.i : f_2.j;
        final ArrayList<d_2> found = result.a == 0 ? g.details(params.a) : new ArrayList<d_2>();
        c.post(new Runnable() {
            @Override
            public void run() {
                listener.onProductDetailsResult(result, found);
            }
        });
    }

    /** Queries the purchases of one product type. */
    public void d(QueryParams params, final PurchasesResponseListener listener) {
        final BillingService service = g;
        final c result = b() ? f_2.i : f_2.j;
        final List<Purchase> purchases = result.a == 0
                ? service.purchases(params.productType) : new ArrayList<Purchase>();
        c.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesResult(result, purchases);
            }
        });
    }

    public Handler e() {
        return c;
    }

    /** Hands a purchase flow's result to the purchases-updated listener. */
    public void f(final c result) {
        c.post(new Runnable() {
            @Override
            public void run() {
                PurchasesUpdatedListener listener = listener();
                if (listener != null) {
                    listener.b(result, null);
                } else {
                    zzb.zzj("BillingClient", "No valid listener is set in BroadcastManager");
                }
            }
        });
    }

    /** The result for a task that could not be started. */
    public c g() {
        return a == 0 || a == 3 ? f_2.j : f_2.e;
    }

    /**
     * Runs a task on the client's worker thread; if it is still running after timeoutMillis, it
     * is cancelled and onTimeout runs on handler. Null when the task cannot be started.
     */
    public Future i(Callable task, long timeoutMillis, final Runnable onTimeout, Handler handler) {
        final Future future;
        try {
            if (t == null) {
                t = Executors.newSingleThreadExecutor();
            }
            future = t.submit(task);
        } catch (RejectedExecutionException ex) {
            zzb.zzk("BillingClient", "Async task throws exception!", ex);
            return null;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!future.isDone() && !future.isCancelled()) {
                    future.cancel(true);
                    zzb.zzj("BillingClient", "Async task is taking too long, cancel it!");
                    if (onTimeout != null) {
                        onTimeout.run();
                    }
                }
            }
        }, timeoutMillis);
        return future;
    }

    PurchasesUpdatedListener listener() {
        return ((BroadcastManager) d.logSink).listener;
    }
}
