/*
 * Drives a PullToZoomListViewEx with synthetic touches to check that pulling at the top zooms the
 * first row and that releasing shrinks it back. The zoom and header views are added in code and
 * then merged by onFinishInflate, since no layout file is inflated. The listener records each zoom
 * value and counts end calls. Row heights are read from layout params after the main looper runs
 * the layout and the release animation.
 */
package com.lanmebex.android.customview.pullzoom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PullToZoomListViewExTest {

    /**
     * Each event uses the current uptime as both its down time and its event time, with x fixed at
     * 50; only y varies between calls, in the order the test sends them.
     */
    private static void touch(View v, int action, float y) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 50, y, 0));
    }

    @Test
    public void pullingDownAtTheTopZoomsTheFirstRowAndLettingGoShrinksIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullToZoomListViewEx list = new PullToZoomListViewEx(activity, null);
        View zoom = new View(activity);
        View header = new View(activity);
        // As the layout gives them: the zoom view first, then the header over it.
        list.addView(zoom);
        list.addView(header);
        // Called by hand because the views were added in code; the assertions below expect it to
        // have moved both views into a single row.
        list.onFinishInflate();
        // The 200 px height is the resting height that the release animation returns the row to.
        list.setHeaderLayoutParams(new AbsListView.LayoutParams(200, 200));
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                Arrays.asList("评论一", "评论二")));
        final List<Integer> zooming = new ArrayList<Integer>();
        final int[] ended = {0};
        list.setOnPullZoomListener(new PullToZoomBase.OnPullZoomListener() {
            @Override
            public void onPullZooming(int newScrollValue) {
                zooming.add(newScrollValue);
            }

            @Override
            public void onPullZoomEnd() {
                ended[0]++;
            }
        });
        activity.setContentView(list);
        // Idling runs the pending layout passes, so the row structure exists before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        // Row 0 holds both views; the comments follow from position 1.
        ViewGroup firstRow = (ViewGroup) zoom.getParent();
        assertSame(firstRow, header.getParent());
        assertSame(list.getRootView(), firstRow.getParent());
        // Three rows: the row holding the zoom and header, plus the two adapter strings.
        assertEquals(3, list.getCount());

        touch(list, MotionEvent.ACTION_DOWN, 10);
        // This first move starts the drag but reports no zoom value; the recorded list holds only
        // the value from the next move.
        touch(list, MotionEvent.ACTION_MOVE, 30);
        touch(list, MotionEvent.ACTION_MOVE, 130);
        // The zoom grows by half the pull: 120 px down gives 60.
        assertEquals(Arrays.asList(-60), zooming);
        assertEquals(260, firstRow.getLayoutParams().height);

        touch(list, MotionEvent.ACTION_UP, 130);
        assertEquals(1, ended[0]);
        // The end callback fires during the up event itself, but the shrink is animated, so time
        // is advanced before the height is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(200, firstRow.getLayoutParams().height);
    }
}
