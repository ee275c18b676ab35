/*
 * Robolectric tests that drive the post screen, CommentListActivity, against server state seeded
 * through StreamSeed and TestDevice, and check both what the screen shows and what the server
 * returns afterwards. Each test signs up users, posts and comments at the server, then opens the
 * screen through `open` or `openPost`. Both record the activity controller in `screens`, so
 * `leaveScreens` can tear it down once the test ends. `commentRow` finds a laid-out list row by
 * its comment text. `serverComment` reads the same comment back as one session sees it, so every
 * tap is checked at both ends. Waits go through TestDevice.idleUntil, because the screen's replies
 * arrive only after the main looper has run.
 */
package com.lanmebex.android.ui;

import static com.lanmebex.android.ui.StreamSeed.feed;
import static com.lanmebex.android.ui.StreamSeed.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanmebex.android.R;
import com.lanmebex.android.TestDevice;
import com.lanmebex.android.adapters.CommentsAdapter;
import com.lanmebex.android.customview.pullzoom.PullToZoomListViewEx;
import com.lanmebex.android.model.SecretUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A post's screen, opened from its feed row: its comments and every action on them and on the post. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class CommentListActivityTest {
    /** The post screens a test opened; a phone pauses a screen it leaves, so its listeners stop. */
    private final List<ActivityController<CommentListActivity>> screens = new ArrayList<>();

    /**
     * Runs after every test. It only reaches controllers still in `screens`, so a screen a test
     * has already taken out and destroyed itself, as the draft check does, is not torn down a
     * second time.
     */
    @After
    public void leaveScreens() {
        for (ActivityController<CommentListActivity> screen : screens) {
            screen.pause().stop().destroy();
        }
    }

    private CommentListActivity open(Intent intent) {
        // The controller is added to `screens` before setup() runs create, start and resume.
        // Teardown therefore still reaches it when a later assertion in the test fails.
        ActivityController<CommentListActivity> screen = Robolectric.buildActivity(CommentListActivity.class, intent);
        screens.add(screen);
        return screen.setup().get();
    }

    /** The comments of the post as the session's user sees them at the server. */
    static JsonObject serverComment(String sid, String postId, String text) throws Exception {
        // Parses the post JSON that this session gets, walks Secret.Comments and returns the first
        // comment whose Message equals the text exactly. It returns null when there is none, which
        // is how the tests confirm a deletion. Results depend on `sid`: a comment one user removed
        // from view can still come back for another user.
        for (JsonElement c : JsonParser.parseString(StreamSeed.open(sid, postId)).getAsJsonObject()
                .getAsJsonObject("Secret").getAsJsonArray("Comments")) {
            if (c.getAsJsonObject().get("Message").getAsString().equals(text)) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    /** The shown row of the comment with that text, or null (after a frame, so the list is laid out). */
    static View commentRow(ListView list, String text) {
        // Advances the main looper by 20 ms so pending layout runs first. Only children that are
        // attached to the ListView are searched, so a row scrolled out of view also gives null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        for (int i = 0; i < list.getChildCount(); i++) {
            Object tag = list.getChildAt(i).getTag();
            // Header rows and other children whose tag is not a CommentsViewHolder are skipped by
            // the instanceof check before the text is compared.
            if (tag instanceof CommentsAdapter.CommentsViewHolder
                    && ((CommentsAdapter.CommentsViewHolder) tag).commentItem.comment.equals(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static void menu(CommentListActivity screen, int entry) {
        // The overflow click has to show its dialog at once, because the next line picks the entry
        // from ShadowDialog.getLatestDialog() with no idling in between.
        screen.findViewById(R.id.title_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
    }

    @Test
    public void commentsRepliesLikesDeletesReportsSubscribesSharesAndRemoves() throws Exception {
        // Seeding: `friend` writes the post, `other` adds two comments, and `me` uploads
        // `friend`'s number as a contact before the friends feed is opened.
        Application app = StreamSeed.prepare();
        SecretUser friend = TestDevice.signUp(app, "+8615800002031", "secret1");
        final String post = StreamSeed.post(friend.SessionId, "一条有评论的动态");
        SecretUser other = TestDevice.signUp(app, "+8615800002032", "secret1");
        for (String text : new String[]{"沙发", "板凳"}) {
            StreamSeed.call(other.SessionId, "comment", "{\"SecretId\":\"" + post + "\",\"Message\":\"" + text + "\"}");
        }
        final SecretUser me = TestDevice.signUp(app, "+8615800002033", "secret1");
        StreamSeed.call(me.SessionId, "update-contacts",
                "{\"Contacts\":[{\"DisplayName\":\"小张\",\"PhoneNumbers\":[\"+8615800002031\"]}]}");

        StreamActivity stream = TestDevice.tab(StreamActivity.class);
        final FeedFragment friends = feed(stream, 0);
        // The friends feed adapter must reach a count of 2 before row 0 is read. Tapping that
        // row's image only records an intent, and the test then runs the intent through `open`
        // itself.
        TestDevice.idleUntil(() -> friends.getCursorAdapter().getCount() == 2);
        row(friends.getListView(), 0).findViewById(R.id.imagePost).performClick();
        Intent open = shadowOf(stream).getNextStartedActivity();
        assertEquals(post, open.getStringExtra("secretId"));
        final CommentListActivity screen = open(open);
        // The pull-to-zoom wrapper hands back its inner ListView. That is the view commentRow
        // searches and whose adapter the second test unwraps.
        final ListView list = ((PullToZoomListViewEx) screen.findViewById(R.id.listview)).getRootView();
        TestDevice.idleUntil(() -> commentRow(list, "板凳") != null);
        assertEquals("一条有评论的动态", ((TextView) screen.findViewById(R.id.message)).getText().toString());

        // Empty text is refused; a comment and a reply to another's comment reach the server.
        EditText box = screen.findViewById(R.id.et_sendmessage);
        View send = screen.findViewById(R.id.comment_post_button);
        // Text made only of spaces gets the same empty-comment toast, so the send button checks
        // trimmed text.
        box.setText("  ");
        send.performClick();
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        box.setText("我来评论");
        send.performClick();
        TestDevice.idleUntil(() -> commentRow(list, "我来评论") != null);
        // Tapping another user's comment sets it as the reply target. The next send must then be
        // stored with a ReplyLabel that starts with 回复.
        commentRow(list, "沙发").findViewById(R.id.commentHolder).performClick();
        box.setText("同意楼上");
        send.performClick();
        TestDevice.idleUntil(() -> commentRow(list, "同意楼上") != null);
        assertTrue(serverComment(me.SessionId, post, "同意楼上").get("ReplyLabel").getAsString().startsWith("回复"));

        // Like another's comment.
        commentRow(list, "板凳").findViewById(R.id.comment_heart_icon).performClick();
        // The heart count in the row reads 1 straight after the tap, before the server has
        // answered. The idleUntil that follows then waits for the server's LikeCount to reach 1 as
        // well.
        assertEquals("1", ((TextView) commentRow(list, "板凳").findViewById(R.id.comment_heart_count_text))
                .getText().toString());
        TestDevice.idleUntil(() -> serverComment(me.SessionId, post, "板凳").get("LikeCount").getAsInt() == 1);

        // Delete my comment; report another's.
        commentRow(list, "我来评论").findViewById(R.id.commentHolder).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
        assertEquals(null, commentRow(list, "我来评论"));
        commentRow(list, "沙发").findViewById(R.id.commentHolder).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
        assertEquals(null, commentRow(list, "沙发"));
        // At the server both comments have disappeared for `me`. The next check shows that 沙发
        // still exists for its post's author `friend`, so only `me`'s own view lost it.
        TestDevice.idleUntil(() -> serverComment(me.SessionId, post, "我来评论") == null
                && serverComment(me.SessionId, post, "沙发") == null);
        assertTrue(serverComment(friend.SessionId, post, "沙发") != null);

        // The post's menu: subscribe, share through a share target, report, remove.
        menu(screen, R.id.subscribe);
        // Subscribing is confirmed by IsSubscribed becoming true in the post JSON that `me` reads.
        TestDevice.idleUntil(() -> StreamSeed.open(me.SessionId, post).contains("\"IsSubscribed\":true"));
        menu(screen, R.id.share);
        ShadowDialog.getLatestDialog().findViewById(R.id.share_wechat).performClick();
        TestDevice.idleUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        menu(screen, R.id.flag);
        ShadowDialog.getLatestDialog().findViewById(R.id.report).performClick();
        TestDevice.idleUntil(() -> "已举报，我们会尽快处理".equals(ShadowToast.getTextOfLatestToast()));
        // Removing the post needs a confirm, then finishes the screen and drops the post from
        // `me`'s Friend stream at the server.
        menu(screen, R.id.remove);
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
        TestDevice.idleUntil(screen::isFinishing);
        assertFalse(StreamSeed.call(me.SessionId, "stream", "{\"Type\":\"Friend\"}").contains(post));
    }

    private CommentListActivity openPost(String post) {
        // Opens a post directly by its secretId extra, without going through a feed row.
        return open(new Intent(RuntimeEnvironment.getApplication(), CommentListActivity.class).putExtra("secretId", post));
    }

    @Test
    public void commentRulesReplyTargetsFailuresAndDrafts() throws Exception {
        Application app = StreamSeed.prepare();
        SecretUser other = TestDevice.signUp(app, "+8615800002041", "secret1");
        final String post = StreamSeed.post(other.SessionId, "评论规则");
        final SecretUser me = TestDevice.signUp(app, "+8615800002042", "secret1");
        StreamSeed.call(other.SessionId, "comment", "{\"SecretId\":\"" + post + "\",\"Message\":\"别人的\"}");
        StreamSeed.call(me.SessionId, "comment", "{\"SecretId\":\"" + post + "\",\"Message\":\"我的\"}");
        CommentListActivity screen = openPost(post);
        final ListView list = ((PullToZoomListViewEx) screen.findViewById(R.id.listview)).getRootView();
        TestDevice.idleUntil(() -> commentRow(list, "我的") != null);
        EditText box = screen.findViewById(R.id.et_sendmessage);
        View send = screen.findViewById(R.id.comment_post_button);

        // One's own comment is not replied to; a reply is answered once, the next comment is plain.
        commentRow(list, "我的").findViewById(R.id.commentHolder).performClick();
        assertEquals("不能回复自己的评论", ShadowToast.getTextOfLatestToast());
        commentRow(list, "别人的").findViewById(R.id.commentHolder).performClick();
        // A reply target shows up as a hint starting with 回复. The target is used by exactly one
        // send: 回一句 carries a ReplyLabel, while the next comment, 再说一句, has none.
        assertTrue(box.getHint().toString().startsWith("回复"));
        box.setText("回一句");
        send.performClick();
        TestDevice.idleUntil(() -> commentRow(list, "回一句") != null);
        box.setText("再说一句");
        send.performClick();
        TestDevice.idleUntil(() -> commentRow(list, "再说一句") != null);
        assertTrue(serverComment(me.SessionId, post, "回一句").has("ReplyLabel"));
        assertFalse(serverComment(me.SessionId, post, "再说一句").has("ReplyLabel"));

        // A like the server refuses (the comment is gone) is taken back.
        String gone = serverComment(other.SessionId, post, "别人的").get("CommentId").getAsString();
        StreamSeed.call(other.SessionId, "delete-comment",
                "{\"SecretId\":\"" + post + "\",\"CommentId\":\"" + gone + "\"}");
        commentRow(list, "别人的").findViewById(R.id.comment_heart_icon).performClick();
        // The list's adapter is a HeaderViewListAdapter because the list has header rows, and the
        // CommentsAdapter has to be unwrapped to read comment items. Item 0 is 别人的, the comment
        // added first.
        final CommentsAdapter adapter = (CommentsAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter())
                .getWrappedAdapter();
        // The like is applied locally first; after the server refuses it, liked goes back to false
        // and likeCount to 0.
        assertTrue(adapter.getItem(0).liked);
        TestDevice.idleUntil(() -> !adapter.getItem(0).liked);
        assertEquals(0, adapter.getItem(0).likeCount);

        // Text left in the box is kept as the post's draft and is back when the post opens again.
        box.setText("留着以后说");
        // Back is pressed with text in the box. The test then takes the only controller so far out
        // of `screens` and destroys it itself, so the draft is saved before the same post opens
        // again.
        screen.onBackPressed();
        screens.remove(0).pause().stop().destroy();
        final CommentListActivity again = openPost(post);
        // The send button has to become visible before the box is read, and by then the saved
        // draft 留着以后说 is back in it.
        TestDevice.idleUntil(() -> again.findViewById(R.id.comment_post_button).getVisibility() == View.VISIBLE);
        box = again.findViewById(R.id.et_sendmessage);
        assertEquals("留着以后说", box.getText().toString());

        // A comment the server refuses (the post is gone) stays in the box.
        StreamSeed.call(other.SessionId, "delete", "{\"Id\":\"" + post + "\"}");
        again.findViewById(R.id.comment_post_button).performClick();
        TestDevice.idleUntil(() -> again.findViewById(R.id.post_comment_progress).getVisibility() != View.VISIBLE);
        assertEquals("留着以后说", box.getText().toString());
    }
}
