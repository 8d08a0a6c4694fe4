// Stand-in for Amazon Publisher Services' DTBAdNetwork (not served here): the mediation network
// the app names.
package com.amazon.device.ads;

public enum DTBAdNetwork {
    /**
     * Only MAX here; the library's enum names other networks too.
     */
    MAX
}
