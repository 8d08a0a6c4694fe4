package com.android.billingclient.api;

import android.os.Bundle;

import com.android.billingclient.api.BillingClient.BillingResponseCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Stands in for the Play Store's billing service (not served here). It takes no payment: a
 * purchase flow ends as cancelled, and it holds only the purchases a test gives it through
 * a_2.givePurchase, which it can acknowledge and consume. Its store lists no products but those
 * a test gives it through a_2.giveProduct.
 */
public final class BillingService {
    /** Purchases by product type ("inapp", "subs"). */
    static final Map<String, List<Purchase>> purchases = new HashMap<>();

    /** Products the store lists, by product ID. */
    static final Map<String, d_2> products = new HashMap<>();

    /** The listed products among those asked for (same ID and type). */
    public ArrayList<d_2> details(List<e_2.b_2> asked) {
        ArrayList<d_2> found = new ArrayList<>();
        synchronized (products) {
            for (e_2.b_2 each : asked) {
                d_2 product = products.get(each.a);
                if (product != null && product.d.equals(each.b)) found.add(product);
            }
        }
        return found;
    }

    static void add(String productType, Purchase purchase) {
        synchronized (purchases) {
            List<Purchase> list = purchases.get(productType);
            if (list == null) {
                list = new ArrayList<>();
                purchases.put(productType, list);
            }
            list.add(purchase);
        }
    }

    /** The purchases held of one product type. */
    public List<Purchase> purchases(String productType) {
        synchronized (purchases) {
            List<Purchase> list = purchases.get(productType);
            return list == null ? new ArrayList<Purchase>() : new ArrayList<>(list);
        }
    }

    /** Starts a purchase flow with extra parameters; no payment can be made, so it is cancelled. */
    public Bundle zzg(int apiVersion, String packageName, String sku, String type, String unused,
                      Bundle extras) {
        return buyIntent(packageName, sku, type);
    }

    /** Starts a purchase flow; no payment can be made, so it is cancelled. */
    public Bundle buyIntent(String packageName, String sku, String type) {
        Bundle reply = new Bundle();
        reply.putInt("RESPONSE_CODE", BillingResponseCode.USER_CANCELED);
        reply.putString("DEBUG_MESSAGE", "No payment can be made here; " + type + " " + sku
                + " was not bought.");
        return reply;
    }

    /** Marks a held purchase acknowledged; ITEM_NOT_OWNED for an unknown token. */
    public int acknowledge(String packageName, String purchaseToken) {
        synchronized (purchases) {
            for (List<Purchase> list : purchases.values()) {
                for (int i = 0; i < list.size(); i++) {
                    Purchase purchase = list.get(i);
                    if (purchase.d().equals(purchaseToken)) {
                        try {
                            list.set(i, new Purchase(
                                    purchase.c.put("acknowledged", true).toString()));
                        } catch (JSONException e) {
                            return BillingResponseCode.ERROR;
                        }
                        return BillingResponseCode.OK;
                    }
                }
            }
            return BillingResponseCode.ITEM_NOT_OWNED;
        }
    }

    /** Drops a held purchase, so it can be bought again; ITEM_NOT_OWNED for an unknown token. */
    public int consume(String packageName, String purchaseToken) {
        synchronized (purchases) {
            for (List<Purchase> list : purchases.values()) {
                for (Iterator<Purchase> it = list.iterator(); it.hasNext(); ) {
                    if (it.next().d().equals(purchaseToken)) {
                        it.remove();
                        return BillingResponseCode.OK;
                    }
                }
            }
            return BillingResponseCode.ITEM_NOT_OWNED;
        }
    }
}
