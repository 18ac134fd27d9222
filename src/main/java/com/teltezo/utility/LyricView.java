/*
 * Parses LRC text into a time-sorted list of lines, then draws them stacked around the view's
 * vertical centre, with the current line in the theme accent colour. loadLyric fills the list, and
 * setCurrentTimeMillis scans that list to move the current index. onDraw and onTouchEvent both
 * place lines from that index and from lineHeight(), so drawing and hit-testing agree. Taps reach
 * the listener only after setPlayable(true), setTouchable(true) and setOnPlayerClickListener have
 * all been called.
 */
package com.teltezo.utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.khmersongfree.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows LRC lyrics ("[mm:ss.xx]line") with the line at the current time centred and highlighted,
 * or the default hint when there are none. Once playable and touchable, a tap on a line reports
 * that line's time to the OnPlayerClickListener.
 */
public class LyricView extends View {

    public interface OnPlayerClickListener {
        void onPlayerClicked(long progress, String content);
    }

    /**
     * One time tag: minutes, seconds, and an optional fraction after a dot or colon; "[01:02.5]"
     * gives groups 01, 02 and 5.
     */
    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?]");

    private static class Line implements Comparable<Line> {
        final long time;
        final String text;

        Line(long time, String text) {
            this.time = time;
            this.text = text;
        }

        @Override
        public int compareTo(Line other) {
            // Compares rather than subtracting, since the difference of two longs need not fit the
            // int result.
            return time < other.time ? -1 : (time == other.time ? 0 : 1);
        }
    }

    private final List<Line> lines = new ArrayList<Line>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int highlightColor;
    private String hint = "";
    private float lineSpace;
    /**
     * Index into lines of the highlighted line; it is 0 for an empty or freshly loaded list.
     */
    private int current = 0;
    private boolean playable, touchable;
    private OnPlayerClickListener listener;

    public LyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedValue accent = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorAccent, accent, true);
        highlightColor = accent.data;
        paint.setTextAlign(Paint.Align.CENTER);
        setTextSize(16);
        setLineSpace(15);
    }

    /** In dp. */
    public void setLineSpace(int dp) {
        lineSpace = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
        invalidate();
    }

    /** In sp. */
    public void setTextSize(int sp) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics()));
        invalidate();
    }

    public void setPlayable(boolean playable) {
        this.playable = playable;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public void setOnPlayerClickListener(OnPlayerClickListener listener) {
        this.listener = listener;
    }

    public void setDefaultHint(String hint) {
        this.hint = hint;
        invalidate();
    }

    /** The text is already decoded; charset names what it was read with. Untimed lines are skipped. */
    public void loadLyric(String text, String charset) {
        lines.clear();
        current = 0;
        // Splitting on an optional CR before LF keeps CRLF text from leaving a carriage return on
        // each line.
        for (String row : text.split("\r?\n")) {
            Matcher matcher = TIME_TAG.matcher(row);
            int end = 0;
            List<Long> times = new ArrayList<Long>();
            // Only tags that follow each other from the row's start count. "[00:10][00:20]hi"
            // yields two times, a row starting with text yields none and is dropped, and a tag
            // after text stays part of the lyric.
            while (matcher.find() && matcher.start() == end) {
                // Padding to three digits and cutting reads the fraction as milliseconds: "5"
                // becomes 500, "25" becomes 250 and "123" stays 123.
                String fraction = matcher.group(3) == null ? "0" : (matcher.group(3) + "00").substring(0, 3);
                // For example, "[01:02.5]" gives 1 * 60000 + 2 * 1000 + 500 = 62500 ms.
                times.add(Long.parseLong(matcher.group(1)) * 60000 + Long.parseLong(matcher.group(2)) * 1000
                        + Long.parseLong(fraction));
                end = matcher.end();
            }
            // A row with several tags becomes one Line per time, all sharing the same text.
            for (Long time : times) {
                lines.add(new Line(time, row.substring(end).trim()));
            }
        }
        // Sorting is needed because repeated tags and out-of-order rows leave times unsorted.
        // Collections.sort is stable, so equal times keep their file order.
        Collections.sort(lines);
        invalidate();
    }

    public void setCurrentTimeMillis(long millis) {
        int index = 0;
        // Finds the last line whose time is not after millis. With times 0, 10000 and 25000 and
        // millis 12000, the index is 1. Before the first time, or with no lines, it stays 0.
        while (index + 1 < lines.size() && lines.get(index + 1).time <= millis) {
            index++;
        }
        if (index != current) {
            current = index;
            invalidate();
        }
    }

    private float lineHeight() {
        return paint.getFontSpacing() + lineSpace;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = getWidth() / 2f;
        float y = getHeight() / 2f;
        if (lines.isEmpty()) {
            paint.setColor(0xFF9E9E9E);
            canvas.drawText(hint, x, y, paint);
            return;
        }
        for (int i = 0; i < lines.size(); i++) {
            paint.setColor(i == current ? highlightColor : 0xFFBDBDBD);
            // Line i sits (i - current) line heights from the centre, so the current baseline is
            // on the middle and earlier lines rise above it. Lines beyond the canvas are drawn and
            // clipped.
            canvas.drawText(lines.get(i).text, x, y + (i - current) * lineHeight(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!playable || !touchable || listener == null || lines.isEmpty()) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // Text is drawn on its baseline, so a line's box runs from one line height above it.
            int index = current + (int) Math.floor((event.getY() - getHeight() / 2f) / lineHeight() + 1);
            if (index >= 0 && index < lines.size()) {
                listener.onPlayerClicked(lines.get(index).time, lines.get(index).text);
            }
        }
        // Consuming every event once armed, including ACTION_DOWN, keeps the rest of the gesture,
        // and so the UP, coming to this view.
        return true;
    }
}
