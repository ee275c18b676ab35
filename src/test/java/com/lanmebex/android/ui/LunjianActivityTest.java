package com.lanmebex.android.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanmebex.android.R;
import com.lanmebex.android.TestDevice;
import com.lanmebex.android.im.SDKCoreHelper;
import com.lanmebex.android.im.chat.ChattingActivity;
import com.lanmebex.android.model.Lunjian;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LunjianActivityTest {

    private static void waitForRows(final ListView list, final int rows) throws Exception {
        TestDevice.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == rows + 1;
            }
        });
    }

    private static void pull(PullToRefreshListView view) {
        long t = SystemClock.uptimeMillis();
        float[] ys = {10, 200, 400, 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], 50, ys[i], 0));
        }
    }

    @Test
    public void pagesThroughTheDebatesAndJoiningOneOpensItsChat() throws Exception {
        Application app = TestDevice.prepare();
        SDKCoreHelper.getInstance(app).logout();
        TestDevice.signUp(app, "+8615800007002", "secret1");
        LunjianActivity activity = Robolectric.buildActivity(LunjianActivity.class).setup().get();
        PullToRefreshListView view = (PullToRefreshListView) activity.findViewById(R.id.feedLayout);
        ListView list = view.getRefreshableView();
        waitForRows(list, 5);

        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        scroll.onScroll(list, list.getFirstVisiblePosition(), list.getChildCount(), list.getCount());
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitForRows(list, 8);
        pull(view);
        waitForRows(list, 5);

        list.performItemClick(null, 2, 2);
        assertEquals("已经结束啦", ShadowToast.getTextOfLatestToast());
        Lunjian today = activity.lunjianList.get(0);
        list.performItemClick(null, 1, 1);
        TestDevice.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(today.Id, chat.getStringExtra("recipients"));
        assertEquals(today.Name, chat.getStringExtra("contact_user"));
    }
}
