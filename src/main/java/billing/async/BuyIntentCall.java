/*
 * Callable whose call returns the result of client.g.zzg for apiVersion, client.e's package name,
 * sku, type, a null argument and extras.
 */
package billing.async;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.concurrent.Callable;

public final class BuyIntentCall implements Callable {
    public final com.android.billingclient.api.a_2 client;
    public final int apiVersion;
    public final String sku;
    public final String type;
    public final Bundle extras;

    @Override
    public final Object call() throws RemoteException {
        final com.android.billingclient.api.a_2 client = this.client;
        // A RemoteException from zzg is not caught; it leaves call(), so a Future running this
        // task reports it as a failure.
        return client.g.zzg(apiVersion, client.e.getPackageName(), sku, type, null, extras);
    }

    public BuyIntentCall(com.android.billingclient.api.a_2 client, int apiVersion, String sku, String type,
            com.android.billingclient.api.b_2 callback, Bundle extras) {
        this.client = client;
        this.apiVersion = apiVersion;
        this.sku = sku;
        this.type = type;
        this.extras = extras;
    }
}
