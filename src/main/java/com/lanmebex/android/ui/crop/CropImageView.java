package com.lanmebex.android.ui.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lanmebex.android.utils.Consts;

/**
 * Shows a bitmap fitted to the view with a crop frame over it. Dragging inside the frame moves it;
 * dragging an edge grows or shrinks it around its centre, keeping the aspect ratio if one is set.
 */
public class CropImageView extends View implements Consts.UICropConst {
    private final Paint mDimPaint = new Paint();
    private final Paint mFramePaint = new Paint();
    private final Matrix mMatrix = new Matrix(); // bitmap to view
    private final RectF mCrop = new RectF(); // in bitmap pixels
    private final float mEdgeSlop;
    private Bitmap mBitmap;
    private float mAspect; // width / height, 0 for a free frame
    private int mMotionEdge = GROW_NONE;
    private float mLastX, mLastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDimPaint.setColor(0x99000000);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mEdgeSlop = 24 * getResources().getDisplayMetrics().density;
    }

    /** Shows the bitmap with the largest centred frame of the ratio that fits 4/5 of it. */
    public void setBitmap(Bitmap bitmap, int aspectX, int aspectY) {
        mBitmap = bitmap;
        mAspect = aspectX > 0 && aspectY > 0 ? (float) aspectX / aspectY : 0;
        float w = bitmap.getWidth() * 0.8f, h = bitmap.getHeight() * 0.8f;
        if (mAspect > 0) {
            if (w / h > mAspect) {
                w = h * mAspect;
            } else {
                h = w / mAspect;
            }
        }
        float left = (bitmap.getWidth() - w) / 2, top = (bitmap.getHeight() - h) / 2;
        mCrop.set(left, top, left + w, top + h);
        invalidate();
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    /** The frame in the bitmap's pixels. */
    public Rect getCropRect() {
        Rect r = new Rect();
        mCrop.round(r);
        r.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        return r;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null) {
            return;
        }
        mMatrix.setRectToRect(new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        canvas.drawBitmap(mBitmap, mMatrix, null);
        RectF frame = new RectF();
        mMatrix.mapRect(frame, mCrop);
        canvas.drawRect(0, 0, getWidth(), frame.top, mDimPaint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), mDimPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, mDimPaint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, mDimPaint);
        canvas.drawRect(frame, mFramePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mMotionEdge = hit(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Movement in bitmap pixels.
                float scale = mMatrix.mapRadius(1f);
                float dx = (event.getX() - mLastX) / scale, dy = (event.getY() - mLastY) / scale;
                if (mMotionEdge == MOVE) {
                    move(dx, dy);
                } else if (mMotionEdge != GROW_NONE) {
                    grow((mMotionEdge & GROW_LEFT_EDGE) != 0 ? -dx : (mMotionEdge & GROW_RIGHT_EDGE) != 0 ? dx : 0,
                            (mMotionEdge & GROW_TOP_EDGE) != 0 ? -dy : (mMotionEdge & GROW_BOTTOM_EDGE) != 0 ? dy : 0);
                }
                invalidate();
                break;
            default:
                mMotionEdge = GROW_NONE;
        }
        mLastX = event.getX();
        mLastY = event.getY();
        return true;
    }

    /** Which edges of the frame (GROW_* bits) are under the point, MOVE inside it, else GROW_NONE. */
    private int hit(float x, float y) {
        RectF f = new RectF();
        mMatrix.mapRect(f, mCrop);
        boolean vertical = y > f.top - mEdgeSlop && y < f.bottom + mEdgeSlop;
        boolean horizontal = x > f.left - mEdgeSlop && x < f.right + mEdgeSlop;
        int edges = 0;
        if (vertical && Math.abs(x - f.left) < mEdgeSlop) edges |= GROW_LEFT_EDGE;
        if (vertical && Math.abs(x - f.right) < mEdgeSlop) edges |= GROW_RIGHT_EDGE;
        if (horizontal && Math.abs(y - f.top) < mEdgeSlop) edges |= GROW_TOP_EDGE;
        if (horizontal && Math.abs(y - f.bottom) < mEdgeSlop) edges |= GROW_BOTTOM_EDGE;
        if (edges == 0 && f.contains(x, y)) edges = MOVE;
        return edges == 0 ? GROW_NONE : edges;
    }

    private void move(float dx, float dy) {
        dx = Math.max(-mCrop.left, Math.min(mBitmap.getWidth() - mCrop.right, dx));
        dy = Math.max(-mCrop.top, Math.min(mBitmap.getHeight() - mCrop.bottom, dy));
        mCrop.offset(dx, dy);
    }

    /** Moves each side out by dx (left and right) and dy (top and bottom); negative shrinks. */
    private void grow(float dx, float dy) {
        if (mAspect > 0) {
            if (Math.abs(dx) >= Math.abs(dy) * mAspect) {
                dy = dx / mAspect;
            } else {
                dx = dy * mAspect;
            }
        }
        RectF r = new RectF(mCrop);
        r.inset(-dx, -dy);
        float min = Math.min(mBitmap.getWidth(), mBitmap.getHeight()) / 10f;
        if (r.width() < min || r.height() < min || r.width() > mBitmap.getWidth()
                || r.height() > mBitmap.getHeight()) {
            return;
        }
        // A frame grown past a side of the picture slides back in.
        r.offset(Math.max(0, -r.left) - Math.max(0, r.right - mBitmap.getWidth()),
                Math.max(0, -r.top) - Math.max(0, r.bottom - mBitmap.getHeight()));
        mCrop.set(r);
    }
}
