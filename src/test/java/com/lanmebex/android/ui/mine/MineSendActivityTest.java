/*
 * Checks that the own-posts screen loads the signed-in user's posts from the server twenty at a
 * time, newest first. It fetches the rest when scrolling stops at the last row, and a click opens
 * that post's comment list.
 */
package com.lanmebex.android.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.lanmebex.android.R;
import com.lanmebex.android.TestDevice;
import com.lanmebex.android.api.SecretService;
import com.lanmebex.android.model.PendingSecretPost;
import com.lanmebex.android.ui.CommentListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My posts, started by an intent: the server's pages of the user's own posts. */
@RunWith(RobolectricTestRunner.class)
public class MineSendActivityTest {

    @Test
    public void ownPostsComeInPagesAndOpen() throws Exception {
        Application app = TestDevice.prepare();
        TestDevice.signUp(app, "+8615800006301", "secret1");
        String newest = null;
        for (int i = 1; i <= 23; i++) {
            PendingSecretPost post = new PendingSecretPost();
            post.message = "第" + i + "条";
            // After the loop, newest holds the id of the 23rd and last post.
            newest = TestDevice.<SecretService.PostResponse>call((c, cb) -> c.post(post, "0", cb)).Secret.id;
        }

        MineSendActivity mine = Robolectric.buildActivity(MineSendActivity.class,
                new Intent(app, MineSendActivity.class)).setup().get();
        GridView grid = (GridView) mine.findViewById(R.id.mine_my_send_message);
        TestDevice.idleUntil(() -> grid.getAdapter().getCount() == 20);
        // Selecting the 20th row and waiting until it is visible lets the idle scroll state count
        // as reaching the end, which loads the 3 remaining posts.
        grid.setSelection(19);
        TestDevice.idleUntil(() -> grid.getLastVisiblePosition() == 19);
        mine.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        TestDevice.idleUntil(() -> grid.getAdapter().getCount() == 23);
        // The newest post comes first, so the oldest sits last at position 22.
        assertEquals("第1条", ((TextView) grid.getAdapter().getView(22, null, grid)
                .findViewById(R.id.promodetail_secret)).getText().toString());

        // Position 0 opens the newest post's comment list, passing its id as secretId.
        grid.performItemClick(null, 0, 0);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(CommentListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(newest, open.getStringExtra("secretId"));
    }
}
