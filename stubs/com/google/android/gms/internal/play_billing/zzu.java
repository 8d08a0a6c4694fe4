package com.google.android.gms.internal.play_billing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Stands in for Google Play Billing's internals (not served here): unmodifiable lists.
 */
public final class zzu {
    private zzu() {}

    public static <E> List<E> zzj(Collection<? extends E> elements) {
        return Collections.unmodifiableList(new ArrayList<E>(elements));
    }

    public static <E> List<E> zzk() {
        return Collections.emptyList();
    }
}
