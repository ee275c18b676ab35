package com.lanmebex.android.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ListView;

/**
 * ListView whose vertical overscroll is limited to a density-scaled distance in one direction
 * only.
 */
public class OverscrollableListView extends ListView {

    private static final int MAX_Y_OVERSCROLL_DISTANCE = 100;

    private Context mContext;
    private int mMaxYOverscrollDistance;

    public OverscrollableListView(Context context) {
        super(context);
        mContext = context;
        initBounceListView();
    }

    public OverscrollableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initBounceListView();
    }

    public OverscrollableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initBounceListView();
    }

    /**
     * All three constructors call this after super(), because it needs the context's resources.
     */
    private void initBounceListView() {
        // get the density of the screen and do some maths with it on the max overscroll distance
        // variable so that you get similar behaviors no matter what the screen size
        setOverScrollMode(OVER_SCROLL_IF_CONTENT_SCROLLS);
        final DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        final float density = metrics.density;
        // Converts 100 dp to pixels. At density 2.0 this is 200 px, and the cast truncates
        // fractions.
        mMaxYOverscrollDistance = (int) (density * MAX_Y_OVERSCROLL_DISTANCE);
    }

    /**
     * The incoming maxOverScrollY is ignored. Positive deltaY may overscroll up to
     * mMaxYOverscrollDistance, and any other delta gets 0, so there is no overscroll in that
     * direction.
     */
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
            int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
            boolean isTouchEvent) {
        // This is where the magic happens, we have replaced the incoming maxOverScrollY
        // with our own custom variable mMaxYOverscrollDistance;
        return deltaY > 0 ? super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX,
                scrollRangeY, maxOverScrollX, mMaxYOverscrollDistance, isTouchEvent) : super
                .overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                        maxOverScrollX, 0, isTouchEvent);
    }

}
