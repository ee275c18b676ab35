/*
 * Runs the Stream tab against a server seeded through StreamSeed. Other users post first, and the
 * signed-in user's contacts make one of them a friend; the tab's two FeedFragments are then read
 * row by row. The first test covers ordering, the promo row and its dismissal, loading an older
 * page at the end of the list, read marks flushed to the server, the school feed, and the
 * Coachmarks singleton being dropped on destroy. The second test acts on rows through their
 * buttons and long-press menu, and checks each effect both in the list and at the server.
 */
package com.lanmebex.android.ui;

import static com.lanmebex.android.ui.StreamSeed.feed;
import static com.lanmebex.android.ui.StreamSeed.row;
import static com.lanmebex.android.ui.StreamSeed.rowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmebex.android.R;
import com.lanmebex.android.TestDevice;
import com.lanmebex.android.model.SecretUser;
import com.lanmebex.android.ui.coachmarks.Coachmarks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.time.Duration;

/** The Stream tab: the friends' and the school's feed, the promo row, paging, read marks, and acting on a row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class StreamActivityTest {

    @Test
    public void browsesBothFeedsPagesOnAndMarksWhatWasSeen() throws Exception {
        Application app = StreamSeed.prepare();
        final SecretUser friend = TestDevice.signUp(app, "+8615800002001", "secret1");
        // The loop's <= 20 posts 21 texts, numbered 0 to 20, so the oldest is left for the second
        // page.
        for (int i = 0; i <= 20; i++) {
            StreamSeed.post(friend.SessionId, "朋友的动态" + i);
        }
        SecretUser stranger = TestDevice.signUp(app, "+8615800002002", "secret1");
        StreamSeed.post(stranger.SessionId, "同学的动态");
        final SecretUser me = TestDevice.signUp(app, "+8615800002003", "secret1");
        // Naming the first user's number as a contact makes that user a friend, so only that
        // user's posts belong to the friends' feed.
        StreamSeed.call(me.SessionId, "update-contacts",
                "{\"Contacts\":[{\"DisplayName\":\"小王\",\"PhoneNumbers\":[\"+8615800002001\"]}]}");

        StreamActivity stream = TestDevice.tab(StreamActivity.class);
        final FeedFragment friends = feed(stream, 0);
        final ListView list = friends.getListView();
        // 21 rows: the first page's 20 newest posts plus the promo row.
        TestDevice.idleUntil(() -> friends.getCursorAdapter().getCount() == 21);
        assertEquals("朋友的动态20", rowText(list, 0));
        assertEquals("朋友的动态19", rowText(list, 1));
        // The promo sits at position 2, between posts 19 and 18.
        View promo = row(list, 2);
        assertEquals("参与话题", ((TextView) promo.findViewById(R.id.promo_button_1)).getText().toString());
        assertEquals("朋友的动态18", rowText(list, 3));

        // "不感兴趣" drops the promo.
        promo.findViewById(R.id.promo_button_2).performClick();
        // Dismissing the promo leaves 20 rows, so post 18 moves up to position 2.
        TestDevice.idleUntil(() -> friends.getCursorAdapter().getCount() == 20);
        assertEquals("朋友的动态18", rowText(list, 2));

        // Reaching the last row loads the older page by the continuation token.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // reportScrollStateChange is not public, so reflection invokes it; the listener sees a
        // fling ending idle on the last row, which asks for the older page.
        Method report = AbsListView.class.getDeclaredMethod("reportScrollStateChange", int.class);
        report.setAccessible(true);
        report.invoke(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
        report.invoke(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // 20 rows plus the one older post make 21 again.
        TestDevice.idleUntil(() -> friends.getCursorAdapter().getCount() == 21);
        // Selecting the end again lays out row 20 before it is read.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("朋友的动态0", rowText(list, 20));

        // Back at the top, rows seen again are marked read at the server when the app flushes (5 s).
        list.setSelection(0);
        // Six seconds passes the 5 s flush.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        final String newest = StreamSeed.postAt(friends, 0).id;
        // "ReadTime":0 in the server's JSON marks the post unread, so this waits until the server
        // reports a read time.
        TestDevice.idleUntil(() -> !StreamSeed.open(me.SessionId, newest).contains("\"ReadTime\":0"));

        // The school's feed also has the post of a user who is no friend.
        stream.findViewById(R.id.stream_school).performClick();
        final FeedFragment school = feed(stream, 1);
        TestDevice.idleUntil(() -> school.getCursorAdapter().getCount() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The school fragment must be shown, not merely loaded.
        assertFalse(school.isHidden());
        assertEquals("同学的动态", rowText(school.getListView(), 0));

        // A closed stream is not kept for its coach marks (the singleton as in a new process).
        ReflectionHelpers.setStaticField(Coachmarks.class, "mCoachmarks", null);
        ActivityController<StreamActivity> closing = Robolectric.buildActivity(StreamActivity.class).setup();
        assertNotNull(Coachmarks.getInstance());
        closing.destroy();
        assertNull(Coachmarks.getInstance());
    }

    @Test
    public void likesSharesDeletesDismissesAndReportsFromThePostRow() throws Exception {
        Application app = StreamSeed.prepare();
        SecretUser friend = TestDevice.signUp(app, "+8615800002011", "secret1");
        final String reported = StreamSeed.post(friend.SessionId, "要举报的动态");
        final String dismissed = StreamSeed.post(friend.SessionId, "不想看的动态");
        final String liked = StreamSeed.post(friend.SessionId, "要点赞的动态");
        final SecretUser me = TestDevice.signUp(app, "+8615800002012", "secret1");
        StreamSeed.call(me.SessionId, "update-contacts",
                "{\"Contacts\":[{\"DisplayName\":\"小李\",\"PhoneNumbers\":[\"+8615800002011\"]}]}");
        final String mine = StreamSeed.post(me.SessionId, "我自己的动态");

        StreamActivity stream = TestDevice.tab(StreamActivity.class);
        final FeedFragment friends = feed(stream, 0);
        final ListView list = friends.getListView();
        // The feed holds 5 rows, four of them the seeded posts, with my own newest at 0 and the
        // liked one at 1.
        TestDevice.idleUntil(() -> friends.getCursorAdapter().getCount() == 5);
        assertEquals("要点赞的动态", rowText(list, 1));

        // Like: the count shows at once, the server has it, and the stored post keeps it.
        row(list, 1).findViewById(R.id.heart_icon).performClick();
        // The count updates in the row at once, before the server answers.
        assertEquals("1", ((TextView) row(list, 1).findViewById(R.id.heartCountText)).getText().toString());
        // Waits for both the server's count and the stored post's liked flag.
        TestDevice.idleUntil(() -> StreamSeed.open(me.SessionId, liked).contains("\"LikeCount\":1")
                && StreamSeed.postAt(friends, 1).liked);
        // After the row rebinds from the stored post, the count must still be 1, not counted
        // twice.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", ((TextView) row(list, 1).findViewById(R.id.heartCountText)).getText().toString());
        // A second tap takes the like back, at the server and in the stored post.
        row(list, 1).findViewById(R.id.heart_icon).performClick();
        TestDevice.idleUntil(() -> StreamSeed.open(me.SessionId, liked).contains("\"LikeCount\":0")
                && !StreamSeed.postAt(friends, 1).liked);

        // Share through a share target.
        row(list, 1).findViewById(R.id.share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_wechat_moments).performClick();
        TestDevice.idleUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));

        // Delete my own post, dismiss a friend's, report another: each leaves the feed and the server.
        removeFromMenu(list, 0, R.id.remove, R.id.custom_dialog_positive);
        TestDevice.idleUntil(() -> friends.getCursorAdapter().getCount() == 4);
        removeFromMenu(list, 2, R.id.remove, R.id.custom_dialog_positive);
        TestDevice.idleUntil(() -> friends.getCursorAdapter().getCount() == 3);
        assertEquals("要举报的动态", rowText(list, 2));
        // Reporting confirms with the report button and shows its toast on top of leaving the
        // feed.
        removeFromMenu(list, 2, R.id.flag, R.id.report);
        TestDevice.idleUntil(() -> friends.getCursorAdapter().getCount() == 2);
        assertEquals("已举报，我们会尽快处理", ShadowToast.getTextOfLatestToast());
        // Asks the server for the friends' feed directly; only the liked post may remain.
        String feed = StreamSeed.call(me.SessionId, "stream", "{\"Type\":\"Friend\"}");
        assertTrue(feed.contains(liked));
        assertFalse(feed.contains(mine) || feed.contains(dismissed) || feed.contains(reported));
    }

    /** Opens a row's menu by a long press on its picture, taps an entry and confirms in the dialog. */
    private static void removeFromMenu(ListView list, int position, int entry, int confirm) {
        // row() waits a frame first, so the row reflects the previous removal.
        View row = row(list, position);
        row.findViewById(R.id.imagePost).performLongClick();
        // The menu's entries are found inside the row's own view after the long press.
        row.findViewById(entry).performClick();
        ShadowDialog.getLatestDialog().findViewById(confirm).performClick();
    }
}
