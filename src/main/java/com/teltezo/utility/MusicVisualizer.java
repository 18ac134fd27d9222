/*
 * Animates three accent-coloured bars by redrawing itself. Each onDraw takes bar heights from the
 * uptime clock and, while the view is VISIBLE, schedules the next frame 100 ms later, so hiding
 * the view ends the loop.
 */
package com.teltezo.utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.khmersongfree.R;

/** Marks the playing row: three bars rising and falling while the view is shown. */
public class MusicVisualizer extends View {

    private final Paint paint = new Paint();

    public MusicVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedValue accent = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorAccent, accent, true);
        paint.setColor(accent.data);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float barWidth = getWidth() / 5f;
        double phase = SystemClock.uptimeMillis() / 150.0;
        for (int i = 0; i < 3; i++) {
            // Each height swings between 30% and 100% of the view, with each bar offset by 1.3
            // radians so the bars move out of step.
            float height = getHeight() * (0.3f + 0.7f * (float) Math.abs(Math.sin(phase + i * 1.3)));
            // Bars occupy fifths 0, 2 and 4 of the width, leaving one bar-width gap between
            // neighbours.
            float left = barWidth * (2 * i);
            canvas.drawRect(left, getHeight() - height, left + barWidth, getHeight(), paint);
        }
        if (getVisibility() == VISIBLE) {
            postInvalidateDelayed(100);
        }
    }
}
