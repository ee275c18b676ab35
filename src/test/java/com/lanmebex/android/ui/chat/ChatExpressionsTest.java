package com.lanmebex.android.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmebex.android.R;
import com.lanmebex.android.TestDevice;
import com.lanmebex.android.accounts.SlyAccountManager;
import com.lanmebex.android.api.SecretService;
import com.lanmebex.android.model.Friend;
import com.lanmebex.android.model.Message;
import com.lanmebex.android.model.SecretUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Job 26 in a private chat: the face panel puts emoji in the message and sends expressions; messages show both. */
@RunWith(RobolectricTestRunner.class)
public class ChatExpressionsTest {

    @Test
    public void facePanelSendsEmojiAndExpressionsAndMessagesShowThem() throws Exception {
        final Application app = TestDevice.prepare();
        TestDevice.loadExpressions(app);
        SecretUser me = TestDevice.signUp(app, "+8615800005001", "secret1");
        SecretUser friend = TestDevice.signUp(app, "+8615800005002", "secret2");
        // the friend writes first: an expression from a pack this phone lacks, and an emoji
        final String whisperId = "w5001";
        send(whisperId, "paopao/paopao2", 2, me.PhoneNumber);
        send(whisperId, "下课了[大哭]", 0, me.PhoneNumber);
        SlyAccountManager.get(app).setAccount(me);

        Friend f = new Friend();
        f.phoneNumber = friend.PhoneNumber;
        f.displayName = "同学";
        final NewChatActivity chat = Robolectric.buildActivity(NewChatActivity.class,
                new Intent(app, NewChatActivity.class).putExtra("chat_type", 9).putExtra("chat_id", whisperId)
                        .putExtra("chat_friend", f)).setup().get();
        final ListView list = (ListView) chat.findViewById(R.id.messagelistview);
        TestDevice.idleUntil(() -> list.getAdapter().getCount() == 2);
        final View received = list.getAdapter().getView(0, null, list);
        TestDevice.idleUntil(() -> faces(received, R.id.tv_gifcontent) == 1);
        assertEquals(1, faces(list.getAdapter().getView(1, null, list), R.id.tv_chatcontent));

        // the panel: an emoji goes into the edit box, the delete key takes it out whole, and it is sent as text
        chat.findViewById(R.id.btn_face).performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_facechoose).getVisibility());
        ViewPager pager = (ViewPager) chat.findViewById(R.id.vp_contains);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // a frame lays the panel out
        EditText edit = (EditText) chat.findViewById(R.id.et_sendmessage);
        edit.setText("好");
        edit.setSelection(1);
        shown(pager).performItemClick(null, 0, 0);
        assertEquals("好[微笑]", edit.getText().toString());
        shown(pager).performItemClick(null, 20, 20);
        assertEquals("好", edit.getText().toString());
        shown(pager).performItemClick(null, 20, 20);
        shown(pager).performItemClick(null, 0, 0);
        assertEquals("[微笑]", edit.getText().toString());
        chat.findViewById(R.id.btn_send).performClick();
        // the shipped pack's group shows its first page; a tap there sends that expression
        ((AdapterView<?>) chat.findViewById(R.id.face_group_choose)).performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(6, pager.getCurrentItem());
        shown(pager).performItemClick(null, 0, 0);

        // the two go out at once and may arrive in either order
        Set<String> sent = new HashSet<String>();
        TestDevice.idleUntil(() -> Phones.messages(whisperId).size() == 4);
        for (Message m : Phones.messages(whisperId).subList(2, 4)) {
            sent.add(m.type + " " + m.content);
        }
        assertEquals(new HashSet<String>(Arrays.asList("0 [微笑]", "2 xiaomeng/xiaomeng1")), sent);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals(1, faces(list.getAdapter().getView(2, null, list), R.id.tv_chatcontent));
        assertEquals(1, faces(list.getAdapter().getView(3, null, list), R.id.tv_gifcontent));
    }

    /** The page the pager shows. */
    public static GridView shown(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return (GridView) pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page on show");
    }

    /** The pictures in the row's text or gif view, if it shows. */
    private static int faces(View row, int id) {
        TextView tv = (TextView) row.findViewById(id);
        if (tv.getVisibility() != View.VISIBLE || !(tv.getText() instanceof Spanned)) {
            return 0;
        }
        Spanned text = (Spanned) tv.getText();
        return text.getSpans(0, text.length(), ImageSpan.class).length;
    }

    private static void send(String whisperId, String content, int type, String to) throws Exception {
        TestDevice.<SecretService.SendWhisperResponse>call((c, cb) ->
                c.sendWhisper(whisperId, content, "Contact", type, to, cb));
    }
}
