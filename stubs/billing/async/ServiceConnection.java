package billing.async;

import android.content.ComponentName;
import android.os.IBinder;

import com.android.billingclient.api.BillingService;
import com.android.billingclient.api.a_2;
import com.android.billingclient.api.f_2;

/**
 * Stands in for Google Play Billing's internals (not served here): the connection to the billing service; reports the setup result to its listener until it
 * is marked disconnected.
 */
public final class ServiceConnection implements android.content.ServiceConnection {
    public final Object lock = new Object();
    public final a_2 client;
    public BillingSetupListener listener;
    public boolean disconnected;

    public ServiceConnection(a_2 client, BillingSetupListener listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        client.g = new BillingService();
        client.a = 2;
        report(f_2.i);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        client.g = null;
        client.a = 0;
    }

    private void report(com.android.billingclient.api.c result) {
        synchronized (lock) {
            if (listener != null && !disconnected) {
                listener.onBillingSetupFinished(result);
            }
        }
    }
}
