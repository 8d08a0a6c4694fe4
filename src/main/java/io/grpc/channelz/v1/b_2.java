package io.grpc.channelz.v1;

/** Names of the app's state numbers, for the log. */
public final class b_2 {
    private b_2() {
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
}
