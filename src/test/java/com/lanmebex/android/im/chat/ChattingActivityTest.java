/*
 * Runs ChattingActivity against the IM SDK helper and the local message and conversation stores.
 * open signs out of the SDK, sets the account's VoIP id, and starts a chat with recipient "v2"
 * shown as "小红". send types into the content box, clicks send, and drains the main looper so
 * posted work completes before any assert. One test seeds a received message, then sends a reply
 * and checks the list and the conversation preview. The other opens with no VoIP account and
 * checks that a refused send changes nothing.
 */
package com.lanmebex.android.im.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmebex.android.R;
import com.lanmebex.android.accounts.SlyAccountManager;
import com.lanmebex.android.im.SDKCoreHelper;
import com.lanmebex.android.im.chat.mode.Conversation;
import com.lanmebex.android.im.storage.ConversationSqlManager;
import com.lanmebex.android.im.storage.IMessageSqlManager;
import com.lanmebex.android.model.SecretUser;
import com.speedtong.sdk.im.ECMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChattingActivityTest {

    private ChattingActivity open(String voipAccount) {
        Application app = RuntimeEnvironment.getApplication();
        // Signing out first means each test begins without an SDK session.
        SDKCoreHelper.getInstance(app).logout();
        SecretUser user = new SecretUser();
        // The second test passes null here, and that is the case the SDK refuses.
        user.VoIPAccount = voipAccount;
        SlyAccountManager.get(app).setAccount(user);
        Intent intent = new Intent(app, ChattingActivity.class)
                .putExtra("recipients", "v2").putExtra("contact_user", "小红");
        return Robolectric.buildActivity(ChattingActivity.class, intent).setup().get();
    }

    private static void send(ChattingActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.chatting_content_et)).setText(text);
        activity.findViewById(R.id.chatting_send_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheSessionAndSendsThroughTheSdk() {
        ECMessage received = new ECMessage();
        received.setMsgId("m1");
        received.setFrom("v2");
        received.setBody("你好");
        received.setMsgTime(1000);
        received.setDirection(ECMessage.Direction.RECEIVE);
        // Stored before the activity opens, so its first load of the "v2" history includes this
        // message.
        IMessageSqlManager.insertIMessage("v2", "小红", received);
        ChattingActivity activity = open("me");
        ListView list = (ListView) activity.findViewById(R.id.chatting_history_lv);
        ListAdapter adapter = list.getAdapter();
        assertEquals(1, adapter.getCount());
        // getView with no recycled view builds a fresh row for message 0.
        TextView row = (TextView) adapter.getView(0, null, list).findViewById(R.id.chatting_content_itv);
        assertEquals("你好", row.getText().toString());

        send(activity, "在吗");
        assertEquals(2, adapter.getCount());
        // The sent message lands after the received one, at index 1, and its sender is the account
        // set in open.
        ECMessage sent = (ECMessage) adapter.getItem(1);
        assertEquals("在吗", sent.getBody());
        assertEquals("me", sent.getFrom());
        // "v2" is the only conversation, so entry 0 holds the latest message as its preview.
        Conversation conversation = ConversationSqlManager.getConversations().get(0);
        assertEquals("在吗", conversation.getContent());
    }

    @Test
    public void aMessageTheSdkRefusesStaysInTheBox() {
        ChattingActivity activity = open(null);
        send(activity, "在吗");
        assertEquals("在吗", ((EditText) activity.findViewById(R.id.chatting_content_et)).getText().toString());
        // The refused message was not stored in the "v2" history.
        assertTrue(IMessageSqlManager.queryIMessages("v2").isEmpty());
    }
}
