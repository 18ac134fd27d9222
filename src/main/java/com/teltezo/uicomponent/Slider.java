/*
 * A custom-drawn horizontal seek bar holding an integer from 0 to 100. setValue changes it
 * silently, for code that follows playback. Touches compute the value from the finger's x position
 * and notify the listener only when it actually changes. The knob radius is a quarter of the
 * height, and the track is inset by that radius at both ends so the knob stays inside the view.
 */
package com.teltezo.uicomponent;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A 0-100 seek bar. setBackgroundColor sets the colour of its line and knob; the listener hears
 * only the changes the user makes by touching or dragging it.
 */
public class Slider extends View {

    public interface OnValueChangedListener {
        void onValueChanged(int value);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int value = 0;
    private OnValueChangedListener listener;

    public Slider(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFFFFFF);
    }

    @Override
    public void setBackgroundColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setValue(int value) {
        // Out-of-range input is clamped, so 130 becomes 100 and -5 becomes 0; no listener is
        // called.
        this.value = Math.max(0, Math.min(100, value));
        invalidate();
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        this.listener = listener;
    }

    private float radius() {
        return getHeight() / 4f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = radius();
        // The usable track length; the knob's centre runs from r to getWidth() - r.
        float width = getWidth() - 2 * r;
        // For example, height 40 gives r 10; with width 220 the track is 200 long, so value 25
        // puts the knob at x 60.
        float x = r + width * value / 100;
        float y = getHeight() / 2f;
        // The whole track is drawn faint first, then the played part over it at full alpha.
        paint.setAlpha(90);
        canvas.drawRect(r, y - 2, getWidth() - r, y + 2, paint);
        paint.setAlpha(255);
        canvas.drawRect(r, y - 2, x, y + 2, paint);
        canvas.drawCircle(x, y, r, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // Keeps the sliding panel from taking the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
            float r = radius();
            // This inverts the drawing formula; Math.max keeps a view narrower than the knob from
            // dividing by zero or by a negative width. For example, touching x 110 with r 10 and
            // width 220 gives 50.
            int newValue = Math.round((event.getX() - r) * 100 / Math.max(1f, getWidth() - 2 * r));
            newValue = Math.max(0, Math.min(100, newValue));
            // Equal values are skipped, so a drag within one step sends no repeated callbacks.
            if (newValue != value) {
                value = newValue;
                invalidate();
                if (listener != null) {
                    listener.onValueChanged(value);
                }
            }
        }
        // Returning true claims the gesture so that MOVE events keep arriving; a disabled slider
        // returns false and lets the touch pass on.
        return true;
    }
}
