/*
 * Runs a deferred action picked by kind; only kind 1 does anything, and any other kind makes run()
 * a no-op.
 */
package com.applovin.impl.sdk.utils;

import android.content.Context;

import com.quatevio.gptapp.GooglePlayBilling;

/**
 * A deferred call of the app's own; kind picks the call and target is what it acts on.
 */
public final class b0_2 implements Runnable {
    public final Object target;
    public final int kind;

    public b0_2(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1:
                // Retry of a failed billing refresh, with the callback of the refresh.
                GooglePlayBilling.refreshBilling((Context) target, GooglePlayBilling.refreshCallback);
                break;
        }
    }
}
