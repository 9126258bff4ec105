/*
 * Draws a grey bar, a highlight between the two selected values and a thumb at each, placing
 * values linearly between thumbRadius and the width minus thumbRadius. A touch's x is turned back
 * into a whole value clamped to the range. ACTION_DOWN picks the nearer thumb; when both thumbs
 * sit on one value, a touch to their right takes the max thumb. The range setters only store
 * numbers, and the selected values are fitted to the range only at the next apply(), which clamps
 * min into the range and max between min and the top.
 */
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;

/**
 * Stand-in for CrystalRangeSeekbar: a bar with two thumbs over whole values from min to max. A
 * drag moves the nearer thumb (never past the other one), reports each value while moving and the
 * final pair on release. Start values and the range take effect on apply(); a layout may give the
 * range as android:min and android:max (0 and 100 otherwise). Disabled, it ignores touches.
 */
public class CrystalRangeSeekbar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private float absoluteMin = 0f, absoluteMax = 100f;
    private float minStart = 0f, maxStart = 100f;
    private float selectedMin = 0f, selectedMax = 100f;
    private int leftThumbColor = Color.DKGRAY, rightThumbColor = Color.DKGRAY;
    private int barColor = Color.LTGRAY, barHighlightColor = Color.DKGRAY;
    private boolean draggingMin;
    private OnRangeSeekbarChangeListener changeListener;
    private OnRangeSeekbarFinalValueListener finalValueListener;

    public CrystalRangeSeekbar(Context context) {
        this(context, null);
    }

    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = 10 * context.getResources().getDisplayMetrics().density;
        if (attrs != null) {
            String android = "http://schemas.android.com/apk/res/android";
            absoluteMin = minStart = selectedMin = attrs.getAttributeIntValue(android, "min", 0);
            absoluteMax = maxStart = selectedMax = attrs.getAttributeIntValue(android, "max", 100);
        }
    }

    public CrystalRangeSeekbar setMinValue(float minValue) {
        absoluteMin = minValue;
        return this;
    }

    public CrystalRangeSeekbar setMaxValue(float maxValue) {
        absoluteMax = maxValue;
        return this;
    }

    public CrystalRangeSeekbar setMinStartValue(float minStartValue) {
        minStart = minStartValue;
        return this;
    }

    public CrystalRangeSeekbar setMaxStartValue(float maxStartValue) {
        maxStart = maxStartValue;
        return this;
    }

    public CrystalRangeSeekbar setLeftThumbColor(int color) {
        leftThumbColor = color;
        invalidate();
        return this;
    }

    public CrystalRangeSeekbar setRightThumbColor(int color) {
        rightThumbColor = color;
        invalidate();
        return this;
    }

    public CrystalRangeSeekbar setBarHighlightColor(int color) {
        barHighlightColor = color;
        invalidate();
        return this;
    }

    public void apply() {
        selectedMin = clamp(minStart, absoluteMin, absoluteMax);
        selectedMax = clamp(maxStart, selectedMin, absoluteMax);
        invalidate();
    }

    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        changeListener = listener;
    }

    public void setOnRangeSeekbarFinalValueListener(OnRangeSeekbarFinalValueListener listener) {
        finalValueListener = listener;
    }

    private Number getSelectedMinValue() {
        return Math.round(selectedMin);
    }

    private Number getSelectedMaxValue() {
        return Math.round(selectedMax);
    }

    private static float clamp(float value, float low, float high) {
        return Math.max(low, Math.min(high, value));
    }

    private float barWidth() {
        return Math.max(1f, getWidth() - 2 * thumbRadius);
    }

    private float valueToX(float value) {
        return thumbRadius + (value - absoluteMin) / (absoluteMax - absoluteMin) * barWidth();
    }

    private float xToValue(float x) {
        return Math.round(absoluteMin + (x - thumbRadius) / barWidth() * (absoluteMax - absoluteMin));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (thumbRadius * 3), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        paint.setStrokeWidth(thumbRadius / 2);
        paint.setColor(barColor);
        canvas.drawLine(thumbRadius, cy, getWidth() - thumbRadius, cy, paint);
        paint.setColor(barHighlightColor);
        canvas.drawLine(valueToX(selectedMin), cy, valueToX(selectedMax), cy, paint);
        paint.setColor(leftThumbColor);
        canvas.drawCircle(valueToX(selectedMin), cy, thumbRadius, paint);
        paint.setColor(rightThumbColor);
        canvas.drawCircle(valueToX(selectedMax), cy, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float value = clamp(xToValue(event.getX()), absoluteMin, absoluteMax);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                draggingMin = Math.abs(value - selectedMin) <= Math.abs(value - selectedMax)
                        && !(selectedMin == selectedMax && value > selectedMax);
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (draggingMin) {
                    selectedMin = Math.min(value, selectedMax);
                } else {
                    selectedMax = Math.max(value, selectedMin);
                }
                invalidate();
                if (changeListener != null) {
                    changeListener.valueChanged(getSelectedMinValue(), getSelectedMaxValue());
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (finalValueListener != null) {
                    finalValueListener.finalValue(getSelectedMinValue(), getSelectedMaxValue());
                }
                return true;
            default:
                return true;
        }
    }
}
