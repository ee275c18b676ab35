// Stand-in for the Android-PullToRefresh library's PullToRefreshBase (com.handmark.pulltorefresh.library),
// which no registry serves: a vertical layout holding a header line and the refreshable view.
// Pulling down while the view is at its top, past the header's height, refreshes.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stacks the refreshable view vertically and tracks a downward drag that began while
 * isReadyForPull held: moving shows a text header, and releasing after more than 60 dp calls the
 * refresh listener once, the header staying until onRefreshComplete. Unlike the library, nothing
 * slides or animates; only the header text changes, and this class never adds the header holder
 * itself.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    public interface ILoadingLayout {
        void setLastUpdatedLabel(CharSequence label);
    }

    private static final int PULL_DISTANCE_DP = 60;

    protected final T mRefreshableView;
    /** The pull header: a line of text in a holder that the subclass places above the content. */
    final LinearLayout mHeaderHolder;
    private final TextView mHeader;
    private OnRefreshListener<T> mOnRefreshListener;
    private boolean mRefreshing;
    private float mDownY = -1;
    private CharSequence mLastUpdated;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        mHeader.setVisibility(GONE);
        mHeaderHolder = new LinearLayout(context);
        mHeaderHolder.addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the refreshable view shows its first line, so that a pull means refresh. */
    protected abstract boolean isReadyForPull();

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public ILoadingLayout getLoadingLayoutProxy() {
        return new ILoadingLayout() {
            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                mLastUpdated = label;
            }
        };
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        mHeader.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = isReadyForPull() ? event.getY() : -1;
        }
        return mDownY >= 0 && event.getAction() == MotionEvent.ACTION_MOVE && event.getY() > mDownY;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDownY < 0) {
            return false;
        }
        float pulled = event.getY() - mDownY;
        boolean enough = pulled > PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (!mRefreshing) {
                    mHeader.setVisibility(pulled > 0 ? VISIBLE : GONE);
                    mHeader.setText(enough ? "松开刷新" : "下拉刷新");
                }
                return true;
            case MotionEvent.ACTION_UP:
                mDownY = -1;
                if (enough && !mRefreshing) {
                    mRefreshing = true;
                    mHeader.setText(mLastUpdated == null ? "正在刷新…" : "正在刷新… " + mLastUpdated);
                    if (mOnRefreshListener != null) {
                        mOnRefreshListener.onRefresh(this);
                    }
                } else if (!mRefreshing) {
                    mHeader.setVisibility(GONE);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                mDownY = -1;
                if (!mRefreshing) {
                    mHeader.setVisibility(GONE);
                }
                return true;
        }
        return true;
    }
}
