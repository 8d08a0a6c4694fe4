package billing.async;

import java.util.ArrayList;

/** Stands in for Google Play Billing's internals (not served here): told the result of a product details query (d_2 entries). */
public interface ProductDetailsResponseListener {
    void onProductDetailsResult(com.android.billingclient.api.c result, ArrayList list);
}
