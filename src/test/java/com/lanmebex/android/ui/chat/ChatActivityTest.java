/*
 * Checks the Message tab and ChatActivity against the server. First, user b sends user a one
 * whisper of each anonymous type, and pushes announce them on a's device. Each row opened from the
 * tab must start ChatActivity with its type's chat_type code, and the reply sent there must reach
 * the server. The second test builds a ChatActivity for one whisper and pushes two notifications;
 * only the one carrying that whisper's id may enter the open chat's messages.
 */
package com.lanmebex.android.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.lanmebex.android.R;
import com.lanmebex.android.TestDevice;
import com.lanmebex.android.api.SecretClient;
import com.lanmebex.android.api.SecretService;
import com.lanmebex.android.model.SecretUser;
import com.lanmebex.android.model.Whisper;
import com.lanmebex.android.ui.MessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import retrofit.Callback;

/** Chats about a post, at random, single and feedback open from the Message tab in ChatActivity and reach the server. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    @Test
    public void eachAnonymousChatOpensInChatActivityAndReachesTheServer() throws Exception {
        Application app = TestDevice.prepare();
        TestDevice.loadExpressions(app);
        SecretUser a = TestDevice.signUp(app, "+8615800004021", "secret1");
        SecretUser b = TestDevice.signUp(app, "+8615800004022", "secret1");
        // The type names sent to the server; their positions map to chat_type codes further down.
        List<String> types = Arrays.asList("Whisper", "Random", "Single", "Feedback");
        Phones.switchTo(app, b);
        for (String type : types) {
            // Each whisper id is "w" plus the type plus a's number, so each type has its own
            // conversation and the pushes can name it.
            TestDevice.<SecretService.SendWhisperResponse>call((c, cb) ->
                    c.sendWhisper("w" + type + a.getPhoneNumber(), "你好", type, 0, a.getPhoneNumber(), cb));
        }

        Phones.switchTo(app, a);
        MessageActivity tab = TestDevice.tab(MessageActivity.class);
        ListView list = (ListView) tab.findViewById(R.id.message_list);
        for (String type : types) {
            // Four pushes, one per conversation, give four rows in the tab.
            Phones.push(app, "你好", "{\"type\":\"whisper\",\"id\":\"w" + type + a.getPhoneNumber() + "\"}");
        }
        TestDevice.idleUntil(() -> list.getAdapter().getCount() == 4);

        for (int row = 0; row < 4; row++) {
            // Rows need not follow the send order, so the type is read from each row's Whisper.
            Whisper whisper = (Whisper) list.getAdapter().getItem(row);
            String name = whisper.senderName;
            list.performItemClick(null, row, row);
            Intent open = shadowOf(tab.getParent()).getNextStartedActivityForResult().intent;
            assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
            // Codes by the type's position: Whisper 0, Random 1, Single 3, Feedback 4; Single, at
            // index 2, maps to 3.
            assertEquals(Arrays.asList(0, 1, 3, 4).get(types.indexOf(whisper.type)).intValue(),
                    open.getIntExtra("chat_type", -1));

            ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
            ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("收到 " + whisper.type);
            chat.findViewById(R.id.btn_send).performClick();
            // Two messages make up the conversation: b's greeting and this reply.
            TestDevice.idleUntil(() -> Phones.messages(whisper.whisperId).size() == 2);
            assertEquals("收到 " + whisper.type, Phones.messages(whisper.whisperId).get(1).content);
            // senderName must still equal the value read before the row was opened.
            assertEquals(name, whisper.senderName);
        }
    }

    @Test
    public void aPushForThisConversationShowsAndOneForAnotherDoesNot() throws Exception {
        Application app = TestDevice.prepare();
        TestDevice.loadExpressions(app);
        SecretUser a = TestDevice.signUp(app, "+8615800004023", "secret1");
        SecretUser b = TestDevice.signUp(app, "+8615800004024", "secret1");
        String whisperId = "wRandom" + a.getPhoneNumber();
        Phones.switchTo(app, a);
        // Opened as a random chat (type 2) for the conversation that the push below names.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("chat_id", whisperId)
                .putExtra("chat_type", 2).putExtra("sender_name", "熊猫")).setup().get();

        // callAs sends as b and returns the server's MessageId, which the push then carries.
        String id = Phones.callAs(app, b, (SecretClient c, Callback<SecretService.SendWhisperResponse> cb)
                -> c.sendWhisper(whisperId, "摇到你啦", "Random", 0, a.getPhoneNumber(), cb)).MessageId;
        Phones.push(app, "摇到你啦", "{\"type\":\"whisper\",\"id\":\"" + whisperId + "\",\"whisperid\":\""
                + whisperId + "\",\"messageid\":\"" + id + "\",\"messagetype\":0}");
        // A push for another conversation, w2, must leave this chat untouched.
        Phones.push(app, "别的", "{\"type\":\"whisper\",\"id\":\"w2\",\"whisperid\":\"w2\",\"messageid\":\"m2\"}");
        // Asserted with no wait: the matching push has to land in messages during the push call,
        // and it has to land only once.
        assertEquals(Arrays.asList(id), Arrays.asList(chat.messages.stream().map(m -> m.messageId).toArray()));
        assertEquals("摇到你啦", chat.messages.get(0).content);
    }
}
