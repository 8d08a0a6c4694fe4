/*
 * Chains two billing queries so that their replies reach one BillingResponseHandler. When the
 * in-app product details arrive, kind 12 builds a new query from target and sends it through
 * billingClient.c. The first reply's result and list travel inside the handler together with the
 * Context held in argument. Any kind other than 12 does nothing with the reply.
 */
package androidx.camera.camera2.interop;

import android.content.Context;

import java.util.ArrayList;

import app.chat.BillingResponseHandler;
import app.chat.MessagePopupMenu;
import billing.async.ProductDetailsResponseListener;

import com.quatevio.gptapp.GooglePlayBilling;

/**
 * A callback of the app's own; kind picks what it does, target is what it acts on and
 * argument the value it hands on, each of the type cast for that kind.
 */
public final class CallbackDispatcher implements MessagePopupMenu.PopupCallback, ProductDetailsResponseListener {
    public final int kind;
    public final Object target;
    public final Object argument;

    public CallbackDispatcher(Object target, Object argument, int kind) {
        this.target = target;
        this.argument = argument;
        this.kind = kind;
    }

    /**
     * Kind 12: the in-app product details are in (target is the list of subscription products
     * to ask for next, argument the Context); the subscription details are asked for, and both
     * go to a BillingResponseHandler.
     */
    @Override
    public void onProductDetailsResult(com.android.billingclient.api.c result, ArrayList list) {
        // Only kind 12 acts. For any other kind the result and list are dropped, and no further
        // callback follows.
        switch (kind) {
            case 12:
                com.android.billingclient.api.e_2.a_2 builder =
                        new com.android.billingclient.api.e_2.a_2();
                builder.a((ArrayList<com.android.billingclient.api.e_2.b_2>) target);
                GooglePlayBilling.billingClient.c(new com.android.billingclient.api.e_2(builder),
                        new BillingResponseHandler((Context) argument, result, list));
                break;
        }
    }
}
