/*
 * Drives HorizontalListView with raw touch events on a measured and laid-out bar holding two face
 * groups. The clicked positions are collected and compared with the order the taps are expected to
 * produce.
 */
package com.lanmebex.android.customview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.lanmebex.android.customview.supertext.FaceGroupAdapter;
import com.lanmebex.android.customview.supertext.FaceGroupInfoModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The face panel's group bar: a tap picks the group under it, also after a drag that stops at the end. */
@RunWith(RobolectricTestRunner.class)
public class HorizontalListViewTest {
    /**
     * The positions handed to the click listener, in the order the clicks arrive.
     */
    private final List<Integer> picked = new ArrayList<Integer>();

    @Test
    public void tapPicksTheGroupUnderIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        FaceGroupInfoModule emoji = new FaceGroupInfoModule();
        emoji.iconPath = "emoji";
        FaceGroupInfoModule pack = new FaceGroupInfoModule();
        // This icon path names no real file, so the second group's item has no loaded icon.
        pack.iconPath = "/none/icon.png";
        HorizontalListView bar = new HorizontalListView(activity);
        bar.setAdapter(new FaceGroupAdapter(activity, Arrays.asList(emoji, pack)));
        bar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                picked.add(position);
            }
        });
        // The bar is fixed at 60 by 44 px and laid out by hand, because it is never attached to a
        // window.
        bar.measure(View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(44, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 60, 44);

        touch(bar, 50, 50);
        // A leftward drag from x 50 to -60, far beyond the bar's 60 px, so the list is pushed
        // against its end before the following taps.
        touch(bar, 50, 10, 0, -30, -60);
        touch(bar, 10, 10);
        touch(bar, 20, 20);
        // Four touches yield three picks, so exactly one of the touches must pick no group.
        assertEquals(Arrays.asList(1, 0, 1), picked);
    }

    /** A press at the first x, moves through the others, a release at the last. */
    private static void touch(View view, int... xs) {
        // Every event uses y 20, inside the 44 px height, and shares the press time t as its down
        // time.
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], 20, 0));
        // Only the xs between the first and the last become moves, so a two-value call is a plain
        // tap; move i is stamped 10·i ms after the press.
        for (int i = 1; i < xs.length - 1; i++) {
            view.onTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, xs[i], 20, 0));
        }
        // The release is stamped 10 ms per x after the press, later than every move, so event
        // times keep rising.
        view.onTouchEvent(MotionEvent.obtain(t, t + 10 * xs.length, MotionEvent.ACTION_UP, xs[xs.length - 1], 20, 0));
    }
}
