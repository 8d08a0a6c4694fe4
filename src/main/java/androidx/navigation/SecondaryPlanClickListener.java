/*
 * Each listener is tied to one group position when created. On a click, that position is looked up
 * in adapter.secondaryPlans, so the list must still hold that index at click time. The plan found
 * there goes to GooglePlayBilling.launchBillingFlow with the adapter's activity.
 */
package androidx.navigation;

import android.view.View;

import com.quatevio.gptapp.GooglePlayBilling;
import com.quatevio.gptapp.PurchaseActivity;

/**
 * The second buy button of a subscription group: buys the group's secondary (yearly) plan.
 */
public final class SecondaryPlanClickListener implements View.OnClickListener {
    public final PurchaseActivity.PlanAdapter adapter;
    public final int groupPosition;

    public SecondaryPlanClickListener(PurchaseActivity.PlanAdapter adapter, int groupPosition) {
        this.adapter = adapter;
        this.groupPosition = groupPosition;
    }

    @Override
    public void onClick(View view) {
        PurchaseActivity activity = adapter.purchaseActivity;
        // The flag is set before the flow launches, so it is already true when the activity
        // resumes after the billing screen.
        activity.finishOnResume = true;
        GooglePlayBilling.launchBillingFlow(activity, adapter.secondaryPlans.get(groupPosition));
    }
}
