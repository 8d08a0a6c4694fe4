/*
 * Watches touches on a HandsFreeMode button: on release it may stop command recording, and every
 * event, the release included, is then passed to the gesture detector, whose answer becomes the
 * return value.
 */
package app.chat;

import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;

import com.quatevio.gptapp.AppLog;
import com.quatevio.gptapp.HandsFreeMode;

public final class HandsFreeTouchListener implements View.OnTouchListener {
    public final GestureDetectorCompat gestureDetector;
    public final HandsFreeMode mode;

    public HandsFreeTouchListener(HandsFreeMode mode, GestureDetectorCompat gestureDetector) {
        this.mode = mode;
        this.gestureDetector = gestureDetector;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Releasing after a long press while recording a command stops recording. The long-press
        // flag is cleared on every release.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            AppLog.verbose("HandsFreeMode", "Up action on button. State: " + io.grpc.channelz.v1.b_2.y(mode.state));
            if (mode.longPressActive && mode.state == HandsFreeMode.STATE_RECORDING_COMMAND) {
                mode.voiceRecorder.stopRecording();
            }
            mode.longPressActive = false;
        }
        // The gesture detector still sees the ACTION_UP after the handling above, and its result
        // tells the view whether the event was consumed.
        return this.gestureDetector.onTouchEvent(event);
    }
}
