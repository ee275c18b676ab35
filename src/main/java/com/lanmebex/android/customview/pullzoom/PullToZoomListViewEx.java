/*
 * Turns a ListView into a pull-to-zoom list. The zoom view and header are inflated as children of
 * this layout, then moved into a FrameLayout that becomes the list's first row. The base class
 * reads touches and reports a pull as a negative value; pullHeaderToZoom turns that into a taller
 * row, and smoothScrollToTop animates it back to mHeaderHeight. Zooming does nothing until
 * setHeaderLayoutParams gives that row a positive height. The list's scroll callbacks shift the
 * zoom view for parallax and are passed on to a ScrollEndListener.
 */
package com.lanmebex.android.customview.pullzoom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list whose first row (position 0) holds the zoom view with the header over it. In a layout it
 * takes two children: first the zoom view, then the header. The inner list sits directly in this
 * view, so the list's parent's parent is the layout around this view.
 */
public class PullToZoomListViewEx extends PullToZoomBase<ListView> implements AbsListView.OnScrollListener {

    /** Told when the list's first row leaves the screen (onScrollToTitle) or comes back. */
    public interface ScrollEndListener {
        /**
         * Called from onScroll on every scroll callback while the first visible position is above
         * 0, not only when that changes.
         */
        void onScrollToTitle();

        /**
         * Called on every scroll callback while the zoom row, position 0, is still the first
         * visible row.
         */
        void onScrollAwayTitle();

        void onScrollStateChanged(AbsListView view, int scrollState);
    }

    /**
     * The list's first row: the zoom view with the header stacked over it. The row's height is
     * what zooming changes.
     */
    private final FrameLayout mHeaderContainer;
    /**
     * Normal row height in pixels. It stays 0 until setHeaderLayoutParams sets it, and while it is
     * 0 neither pulling nor snapping back changes anything.
     */
    private int mHeaderHeight;
    private ScrollEndListener mScrollEndListener;

    public PullToZoomListViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeaderContainer = new FrameLayout(context);
        // Added as a header row before any adapter is set, so it sits at position 0 ahead of the
        // adapter's rows.
        mRootView.addHeaderView(mHeaderContainer);
        mRootView.setOnScrollListener(this);
    }

    @Override
    protected ListView createRootView(Context context, AttributeSet attrs) {
        return new ListView(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child 0 is the ListView added by the base constructor, so inflated children start at
        // index 1. Both views are looked up before either is removed; removing the zoom view first
        // would move the header to index 1.
        View zoom = getChildCount() > 1 ? getChildAt(1) : null;
        View header = getChildCount() > 2 ? getChildAt(2) : null;
        if (zoom != null) {
            removeView(zoom);
            mZoomView = zoom;
            mHeaderContainer.addView(zoom, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (header != null) {
            removeView(header);
            mHeaderView = header;
            // Added after the zoom view, so the header is drawn over it.
            mHeaderContainer.addView(header, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /** The size of the first row when not zoomed. */
    public void setHeaderLayoutParams(AbsListView.LayoutParams layoutParams) {
        // Only a positive height turns zooming on. MATCH_PARENT and WRAP_CONTENT are negative
        // constants, so they leave zooming off.
        mHeaderHeight = layoutParams.height;
        mHeaderContainer.setLayoutParams(layoutParams);
    }

    public void setScrollEndListener(ScrollEndListener listener) {
        mScrollEndListener = listener;
    }

    public void setAdapter(ListAdapter adapter) {
        mRootView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mRootView.setOnItemClickListener(listener);
    }

    public void setSelection(int position) {
        mRootView.setSelection(position);
    }

    /** Rows in the list, the header row included. */
    public int getCount() {
        return mRootView.getCount();
    }

    @Override
    protected boolean isReadyForPullStart() {
        // Ready when position 0 is the first visible row and its top has not moved above the
        // list's top padding. An empty list with no child rows counts as ready.
        return mRootView.getFirstVisiblePosition() == 0 && (mRootView.getChildCount() == 0
                || mRootView.getChildAt(0).getTop() >= mRootView.getPaddingTop());
    }

    @Override
    protected void pullHeaderToZoom(int newScrollValue) {
        if (mHeaderHeight > 0) {
            // newScrollValue is 0 or negative, so the row only grows. Example: normal height 600
            // and a finger 200 px below its start gives newScrollValue -100, so the height becomes
            // 700.
            setHeaderHeight(mHeaderHeight - newScrollValue);
        }
    }

    @Override
    protected void smoothScrollToTop() {
        ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
        // Nothing to animate when no height was set, the row has no params yet, or it is already
        // at its normal height.
        if (mHeaderHeight <= 0 || lp == null || lp.height == mHeaderHeight) {
            return;
        }
        // Animates from the current height down to mHeaderHeight over 200 ms, and each frame sets
        // the height through setHeaderHeight.
        ValueAnimator animator = ValueAnimator.ofInt(lp.height, mHeaderHeight).setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
        lp.height = height;
        // Setting the changed params again makes the row lay out at the new height; changing
        // lp.height alone does not.
        mHeaderContainer.setLayoutParams(lp);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollEndListener != null) {
            mScrollEndListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Skipped while zooming, so the offset does not move against the growing row.
        if (mZoomView != null && isParallax() && !isZooming()) {
            // The picture moves up at half the speed of the row it sits in.
            mZoomView.setTranslationY(firstVisibleItem == 0 ? -mHeaderContainer.getTop() / 2f : 0);
        }
        // Both callbacks fire on every scroll event, so a listener that should act once has to
        // keep its own state.
        if (mScrollEndListener != null) {
            if (firstVisibleItem > 0) {
                mScrollEndListener.onScrollToTitle();
            } else {
                mScrollEndListener.onScrollAwayTitle();
            }
        }
    }
}
