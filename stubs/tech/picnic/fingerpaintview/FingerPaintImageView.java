// Stand-in for FingerPaintView's FingerPaintImageView (not served here): an ImageView whose
// drawable is a transparent bitmap of the view's size that touch strokes are painted into, in
// white, while edit mode is on. paths holds the strokes and countDrawn counts those already painted
// into the bitmap; clearing paths and setting countDrawn to 0 before invalidate() erases the
// drawing. (Pixels reach the bitmap only where Android graphics run natively, e.g. Robolectric's
// NATIVE graphics mode.)
package tech.picnic.fingerpaintview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class FingerPaintImageView extends ImageView {
    /** The strokes, oldest first. */
    public final List<Path> paths = new ArrayList<>();
    /** How many strokes of paths are painted into the bitmap. */
    public int countDrawn;

    private final Paint paint = new Paint();
    private boolean inEditMode;
    private Bitmap bitmap;
    private Path current;

    public FingerPaintImageView(Context context) {
        this(context, null);
    }

    public FingerPaintImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(24 * context.getResources().getDisplayMetrics().density);
        setScaleType(ScaleType.FIT_XY);
    }

    /** While on, touches paint strokes; while off, they pass to the views below. */
    public void setInEditMode(boolean inEditMode) {
        this.inEditMode = inEditMode;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) return;
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        countDrawn = 0;
        setImageDrawable(new BitmapDrawable(getResources(), bitmap));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!inEditMode || bitmap == null) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = new Path();
                current.moveTo(event.getX(), event.getY());
                // A dot: the round cap paints a tap that does not move.
                current.lineTo(event.getX(), event.getY());
                paths.add(current);
                break;
            case MotionEvent.ACTION_MOVE:
                if (current == null) return false;
                for (int i = 0; i < event.getHistorySize(); i++) {
                    current.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                current.lineTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                current = null;
                break;
            default:
                return true;
        }
        // A stroke still being drawn is painted again as it grows.
        if (current != null) countDrawn = Math.min(countDrawn, paths.size() - 1);
        invalidate();
        return true;
    }

    /**
     * Also brings the bitmap up to date with paths and countDrawn, so a caller's invalidate()
     * shows a clear.
     */
    @Override
    public void invalidate() {
        paintStrokes();
        super.invalidate();
    }

    /** The drawing: a BitmapDrawable whose bitmap holds the strokes on transparent pixels. */
    @Override
    public Drawable getDrawable() {
        paintStrokes();
        return super.getDrawable();
    }

    private void paintStrokes() {
        // The View constructor can call invalidate() before the fields are set.
        if (bitmap == null || paths == null) return;
        if (countDrawn > paths.size() || countDrawn == 0) {
            bitmap.eraseColor(Color.TRANSPARENT);
            countDrawn = 0;
        }
        Canvas canvas = new Canvas(bitmap);
        for (; countDrawn < paths.size(); countDrawn++) canvas.drawPath(paths.get(countDrawn), paint);
    }
}
