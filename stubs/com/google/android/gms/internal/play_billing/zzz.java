package com.google.android.gms.internal.play_billing;

import java.util.Iterator;

/**
 * Stands in for Google Play Billing's internals (not served here): the first element of a collection.
 */
public final class zzz {
    private zzz() {}

    public static <T> T zza(Iterable<? extends T> elements, T defaultValue) {
        Iterator<? extends T> it = elements.iterator();
        return it.hasNext() ? it.next() : defaultValue;
    }
}
