/*
 * A TextView for XML layouts that adds no behaviour; its constructor passes context and attributes
 * through.
 */
package com.lanmebex.android.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdvancedTextView extends TextView
{
    public AdvancedTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
