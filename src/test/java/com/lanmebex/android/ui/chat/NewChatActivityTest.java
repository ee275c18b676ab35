/*
 * Covers the private chat screen, NewChatActivity, opened either from an intent built by
 * Phones.openFromMessageTab or from a Message tab row. The first test sends text, an expression
 * and a picked image, then reopens the chat as the other user. The second delivers pushes to an
 * open chat, and the third covers a refused text, a push for another chat and a kept draft.
 * Messages are checked on the server through Phones.messages, on the phone through
 * SlyDatabaseHelper, and in the list adapter. Unread state is checked through the whisper's
 * newMessageCount.
 */
package com.lanmebex.android.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.lanmebex.android.R;
import com.lanmebex.android.TestDevice;
import com.lanmebex.android.api.SecretClient;
import com.lanmebex.android.api.SecretService;
import com.lanmebex.android.model.Message;
import com.lanmebex.android.model.SecretUser;
import com.lanmebex.android.model.Whisper;
import com.lanmebex.android.provider.SlyDatabaseHelper;
import com.lanmebex.android.ui.MessageActivity;
import com.lanmebex.android.ui.selectImg.AlbumHelper;
import com.lanmebex.android.ui.selectImg.SelectImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import retrofit.Callback;

/** A private chat opened from the Message tab: history, text, expression and a picked image, read marks. */
@RunWith(RobolectricTestRunner.class)
public class NewChatActivityTest {

    @Test
    public void bothSidesSeeTextExpressionAndPickedImage() throws Exception {
        Application app = TestDevice.prepare();
        TestDevice.loadExpressions(app);
        SecretUser a = TestDevice.signUp(app, "+8615800004011", "secret1");
        SecretUser b = TestDevice.signUp(app, "+8615800004012", "secret1");
        final String whisperId = Phones.converse(app, b, a.getPhoneNumber(), "在吗");

        Phones.switchTo(app, a);
        ActivityController<NewChatActivity> controller = Robolectric.buildActivity(NewChatActivity.class,
                Phones.openFromMessageTab(app, whisperId)).setup();
        NewChatActivity chat = controller.get();
        ListView list = (ListView) chat.findViewById(R.id.messagelistview);
        TestDevice.idleUntil(() -> list.getAdapter().getCount() == 1);
        // Opening the chat marks it read, so the server's newMessageCount for this whisper drops
        // to 0.
        TestDevice.idleUntil(() -> Phones.whisper(whisperId).newMessageCount == 0);

        EditText edit = (EditText) chat.findViewById(R.id.et_sendmessage);
        // Text of only spaces sends nothing. The server later holds exactly four messages: the
        // greeting, 明天见, the expression and the image.
        edit.setText("   ");
        chat.findViewById(R.id.btn_send).performClick();
        edit.setText("明天见");
        chat.findViewById(R.id.btn_send).performClick();

        chat.findViewById(R.id.btn_face).performClick();
        ViewPager pager = (ViewPager) chat.findViewById(R.id.vp_contains);
        // Page 6 is where the shipped pack's group opens in ChatExpressionsTest. A tap on a cell
        // there sends the expression at once, not into the edit box.
        pager.setCurrentItem(6);
        ((GridView) pager.getChildAt(0)).performItemClick(null, 0, 0);

        chat.findViewById(R.id.btn_image).performClick();
        // btn_image starts the picker for result. The picker is built from that intent, its first
        // cell is chosen, send is selected and its result intent goes back to the chat.
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        SelectImageActivity select = picker(pick);
        ((GridView) select.findViewById(R.id.gridview)).getAdapter().getView(0, null, null).performClick();
        select.onOptionsItemSelected(new RoboMenuItem(R.id.menu_send_image));
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());

        TestDevice.idleUntil(() -> Phones.messages(whisperId).size() == 4);
        List<Message> sent = Phones.messages(whisperId);
        assertEquals(Arrays.asList("在吗", "明天见"), Arrays.asList(sent.get(0).content, sent.get(1).content));
        // The expression goes out as text starting xiaomeng/. The image goes out as a URL starting
        // http rather than a local path.
        assertTrue(sent.get(2).content.startsWith("xiaomeng/"));
        assertTrue(sent.get(3).content.startsWith("http"));
        // The phone keeps them under the server's ids.
        Set<String> ids = sent.stream().map(m -> m.messageId).collect(Collectors.toSet());
        // The phone's database is polled until its set of ids equals the server's. Every local "-"
        // id must therefore have been replaced.
        TestDevice.idleUntil(() -> ids.equals(SlyDatabaseHelper.getDatabaseHelper(app)
                .queryMessagesByWhisperId(whisperId).stream().map(m -> m.messageId).collect(Collectors.toSet())));

