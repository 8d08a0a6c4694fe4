package androidx.navigation;

import android.view.View;

/**
 * A click listener of the app's own; kind picks what a click does on target, which must have the
 * type cast for that kind.
 */
public final class b_2 implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public b_2(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 6:
                // The pay-as-you-go info view shows the pay-as-you-go text again, which
                // expanding a plan hides.
                ((com.quatevio.gptapp.PurchaseActivity) target)
                        .findViewById(com.quatevio.gptapp.R.id.purchase_payg_text)
                        .setVisibility(View.VISIBLE);
                break;
        }
    }
}
