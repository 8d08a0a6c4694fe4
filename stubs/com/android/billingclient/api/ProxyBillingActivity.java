package com.android.billingclient.api;

import android.app.Activity;

/**
 * Stands in for Google Play Billing (not served here): the screen that shows the store's purchase
 * sheet. The stand-in service gives no purchase sheet, so nothing starts it.
 */
public class ProxyBillingActivity extends Activity {
}
