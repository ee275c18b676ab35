/*
 * Drives the settings screens of a private chat and of a group chat with Robolectric, and checks
 * each setting both through server calls and in the open chat. Each test has one user build a
 * conversation, switches to the other user and opens the chat. It then opens the settings activity
 * from the intent that the chat's overflow item starts for result. The framework launches nothing
 * here, so settings activities are built from captured intents. Their results go back to the chat
 * through receiveResult, which is the only way the chat learns that history was cleared or the
 * group was left.
 */
package com.lanmebex.android.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmebex.android.R;
import com.lanmebex.android.TestDevice;
import com.lanmebex.android.api.SecretService;
import com.lanmebex.android.model.SecretUser;
import com.lanmebex.android.provider.DataCache;
import com.lanmebex.android.ui.MessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** The settings of a private chat and of a group chat, and what the chat shows after them. */
@RunWith(RobolectricTestRunner.class)
public class ChatSettingsTest {

    @Test
    public void privateChatIsPinnedMutedAndCleared() throws Exception {
        Application app = TestDevice.prepare();
        TestDevice.loadExpressions(app);
        SecretUser a = TestDevice.signUp(app, "+8615800004041", "secret1");
        SecretUser b = TestDevice.signUp(app, "+8615800004042", "secret1");
        // The whisper id is used below both for server lookups through Phones and for DataCache
        // lookups. With two texts sent, the opened chat is expected to list two rows.
        String whisperId = Phones.converse(app, b, a.getPhoneNumber(), "在吗", "在不在");

        Phones.switchTo(app, a);
        NewChatActivity chat = Robolectric.buildActivity(NewChatActivity.class,
                Phones.openFromMessageTab(app, whisperId)).setup().get();
        ListView list = (ListView) chat.findViewById(R.id.messagelistview);
        TestDevice.idleUntil(() -> list.getAdapter().getCount() == 2);
        chat.onOptionsItemSelected(new RoboMenuItem(R.id.group_chat_overflow));
        // getNextStartedActivityForResult takes this intent off the shadow's queue. The same
        // object is handed back to receiveResult at the end, so the chat can match the result to
        // its request.
        Intent open = shadowOf(chat).getNextStartedActivityForResult().intent;
        ChatSettingActivity settings = Robolectric.buildActivity(ChatSettingActivity.class, open).setup().get();

        settings.findViewById(R.id.button_top_whisper).performClick();
        // Pinning is first polled on the server until topId becomes 1, then read from DataCache
        // without waiting. Both the remote update and the local cache must therefore be done by
        // then.
        TestDevice.idleUntil(() -> Phones.whisper(whisperId).topId == 1);
        assertEquals(1, DataCache.getInstance(app).getWhisperFromCache(whisperId).topId);

        View mute = settings.findViewById(R.id.button_message_notification);
        // The switch is clicked only once it has become visible.
        TestDevice.idleUntil(() -> mute.getVisibility() == View.VISIBLE);
        mute.performClick();
        // The server's undisturbed flag for this whisper is polled until it is true. The next wait
        // then requires that the drawn switch follows as well.
        TestDevice.idleUntil(() -> TestDevice.<SecretService.GetMessageUndisturbedResponse>call((c, cb) ->
                c.getMessageUndisturbed(whisperId, cb)).IsUndisturbed);
        // getCreatedFromResId reports the drawable resource the background came from, so this
        // checks that the on-state picture is shown.
        TestDevice.idleUntil(() -> shadowOf(mute.getBackground()).getCreatedFromResId() == R.drawable.switch_on);

        settings.findViewById(R.id.clear_record).performClick();
        // Clearing asks for confirmation in a dialog, and only its positive button starts the
        // deletion.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
        TestDevice.idleUntil(() -> Phones.messages(whisperId).isEmpty());
        // The already open chat's own message list must empty too, without the chat being
        // reopened.
        TestDevice.idleUntil(() -> chat.messages.isEmpty());
        settings.onBackPressed();
        // Even a cancelled result leaves the chat's adapter at zero rows, since the clearing has
        // already reached the open chat.
        shadowOf(chat).receiveResult(open, Activity.RESULT_CANCELED, null);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void groupIsPinnedUnpinnedSilencedClearedAndLeft() throws Exception {
        Application app = TestDevice.prepare();
        TestDevice.loadExpressions(app);
        SecretUser a = TestDevice.signUp(app, "+8615800004043", "secret1");
        SecretUser b = TestDevice.signUp(app, "+8615800004044", "secret1");
        // User b creates a group holding two messages. User a then joins it the way a topic page
        // does, seeing both messages first.
        String groupId = GroupChatActivityTest.groupWithMessages(app, b, "读书会4043", 2);
        Phones.switchTo(app, a);
        GroupChatActivityTest.joinedFromTopic(app, groupId, "读书会4043", 2);

        // The first row of the Message tab is the group a has just joined. The tab lives inside a
        // parent activity, so the started intent is read from the parent's shadow.
        MessageActivity tab = TestDevice.tab(MessageActivity.class);
        ((ListView) tab.findViewById(R.id.message_list)).performItemClick(null, 0, 0);
        GroupChatActivity chat = Robolectric.buildActivity(GroupChatActivity.class,
                shadowOf(tab.getParent()).getNextStartedActivityForResult().intent).setup().get();
        TestDevice.idleUntil(() -> GroupChatActivityTest.messages(chat).size() == 2);
        // The pin, prompt and message lookups below use the chat's whisper id, while membership is
        // checked later by groupId.
        String whisperId = chat.whisper.whisperId;

        GroupChatSettingActivity settings = groupSettings(chat);
        assertEquals("读书会4043", ((TextView) settings.findViewById(R.id.text_group_name)).getText().toString());
        settings.findViewById(R.id.button_top_whisper).performClick();
        TestDevice.idleUntil(() -> Phones.whisper(whisperId).topId == 1);
        // Back closes this screen, and a fresh settings screen is built for unpinning. This shows
        // the toggle starts from the saved pinned state: the second tap brings topId back to 0.
        settings.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        settings = groupSettings(chat);
        settings.findViewById(R.id.button_top_whisper).performClick();
        TestDevice.idleUntil(() -> Phones.whisper(whisperId).topId == 0);

        settings.findViewById(R.id.button_message_notification).performClick();
        // Turning prompts off is confirmed by the server's IsPromptMessage flag becoming false.
        TestDevice.idleUntil(() -> !TestDevice.<SecretService.GetGroupMessagePromptResponse>call((c, cb) ->
                c.getGroupMessagePrompt(whisperId, cb)).IsPromptMessage);

        settings.findViewById(R.id.layout_clear_record).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
        TestDevice.idleUntil(() -> Phones.messages(whisperId).isEmpty());
        settings.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        // After clearing, the settings screen finishes with result code 2. Handing that code to
        // the chat empties the chat's rows.
        assertEquals(2, shadowOf(settings).getResultCode());
        // groupSettings only peeks, so the overflow intents stay queued, and this pops one to name
        // the request being answered.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, 2, null);
        assertTrue(GroupChatActivityTest.messages(chat).isEmpty());

        GroupChatSettingActivity last = groupSettings(chat);
        last.findViewById(R.id.button_exit_group).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
        // Confirming the exit finishes the settings screen by itself. Its result code is then
        // passed on to the chat unchanged.
        TestDevice.idleUntil(last::isFinishing);
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent,
                shadowOf(last).getResultCode(), null);
        // After leaving, the join button is back. The title's count in parentheses drops to 1, and
        // the server reports that a is not in the group.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.btn_join_group).getVisibility());
        assertEquals("读书会4043(1)", chat.getActionBar().getTitle().toString());
        assertEquals(false, TestDevice.<SecretService.GetGroupInfoResponse>call((c, cb) ->
                c.getGroupInfo(groupId, "Promo", cb)).IsJoinGroup);
    }

    /** The group chat's menu opens its settings. */
    private static GroupChatSettingActivity groupSettings(GroupChatActivity chat) {
        // peekNextStartedActivityForResult leaves the intent queued. Tests later pop it with
        // getNextStartedActivityForResult when they hand a result back.
        chat.onOptionsItemSelected(new RoboMenuItem(R.id.group_chat_overflow));
        return Robolectric.buildActivity(GroupChatSettingActivity.class,
                shadowOf(chat).peekNextStartedActivityForResult().intent).setup().get();
    }
}
