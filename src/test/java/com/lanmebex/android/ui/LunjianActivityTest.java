/*
 * Tests the debate list in LunjianActivity with the IM SDK logged out. It first loads 5 rows, then
 * scrolling to the end brings 8, and pulling down to refresh brings back 5. Tapping an ended
 * debate shows a toast. Tapping the first debate starts ChattingActivity with that debate's Id and
 * Name.
 */
package com.lanmebex.android.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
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

@RunWith(RobolectricTestRunner.class)
public class LunjianActivityTest {

    private static void waitForRows(final ListView list, final int rows) throws Exception {
        // The adapter counts one item more than the debate rows, which is why a list tap at
        // position 1 reads lunjianList.get(0).
        TestDevice.idleUntil(() -> list.getAdapter().getCount() == rows + 1);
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

        // The scroll listener is called directly: a scroll reporting the list's current window,
        // followed by an idle scroll state, asks for the next page, which takes 5 rows to 8.
        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        scroll.onScroll(list, list.getFirstVisiblePosition(), list.getChildCount(), list.getCount());
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitForRows(list, 8);
        // A pull-down refresh reloads the first page, so the count goes back to 5 rows.
        TestDevice.pullDown(view);
        waitForRows(list, 5);

        // Position 2 is the second debate, which has ended; it only gives a toast and starts no
        // chat.
        list.performItemClick(null, 2, 2);
        assertEquals("已经结束啦", ShadowToast.getTextOfLatestToast());
        Lunjian today = activity.lunjianList.get(0);
        list.performItemClick(null, 1, 1);
        // Starting the chat happens asynchronously, so the test waits until an intent has been
        // recorded before taking it.
        TestDevice.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(today.Id, chat.getStringExtra("recipients"));
        assertEquals(today.Name, chat.getStringExtra("contact_user"));
    }
}
