/*
 * Checks the notifications screen against notifications that another account creates on the
 * signed-in user's posts. Each test signs up the owner and posts, then switches to a second
 * account to like or comment, then sets the owner back as the account before the screen starts.
 * The first test follows one comment and one like through listing, opening, read marking,
 * reopening, deleting one and clearing all, comparing the list with the server's first page along
 * the way. The second test checks paging by twenties.
 */
package com.lanmebex.android.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmebex.android.R;
import com.lanmebex.android.TestDevice;
import com.lanmebex.android.accounts.SlyAccountManager;
import com.lanmebex.android.api.SecretService;
import com.lanmebex.android.model.ClientNotification;
import com.lanmebex.android.model.PendingSecretPost;
import com.lanmebex.android.model.SecretUser;
import com.lanmebex.android.provider.SlyDatabaseHelper;
import com.lanmebex.android.service.AppController;
import com.lanmebex.android.ui.CommentListActivity;
import com.lanmebex.android.ui.MainPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The notifications screen, opened through the main page's extra. */
@RunWith(RobolectricTestRunner.class)
public class MineMsgActivityTest {

    private final Application app = newProcess();

    /**
     * The database helper and the controller are singletons that keep the first Application they
     * see; in one process that is the only one. Here each test has its own, so the singletons start
     * over, as in a new process, and the helper tells this test's resolver of its changes.
     */
    private static Application newProcess() {
        ReflectionHelpers.setStaticField(SlyDatabaseHelper.class, "sDb", null);
        ReflectionHelpers.setStaticField(AppController.class, "sInstance", null);
        return TestDevice.prepare();
    }

    private String post(String text) throws Exception {
        PendingSecretPost post = new PendingSecretPost();
        post.message = text;
        // Posts the text as the signed-in account and returns the id the server gives the post.
        return TestDevice.<SecretService.PostResponse>call((c, cb) -> c.post(post, "0", cb)).Secret.id;
    }

    /** The first page of the user's notifications at the server. */
    private static ClientNotification[] onServer() throws Exception {
        return TestDevice.<SecretService.NotificationsResponse>call((c, cb) -> c.notifications(1, cb)).Notifications;
    }

    private View row(ListView list, int position) {
        // A null convertView makes the adapter build a new row on each call, so the row shows the
        // data as it stands when it is built.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void othersCommentsAndLikesAreListedOpenedMarkedReadDeletedAndCleared() throws Exception {
        SecretUser me = TestDevice.signUp(app, "+8615800006201", "secret1");
        String liked = post("食堂的糖醋排骨回来了");
        String commented = post("有人一起去自习吗");
        TestDevice.signUp(app, "+8615800006202", "secret1");
        TestDevice.<SecretService.LikeResponse>call((c, cb) -> c.like(liked, cb));
        TestDevice.<SecretService.CommentResponse>call((c, cb) -> c.comment(commented, "算我一个", null, cb));
        // Switches back to the owner, whose notifications the screen will list.
        SlyAccountManager.get(app).setAccount(me);

        // With extra_go_to_notifs the main page starts the notifications screen itself, and the
        // test builds that screen from the intent it sent.
        Robolectric.buildActivity(MainPageActivity.class, new Intent().putExtra("extra_go_to_notifs", true)).setup();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MineMsgActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<MineMsgActivity> controller = Robolectric.buildActivity(MineMsgActivity.class, open).setup();
        MineMsgActivity msgs = controller.get();
        ListView list = (ListView) msgs.findViewById(R.id.mine_message_list);
        TestDevice.idleUntil(() -> list.getAdapter().getCount() == 2);
        // The two rows may come in either order, so the comment row is found by the post text it
        // shows.
        int c = "有人一起去自习吗".contentEquals(((TextView) row(list, 0).findViewById(R.id.notif_text)).getText()) ? 0 : 1;
        View comment = row(list, c);
        View like = row(list, 1 - c);
        // The comment row ends with a full-width colon and the comment, and the like row counts
        // one liker. An alpha of 0 on white_alpha marks an unread row.
        assertTrue(((TextView) comment.findViewById(R.id.notif_message)).getText().toString().endsWith("：算我一个"));
        assertEquals("有1人赞了你的秘密", ((TextView) like.findViewById(R.id.notif_message)).getText().toString());
        assertEquals(0f, comment.findViewById(R.id.white_alpha).getAlpha(), 0);

        comment.performClick();
        Intent post = shadowOf(app).getNextStartedActivity();
        assertEquals(CommentListActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(commented, post.getStringExtra("secretId"));
        // Pausing and resuming after opening the post shows the comment row dimmed to 0.8, its
        // read look, and the server then reports the notification as read.
        controller.pause().resume();
        assertEquals(0.8f, comment.findViewById(R.id.white_alpha).getAlpha(), 0);
        TestDevice.idleUntil(() -> onServer()[0].isRead);

        // Reopened, the screen shows them read, as the server now says.
        controller.pause().stop().destroy();
        // Destroying the screen leaves none of its NotificationReceivers registered with the app.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .noneMatch(w -> w.broadcastReceiver instanceof MineMsgActivity.NotificationReceiver));
        msgs = Robolectric.buildActivity(MineMsgActivity.class, open).setup().get();
        ListView reopened = (ListView) msgs.findViewById(R.id.mine_message_list);
        // The reopened list takes its read state from the server, so the first row is dimmed from
        // the start.
        TestDevice.idleUntil(() -> reopened.getAdapter().getCount() == 2
                && row(reopened, 0).findViewById(R.id.white_alpha).getAlpha() == 0.8f);

        // A long press and a confirm delete one notification both on screen and at the server.
        row(reopened, 1).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
        TestDevice.idleUntil(() -> reopened.getAdapter().getCount() == 1
                && onServer().length == 1);

        // Clearing empties both the list and the server's page and shows the no-message
        // background.
        shadowOf(msgs).clickMenuItem(R.id.menu_clear_message);
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
        TestDevice.idleUntil(() -> reopened.getAdapter().getCount() == 0);
        assertEquals(0, onServer().length);
        assertEquals(View.VISIBLE, msgs.findViewById(R.id.no_message_bg).getVisibility());
    }

    @Test
    public void theListShowsTwentyAPageAndPullsTheNextNearItsEnd() throws Exception {
        SecretUser me = TestDevice.signUp(app, "+8615800006211", "secret1");
        String[] posts = new String[25];
        for (int i = 0; i < posts.length; i++) {
            posts[i] = post("第" + i + "条");
        }
        TestDevice.signUp(app, "+8615800006212", "secret1");
        for (String id : posts) {
            TestDevice.<SecretService.LikeResponse>call((c, cb) -> c.like(id, cb));
        }
        SlyAccountManager.get(app).setAccount(me);

        // Built without an intent, the screen loads a first page of 20 and moves mPageNum to 2 for
        // the next page.
        MineMsgActivity msgs = Robolectric.buildActivity(MineMsgActivity.class).setup().get();
        ListView list = (ListView) msgs.findViewById(R.id.mine_message_list);
        TestDevice.idleUntil(() -> list.getAdapter().getCount() == 20 && msgs.mPageNum == 2);
        // A scroll with rows 10 to 14 visible out of 20 counts as near the end and loads page 2,
        // which holds the last 5.
        msgs.onScroll(list, 10, 5, 20);
        TestDevice.idleUntil(() -> list.getAdapter().getCount() == 25);
    }
}
