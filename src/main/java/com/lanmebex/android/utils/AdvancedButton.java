/*
 * A Button for XML layouts that adds no behaviour; its constructor passes context and attributes
 * through.
 */
package com.lanmebex.android.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class AdvancedButton extends Button
{
    public AdvancedButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
