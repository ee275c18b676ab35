/*
 * Sets up two signed-up users and fakes the phone's contacts with a RoboCursor registered on the
 * content resolver. It uploads those contacts to the server with connect_contacts, then builds the
 * friend list. The first test opens a chat from the friend's row and sends a message, then
 * switches to the friend's phone to check that the server holds it. The second test opens the
 * contacts screen, where the contact who is a user offers a chat and the stranger offers an SMS
 * invite. phoneBook and text are package-level helpers that ContactsActivityTest also uses.
 */
package com.lanmebex.android.ui.friends;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmebex.android.R;
import com.lanmebex.android.TestDevice;
import com.lanmebex.android.api.SecretService;
import com.lanmebex.android.model.Friend;
import com.lanmebex.android.model.SecretUser;
import com.lanmebex.android.ui.chat.NewChatActivity;
import com.lanmebex.android.ui.chat.Phones;
import com.lanmebex.android.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Friends, found from the phone's contacts: a chat with one, and the contacts list that chats or invites. */
@RunWith(RobolectricTestRunner.class)
public class FriendActivityTest {

    @Test
    public void aFriendFromThePhonesContactsGetsAMessage() throws Exception {
        Application app = TestDevice.prepare();
        TestDevice.loadExpressions(app);
        SecretUser a = TestDevice.signUp(app, "+8615800004061", "secret1");
        SecretUser b = TestDevice.signUp(app, "+8615800004062", "secret1");
        FriendActivity friends = friendsOf(app, a, b.getPhoneNumber());
        ListView list = (ListView) friends.findViewById(R.id.friend_list);
        // The list fills only after the server answers. Only the contact who signed up counts as a
        // friend, so it holds one row, and that row shows the name from the phone book.
        TestDevice.idleUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("王小明", text(list, 0, R.id.phone_text));

        list.performItemClick(null, 0, 0);
        NewChatActivity chat = Robolectric.buildActivity(NewChatActivity.class,
                shadowOf(friends).getNextStartedActivity()).setup().get();
        assertEquals("王小明", chat.getActionBar().getTitle().toString());
        // The chat gets its whisper id from the server asynchronously, and both the menu and the
        // send below run against that conversation.
        TestDevice.idleUntil(() -> chat.whisper.whisperId != null);
        chat.onOptionsItemSelected(new RoboMenuItem(R.id.group_chat_overflow));
        assertEquals(app.getString(R.string.activity_chat_setting_menu_tips), ShadowToast.getTextOfLatestToast());
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("我是小张");
        chat.findViewById(R.id.btn_send).performClick();
        // The test waits until the first message's id no longer starts with "-" and counts the
        // send as done from then on.
        TestDevice.idleUntil(() -> !chat.messages.get(0).messageId.startsWith("-"));

        // Switching clears this device's local store, so the message read next can only come from
        // the server.
        Phones.switchTo(app, b);
        assertEquals("我是小张", Phones.messages(chat.whisper.whisperId).get(0).content);
    }

    @Test
    public void phoneContactsChatWithFriendsAndInviteTheOthers() throws Exception {
        Application app = TestDevice.prepare();
        SecretUser a = TestDevice.signUp(app, "+8615800004063", "secret1");
        SecretUser b = TestDevice.signUp(app, "+8615800004064", "secret1");
        FriendActivity friends = friendsOf(app, a, b.getPhoneNumber());
        TestDevice.idleUntil(() -> ((ListView) friends.findViewById(R.id.friend_list)).getAdapter().getCount() == 1);

        friends.findViewById(R.id.phone_friend_layout).performClick();
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class,
                shadowOf(friends).getNextStartedActivity()).setup().get();
        ListView list = (ListView) contacts.findViewById(R.id.contacts_list);
        // Rows sort by name, so the stranger comes first with the invite action and the friend
        // second with the chat action.
        assertEquals(Arrays.asList("李雷", app.getString(R.string.layouts_invite), "王小明", app.getString(R.string.msg_chat)),
                Arrays.asList(text(list, 0, R.id.contact_name), text(list, 0, R.id.contact_action),
                        text(list, 1, R.id.contact_name), text(list, 1, R.id.contact_action)));

        list.performItemClick(null, 1, 1);
        Intent chat = shadowOf(contacts).getNextStartedActivity();
        assertEquals(NewChatActivity.class.getName(), chat.getComponent().getClassName());
        // A tap on the friend's row starts the chat with a Friend that carries the friend's
        // number.
        assertEquals(b.getPhoneNumber(), ((Friend) chat.getParcelableExtra("chat_friend")).phoneNumber);
        list.performItemClick(null, 0, 0);
        Intent invite = shadowOf(contacts).getNextStartedActivity();
        // A tap on the stranger's row starts a plain ACTION_SEND with the invitation text instead
        // of a chat.
        assertEquals(Intent.ACTION_SEND, invite.getAction());
        assertEquals(app.getString(R.string.sms_message), invite.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** User's friends, started by an intent, on a phone whose contacts hold friend's number and a stranger's. */
    private static FriendActivity friendsOf(Application app, SecretUser user, String friend) throws Exception {
        // Setting the account and clearing local data means the friend list can come only from the
        // upload below.
        Phones.switchTo(app, user);
        RoboCursor book = phoneBook(app, "王小明", friend, "李雷", "15800004999");
        TestDevice.<SecretService.ConnectContactsResponse>call((c, cb) ->
                c.connect_contacts(Util.getContactsForShow(app), cb));
        // Reading the contacts for the upload moved the cursor; moving it back before the first
        // row lets the activity read the same cursor from the start.
        book.moveToPosition(-1);
        return Robolectric.buildActivity(FriendActivity.class, new Intent(app, FriendActivity.class)).setup().get();
    }

    /** The phone's contacts: names and numbers in turn, one number each. */
    static RoboCursor phoneBook(Application app, String... namesAndNumbers) {
        RoboCursor book = new RoboCursor();
        book.setColumnNames(Arrays.asList(ContactsContract.Data.CONTACT_ID, ContactsContract.Data.MIMETYPE,
                "display_name", ContactsContract.CommonDataKinds.Phone.NUMBER));
        // Arguments must come in name and number pairs, because an odd count overruns at i + 1.
        // Each pair becomes two rows that share a contact id, one name row and one phone row, as
        // ContactsContract.Data lays them out.
        Object[][] rows = new Object[namesAndNumbers.length][];
        for (int i = 0; i < rows.length; i += 2) {
            // The id comes from the pair's first index, so the pairs get ids "c0", "c2", "c4" and
            // so on.
            rows[i] = new Object[] {"c" + i, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                    namesAndNumbers[i], null};
            rows[i + 1] = new Object[] {"c" + i, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                    null, namesAndNumbers[i + 1]};
        }
        book.setResults(rows);
        // Every query on Data.CONTENT_URI through this resolver now gets this one cursor, which is
        // why callers rewind it between reads.
        shadowOf(app.getContentResolver()).setCursor(ContactsContract.Data.CONTENT_URI, book);
        return book;
    }

    /**
     * Binds a new row at the position and returns the text of the view with that id, so it reads
     * the adapter's current data.
     */
    static String text(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }
}
