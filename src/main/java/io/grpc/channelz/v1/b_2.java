package io.grpc.channelz.v1;

/** Names of the app's state numbers, for the log. */
public final class b_2 {
    private b_2() {
    }
}
