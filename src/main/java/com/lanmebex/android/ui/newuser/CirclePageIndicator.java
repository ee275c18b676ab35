/*
 * Takes the page count from the attached ViewPager's adapter on every draw, but the current page
 * is only ever set through setViewPager and setCurrentItem. Nothing here listens to the pager, so
 * its owner must call setCurrentItem when the page changes.
 */
package com.lanmebex.android.ui.newuser;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.lanmebex.android.R;
import com.lanmebex.android.utils.SizeUtils;

/**
 * Draws one dot per page of a ViewPager, centred in a row: the current page's dot filled, the
 * others as rings.
 */
public class CirclePageIndicator extends View {
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    /**
     * Null until setViewPager is called; until then, and while the pager has no adapter, nothing
     * is drawn.
     */
    private ViewPager mViewPager;
    private int mCurrentPage;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadius = SizeUtils.dpToPx(context, 4);
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(getResources().getColor(R.color.circle_page_indicator_fill));
        mPaintStroke.setStyle(Paint.Style.STROKE);
        mPaintStroke.setStrokeWidth(SizeUtils.dpToPx(context, 1));
        mPaintStroke.setColor(getResources().getColor(R.color.circle_page_indicator_stroke));
    }

    public void setViewPager(ViewPager view) {
        mViewPager = view;
        mCurrentPage = view.getCurrentItem();
        invalidate();
    }

    public void setCurrentItem(int item) {
        mCurrentPage = item;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return;
        }
        int count = mViewPager.getAdapter().getCount();
        // Dot centres sit three radii apart, leaving one radius of space between neighbouring
        // dots, and the row is centred. With a 4 dp radius (12 dp spacing), 3 pages and a 100 dp
        // view, the centres fall at 38, 50 and 62 dp.
        float spacing = mRadius * 3;
        float x = (getWidth() - spacing * (count - 1)) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++, x += spacing) {
            // If the current page is outside 0 to count-1, every dot is drawn as a ring.
            canvas.drawCircle(x, y, mRadius, i == mCurrentPage ? mPaintFill : mPaintStroke);
        }
    }
}
