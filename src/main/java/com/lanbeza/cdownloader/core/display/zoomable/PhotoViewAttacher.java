package com.lanbeza.cdownloader.core.display.zoomable;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Lets the user zoom the image of an ImageView through its matrix: pinch to zoom (1x to 3x),
 * double tap to switch between 2x at the tap and the whole picture, drag to move a zoomed picture.
 * A long press still reaches the view's long-click listener. cleanup() detaches it again.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {
    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final ImageView mImageView;
    // Zoom and pan on top of the picture fitted into the view.
    private final Matrix mZoomMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        Context context = imageView.getContext();
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float target = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                mZoomMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                if (target == 1f) {
                    mZoomMatrix.reset();
                }
                update();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (getScale() > 1f) {
                    mZoomMatrix.reset();
                } else {
                    mZoomMatrix.setScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                update();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getScale() > 1f) {
                    mZoomMatrix.postTranslate(-distanceX, -distanceY);
                    update();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                mImageView.performLongClick();
            }
        });
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        update();
    }

    private float getScale() {
        float[] values = new float[9];
        mZoomMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
            int oldTop, int oldRight, int oldBottom) {
        update();
    }

    /** Fits the picture into the view, then applies the zoom. */
    private void update() {
        Drawable drawable = mImageView.getDrawable();
        if (drawable == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, mImageView.getWidth(), mImageView.getHeight()), Matrix.ScaleToFit.CENTER);
        matrix.postConcat(mZoomMatrix);
        mImageView.setImageMatrix(matrix);
    }

    /** Detaches from the view, which shows its whole picture again. */
    public void cleanup() {
        mImageView.setOnTouchListener(null);
        mImageView.removeOnLayoutChangeListener(this);
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }
}
