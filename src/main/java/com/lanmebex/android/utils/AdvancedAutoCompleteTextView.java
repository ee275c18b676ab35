/*
 * An AutoCompleteTextView for XML layouts that adds no behaviour; its only constructor passes
 * context and attributes straight through.
 */
package com.lanmebex.android.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class AdvancedAutoCompleteTextView extends AutoCompleteTextView
{
    public AdvancedAutoCompleteTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
