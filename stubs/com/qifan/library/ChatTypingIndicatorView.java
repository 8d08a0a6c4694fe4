// Stand-in for the typing indicator library's ChatTypingIndicatorView (not served here): three dots
// that rise in turn while the view is shown, as a chat row's "typing..." sign.
package com.qifan.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class ChatTypingIndicatorView extends View {
    private static final int DOTS = 3;
    private static final long CYCLE_MS = 1200;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dot, gap;

    public ChatTypingIndicatorView(Context context) {
        this(context, null);
    }

    public ChatTypingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        dot = 8 * density;
        gap = 6 * density;
        paint.setColor(Color.GRAY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = (int) Math.ceil(DOTS * dot + (DOTS - 1) * gap) + getPaddingLeft() + getPaddingRight();
        int h = (int) Math.ceil(2 * dot) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long t = SystemClock.uptimeMillis() % CYCLE_MS;
        float r = dot / 2;
        float baseline = getHeight() - getPaddingBottom() - r;
        for (int i = 0; i < DOTS; i++) {
            // Each dot rises and falls during its own third of the cycle.
            float phase = (t - i * CYCLE_MS / (float) DOTS) / (CYCLE_MS / (float) DOTS);
            float lift = phase >= 0 && phase < 1 ? (float) Math.sin(Math.PI * phase) * dot : 0;
            paint.setAlpha(lift > 0 ? 255 : 140);
            canvas.drawCircle(getPaddingLeft() + r + i * (dot + gap), baseline - lift, r, paint);
        }
        if (isShown()) postInvalidateDelayed(50);
    }
}
