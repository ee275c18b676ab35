/*
 * A ListView that keeps the superclass's scrolling and click handling. When a finger lifts after
 * moving less than 2 pixels on both axes, it reports the event as not consumed.
 */
package com.lanmebex.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class CommentListView extends ListView {
    private float mX1;
    private float mY1;

    public CommentListView(Context context) {
        super(context);
        // Only this constructor adds a listener; the listener returns false, so events still reach
        // onTouchEvent.
        setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    public CommentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean retVal = super.onTouchEvent(ev);
        float x, y, dx, dy;
        switch (ev.getAction()) {
        // There is no break here: after recording the start point, DOWN falls through into the
        // MOVE branch.
        case MotionEvent.ACTION_DOWN:
            mX1 = ev.getX();
            mY1 = ev.getY();
        case MotionEvent.ACTION_MOVE:
            x = ev.getX();
            y = ev.getY();
            dx = x - mX1;
            dy = y - mY1;
            break;
        case MotionEvent.ACTION_UP:
            x = ev.getX();
            y = ev.getY();
            dx = x - mX1;
            dy = y - mY1;
            // A release without noticeable movement is not consumed here
            if (dx < 2 && dy < 2 && dx > -2 && dy > -2) {
                retVal = false;
            }
            break;
        }
        return retVal;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean reVal = super.dispatchTouchEvent(ev);
        return reVal;
    }
}
