/*
 * An ImageView for XML layouts; as shown, its constructor only passes context and attributes on
 * and it adds nothing else.
 */
package com.lanmebex.android.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewNoLayout extends ImageView
{
    public ImageViewNoLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
