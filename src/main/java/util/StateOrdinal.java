/*
 * A static helper only; the private constructor blocks instances.
 */
package util;

/** Turns the app's 1-based state numbers into the 0-based ordinals its switches use. */
public final class StateOrdinal {
    private StateOrdinal() {
    }

    /** Returns the ordinal of a state numbered from 1, e.g. 1 gives 0. */
    public static int of(int state) {
        // No range is checked, so state 0 gives -1.
        return state - 1;
    }
}
