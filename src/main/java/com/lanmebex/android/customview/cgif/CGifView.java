/*
 * Text view that shows one animated image as an ImageSpan and animates it on a background thread.
 * insertGif swaps in a new drawable and starts a new thread, and run ticks it every 200 ms.
 * destroy stops the loop through the shared mRunning flag.
 */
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
    private volatile Thread animThread = null;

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
        mRunning = true;
        // Replacing animThread makes any earlier thread leave its loop, because its identity check
        // fails.
        animThread = new Thread(this);
        animThread.start();
    }


    @Override
    public void run() {
        // Runs until destroy clears mRunning or a newer insertGif replaces animThread.
        while (mRunning && Thread.currentThread() == animThread) {
            // Reads the field once so a concurrent destroy nulling it cannot break the
            // check-then-call below.
            GifDrawalbe gif = drawables;
            // Frames advance only while the window has focus; the thread keeps sleeping otherwise.
            if (gif != null && super.hasWindowFocus()) {
                gif.run();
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
