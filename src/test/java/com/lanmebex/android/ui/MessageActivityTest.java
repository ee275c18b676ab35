/*
 * Robolectric tests of the Message tab, MessageActivity. In the first, user b writes to a and the
 * test switches to a. A push with the whisper id fills the empty list, and the row is then pinned,
 * unpinned, opened and deleted; the test also checks that a destroyed screen leaves no
 * MessageListReceiver behind. The second test seeds three whispers into the local database and
 * checks the list order as pins change. `longClickAndTap` calls the list's long-click listener
 * directly and taps one entry of the dialog it shows.
 */
package com.lanmebex.android.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmebex.android.R;
import com.lanmebex.android.TestDevice;
import com.lanmebex.android.api.SecretService;
import com.lanmebex.android.model.Message;
import com.lanmebex.android.model.SecretUser;
import com.lanmebex.android.model.Whisper;
import com.lanmebex.android.provider.SlyDatabaseHelper;
import com.lanmebex.android.ui.chat.NewChatActivity;
import com.lanmebex.android.ui.chat.Phones;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Message tab: conversations a push announces, pinned, opened and deleted. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    @Test
    public void pushedConversationIsListedPinnedOpenedAndDeleted() throws Exception {
        Application app = TestDevice.prepare();
        SecretUser a = TestDevice.signUp(app, "+8615800004001", "secret1");
        SecretUser b = TestDevice.signUp(app, "+8615800004002", "secret1");
        // Phones.converse has b send two messages to a and returns the whisper id, which the push
        // and the later lookups use.
        String whisperId = Phones.converse(app, b, a.getPhoneNumber(), "在吗", "周末去爬山吗");

        Phones.switchTo(app, a);
        MessageActivity tab = TestDevice.tab(MessageActivity.class);
        ListView list = (ListView) tab.findViewById(R.id.message_list);
        // Before the push, the list is empty and the no-message background is showing.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.no_message_bg).getVisibility());

        // The push payload names the whisper by id, and the list then loads one row. Its unread
        // count is 2, one for each message b sent.
        Phones.push(app, "周末去爬山吗", "{\"type\":\"whisper\",\"id\":\"" + whisperId + "\",\"messagetype\":0}");
        TestDevice.idleUntil(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("周末去爬山吗", ((TextView) row.findViewById(R.id.whisper_last_message)).getText().toString());
        assertEquals("2", ((TextView) row.findViewById(R.id.whisper_unread)).getText().toString());

        // The first "top" tap sets the stored topId to 1 and the second puts it back to 0.
        longClickAndTap(list, R.id.top);
        TestDevice.idleUntil(() -> Phones.whisper(whisperId).topId == 1);
        longClickAndTap(list, R.id.top);
        TestDevice.idleUntil(() -> Phones.whisper(whisperId).topId == 0);

        list.performItemClick(row, 0, 0);
        // The chat is started for a result through the tab's parent, with the whisper id as
        // chat_id.
        Intent open = shadowOf(tab.getParent()).getNextStartedActivityForResult().intent;
        assertEquals(NewChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(whisperId, open.getStringExtra("chat_id"));

        // Deleting removes the row from the list, and the server's whisper list for a becomes
        // empty too.
        longClickAndTap(list, R.id.delete);
        TestDevice.idleUntil(() -> list.getAdapter().getCount() == 0);
        assertEquals(0, TestDevice.<SecretService.WhisperListResponse>call((c, cb) ->
                c.getWhisperList(cb)).Whispers.size());

        // A closed list screen no longer listens for pushes.
        int listening = listening(app);
        // A fresh screen is created and destroyed. The receiver count must be the same as before,
        // so whatever it registered is unregistered again.
        Robolectric.buildActivity(MessageActivity.class).setup().destroy();
        assertEquals(listening, listening(app));
    }

    private static int listening(Application app) {
        // Counts the application's registered receivers that are MessageListReceiver instances.
        return (int) shadowOf(app).getRegisteredReceivers().stream()
                .filter(w -> w.broadcastReceiver instanceof MessageActivity.MessageListReceiver).count();
    }

    @Test
    public void pinnedConversationsComeFirstTheLatestPinFirstThenTheNewest() throws Exception {
        Application app = TestDevice.prepare();
        Phones.switchTo(app, TestDevice.signUp(app, "+8615800004003", "secret1"));
        // Three unpinned whispers with updateTime old=100, new=300 and mid=200 are listed newest
        // first: new, mid, old.
        SlyDatabaseHelper.getDatabaseHelper(app).insertOrUpdateWhisperList(
                Arrays.asList(whisper("old", 100), whisper("new", 300), whisper("mid", 200)));
        MessageActivity tab = TestDevice.tab(MessageActivity.class);
        ListView list = (ListView) tab.findViewById(R.id.message_list);
        assertEquals(Arrays.asList("new", "mid", "old"), order(list));

        // Pinning position 2 (old) moves it first: old, new, mid. Pinning position 2 (mid) then
        // puts the latest pin first: mid, old, new. Tapping "top" on position 0 (mid, already
        // pinned) unpins it, so the list becomes old, then new and mid by time.
        longClickAndTap(list, 2, R.id.top);
        assertEquals(Arrays.asList("old", "new", "mid"), order(list));
        longClickAndTap(list, 2, R.id.top);
        assertEquals(Arrays.asList("mid", "old", "new"), order(list));
        longClickAndTap(list, 0, R.id.top);
        assertEquals(Arrays.asList("old", "new", "mid"), order(list));
    }

    /**
     * Builds a minimal Contact whisper whose sender name is its id, with an empty last message.
     */
    private static Whisper whisper(String id, long time) {
        Whisper w = new Whisper();
        w.whisperId = id;
        w.senderName = id;
        w.type = "Contact";
        w.updateTime = time;
        w.lastMessage = new Message();
        return w;
    }

    private static List<String> order(ListView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ids.add(((Whisper) list.getAdapter().getItem(i)).whisperId);
        }
        return ids;
    }

    /**
     * Uses position 0, the first row.
     */
    private static void longClickAndTap(ListView list, int item) {
        longClickAndTap(list, 0, item);
    }

    private static void longClickAndTap(ListView list, int position, int item) {
        // The listener is called with a null view and an id equal to the position, so the dialog
        // for that row appears without a real long press.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
    }
}
