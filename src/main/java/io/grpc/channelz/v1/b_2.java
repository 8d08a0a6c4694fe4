package io.grpc.channelz.v1;

/** Names of the app's state numbers, for the log. */
public final class b_2 {
    private b_2() {
    }

    /** The name of a banner state (MaxBanner's STATE_ numbers). */
    public static String B(int state) {
        switch (state) {
            case 1: return "UNINITIALIZED";
            case 2: return "ADVIEW_CREATING";
            case 3: return "ADVIEW_CREATED";
            case 4: return "LOADED";
            default: return "UNKNOWN(" + state + ")";
        }
    }

    /** The name of an app-open ad state (AppOpenManager's AD_ numbers). */
    public static String w(int state) {
        switch (state) {
            case 1: return "AD_NONE";
            case 2: return "AD_LOADING";
            case 3: return "AD_READY";
            default: return "UNKNOWN(" + state + ")";
        }
    }

    /** Name of an image analyze screen state (1 to 4). */
    public static String z(int state) {
        switch (state) {
            case 1: return "CHOOSE_IMAGE";
            case 2: return "CHOOSE_ACTION";
            case 3: return "ANALYZING";
            case 4: return "ANALYZED";
            default: return "null";
        }
    }

    /** Name of an image edit screen state (1 to 6). */
    public static String A(int state) {
        switch (state) {
            case 1: return "CHOOSE_IMAGE";
            case 2: return "DRAW_MASK";
            case 3: return "ENTER_PROMPT";
            case 4: return "GENERATING";
            case 5: return "ERROR";
            case 6: return "RESULT";
            default: return "null";
        }
    }

    /** The name of a hands-free screen state (HandsFreeMode's STATE_ numbers). */
    public static String y(int state) {
        switch (state) {
            case 1: return "IDLE";
            case 2: return "WAITING_WAKE_WORD";
            case 3: return "RECORDING_COMMAND";
            case 4: return "PROCESSING_COMMAND";
            case 5: return "AI_SPEAKING";
            default: return "UNKNOWN(" + state + ")";
        }
    }
}
