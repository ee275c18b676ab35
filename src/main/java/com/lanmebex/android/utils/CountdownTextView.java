/*
 * A TextView that runs its own CountDownTimer, writing the time left into itself on each tick and
 * then a fixed finished message.
 */
package com.lanmebex.android.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

public class CountdownTextView extends TextView
{
    private CountDownTimer cdt = null;
    public CountdownTextView(Context context)
    {
        super(context);
    }

    public CountdownTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CountdownTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Each call replaces cdt without stopping an earlier timer, so cancelTimer reaches only the
     * timer from the latest call.
     */
    public void createTimer(long millisInFuture, long interval)
    {
        cdt = new CountDownTimer(millisInFuture, interval)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                // Shows raw milliseconds, e.g. 4999 rather than seconds.
                CountdownTextView.this.setText(millisUntilFinished+"");
            }

            @Override
            public void onFinish()
            {
                CountdownTextView.this.setText("已结束");
            }
        };
        cdt.start();
    }

    public void cancelTimer()
    {
        // The null check lets cancelTimer run before any timer exists.
        if (cdt != null)
            cdt.cancel();
    }
}
