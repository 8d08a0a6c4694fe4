// Stand-in for the AppLovin MAX SDK's AppLovinSdkUtils (not served here): dp conversion and the
// tablet check from the device's display configuration.
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinSdkUtils {

    /** A width and height, in dp where it describes an ad format. */
    public static final class Size {
        private final int width, height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    private AppLovinSdkUtils() {
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** A device whose smallest screen width is at least 600 dp. */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
