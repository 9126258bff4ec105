/*
 * A pinch feeds the ScaleGestureDetector, whose listener clamps each step so the total scale stays
 * between 1 and MAX_SCALE. A one-finger move while zoomed becomes a translation. Both post a delta
 * into the zoom matrix, and apply folds that delta into the image matrix, or at scale 1 returns to
 * FIT_CENTER.
 */
package com.ellebex.ellebex.util;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that zooms with a two-finger pinch (1x to 4x, around the pinch centre) and pans
 * with one finger while zoomed.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MAX_SCALE = 4f;

    private final Matrix zoom = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float scale = 1f;
    private float lastX, lastY;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The clamp keeps scale times factor within 1 to 4. At scale 2, a detector factor
                // of 3 is cut to 4 / 2 = 2, and a factor of 0.3 is raised to 1 / 2 = 0.5.
                float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                scale *= factor;
                zoom.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
    }

    private void apply() {
        if (scale <= 1f) {
            zoom.reset();
            scale = 1f;
            setScaleType(ScaleType.FIT_CENTER);
        } else {
            // zoom holds only the delta since the last apply, so it is combined with a copy of the
            // current matrix and then cleared; keeping it would repeat the same step on the next
            // apply. MATRIX scale type is set so that the new matrix takes effect.
            Matrix m = new Matrix(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
            m.postConcat(zoom);
            super.setImageMatrix(m);
            zoom.reset();
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (event.getPointerCount() == 1 && scale > 1f && !scaleDetector.isInProgress()) {
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                zoom.postTranslate(event.getX() - lastX, event.getY() - lastY);
                apply();
            }
            // The last position is updated on every one-finger event, the down included, so the
            // first move pans only by the distance from where the finger landed.
            lastX = event.getX();
            lastY = event.getY();
        }
        return true;
    }
}
