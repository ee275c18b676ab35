package com.lanmebex.android.customview.cgif;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

public class CGifView extends TextView implements Runnable {
    private final int SPEED = 200;
    private Context context = null;
    private GifDrawalbe drawables;
    public boolean mRunning = true;

    public CGifView(Context context) {
        super(context);
        this.context = context;
    }

    public CGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }




    public void insertGif(String url) {
        drawables=new GifDrawalbe(context,url);
        ImageSpan span = new ImageSpan(drawables, ImageSpan.ALIGN_BASELINE);
        SpannableString spannableString = new SpannableString(url);
        spannableString.setSpan(span, 0, url.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(spannableString);
        new Thread(this).start();
    }


    @Override
    public void run() {
        mRunning = true;
        while (mRunning) {
            if (super.hasWindowFocus()) {
                drawables.run();
                postInvalidate();
            }
            sleep();
        }
    }

    private void sleep() {
        try {
            Thread.sleep(SPEED);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void destroy() {
        mRunning = false;
        drawables=null;

    }
}
