package com.lanmebex.android.ui.chat;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.lanmebex.android.R;
import com.lanmebex.android.TestDevice;
import com.lanmebex.android.accounts.SlyAccountManager;
import com.lanmebex.android.api.SecretClient;
import com.lanmebex.android.api.SecretService;
import com.lanmebex.android.model.Message;
import com.lanmebex.android.model.SecretUser;
import com.lanmebex.android.model.Whisper;
import com.lanmebex.android.provider.DataCache;
import com.lanmebex.android.provider.SlyDatabaseHelper;
import com.lanmebex.android.ui.MessageActivity;

import java.lang.reflect.Field;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

/**
 * Two users of the chat screens on one test device: switching to a user's phone gives that user's
 * account and an empty local store, as a phone of their own would have. Also the push service's
 * delivery of a message, calls to the server from another user's phone, and what the server holds.
 */
public final class Phones {

    private Phones() {
    }

    /** The user's own phone: their account, no conversations or messages stored yet. */
    public static void switchTo(Context context, SecretUser user) throws Exception {
        SlyAccountManager.get(context).setAccount(user);
        SlyDatabaseHelper.getDatabaseHelper(context).deleteAllData();
        Field cache = DataCache.class.getDeclaredField("mCache");
        cache.setAccessible(true);
        cache.set(null, null);
    }

    /** The push service hands the app's receiver a custom message, as it does for a new message. */
    public static void push(Context context, String message, String extras) {
        context.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_MESSAGE, message)
                .putExtra(JPushInterface.EXTRA_EXTRA, extras));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls the server from another user's phone, this phone's own store and account left as they are. */
    public static <T> T callAs(Context context, SecretUser user, TestDevice.Call<T> call) throws Exception {
        SecretUser mine = SlyAccountManager.get(context).getAccount();
        SlyAccountManager.get(context).setAccount(user);
        try {
            return TestDevice.call(call);
        } finally {
            SlyAccountManager.get(context).setAccount(mine);
        }
    }

    /** The conversation as the server gives it to the current user. */
    public static Whisper whisper(String whisperId) throws Exception {
        return TestDevice.<SecretService.SingleWhisperResponse>call((c, cb) ->
                c.getSingleWhisper(whisperId, cb)).whisper;
    }

    /** The conversation's messages on the server, as the current user sees them. */
    public static List<Message> messages(String whisperId) throws Exception {
        return TestDevice.<SecretService.MessageListResponse>call((c, cb) -> c.getMessageList(whisperId, cb)).Messages;
    }

    /** From's phone starts a private conversation with phone and sends texts; its id. */
    public static String converse(Context context, SecretUser from, String phone, String... texts) throws Exception {
        switchTo(context, from);
        String id = TestDevice.<SecretService.WhisperIdResponse>call(SecretClient::getWhiperId).WhisperId;
        for (String text : texts) {
            TestDevice.<SecretService.SendWhisperResponse>call((c, cb) ->
                    c.sendWhisper(id, text, "Contact", 0, phone, cb));
        }
        return id;
    }

    /** A new main page's Message tab lists conversation whisperId once its push came; the intent its row opens. */
    public static Intent openFromMessageTab(Context context, String whisperId) throws Exception {
        MessageActivity tab = TestDevice.tab(MessageActivity.class);
        ListView list = (ListView) tab.findViewById(R.id.message_list);
        push(context, "", "{\"type\":\"whisper\",\"id\":\"" + whisperId + "\"}");
        TestDevice.idleUntil(() -> list.getAdapter().getCount() > 0);
        list.performItemClick(null, 0, 0);
        return shadowOf(tab.getParent()).getNextStartedActivityForResult().intent;
    }
}
