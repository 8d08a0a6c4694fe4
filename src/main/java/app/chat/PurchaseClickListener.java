/*
 * Starts the Google Play billing flow for one ProductInfo when its plan row is tapped. Both
 * actionId branches do the same thing: set finishOnResume on the adapter's PurchaseActivity, then
 * call launchBillingFlow with that activity and product.
 */
package app.chat;

import android.view.View;

import com.quatevio.gptapp.GooglePlayBilling;
import com.quatevio.gptapp.ProductInfo;
import com.quatevio.gptapp.PurchaseActivity;

public final class PurchaseClickListener implements View.OnClickListener {
    public final int actionId;
    public final PurchaseActivity.PlanAdapter listener;
    public final ProductInfo product;

    public PurchaseClickListener(PurchaseActivity.PlanAdapter listener, ProductInfo product, int actionId) {
        this.actionId = actionId;
        this.listener = listener;
        this.product = product;
    }

    @Override
    public final void onClick(View view) {
        switch (actionId) {
            default:
                PurchaseActivity context = listener.purchaseActivity;
                // The flag is set before launching, so it is already in place when the billing
                // flow hands control back to the activity.
                context.finishOnResume = true;
                GooglePlayBilling.launchBillingFlow(context, product);
                return;
            case 0:
                PurchaseActivity context_upgrade = listener.purchaseActivity;
                context_upgrade.finishOnResume = true;
                GooglePlayBilling.launchBillingFlow(context_upgrade, product);
                return;
        }
    }
}