        // The first chat is destroyed before b's chat opens, so only one NewChatActivity is live
        // at a time.
        controller.pause().stop().destroy();
        Phones.switchTo(app, b);
        NewChatActivity other = Robolectric.buildActivity(NewChatActivity.class,
                Phones.openFromMessageTab(app, whisperId)).setup().get();
        ListView otherList = (ListView) other.findViewById(R.id.messagelistview);
        TestDevice.idleUntil(() -> otherList.getAdapter().getCount() == 4);
        // On b's side, row 3 is the image with the same URL, and isOwner is false.
        Message image = (Message) otherList.getAdapter().getItem(3);
        assertEquals(sent.get(3).content, image.content);
        assertFalse(image.isOwner);
        // Opening the chat as b clears b's unread count too.
        TestDevice.idleUntil(() -> Phones.whisper(whisperId).newMessageCount == 0);
    }

    @Test
    public void pushedMessageShowsInTheOpenChatAndTheList() throws Exception {
        Application app = TestDevice.prepare();
        TestDevice.loadExpressions(app);
        SecretUser a = TestDevice.signUp(app, "+8615800004013", "secret1");
        SecretUser b = TestDevice.signUp(app, "+8615800004014", "secret1");
        String whisperId = Phones.converse(app, b, a.getPhoneNumber(), "在吗");
        Phones.switchTo(app, a);
        MessageActivity tab = TestDevice.tab(MessageActivity.class);
        ListView rows = (ListView) tab.findViewById(R.id.message_list);
        // A whisper push carrying only the id is enough for the Message tab to list the
        // conversation.
        Phones.push(app, "在吗", "{\"type\":\"whisper\",\"id\":\"" + whisperId + "\"}");
        TestDevice.idleUntil(() -> rows.getAdapter().getCount() == 1);
        rows.performItemClick(null, 0, 0);
        // The tab lives inside a parent activity, so the chat intent is taken from the parent's
        // shadow.
        NewChatActivity chat = Robolectric.buildActivity(NewChatActivity.class,
                shadowOf(tab.getParent()).getNextStartedActivityForResult().intent).setup().get();
        ListView list = (ListView) chat.findViewById(R.id.messagelistview);
        TestDevice.idleUntil(() -> list.getAdapter().getCount() == 1);

        String id = Phones.callAs(app, b, (SecretClient c, Callback<SecretService.SendWhisperResponse> cb)
                -> c.sendWhisper(whisperId, "晚上一起吃饭", "Contact", 0, a.getPhoneNumber(), cb)).MessageId;
        // With a messageid and a message type in the payload, the open chat adds the row keyed by
        // the server id. The asserts check this without any wait.
        Phones.push(app, "晚上一起吃饭", "{\"type\":\"whisper\",\"id\":\"" + whisperId
                + "\",\"messageid\":\"" + id + "\",\"messagetype\":0}");
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(id, ((Message) list.getAdapter().getItem(1)).messageId);
        TestDevice.idleUntil(() -> "晚上一起吃饭".equals(((Whisper) rows.getAdapter().getItem(0)).lastMessage.content));
        TestDevice.idleUntil(() -> Phones.whisper(whisperId).newMessageCount == 0);
    }

    @Test
    public void refusedWordsStayUnsentOtherChatsPushesStayOutAndADraftWaits() throws Exception {
        Application app = TestDevice.prepare();
        TestDevice.loadExpressions(app);
        SecretUser a = TestDevice.signUp(app, "+8615800004015", "secret1");
        SecretUser b = TestDevice.signUp(app, "+8615800004016", "secret1");
        String whisperId = Phones.converse(app, b, a.getPhoneNumber(), "在吗");
        Phones.switchTo(app, a);
        Intent open = Phones.openFromMessageTab(app, whisperId);
        ActivityController<NewChatActivity> controller = Robolectric.buildActivity(NewChatActivity.class, open).setup();
        NewChatActivity chat = controller.get();
        ListView list = (ListView) chat.findViewById(R.id.messagelistview);
        TestDevice.idleUntil(() -> list.getAdapter().getCount() == 1);

        EditText edit = (EditText) chat.findViewById(R.id.et_sendmessage);
        // The server refuses this text with the forbid-words error.
        edit.setText("周末去赌博吗");
        chat.findViewById(R.id.btn_send).performClick();
        TestDevice.idleUntil(() -> app.getString(R.string.error_contains_forbid_words).equals(ShadowToast.getTextOfLatestToast()));
        // The refused row keeps its local "-" id, and the server still holds only the greeting.
        assertTrue(((Message) list.getAdapter().getItem(1)).messageId.startsWith("-"));
        assertEquals(1, Phones.messages(whisperId).size());

        // A push for a different whisper leaves this list at two rows: the greeting and the
        // refused text.
        Phones.push(app, "别的", "{\"type\":\"whisper\",\"id\":\"another\",\"messageid\":\"m1\"}");
        assertEquals(2, list.getAdapter().getCount());

        // Text left in the box when going back is kept. A new activity built from the same intent
        // shows it in the input.
        edit.setText("下次再聊");
        chat.onBackPressed();
        controller.pause().stop().destroy();
        NewChatActivity again = Robolectric.buildActivity(NewChatActivity.class, open).setup().get();
        assertEquals("下次再聊", ((EditText) again.findViewById(R.id.et_sendmessage)).getText().toString());
    }

    /** The picker, its album read from the phone's media store, which now holds a photo. */
    private static SelectImageActivity picker(Intent pick) throws Exception {
        Application app = TestDevice.prepare();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Inserting a row gives the media store a DATA path. A real JPEG is written at that path
        // so the album has a readable photo.
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Cursor c = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        c.moveToFirst();
        File photo = new File(c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA)));
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // AlbumHelper keeps a static instance. Clearing it by reflection makes the picker build a
        // new helper that reads the photo just inserted.
        Field helper = AlbumHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        helper.set(null, null);
        return Robolectric.buildActivity(SelectImageActivity.class, pick).setup().get();
    }

}
