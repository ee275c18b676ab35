/*
 * An EditText that keeps its Context and reroutes key events seen before the input method. A
 * released Back key returns false, and every other event goes to the view's own key dispatch.
 */
package com.lanmebex.android.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class AdvancedEditText extends EditText
{
    Context mContext;
    public AdvancedEditText(Context context)
    {
        super(context);
        mContext = context;
    }

    public AdvancedEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
    }

    public AdvancedEditText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mContext = context;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event)
    {
        // Only the release of Back skips dispatch; the Back press itself still falls through to
        // dispatchKeyEvent below.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
        {
            return false;
        }
        return super.dispatchKeyEvent(event);
    }
}
