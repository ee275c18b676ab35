/*
 * Exercises the topic and promo detail screens against posts made through the service. Grid counts
 * are checked as 2 plus the number of posts, so positions 0 and 1 are not posts and position 2 is
 * the first post. Each screen is built from an intent carrying the topic under "e_promo", either
 * one the Topic tab started or one built by hand. Posting goes through PostActivity, whose result
 * is handed back to the detail screen with receiveResult. After that the grid is expected to show
 * the new post.
 */
package com.lanmebex.android.ui.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmebex.android.R;
import com.lanmebex.android.TestDevice;
import com.lanmebex.android.api.SecretService;
import com.lanmebex.android.model.Promo;
import com.lanmebex.android.model.SecretPost;
import com.lanmebex.android.model.Topic;
import com.lanmebex.android.ui.CommentListActivity;
import com.lanmebex.android.ui.PostActivity;
import com.lanmebex.android.ui.chat.GroupChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** A topic opened from the Topic tab: its post grid, posting to it, opening a post, inviting, its group chat. */
@RunWith(RobolectricTestRunner.class)
public class TopicDetailActivityTest {

    @Test
    public void aNewTopicIsEmptyTakesAPostOpensItInvitesAndEntersItsGroup() throws Exception {
        Topics t = new Topics("+8615800003101");
        String id = t.topic("空话题").id;
        TopicActivity tab = t.topicTab();
        tab.findViewById(R.id.promo_new).performClick();
        final ListView fresh = Topics.list(tab, 1);
        TestDevice.idleUntil(() -> fresh.getCount() > 0);
        // Position 0 of the New list is the topic just created, as the newest one.
        fresh.performItemClick(null, 0, 0);
        Intent open = shadowOf(t.page).getNextStartedActivityForResult().intent;

        TopicDetailActivity detail = Robolectric.buildActivity(TopicDetailActivity.class, open).setup().get();
        final View empty = detail.findViewById(R.id.promos_empty);
        final TextView group = (TextView) detail.findViewById(R.id.goto_group_chat);
        // An empty topic must show the empty note and the group-chat button, whose label carries a
        // member count of 0. Clicking the button opens GroupChatActivity with the topic id as
        // group_id.
        TestDevice.idleUntil(() -> empty.getVisibility() == View.VISIBLE && group.getVisibility() == View.VISIBLE);
        assertEquals("进入群聊（0人）", group.getText().toString());
        group.performClick();
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals(GroupChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(id, chat.getStringExtra("group_id"));

        detail.findViewById(R.id.promo_invite).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        // Choosing the share_wechat entry in the invite dialog must toast the invite success
        // message once the looper runs.
        share.findViewById(R.id.share_wechat).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(detail.getString(R.string.invite_friend_dialog_success), ShadowToast.getTextOfLatestToast());

        detail.findViewById(R.id.promo_send).performClick();
        ShadowActivity.IntentForResult compose = shadowOf(detail).getNextStartedActivityForResult();
        // The compose intent carries the topic id as promo_id, and PostActivity pre-fills the
        // message with the topic name between # marks and a trailing space.
        assertEquals(id, compose.intent.getStringExtra("promo_id"));
        PostActivity post = Robolectric.buildActivity(PostActivity.class, compose.intent).setup().get();
        EditText message = (EditText) post.findViewById(R.id.postMessage);
        assertEquals("#空话题# ", message.getText().toString());
        message.append("第一帖");
        post.findViewById(R.id.post_button).performClick();
        // PostActivity's result is passed back as RESULT_OK by hand. The posted list is then
        // filled by polling page 1 of pullDetailPromo. addAll returns false while that page is
        // empty, so the wait repeats until the post is there.
        shadowOf(detail).receiveResult(compose.intent, Activity.RESULT_OK, shadowOf(post).getResultIntent());
        final List<SecretPost> posted = new ArrayList<>();
        TestDevice.idleUntil(() -> posted.addAll(TestDevice.<SecretService.DetailPromoResponse>call(
                (c, cb) -> c.pullDetailPromo(id, 1, cb)).Secrets));
        assertEquals("#空话题# 第一帖", posted.get(0).message);

        // The open screen reloads its grid from the first page: the new post shows, once.
        final GridView grid = (GridView) detail.findViewById(R.id.promogridview);
        // 2 + 1 is the two leading cells plus the single post. The empty note must then be hidden,
        // and clicking position 2 opens comments for that post by its id.
        TestDevice.idleUntil(() -> grid.getCount() == 2 + 1);
        assertEquals(View.GONE, empty.getVisibility());
        grid.performItemClick(null, 2, 0);
        Intent comments = shadowOf(detail).getNextStartedActivity();
        assertEquals(CommentListActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(posted.get(0).id, comments.getStringExtra("secretId"));
    }

    @Test
    public void aPromoFromTheFeedListsItsPostsUnderHotAndShowsAPostWithItsPrefix() throws Exception {
        Topics t = new Topics("+8615800003102");
        // Takes the first promo from the feed and adds two posts to it, so the wait's
        // grid.getCount() > 3 needs at least two posts after the two leading cells.
        Promo promo = TestDevice.<SecretService.FeedResponse>call(
                (c, cb) -> c.stream(new SecretService.FeedRequest(), cb)).getPromos().get(0);
        t.post("帖子一", promo.id, "0");
        t.post("帖子二", promo.id, "0");

        Intent open = new Intent(t.app, PromoDetailActivity.class).putExtra("e_promo", (Parcelable) promo);
        PromoDetailActivity detail = Robolectric.buildActivity(PromoDetailActivity.class, open).setup().get();
        final GridView grid = (GridView) detail.findViewById(R.id.promogridview);
        final View group = detail.findViewById(R.id.goto_group_chat);
        TestDevice.idleUntil(() -> grid.getCount() > 3 && group.getVisibility() == View.VISIBLE);
        // Position 2, the first post, must carry the Hot heading.
        TextView head = (TextView) grid.getAdapter().getView(2, null, grid).findViewById(R.id.promodetail_head);
        assertEquals("热门", head.getText().toString());

        detail.findViewById(R.id.promo_send).performClick();
        Intent compose = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(PostActivity.class.getName(), compose.getComponent().getClassName());
        assertEquals(promo.id, compose.getStringExtra("promo_id"));
        // Besides promo_id, the compose intent must carry the prefill text as "#", then the promo
        // text, then "# ".
        assertEquals("#" + promo.text + "# ", compose.getStringExtra("compose-text-prefill"));
        PostActivity post = Robolectric.buildActivity(PostActivity.class, compose).setup().get();
        ((EditText) post.findViewById(R.id.postMessage)).append("帖子三");
        post.findViewById(R.id.post_button).performClick();
        shadowOf(detail).receiveResult(compose, Activity.RESULT_OK, shadowOf(post).getResultIntent());
        // The new post is looked for in the activity's private detailPromoList through reflection,
        // not in the grid's views.
        final List<SecretPost> shown = ReflectionHelpers.getField(detail, "detailPromoList");
        TestDevice.idleUntil(() -> shown.stream().anyMatch(p -> p.message.endsWith("帖子三")));
    }

    @Test
    public void theGridLoadsTheNextPageAtItsEndWithoutTheHotPostsAgainAndAnEmptyLaterPageShowsNoEmptyNote() throws Exception {
        Topics t = new Topics("+8615800003103");
        // A Topic is built by hand from the create response, with its id and background image URL,
        // instead of being taken from the Topic tab.
        SecretService.PostTopicResponse made = t.topic("长话题");
        Topic topic = new Topic();
        topic.id = made.id;
        topic.backgroundImageUrl = made.backgroundImageUrl;
        // 21 posts is one more than the first page is expected to hold, so page one gives 2 + 20
        // cells and page two adds one.
        for (int i = 0; i < 21; i++) {
            t.post("第" + i + "帖", topic.id, "0");
        }
        Intent open = new Intent(t.app, TopicDetailActivity.class).putExtra("e_promo", (Parcelable) topic);
        TopicDetailActivity detail = Robolectric.buildActivity(TopicDetailActivity.class, open).setup().get();
        final GridView grid = (GridView) detail.findViewById(R.id.promogridview);
        TestDevice.idleUntil(() -> grid.getCount() == 2 + 20);
        scrollToEnd(detail, grid);
        TestDevice.idleUntil(() -> grid.getCount() == 2 + 21);
        // A second scroll to the end must start another pull, so isPulling is true right after.
        // That pull brings nothing new: the count stays 2 + 21, and the empty note stays hidden
        // because posts are already shown.
        scrollToEnd(detail, grid);
        assertTrue(ReflectionHelpers.getField(detail, "isPulling"));
        TestDevice.idleUntil(() -> !(Boolean) ReflectionHelpers.getField(detail, "isPulling"));
        assertEquals(2 + 21, grid.getCount());
        assertEquals(View.GONE, detail.findViewById(R.id.promos_empty).getVisibility());
    }

    /**
     * Selects the last cell, lets the looper settle, then calls the activity's
     * onScrollStateChanged with SCROLL_STATE_IDLE directly, as if scrolling had stopped at the
     * end.
     */
    private static void scrollToEnd(TopicDetailActivity detail, GridView grid) {
        grid.setSelection(grid.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        detail.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }
}
