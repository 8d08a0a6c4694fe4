/*
 * Static helpers shared by the app tests and the start command. The backend and the last
 * ActivityController stay in static fields across tests in one JVM; await fails on timeout, while
 * settle and idle never fail and leave checks to the caller.
 */
package com.quatevio.gptapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the app the way a user does, with the backend stand-in: for the start command and the tests. */
final class AppRun {
    static BackendServer backend;
    static ActivityController<MainActivity> controller;

    /** Once per JVM; GptApp sends its requests to the stand-in through gptapp.baseUrl. */
    static void startBackend() throws IOException {
        // The property is set on every call, so a fresh start after stopBackend gets the new
        // server's URL.
        if (backend == null) backend = BackendServer.start(0);
        System.setProperty("gptapp.baseUrl", backend.baseUrl());
    }

    static void stopBackend() {
        backend.stop();
        backend = null;
    }

    /** Runs the main looper in 20 ms steps until the condition holds; fails after about 15 s. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            // idleFor moves the looper clock forward 20 ms, so delayed posts come due; the real 10
            // ms sleep gives background threads time to reply.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    static GptApp app() {
        return (GptApp) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until done holds; replies from background threads are posted to it. */
    static void settle(BooleanSupplier done) {
        // Up to 300 rounds with 20 ms sleeps, then one more idle whether or not done holds.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets posted work and short background replies run. */
    static void idle() {
        int[] rounds = {0};
        // The counter lives in an array because the lambda can only capture an effectively final
        // variable; the eleventh check is the first true one, so exactly 10 rounds run, then the
        // final idle.
        settle(() -> ++rounds[0] > 10);
    }

    /** Starts MainActivity and waits for the home screen to leave its splash (or show an error). */
    static HomeFragment launchHome() {
        shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        HomeFragment home = HomeFragment.instance;
        // Any of the four signs ends the wait; which screen appeared is left to the caller.
        settle(() -> home.startButton.getVisibility() == View.VISIBLE
                || home.consentButton.getVisibility() == View.VISIBLE
                || home.chatContainer.getVisibility() == View.VISIBLE
                || org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        return home;
    }

    /** A later start of the process over the stored preferences and database. */
    static void restart() {
        if (controller != null) controller.pause().stop().destroy();
        GptApp app = app();
        app.adsDone = false;
        app.configReady = false;
        app.referrerHandled = false;
        app.callback = null;
        app.currentActivity = null;
        // onCreate runs again on the same GptApp object once these fields are reset, as a later
        // process start would.
        app.onCreate();
    }
}
