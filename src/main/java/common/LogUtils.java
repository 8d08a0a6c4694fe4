/*
 * Thin wrappers that send verbose and warning lines to AppLog under a fixed tag, so they follow
 * AppLog's output rules.
 */
package common;

import com.quatevio.gptapp.AppLog;

/**
 * Log lines of the install referrer connection, under the "InstallReferrer" tag.
 */
public final class LogUtils {
    public static void verbose(String message) {
        AppLog.verbose("InstallReferrer", message);
    }

    public static void warn(String message) {
        AppLog.warn("InstallReferrer", message);
    }
}
