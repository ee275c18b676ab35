/*
 * Drives the Mine tab's contacts screen end to end through SecretService calls. One account adds
 * another as a friend, and the friend's profile is stored on the phone. The test then goes from
 * the list to the friend's card, checks block and unblock through the card's menu and the hand-off
 * to a chat, and finally deletes the friend both on screen and at the server.
 */
package com.lanmebex.android.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmebex.android.R;
import com.lanmebex.android.TestDevice;
import com.lanmebex.android.api.SecretService;
import com.lanmebex.android.im.chat.ChattingActivity;
import com.lanmebex.android.im.group.ContactDetailActivity;
import com.lanmebex.android.im.storage.ContactSqlManager;
import com.lanmebex.android.model.SecretUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My contacts on the Mine tab, and a contact's card: block, report, chat, delete. */
@RunWith(RobolectricTestRunner.class)
public class MineFriendsActivityTest {

    private final Application app = TestDevice.prepare();

    @Test
    public void aFriendIsListedCardedReportedUnblockedChattedAndDeleted() throws Exception {
        final SecretUser friend = TestDevice.signUp(app, "+8615800006101", "secret1");
        // The second sign-up becomes the account that the later calls and screens act as, so the
        // friend added next belongs to it.
        TestDevice.signUp(app, "+8615800006102", "secret1");
        TestDevice.<SecretService.EmptyReadResponse>call((c, cb) -> c.addFriend(friend.VoIPAccount, cb));
        // A group chat's member list keeps each member's server profile on the phone (GroupAtActivity).
        SecretService.VoipResponse profile = TestDevice.call((c, cb) -> c.getUserByVoip(friend.VoIPAccount, cb));
        ContactSqlManager.insertContact(profile.UserInfo);

        TestDevice.tab(MineActivity.class).findViewById(R.id.layout_friends).performClick();
        MineFriendsActivity friends = MineTab.next(MineFriendsActivity.class);
        final ListView list = (ListView) friends.findViewById(R.id.expshop_list);
        // The one friend added above is the only row, and a click on position 0 opens that
        // friend's card.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);

        ContactDetailActivity card = MineTab.next(ContactDetailActivity.class);
        // The card fills in its name after the screen starts, so the test idles until the nickname
        // appears.
        TestDevice.idleUntil(() -> friend.Nickname.contentEquals(
                ((TextView) card.findViewById(R.id.contact_nameTv)).getText()));
        // Going by the code, the report item blocks the contact locally and shows a toast saying
        // it was blocked; the blacklist item then lifts the block.
        shadowOf(card).clickMenuItem(R.id.chat_report);
        TestDevice.idleUntil(() -> "已拉黑".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ContactSqlManager.isBlock(friend.VoIPAccount));
        shadowOf(card).clickMenuItem(R.id.chat_blacklist);
        assertFalse(ContactSqlManager.isBlock(friend.VoIPAccount));
        // The chat entrance starts the chat screen with the friend's account and nickname in its
        // extras and finishes the card.
        card.findViewById(R.id.entrance_chat).performClick();
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(friend.VoIPAccount, chat.getStringExtra("recipients"));
        assertEquals(friend.Nickname, chat.getStringExtra("contact_user"));
        assertTrue(card.isFinishing());

        // The list activity is still alive behind the card, so the same ListView takes the long
        // press. Its dialog's delete removes the row once the server answers, and the server's
        // friend list is then empty too.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        TestDevice.idleUntil(() -> list.getAdapter().getCount() == 0);
        SecretService.FriendResponse left = TestDevice.call((c, cb) -> c.getAllFriends(cb));
        assertTrue(left.Friends.isEmpty());
    }
}
