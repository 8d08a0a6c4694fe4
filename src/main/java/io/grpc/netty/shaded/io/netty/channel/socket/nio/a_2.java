package io.grpc.netty.shaded.io.netty.channel.socket.nio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/**
 * Registers a receiver of another app's broadcasts on API 33 and later, where the export flag
 * must be given.
 */
public final class a_2 {
    private a_2() {}

    public static void k(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    }
}
