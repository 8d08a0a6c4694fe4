/*
 * Builds and plays a segmented color animation inside a LinearLayout. buildFrameAnimations reads
 * frames from a raw text resource and sets each color's alpha for an opaque, fade-in or fade-out
 * mode. It then inflates ten child views, each with a one-shot AnimationDrawable of solid or
 * two-color gradient frames. startFrameAnimation expects that setup: it casts each child's
 * background to AnimationDrawable and starts them all together. If given a callback, it schedules
 * it through a DelayedTask after the first child's total frame time.
 */
package app.chat;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.quatevio.gptapp.BaseActivity;
import com.quatevio.gptapp.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public final class FrameAnimator {

    public static void startFrameAnimation(LinearLayout layout, final ChatFragmentTask callback) {
        layout.setVisibility(View.VISIBLE);

        // Start all the frame animations.
        AnimationDrawable firstDrawable = (AnimationDrawable) layout.getChildAt(0).getBackground();
        // All segments are built from the same frame list, so the first child's sum is the run
        // time of the whole set; frames of 50, 50 and 100 ms schedule the callback at 200.
        int totalDuration = 0;
        for (int i = 0; i < firstDrawable.getNumberOfFrames(); i++)
            totalDuration += firstDrawable.getDuration(i);
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            AnimationDrawable childDrawable = (AnimationDrawable) child.getBackground();
            // Passing restart as true resets each drawable to its first frame, so a one-shot
            // animation that already finished plays again from the start.
            childDrawable.setVisible(true, true);
            childDrawable.start();
        }

        if (callback != null) {
            DelayedTask delayedTask = new DelayedTask();
            delayedTask.start(totalDuration, callback);
        }
    }

    public static void buildFrameAnimations(BaseActivity activity, int rawResource, LinearLayout layout, int fade, int fadeDuration) throws IOException {

        // Read frame data from the source file.
        ArrayList<FrameData> frames = new ArrayList<>();
        InputStream inputStream = activity.getResources().openRawResource(rawResource);
        InputStreamReader reader = new InputStreamReader(inputStream);
        BufferedReader buffer = new BufferedReader(reader);
        int totalDuration = 0;
        try {
            String line = buffer.readLine();
            while (line != null) {
                // Each line: duration, a colon, then 11 comma-separated hex colors.
                String[] components = line.split(":");
                FrameData frame = new FrameData();
                // Each line must have a colon followed by at least 11 colors, or the split or
                // parse throws before the layout is touched; durations add into totalDuration for
                // the fade-out math.
                frame.duration = Integer.parseInt(components[0]);
                totalDuration += frame.duration;
                components = components[1].split(",");
                frame.colors = new int[11]; // one more than the 10 segments, for the gradient ends
                for (int i = 0; i < 11; i++)
                    frame.colors[i] = Integer.parseInt(components[i], 16);
                frames.add(frame);
                line = buffer.readLine();
            }
        } finally {
            buffer.close();
        }

        // Set the alpha of the colors as needed.
        if (fade == 0) {
            for (FrameData frame : frames) {
                for (int i = 0; i < frame.colors.length; i++)
                    frame.colors[i] = frame.colors[i] | 0xff000000;
            }
        }
        if (fade == 1) {
            int timeIndex = 0;
            for (FrameData frame : frames) {
                timeIndex += frame.duration;
                // Alpha grows with the time at the end of each frame: with fadeDuration 200 and 50
                // ms frames, alpha is 63, 127, 191, then 255. fadeDuration must not be zero here.
                int value = 255 * timeIndex / fadeDuration;
                if (value > 255) value = 255;
                for (int i = 0; i < frame.colors.length; i++)
                    frame.colors[i] = frame.colors[i] | (value << 24);
            }
        }
        if (fade == -1) {
            int timeIndex = 0;
            for (FrameData frame : frames) {
                timeIndex += frame.duration;
                // Alpha tracks the time left after each frame, so the last frame gets 0: with
                // totalDuration 400 and fadeDuration 200, frames ending at 100, 300 and 400 get
                // 255 (382 capped), 127 and 0.
                int value = 255 * (totalDuration - timeIndex) / fadeDuration;
                if (value > 255) value = 255;
                for (int i = 0; i < frame.colors.length; i++)
                    frame.colors[i] = frame.colors[i] | (value << 24);
            }
        }

        // Add child views to the layout -- one for each segment
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int seg = 0; seg < 10; seg++) {
            // Passing the layout as root attaches the inflated view and returns the layout, so the
            // new child is fetched as the last one.
            inflater.inflate(R.layout.thinking_ball_frame, layout);
            View child = layout.getChildAt(layout.getChildCount() - 1);
            AnimationDrawable drawable = new AnimationDrawable();
            drawable.setOneShot(true);
            for (int fr = 0; fr < frames.size(); fr++) {
                FrameData frameData = frames.get(fr);
                // If the colors match, just make 1 drawable with a ColorDrawable.
                if (frameData.colors[seg] == frameData.colors[seg + 1]) {
                    int color = frameData.colors[seg];
                    ColorDrawable segDrawable = new ColorDrawable(
                            color
                    );
                    drawable.addFrame(segDrawable, frameData.duration);
                } else {
                    // Otherwise we need to use a GradientDrawable.
                    GradientDrawable segDrawable = new GradientDrawable(
                            GradientDrawable.Orientation.LEFT_RIGHT,
                            new int[] {frameData.colors[seg], frameData.colors[seg + 1]}
                    );
                    drawable.addFrame(segDrawable, frameData.duration);
                }
            }
            child.setBackground(drawable);
        }
    }

    public static final class FrameData {
        public int   duration;
        public int[] colors;
    }
}
