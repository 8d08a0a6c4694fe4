/*
 * Gives every media source a 100 ms duration and no preparation delay before the app starts, so
 * Robolectric's MediaPlayer can play its sounds.
 */
package com.quatevio.gptapp;

import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * GptApp as the tests start it (robolectric.properties): on a device the app's sounds play, while
 * Robolectric's MediaPlayer knows no media until told, so each sound here is 100 ms long.
 */
public class DeviceApp extends GptApp {
    public DeviceApp() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }
}
