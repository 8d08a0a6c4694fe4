/*
 * A ScrollView that can be locked: while scrollingEnabled is false it refuses to start touch
 * gestures and never intercepts touches from its children.
 */
package com.quatevio.gptapp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class LockableScrollView extends ScrollView {

    // true if we can scroll (not locked)
    // false if we cannot scroll (locked)
    public boolean scrollingEnabled;

    /**
     * Nothing sets scrollingEnabled here, so a new view starts locked until
     * setScrollingEnabled(true) is called.
     */
    public LockableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            // Refusing ACTION_DOWN while locked means no gesture starts here; later actions of a
            // gesture that already began are still passed on.
            case MotionEvent.ACTION_DOWN:
                // if we can scroll pass the event to the superclass
                if (scrollingEnabled) {
                    return super.onTouchEvent(ev);
                }
                // only continue to handle the touch event if scrolling enabled
                return false;
            default:
                return super.onTouchEvent(ev);
        }
    }

    // Return false if we're not scrolling
    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        // Don't do anything with intercepted touch events if we are not scrolling
        return scrollingEnabled && super.onInterceptTouchEvent(ev);
    }

    public void setScrollingEnabled(boolean enabled) {
        scrollingEnabled = enabled;
    }
}
