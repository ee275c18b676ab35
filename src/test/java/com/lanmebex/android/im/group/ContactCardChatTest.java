package com.lanmebex.android.im.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmebex.android.R;
import com.lanmebex.android.TestDevice;
import com.lanmebex.android.im.chat.ChattingActivity;
import com.lanmebex.android.im.model.ECContacts;
import com.lanmebex.android.im.storage.ContactSqlManager;
import com.lanmebex.android.model.SecretUser;
import com.lanmebex.android.ui.mine.MineFriendsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My contacts -> a contact's card -> its chat button. */
@RunWith(RobolectricTestRunner.class)
public class ContactCardChatTest {

    @Test
    public void theCardsChatButtonOpensAChatWithThatContact() throws Exception {
        Application app = TestDevice.prepare();
        SecretUser friend = TestDevice.signUp(app, "+8615800007003", "secret1");
        TestDevice.signUp(app, "+8615800007004", "secret1");
        final ECContacts contact = new ECContacts(friend.VoIPAccount);
        contact.setNickname(friend.Nickname);
        contact.setIsFriend(true);
        ContactSqlManager.insertContact(contact);

        MineFriendsActivity friends = Robolectric.buildActivity(MineFriendsActivity.class).setup().get();
        ListView list = (ListView) friends.findViewById(R.id.expshop_list);
        int position = 0;
        while (!friend.VoIPAccount.equals(((ECContacts) list.getAdapter().getItem(position)).getContactid())) {
            position++;
        }
        list.performItemClick(null, position, position);
        Intent open = shadowOf(friends).getNextStartedActivity();
        ContactDetailActivity card = Robolectric.buildActivity(ContactDetailActivity.class, open).setup().get();
        TextView name = (TextView) card.findViewById(R.id.contact_nameTv);
        assertEquals(friend.Nickname, name.getText().toString());
        TestDevice.idleUntil(() -> ContactSqlManager.getContact(contact.getContactid()).getAvatar() != null);

        card.findViewById(R.id.entrance_chat).performClick();
        Intent chat = shadowOf(card).getNextStartedActivity();
        assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(friend.VoIPAccount, chat.getStringExtra("recipients"));
        assertEquals(friend.Nickname, chat.getStringExtra("contact_user"));
        assertTrue(card.isFinishing());
    }
}
