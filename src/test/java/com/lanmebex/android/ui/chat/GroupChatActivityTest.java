/*
 * Exercises a topic's group chat end to end through TestDevice and Phones calls. groupWithMessages
 * has one user post a topic, join its group and write numbered messages. joinedFromTopic has
 * another user open that group the way a topic page does and join it. The tests then reopen the
 * chat from the Message tab to page back and send, open member cards from avatars, and deliver
 * push payloads. messages reads rows straight from the chat's GroupChatMsgAdapter, unwrapping the
 * pull-to-refresh list's HeaderViewListAdapter. The helpers are package-visible, and
 * ChatSettingsTest reuses them.
 */
package com.lanmebex.android.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanmebex.android.R;
import com.lanmebex.android.TestDevice;
import com.lanmebex.android.api.SecretClient;
import com.lanmebex.android.api.SecretService;
import com.lanmebex.android.model.Message;
import com.lanmebex.android.model.SecretUser;
import com.lanmebex.android.model.Whisper;
import com.lanmebex.android.ui.MessageActivity;
import com.lanmebex.android.ui.OtherUserDetailInfo;
import com.lanmebex.android.ui.UserDetailInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import retrofit.Callback;

/** A topic's group chat: joined from the topic, then read page by page, written to and left from the Message tab. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatActivityTest {

    @Test
    public void joinReadOlderPagesAndSendFromTheMessageTab() throws Exception {
        Application app = TestDevice.prepare();
        TestDevice.loadExpressions(app);
        SecretUser a = TestDevice.signUp(app, "+8615800004031", "secret1");
        SecretUser b = TestDevice.signUp(app, "+8615800004032", "secret1");
        // This writes 25 messages, 第1条 to 第25条. The chat first shows the newest 20, so its first
        // row is 第6条, and one pull brings in the remaining 5.
        String groupId = groupWithMessages(app, b, "社团招新4031", 25);

        Phones.switchTo(app, a);
        GroupChatActivity fromTopic = joinedFromTopic(app, groupId, "社团招新4031", 20);
        // The title is the group name followed by the member count in parentheses, which is 2 once
        // a has joined b's group.
        assertEquals("社团招新4031(2)", fromTopic.getActionBar().getTitle().toString());

        MessageActivity tab = TestDevice.tab(MessageActivity.class);
        ListView rows = (ListView) tab.findViewById(R.id.message_list);
        // The group a joined is expected in the tab's first row. The tab's parent activity starts
        // the chat, so the intent comes from the parent's shadow.
        rows.performItemClick(null, 0, 0);
        Intent open = shadowOf(tab.getParent()).getNextStartedActivityForResult().intent;
        GroupChatActivity chat = Robolectric.buildActivity(GroupChatActivity.class, open).setup().get();
        TestDevice.idleUntil(() -> messages(chat).size() == 20);
        assertEquals("第6条", messages(chat).get(0).content);

        PullToRefreshListView pull = (PullToRefreshListView) chat.findViewById(R.id.messagelistview);
        // The list is moved to its first row and the main looper drained before the pull-down. The
        // gesture therefore acts on a list that is already at its top.
        pull.getRefreshableView().setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        TestDevice.pullDown(pull);
        TestDevice.idleUntil(() -> messages(chat).size() == 25);
        assertEquals("第1条", messages(chat).get(0).content);

        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("大家好");
        chat.findViewById(R.id.btn_send).performClick();
        // A message sent from the phone first carries an id starting with "-". Polling until row
        // 25 loses that prefix waits for the server's id to replace it.
        TestDevice.idleUntil(() -> !messages(chat).get(25).messageId.startsWith("-"));
        // Page 1 of the group's messages from the server is read. Its last entry must be the text
        // just sent.
        List<Message> onServer = TestDevice.<SecretService.GetGroupMessageResponse>call((c, cb) ->
                c.getGroupMessage(groupId, 1, cb)).Messages;
        assertEquals("大家好", onServer.get(onServer.size() - 1).content);
    }

    @Test
    public void memberCardsRenameOneselfReportAndMessageAnother() throws Exception {
        Application app = TestDevice.prepare();
        TestDevice.loadExpressions(app);
        SecretUser a = TestDevice.signUp(app, "+8615800004033", "secret1");
        SecretUser b = TestDevice.signUp(app, "+8615800004034", "secret1");
        String groupId = groupWithMessages(app, b, "考研互助4033", 1);

        Phones.switchTo(app, a);
        GroupChatActivity chat = joinedFromTopic(app, groupId, "考研互助4033", 1);
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("我来了");
        chat.findViewById(R.id.btn_send).performClick();
        // Row 1 is a's own message once its local "-" id has been replaced by the server's.
        TestDevice.idleUntil(() -> !messages(chat).get(1).messageId.startsWith("-"));

        // Row 1's avatar is a's own, so it opens UserDetailInfo. Row 0's is b's, so it opens
        // OtherUserDetailInfo below.
        Intent card = tapAvatar(chat, 1);
        ActivityController<UserDetailInfo> own = Robolectric.buildActivity(UserDetailInfo.class, card).setup();
        String before = ((TextView) own.get().findViewById(R.id.userInfo_name)).getText().toString();
        // On one's own card, userInfo_btn2 changes the shown name. The wait compares against the
        // name that was read before the click.
        own.get().findViewById(R.id.userInfo_btn2).performClick();
        TestDevice.idleUntil(() -> !before.equals(((TextView) own.get().findViewById(R.id.userInfo_name)).getText().toString()));
        own.get().findViewById(R.id.userInfo_back).performClick();
        // The card's result code and intent are handed back to the chat, which must then take the
        // new name as whisper.ownerName.
        shadowOf(chat).receiveResult(card, shadowOf(own.get()).getResultCode(), shadowOf(own.get()).getResultIntent());
        assertEquals(((TextView) own.get().findViewById(R.id.userInfo_name)).getText().toString(), chat.whisper.ownerName);

        Intent otherCard = tapAvatar(chat, 0);
        OtherUserDetailInfo other = Robolectric.buildActivity(OtherUserDetailInfo.class, otherCard).setup().get();
        other.findViewById(R.id.userInfo_btn2).performClick();
        // On another member's card, btn2 reports them, which the reported toast confirms. btn1
        // then starts a direct chat with chat_type 3.
        TestDevice.idleUntil(() -> app.getString(R.string.content_reported_message).equals(ShadowToast.getTextOfLatestToast()));
        other.findViewById(R.id.userInfo_btn1).performClick();
        Intent direct = shadowOf(other).getNextStartedActivity();
        assertEquals(3, direct.getIntExtra("chat_type", -1));
        ChatActivity single = Robolectric.buildActivity(ChatActivity.class, direct).setup().get();
        ((EditText) single.findViewById(R.id.et_sendmessage)).setText("私聊一下");
        single.findViewById(R.id.btn_send).performClick();
        String whisperId = direct.getStringExtra("chat_id");
        // The direct chat's first message is polled until it has a server id. Switching to b then
        // finds the same text in that whisper.
        TestDevice.idleUntil(() -> !single.messages.get(0).messageId.startsWith("-"));
        Phones.switchTo(app, b);
        assertEquals("私聊一下", Phones.messages(whisperId).get(0).content);
    }

    @Test
    public void groupPushReachesItsChatWithTheSenderTheListAndANotificationNotAnotherGroupsChat() throws Exception {
        Application app = TestDevice.prepare();
        TestDevice.loadExpressions(app);
        SecretUser a = TestDevice.signUp(app, "+8615800004035", "secret1");
        SecretUser b = TestDevice.signUp(app, "+8615800004036", "secret1");
        String groupId = groupWithMessages(app, b, "夜跑团4035", 1);
        Phones.switchTo(app, a);
        joinedFromTopic(app, groupId, "夜跑团4035", 1);
        MessageActivity tab = TestDevice.tab(MessageActivity.class);
        ListView rows = (ListView) tab.findViewById(R.id.message_list);
        rows.performItemClick(null, 0, 0);
        GroupChatActivity chat = Robolectric.buildActivity(GroupChatActivity.class,
                shadowOf(tab.getParent()).getNextStartedActivityForResult().intent).setup().get();
        TestDevice.idleUntil(() -> messages(chat).size() == 1);

        // The message is sent as b, and the server's MessageId is put into the push payload below.
        String id = Phones.callAs(app, b, (SecretClient c, Callback<SecretService.SendGroupWhisperResponse> cb)
                -> c.sendGroupWhisper(groupId, "今晚七点", 0, cb)).MessageId;
        // The payload names the group as both id and groupid, with the message id, type 0 and an
        // avatar name that the new row must show.
        Phones.push(app, "今晚七点", "{\"type\":\"group\",\"id\":\"" + groupId + "\",\"groupid\":\"" + groupId
                + "\",\"messageid\":\"" + id + "\",\"messagetype\":0,\"avatarname\":\"熊猫\"}");
        // A push for another group, t0, must add no row. The count is checked right after the
        // pushes, with no wait, and stays at 2.
        Phones.push(app, "别的", "{\"type\":\"group\",\"id\":\"t0\",\"groupid\":\"t0\",\"messageid\":\"m0\"}");
        assertEquals(2, messages(chat).size());
        assertEquals("熊猫", messages(chat).get(1).avatarName);
        assertEquals("今晚七点", messages(chat).get(1).content);
        TestDevice.idleUntil(() -> "今晚七点".equals(((Whisper) rows.getAdapter().getItem(0)).lastMessage.content));
        // Notification id 2 is the one polled for after the group push.
        TestDevice.idleUntil(() -> shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(2) != null);
    }

    /** The group of a topic, opened as the topic's page opens it, and joined there. */
    static GroupChatActivity joinedFromTopic(Application app, String groupId, String name, int count) throws Exception {
        // These extras mimic the topic page: coming from a promo, not joined, a member count of 1
        // and an empty whisper id. The chat therefore opens in its non-member state.
        GroupChatActivity chat = Robolectric.buildActivity(GroupChatActivity.class, new Intent()
                .putExtra("is_from_promo", true).putExtra("group_id", groupId).putExtra("isJoinGruop", false)
                .putExtra("name", name).putExtra("backgroundUrl", "").putExtra("member_count", 1)
                .putExtra("whisper_id", "")).setup().get();
        // count is how many of the group's messages the chat shows before the join.
        TestDevice.idleUntil(() -> messages(chat).size() == count);
        chat.onOptionsItemSelected(new RoboMenuItem(R.id.group_chat_overflow));
        // Before joining, the overflow item opens nothing and shows the not-joined toast instead.
        assertEquals(app.getString(R.string.group_activity_not_join_group_toast), ShadowToast.getTextOfLatestToast());
        Message before = messages(chat).get(0);
        chat.findViewById(R.id.btn_join_group).performClick();
        // Joining reloads the rows. The wait compares the first row's object identity with the one
        // held before, so it ends when a new list is loaded even if the contents are the same.
        TestDevice.idleUntil(() -> messages(chat).get(0) != before);
        // The bottom bar with the input box is expected to show once the join is done.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.rl_bottom).getVisibility());
        return chat;
    }

    /** Taps the sender's picture on a message; the member card it opens. */
    private static Intent tapAvatar(GroupChatActivity chat, int position) throws Exception {
        // The row is built through the wrapped adapter, so list positions do not count the
        // pull-to-refresh header.
        ListView list = ((PullToRefreshListView) chat.findViewById(R.id.messagelistview)).getRefreshableView();
        ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(position, null, list)
                .findViewById(R.id.iv_senderIcon).performClick();
        // Peeking while polling leaves the intent queued until the next line takes it.
        TestDevice.idleUntil(() -> shadowOf(chat).peekNextStartedActivityForResult() != null);
        return shadowOf(chat).getNextStartedActivityForResult().intent;
    }

    /** A topic that from's phone starts, its group joined and written to; the group's id. */
    static String groupWithMessages(Application app, SecretUser from, String name, int count) throws Exception {
        // This switches the session to from and leaves it there, so callers switch back
        // afterwards.
        Phones.switchTo(app, from);
        // postPromo's returned id is used as the group id for joinGroup with type Promo and for
        // every message sent.
        String groupId = TestDevice.<SecretService.PostTopicResponse>call((c, cb) -> c.postPromo(name, cb)).id;
        TestDevice.<SecretService.JoinGroupResponse>call((c, cb) -> c.joinGroup(groupId, "Promo", cb));
        for (int i = 1; i <= count; i++) {
            // The texts run from 第1条 to 第count条 in send order. The paging test checks its first
            // rows against these names.
            String text = "第" + i + "条";
            TestDevice.<SecretService.SendGroupWhisperResponse>call((c, cb) ->
                    c.sendGroupWhisper(groupId, text, 0, cb));
        }
        return groupId;
    }

    @SuppressWarnings("unchecked")
    static List<Message> messages(GroupChatActivity chat) {
        // Each call builds a new snapshot list from the adapter. Waits that compare sizes or rows
        // therefore call it again on each poll.
        ListView list = ((PullToRefreshListView) chat.findViewById(R.id.messagelistview)).getRefreshableView();
        GroupChatMsgAdapter adapter = (GroupChatMsgAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<Message> l = new java.util.ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            l.add((Message) adapter.getItem(i));
        }
        return l;
    }
}
