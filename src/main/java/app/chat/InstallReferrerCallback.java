/*
 * Receives the install referrer setup result and registers the device with GptApp once, passing
 * the referrer string when it can be read and null otherwise. The referrerHandled flag on the
 * shared GptApp stops a second setup callback from registering again. After handling, the client
 * connection is ended.
 */
package app.chat;

import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import com.quatevio.gptapp.AppLog;
import com.quatevio.gptapp.GptApp;

public final class InstallReferrerCallback implements InstallReferrerStateListener {
    public final GptApp app;
    public final InstallReferrerClient client;

    public InstallReferrerCallback(GptApp app, InstallReferrerClient client) {
        this.app = app;
        this.client = client;
    }

    @Override
    public final void onInstallReferrerSetupFinished(final int responseCode) {
        GptApp gptApp = this.app;
        // A repeat callback returns before endConnection is reached.
        if (gptApp.referrerHandled) {
            return;
        }
        gptApp.referrerHandled = true;
        InstallReferrerClient installReferrerClient = this.client;
        // Any code other than OK registers the device without a referrer.
        if (responseCode != InstallReferrerClient.InstallReferrerResponse.OK) {
            if (responseCode == InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE) {
                AppLog.error("GptApp", "Install Referrer Error", "Got install referrer error SERVICE_UNAVAILABLE.");
                GptApp.registerDevice(gptApp, null);
            } else if (responseCode == InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED) {
                AppLog.error("GptApp", "Install Referrer Error", "Got install referrer error FEATURE_NOT_SUPPORTED.");
                GptApp.registerDevice(gptApp, null);
            } else {
                AppLog.error("GptApp", "Install Referrer Error", "Got install referrer error " + responseCode + ".");
                GptApp.registerDevice(gptApp, null);
            }
        } else {
            try {
                // getInstallReferrer is a remote call; if it throws RemoteException, registration
                // still goes ahead with a null referrer.
                ReferrerDetails response = installReferrerClient.getInstallReferrer();
                AppLog.log("GptApp", "Got Install Referrer: " + response.getInstallReferrer());
                GptApp.registerDevice(gptApp, response.getInstallReferrer());
            } catch (RemoteException e) {
                AppLog.error("GptApp", "Install Referrer Error", "Got install referrer error RemoteException.", e);
                GptApp.registerDevice(gptApp, null);
            }
        }
        // Close the connection to the install referrer service.
        installReferrerClient.endConnection();
    }

    /**
     * A service disconnect after setup causes no action here.
     */
    @Override
    public final void onInstallReferrerServiceDisconnected() {
    }
}
