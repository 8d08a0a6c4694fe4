// Stand-in for Amazon Publisher Services' MRAIDPolicy (not served here): the policy the app names.
package com.amazon.device.ads;

public enum MRAIDPolicy {
    CUSTOM
}
