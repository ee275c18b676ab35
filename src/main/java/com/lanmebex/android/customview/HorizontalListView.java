/*
 * Lays out every adapter item side by side on each layout pass, asking the adapter for a fresh
 * view each time. mScrollX is the horizontal offset applied to all children. Touches go to a
 * GestureDetector: scrolls shift the children within 0 to mMaxScrollX, and taps become item
 * clicks. Data changes from the adapter trigger a new layout.
 */
package com.lanmebex.android.customview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向排列、可左右滑动的列表（表情面板的分组）。每一项占满高度，宽度取它自己的宽度
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    /** 向左滑过的距离 */
    private int mScrollX = 0;
    /**
     * The furthest that mScrollX may go: the total child width minus the view's width, never below
     * 0. It is recomputed in each onLayout.
     */
    private int mMaxScrollX = 0;
    private GestureDetector mGesture;

    private DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // A change keeps the scroll offset; onLayout clamps it if the content has become
            // narrower.
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            // Invalidated data starts again at the left edge.
            mScrollX = 0;
            requestLayout();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true for the down event makes onTouchEvent report the gesture as
                // handled, so the later events of that gesture keep reaching this view.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, which scrolls the content
                // left; scrollChildren clamps the amount.
                scrollChildren((int) distanceX);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    // Children are added in adapter order, so child index i is also the adapter
                    // position.
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        performItemClick(child, i, mAdapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregistering stops the old adapter's changes from triggering layouts here.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        mScrollX = 0;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // All children are dropped and rebuilt on every layout with a null convertView, so no view
        // is recycled.
        removeAllViewsInLayout();
        if (mAdapter == null) {
            return;
        }
        int height = bottom - top;
        int x = 0;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View child = mAdapter.getView(i, null, this);
            LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            addViewInLayout(child, -1, params, true);
            // A positive width in the layout params is used exactly; WRAP_CONTENT or MATCH_PARENT
            // lets the child measure its width unconstrained, while the height is always the
            // view's own height.
            int widthSpec = params.width > 0
                    ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(widthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            // Children are placed already shifted by mScrollX, so the current scroll survives a
            // relayout.
            child.layout(x - mScrollX, 0, x - mScrollX + child.getMeasuredWidth(), height);
            x += child.getMeasuredWidth();
        }
        // Example: children 100, 150 and 200 px wide in a 300 px view give x = 450 and mMaxScrollX
        // = 150.
        mMaxScrollX = Math.max(0, x - (right - left));
        // If the content shrank below the current offset, the children move back so that the last
        // item ends at the right edge.
        if (mScrollX > mMaxScrollX) {
            scrollChildren(mMaxScrollX - mScrollX);
        }
    }

    private void scrollChildren(int dx) {
        // Clamps dx so that mScrollX stays between 0 and mMaxScrollX: with mScrollX 100 and
        // mMaxScrollX 150, a dx of 80 becomes 50 and a dx of -130 becomes -100.
        dx = Math.max(-mScrollX, Math.min(dx, mMaxScrollX - mScrollX));
        mScrollX += dx;
        for (int i = 0; i < getChildCount(); i++) {
            // Moving the existing children avoids a full layout on every scroll step.
            getChildAt(i).offsetLeftAndRight(-dx);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGesture.onTouchEvent(event);
    }
}
