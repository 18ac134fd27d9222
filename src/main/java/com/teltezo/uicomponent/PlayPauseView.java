/*
 * Draws its icon in code in the theme's accent colour: a centred square, half the view's shorter
 * side, holds either a triangle or two bars. showPlaying and showPaused flip one flag and request
 * a redraw. A disabled view is drawn faded.
 */
package com.teltezo.uicomponent;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.khmersongfree.R;

/** The play button: a play triangle while paused, two pause bars while playing. */
public class PlayPauseView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path triangle = new Path();
    private boolean playing = false;

    public PlayPauseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedValue accent = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorAccent, accent, true);
        paint.setColor(accent.data);
    }

    public void showPlaying() {
        playing = true;
        invalidate();
    }

    public void showPaused() {
        playing = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For example, a 100x80 view gives size 40, left 30 and top 20, which centres the icon.
        float size = Math.min(getWidth(), getHeight()) * 0.5f;
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        // Alpha is set on every draw because the Paint is kept across frames; 110 of 255 dims the
        // icon while disabled.
        paint.setAlpha(isEnabled() ? 255 : 110);
        if (playing) {
            // The bars fill the left and right thirds of the square, leaving the middle third as
            // the gap.
            canvas.drawRect(left, top, left + size / 3, top + size, paint);
            canvas.drawRect(left + size * 2 / 3, top, left + size, top + size, paint);
        } else {
            // reset is needed because the Path is reused; without it, each frame would add another
            // triangle to the path.
            triangle.reset();
            triangle.moveTo(left, top);
            triangle.lineTo(left + size, top + size / 2);
            triangle.lineTo(left, top + size);
            triangle.close();
            canvas.drawPath(triangle, paint);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Redraws so the alpha change shows at once.
        invalidate();
    }
}
