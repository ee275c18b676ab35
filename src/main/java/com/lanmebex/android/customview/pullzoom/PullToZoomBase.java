package com.lanmebex.android.customview.pullzoom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A layout around a scrolling view (the root view) whose top shows a picture, the zoom view, with
 * a header drawn over it. Pulling down while the root view is at its top enlarges the zoom view;
 * letting go shrinks it back.
 */
public abstract class PullToZoomBase<T extends View> extends LinearLayout implements IPullToZoom<T> {

    /** The zoom grows by half the distance the finger travels. */
    private static final float FRICTION = 2.0f;

    public interface OnPullZoomListener {
        /** newScrollValue is 0 or negative: minus the pixels the zoom view has grown by. */
        void onPullZooming(int newScrollValue);

        void onPullZoomEnd();
    }

    protected T mRootView;
    protected View mHeaderView;
    protected View mZoomView;

    private OnPullZoomListener mOnPullZoomListener;
    private final int mTouchSlop;
    private boolean mIsBeingDragged;
    private boolean mIsZooming;
    private float mInitialY;
    private float mLastY;
    private float mLastX;

    public PullToZoomBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRootView = createRootView(context, attrs);
        addView(mRootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRootView(Context context, AttributeSet attrs);

    /** Whether the root view shows its very top, so that a pull down zooms. */
    protected abstract boolean isReadyForPullStart();

    /** Grows the zoom view by -newScrollValue pixels over its normal height. */
    protected abstract void pullHeaderToZoom(int newScrollValue);

    /** Brings the zoom view back to its normal height. */
    protected abstract void smoothScrollToTop();

    public void setOnPullZoomListener(OnPullZoomListener listener) {
        mOnPullZoomListener = listener;
    }

    @Override
    public T getRootView() {
        return mRootView;
    }

    @Override
    public View getHeaderView() {
        return mHeaderView;
    }

    @Override
    public View getZoomView() {
        return mZoomView;
    }

    /** The zoom and header views come as children in the layout; no styled attribute is read. */
    @Override
    public void handleStyledAttributes(TypedArray typedArray) {
    }

    @Override
    public boolean isHideHeader() {
        return mHeaderView == null || mHeaderView.getVisibility() != VISIBLE;
    }

    /** The zoom view always scrolls away at half the speed of the content. */
    @Override
    public boolean isParallax() {
        return true;
    }

    @Override
    public boolean isPullToZoomEnabled() {
        return mZoomView != null;
    }

    @Override
    public boolean isZooming() {
        return mIsZooming;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!isPullToZoomEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = mLastY = event.getY();
                mLastX = event.getX();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mLastY;
                if (isReadyForPullStart() && dy > mTouchSlop && dy > Math.abs(event.getX() - mLastX)) {
                    mLastY = event.getY();
                    mIsBeingDragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isPullToZoomEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!isReadyForPullStart()) {
                    return false;
                }
                mInitialY = mLastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    return false;
                }
                mLastY = event.getY();
                int newScrollValue = Math.round(Math.min(mInitialY - mLastY, 0) / FRICTION);
                mIsZooming = true;
                pullHeaderToZoom(newScrollValue);
                if (mOnPullZoomListener != null) {
                    mOnPullZoomListener.onPullZooming(newScrollValue);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mIsBeingDragged) {
                    return false;
                }
                mIsBeingDragged = false;
                if (mIsZooming) {
                    smoothScrollToTop();
                    if (mOnPullZoomListener != null) {
                        mOnPullZoomListener.onPullZoomEnd();
                    }
                    mIsZooming = false;
                }
                return true;
        }
        return false;
    }
}
