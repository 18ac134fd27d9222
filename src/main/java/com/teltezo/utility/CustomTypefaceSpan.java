/*
 * Applies one Typeface to a stretch of spanned text by setting it on the paint both when the text
 * is measured and when it is drawn. The family string only goes to the parent constructor.
 */
package com.teltezo.utility;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/** Draws the spanned text in the given Typeface (TypefaceSpan alone only takes a family name). */
public class CustomTypefaceSpan extends TypefaceSpan {

    private final Typeface typeface;

    public CustomTypefaceSpan(String family, Typeface typeface) {
        super(family);
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(typeface);
    }

    /**
     * Measuring with the same face as drawing keeps the width that layout reserves equal to the
     * glyphs actually drawn.
     */
    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(typeface);
    }
}
