// Stand-in for Google's User Messaging Platform ConsentRequestParameters (not served here): the
// app sets no parameters.
package com.google.android.ump;

public final class ConsentRequestParameters {

    private ConsentRequestParameters() {
    }

    /**
     * This builder has no setters, unlike UMP's, which can set the under-age tag and debug
     * settings.
     */
    public static final class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
