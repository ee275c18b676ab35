/*
 * A span that applies a font, loaded once from the app's assets when the span is built, to the
 * paint. It sets the font on the paint used to measure the text and on the paint used to draw it,
 * so line breaks and drawing agree on glyph widths.
 */
package com.lanmebex.android.utils;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws the spanned text in a font from the app's assets, e.g. "types.ttf".
 */
public class TypefaceSpan extends MetricAffectingSpan
{
    private final Typeface mTypeface;

    public TypefaceSpan(Context context, String assetFont)
    {
        mTypeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), assetFont);
    }

    @Override
    public void updateMeasureState(TextPaint p)
    {
        apply(p);
    }

    @Override
    public void updateDrawState(TextPaint tp)
    {
        apply(tp);
    }

    private void apply(Paint p)
    {
        p.setTypeface(mTypeface);
    }
}
