package com.lanmebex.android.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text of a post. setIsVisible(false) keeps the view and its size but draws no text, so a row
 * can hide the message while its picture shows.
 */
public class SecretTextView extends TextView {

    private boolean mIsVisible = true;

    public SecretTextView(Context context) {
        super(context);
    }

    public SecretTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsVisible(boolean isVisible) {
        if (mIsVisible != isVisible) {
            mIsVisible = isVisible;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mIsVisible) {
            super.onDraw(canvas);
        }
    }
}
