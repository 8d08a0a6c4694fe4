// Stand-in for Amazon Publisher Services' DTBAdSize (not served here): a slot and its size.
package com.amazon.device.ads;

public class DTBAdSize {
    final int width, height;
    final String slotUUID;

    public DTBAdSize(int width, int height, String slotUUID) {
        this.width = width;
        this.height = height;
        this.slotUUID = slotUUID;
    }

    /** A video slot for an interstitial. */
    public static class DTBVideo extends DTBAdSize {
        public DTBVideo(int playerWidth, int playerHeight, String slotUUID) {
            super(playerWidth, playerHeight, slotUUID);
        }
    }

    @Override
    public String toString() {
        return width + "x" + height + " " + slotUUID;
    }
}
