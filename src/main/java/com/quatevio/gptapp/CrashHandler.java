/*
 * Chains to the earlier handler: the constructor captures whatever default handler exists at that
 * moment, and uncaughtException logs through AppLog before delegating to it.
 */
package com.quatevio.gptapp;

import android.content.Context;

/**
 * Writes an uncaught exception to the app's log, then hands it to the handler that was in place
 * before (which ends the process).
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    public final Context context;
    public final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(Context context) {
        this.context = context;
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        AppLog.error("CrashHandler", "App Crash", "Uncaught exception in thread " + thread.getName(), e);
        // With no earlier handler the exception is only logged and the thread ends.
        if (previous != null) {
            previous.uncaughtException(thread, e);
        }
    }
}
