/*
 * Handles two billing replies for one Context. Updates from a purchase flow are filtered by result
 * code and then purchase by purchase, and qualifying purchases go to
 * GooglePlayBilling.handlePurchase. The reply to the in-app purchases query starts the
 * subscription purchases query through billingClient.d. The in-app result and list are carried
 * into the BillingResponseHandler that receives the second reply.
 */
package androidx.camera.lifecycle;

import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.quatevio.gptapp.AppLog;
import com.quatevio.gptapp.GooglePlayBilling;

import java.util.List;

import app.chat.BillingResponseHandler;
import billing.async.PurchasesResponseListener;
import billing.async.QueryParams;

/**
 * Hears of Google Play purchases: new ones from a purchase flow, and the in-app purchases found
 * by a refresh, after which it asks for the subscription purchases.
 */
public final class PurchasesListener implements PurchasesUpdatedListener, PurchasesResponseListener {
    public final Context context;

    public PurchasesListener(Context context) {
        this.context = context;
    }

    /** A purchase flow ended; a completed one hands its purchases on. */
    @Override
    public void b(com.android.billingclient.api.c result, List purchases) {
        // Only code 0 with a non-null list reaches the loop. Any other code, or a null list, is
        // just logged with both result fields.
        if (result.a != 0 || purchases == null) {
            AppLog.log(GooglePlayBilling.TAG, "Purchases updated: " + result.a + " / " + result.b);
            return;
        }
        for (Object each : purchases) {
            Purchase purchase = (Purchase) each;
            // Only purchases whose b() is 1 are handed on. Any other value is logged as pending
            // along with a(), and the loop moves to the next purchase.
            if (purchase.b() == 1) {
                GooglePlayBilling.handlePurchase(purchase);
            } else {
                AppLog.log(GooglePlayBilling.TAG, "Purchase is pending: " + purchase.a());
            }
        }
    }

    /** The in-app purchases are in; the subscription purchases are asked for next. */
    @Override
    public void onPurchasesResult(com.android.billingclient.api.c result, List purchases) {
        QueryParams.Builder builder = new QueryParams.Builder();
        // The second query asks only for type subs. The first reply is not lost meanwhile, because
        // the handler holds it.
        builder.productType = "subs";
        GooglePlayBilling.billingClient.d(new QueryParams(builder),
                new BillingResponseHandler(context, result, purchases));
    }
}
