package app.chat;

import android.os.Bundle;
import android.os.RemoteException;

import com.quatevio.gptapp.AppLog;
import com.quatevio.gptapp.GptApp;

/**
 * Handles the install referrer connection result and registers the device once, passing the
 * referrer string when it can be read and null otherwise.
 */
public final class InstallReferrerCallback implements r.c {
    public final GptApp app;
    public final r.a_2 client;

    public InstallReferrerCallback(GptApp gptApp, r.b_2 installReferrerConnection) {
        this.app = gptApp;
        this.client = installReferrerConnection;
    }

    @Override
    public final void a(final int i) {
        GptApp gptApp = this.app;
        // Only the first callback counts; any later call returns before registering the device or
        // closing the connection a second time.
        if (gptApp.initialized) {
            return;
        }
        gptApp.initialized = true;
        r.a_2 installReferrerClient = this.client;
        // Codes other than 0, 1 and 2 register nothing here, but they still fall through to the
        // close below.
        if (i != 0) {
            if (i == 1) {
                AppLog.reportError("GptApp", "Install Referrer Error", "Got install referrer error SERVICE_UNAVAILABLE.");
                GptApp.registerDevice(gptApp, null);
            } else if (i == 2) {
                AppLog.reportError("GptApp", "Install Referrer Error", "Got install referrer error FEATURE_NOT_SUPPORTED.");
                GptApp.registerDevice(gptApp, null);
            }
        } else {
            try {
                o.c response = installReferrerClient.a();
                final Bundle bundle = (Bundle) response.b;
                {
                    AppLog.logInfo("GptApp", "Got Install Referrer: " + bundle.getString("install_referrer"));
                    GptApp.registerDevice(gptApp, bundle.getString("install_referrer"));
                }
            } catch (RemoteException e) {
                AppLog.reportException("GptApp", "Install Referrer Error", "Got install referrer error RemoteException.", e);
                GptApp.registerDevice(gptApp, null);
            }
        }
        // Close the connection to the install referrer service.
        r.b_2 installReferrerConnection2 = (r.b_2) installReferrerClient;
        installReferrerConnection2.a = 3;
        if (installReferrerConnection2.d != null) {
            c2.s_2.f1("Unbinding from service.");
            installReferrerConnection2.b.unbindService(installReferrerConnection2.d);
            installReferrerConnection2.d = null;
        }
        installReferrerConnection2.c = null;
    }
}
