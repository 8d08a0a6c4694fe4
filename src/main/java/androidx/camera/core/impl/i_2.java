package androidx.camera.core.impl;

import android.view.View;

/**
 * A deferred call of the app's own; kind picks the call and target is what it acts on, so the
 * target must have the type cast for its kind.
 */
public final class i_2 implements Runnable {
    public final Object target;
    public final int kind;

    public i_2(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 22:
                // A volume bounce has peaked: ease the view back to its normal width.
                ((View) target).animate().scaleX(1.0f).setDuration(600);
                break;
            case 24:
                // A purchase added buckets: the credits screen shows the new balances.
                ((com.quatevio.gptapp.CreditsAvailable) target).updateCredits();
                break;
        }
    }
}
