package io.grpc.channelz.v1;

/** Names of the app's state numbers, for the log. */
public final class b_2 {
    private b_2() {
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
