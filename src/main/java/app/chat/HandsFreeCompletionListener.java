/*
 * Links the end of MediaPlayer playback to hands-free mode: each completion calls
 * requestMicPermission on the mode given at construction.
 */
package app.chat;

import android.media.MediaPlayer;

import com.quatevio.gptapp.HandsFreeMode;

public final class HandsFreeCompletionListener implements MediaPlayer.OnCompletionListener {
    public final HandsFreeMode mode;

    public HandsFreeCompletionListener(HandsFreeMode mode) {
        this.mode = mode;
    }

    @Override
    public final void onCompletion(MediaPlayer p) {
        this.mode.requestMicPermission();
    }
}
