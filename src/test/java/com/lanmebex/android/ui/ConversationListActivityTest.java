/*
 * Stores one received IM message in the local message table for session v7001 under the name 小兰,
 * then checks ConversationListActivity. Its first row must show that name, the message body and an
 * unread count of 1. A tap has to start ChattingActivity with the session id as `recipients` and
 * the name as `contact_user`, after which the unread badge is hidden.
 */
package com.lanmebex.android.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmebex.android.R;
import com.lanmebex.android.TestDevice;
import com.lanmebex.android.im.chat.ChattingActivity;
import com.lanmebex.android.im.chat.mode.Conversation;
import com.lanmebex.android.im.storage.IMessageSqlManager;
import com.speedtong.sdk.im.ECMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConversationListActivityTest {

    @Test
    public void aTappedConversationOpensItsChatAndIsRead() {
        TestDevice.prepare();
        ECMessage received = new ECMessage();
        received.setMsgId("m7001");
        received.setFrom("v7001");
        received.setBody("晚上一起自习吗");
        received.setMsgTime(System.currentTimeMillis());
        received.setDirection(ECMessage.Direction.RECEIVE);
        // Storing the message under v7001 with the name 小兰 is what the row shows as its nickname,
        // and it is also the session id the adapter's first item must report.
        IMessageSqlManager.insertIMessage("v7001", "小兰", received);

        ConversationListActivity activity = Robolectric.buildActivity(ConversationListActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.main_chatting_lv);
        assertEquals("v7001", ((Conversation) list.getAdapter().getItem(0)).getSessionId());
        // getView is given a null convertView, so a new row is built from the adapter's current
        // data.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("小兰", ((TextView) row.findViewById(R.id.nickname_tv)).getText().toString());
        assertEquals("晚上一起自习吗", ((TextView) row.findViewById(R.id.last_msg_tv)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.tipcnt_tv)).getText().toString());

        list.performItemClick(row, 0, 0);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("v7001", chat.getStringExtra("recipients"));
        assertEquals("小兰", chat.getStringExtra("contact_user"));
        // The row is built again after the click, so the hidden badge reflects the adapter's state
        // after the conversation was read.
        row = list.getAdapter().getView(0, null, list);
        assertEquals(View.GONE, row.findViewById(R.id.tipcnt_tv).getVisibility());
    }
}
