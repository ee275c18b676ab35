/*
 * Shows the user's conversations as a list of whisper keys, opens the matching chat screen when a
 * row is tapped, and offers pin, unpin and delete on a long press. Keys come from mDataCache, and
 * each row's Whisper is looked up in that cache by key. Pin and delete change SlyDatabaseHelper
 * either before or after the server replies, then ask the adapter to redraw. A broadcast receiver
 * registered in onCreate and removed in onDestroy listens for push messages, fetches the named
 * whisper from the server and stores it; for group pushes it may also post a system notification
 * when the app is not on top.
 */
package com.lanmebex.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanmebex.android.R;
import com.lanmebex.android.accounts.SlyAccountManager;
import com.lanmebex.android.adapters.WhisperListAdapter;
import com.lanmebex.android.api.SecretService;
import com.lanmebex.android.model.Friend;
import com.lanmebex.android.model.Group;
import com.lanmebex.android.model.SecretUser;
import com.lanmebex.android.model.Whisper;
import com.lanmebex.android.provider.SlyDatabaseHelper;
import com.lanmebex.android.ui.chat.ChatActivity;
import com.lanmebex.android.ui.chat.GroupChatActivity;
import com.lanmebex.android.ui.chat.NewChatActivity;
import com.lanmebex.android.utils.Consts;
import com.lanmebex.android.utils.ErrorHandlerUtil;
import com.lanmebex.android.utils.Util;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MessageActivity extends AbstractSecretActivity implements
        Consts.UIChatConst, Consts.StartActivityRequestConst,
        Consts.GroupChat, Consts.UILaunchConst, Consts.Settings {
    /**
     * Placeholder image that is visible only when the key list is empty; onCreate starts it hidden
     * and onResume toggles it.
     */
    ImageView noMessageView;
    WhisperListAdapter adapter;
    ListView messageList;
    /**
     * Keys in list order; a ListView position indexes straight into this list, so the row
     * handlers, the long-click dialog and the pin and delete methods all rely on it matching the
     * rows shown.
     */
    List<String> whisperKeyList;
    private Intent intentChat;
    /**
     * Kept so that onDestroy unregisters the same instance that registerMessageReceiver
     * registered.
     */
    private MessageListReceiver mMessageReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        noMessageView = (ImageView) findViewById(R.id.no_message_bg);
        noMessageView.setVisibility(View.GONE);

        messageList = (ListView) findViewById(R.id.message_list);
        whisperKeyList = mDataCache.queryWhisperKeyList();
        adapter = new WhisperListAdapter(this, whisperKeyList);
        messageList.setAdapter(adapter);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerMessageReceiver();
        messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                // The row position indexes whisperKeyList; if no cached Whisper exists for that
                // key, the tap only logs and opens nothing.
                String key = whisperKeyList.get(position);
                Whisper whisper = mDataCache.getWhisperFromCache(key);
                if (whisper == null) {
                    Log.e("MessageActivity", "Can't find whisper in datacache , some trouble thing happed!");
                } else {
                    String whisperId = whisper.whisperId;
                    String senderId = whisper.senderAliasId;
                    String name = whisper.senderName;
                    String backgroundColor = whisper.backgroundColor;
                    String avatarUrl = whisper.senderAvatarUrl;
                    String type = whisper.type;
                    // Contact rows open NewChatActivity, Promo rows are redirected to
                    // GroupChatActivity below, and every other type opens ChatActivity; an
                    // unrecognised type leaves the bundle empty.
                    intentChat = new Intent(MessageActivity.this, type.equals("Contact") ? NewChatActivity.class : ChatActivity.class);
                    Bundle b = new Bundle();

                    // Each branch writes a chat_type code: Contact 9, Whisper 0, Random 1, Single
                    // 3, Feedback 4; Promo writes none and passes group fields instead.
                    if (type.equals("Contact")) {
                        // A contact chat carries a Friend built from the sender name alone, with
                        // the phone number left null.
                        Friend f = new Friend();
                        f.displayName = name;
                        f.phoneNumber = null;
                        b.putInt("chat_type", 9);
                        b.putString("chat_id", whisperId);
                        b.putParcelable("chat_friend", f);
                    } else if (type.equals("Whisper")) {
                        b.putInt("chat_type", 0);
                        b.putString("chat_id", whisperId);
                        b.putString("chat_secret_id", whisper.infoId);
                        b.putString("chat_secret_image", whisper.infoUrl);
                        b.putString("chat_secret_message", whisper.infoMessage);
                        b.putString("sender_id", senderId);
                        b.putString("sender_name", name);
                    } else if (type.equals("Random")) {
                        b.putInt("chat_type", 1);
                        b.putString("chat_id", whisperId);
                        b.putString("chat_secret_id", whisper.infoId);
                        b.putString("chat_random_color", backgroundColor);
                        b.putString("chat_random_url", avatarUrl);
                        b.putString("sender_id", senderId);
                        b.putString("sender_name", name);
                    } else if (type.equals("Promo")) {
                        // Promo rows switch the target to the group chat screen; when a local
                        // group record exists, it supplies the fields.
                        intentChat = new Intent(MessageActivity.this, GroupChatActivity.class);
                        Group groupInfo = SlyDatabaseHelper.getDatabaseHelper(MessageActivity.this.mContext).queryGroupInfo(whisper.infoId);
                        if (groupInfo != null) {
                            b.putBoolean("is_from_promo", false);
                            b.putString("group_id", groupInfo.groupId);
                            b.putBoolean("isJoinGruop", true);
                            b.putString("name", groupInfo.name);
                            b.putString("description", groupInfo.description);
                            // Only the first background URL is passed, so a stored group needs at
                            // least one entry in backgroundUrls.
                            b.putString("backgroundUrl", groupInfo.backgroundUrls.get(0));
                            b.putInt("member_count", groupInfo.memberCount);
                            b.putString("whisper_id", whisper.whisperId);
                            b.putString("owner_name", whisper.ownerName);
                            b.putString("owner_avatar_url", whisper.ownerAvatarUrl);
                        } else {
                            b.putBoolean("is_from_promo", false);
                            b.putString("name", whisper.infoMessage);
                            b.putString("whisper_id", whisper.whisperId);
                            b.putString("owner_name", whisper.ownerName);
                            b.putString("owner_avatar_url", whisper.ownerAvatarUrl);
                            b.putString("group_id", whisper.infoId);
                            b.putInt("member_count", 10);
                        }
                    } else if (type.equals("Single")) {
                        b.putInt("chat_type", 3);
                        b.putString("chat_id", whisperId);
                        b.putString("chat_secret_id", whisper.infoId);
                        b.putString("sender_id", senderId);
                        b.putString("sender_name", name);
                    } else if (type.equals("Feedback")) {
                        b.putInt("chat_type", 4);
                        b.putString("chat_id", whisperId);
                        b.putString("chat_secret_id", whisper.infoId);
                        // Feedback passes the sender avatar URL under chat_secret_image, where the
                        // Whisper branch passes infoUrl.
                        b.putString("chat_secret_image", avatarUrl);
                        b.putString("sender_id", senderId);
                        b.putString("sender_name", name);
                    }
                    intentChat.putExtras(b);
                    // Started through the parent activity with request code 3, so this activity
                    // must run embedded in a parent for getParent() to be usable.
                    getParent().startActivityForResult(intentChat, 3);
                }
            }
        });
        messageList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The dialog keeps the pressed position and acts on it later; returning true
                // consumes the long press so no ordinary click follows.
                new MessageLongClickDialog(MessageActivity.this, position).show();
                return true;
            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the key list and shows the placeholder when it has no entries, then asks the
        // adapter to redraw.
        whisperKeyList = mDataCache.queryWhisperKeyList();
        if (whisperKeyList.size() > 0) {
            noMessageView.setVisibility(View.GONE);
        } else {
            noMessageView.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();

        //set unread message
        SlyDatabaseHelper.getDatabaseHelper(mContext).getUnReadMessageCount();
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerMessageReceiver in onCreate; it runs before super.onDestroy so no
        // broadcast reaches a finished activity.
        unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageListReceiver();
        IntentFilter filter = new IntentFilter();
        // High priority plus a required sender permission: only broadcasts from apps holding that
        // permission are delivered to this receiver.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction("com.lanmebex.android.MESSAGE_RECEIVED_ACTION");
        registerReceiver(mMessageReceiver, filter, "com.lanmebex.android.permission.JPUSH_MESSAGE", null);
    }

    /**
     * The extras string is JSON parsed into PushExtras; type "whisper" and type "group" with a
     * non-empty id each trigger a server fetch, and other types are ignored.
     */
    public class MessageListReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.lanmebex.android.MESSAGE_RECEIVED_ACTION".equals(intent.getAction())) {
                String extras = intent.getStringExtra("extras");
                Gson gson = new Gson();
                //Extract the extras
                PushExtras pe = gson.fromJson(extras, PushExtras.class);
                //There is new message refresh the whisper directly
                if (pe.type.equals("whisper") && !TextUtils.isEmpty(pe.id)) {
                    // For a whisper push, the push id is the whisper id; the fetched whisper goes
                    // through insertOrUpdateWhisperList before the list redraws.
                    mClient.getSingleWhisper(pe.id, new Callback<SecretService.SingleWhisperResponse>() {
                        @Override
                        public void failure(RetrofitError error) {
                            ErrorHandlerUtil.handleError(MessageActivity.this.mContext, error.getResponse());
                        }

                        @Override
                        public void success(SecretService.SingleWhisperResponse singleWhisperResponse, Response response) {
                            List<Whisper> whispers = new ArrayList<Whisper>();
                            whispers.add(singleWhisperResponse.whisper);

                            //Insert the returned whisper into database and refresh the listView
                            SlyDatabaseHelper.getDatabaseHelper(MessageActivity.this.mContext)
                                    .insertOrUpdateWhisperList(whispers);
                            adapter.notifyDataSetChanged();
                            //set unread message
                            SlyDatabaseHelper.getDatabaseHelper(MessageActivity.this.mContext).getUnReadMessageCount();
                        }
                    });
                }
                // There is new message for group, check whether is a prompt message, if true send a notification
                if (pe.type.equals("group") && !TextUtils.isEmpty(pe.id)) {
                    //find group
                    final Group group = SlyDatabaseHelper.getDatabaseHelper(MessageActivity.this.mContext).queryGroupInfo(pe.id);
                    // A group push with no local group record is dropped; otherwise the whisper
                    // fetched is the group's own whisperId, not the push id.
                    if (group != null) {
                        mClient.getSingleWhisper(group.whisperId, new Callback<SecretService.SingleWhisperResponse>() {
                            @Override
                            public void failure(RetrofitError error) {
                                ErrorHandlerUtil.handleError(MessageActivity.this.mContext, error.getResponse());
                            }

                            @Override
                            public void success(SecretService.SingleWhisperResponse singleWhisperResponse, Response response) {
                                List<Whisper> whispers = new ArrayList<Whisper>();
                                whispers.add(singleWhisperResponse.whisper);

                                //Insert the returned whisper into database and refresh the listView
                                SlyDatabaseHelper.getDatabaseHelper(MessageActivity.this.mContext)
                                        .insertOrUpdateWhisperList(whispers);
                                adapter.notifyDataSetChanged();
                                //set unread message
                                SlyDatabaseHelper.getDatabaseHelper(MessageActivity.this.mContext).getUnReadMessageCount();
                                // send notification
                                if (!Util.isTopActivity(MessageActivity.this.mContext)) {
                                    sendNotification(singleWhisperResponse.whisper, group);
                                }
                            }
                        });
                    }
                }

            }
        }
    }

    /**
     * Long-press menu for one row; its title is the sender name, and its first action pins or
     * unpins depending on the whisper's topId. Each action closes the dialog right after starting
     * its work.
     */
    class MessageLongClickDialog extends Dialog {
        private final int position;

        public MessageLongClickDialog(Context context, int position) {
            super(context);
            this.position = position;
            // The whisper is read once, when the dialog is built, so the pin or unpin choice
            // reflects topId at that moment.
            String key = whisperKeyList.get(position);
            final Whisper whisper = mDataCache.getWhisperFromCache(key);
            if (whisper == null) {
                Log.e("MessageActivity", "Can't find whisper in datacache , some trouble thing happed!");
            } else {
                // Window features must be requested before setContentView, which is why the
                // animation and FEATURE_NO_TITLE are set first.
                getWindow().getAttributes().windowAnimations = R.style.CustomDialogAnimation;
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                setContentView(R.layout.dialog_message_long_click);
                TextView title = (TextView) findViewById(R.id.title);
                title.setText(whisper.senderName);
                TextView top = (TextView) findViewById(R.id.top);
                //Set proper text
                if (whisper.topId != 0)
                    top.setText(mContext.getString(R.string.message_activity_cancel_top));
                // A topId of 0 means unpinned and triggers pinning; any other value triggers
                // unpinning, matching the label chosen just above.
                top.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //top it
                        if (whisper.topId == 0) {
                            topMessageById(MessageLongClickDialog.this.position);
                            MessageLongClickDialog.this.dismiss();
                        } else {
                            cancelTopMessageById(MessageLongClickDialog.this.position);
                            MessageLongClickDialog.this.dismiss();
                        }
                    }
                });
                TextView delete = (TextView) findViewById(R.id.delete);
                // Deletion waits for the server; the local row is removed only in the success
                // callback of deleteMessageById.
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //delete it
                        deleteMessageById(MessageLongClickDialog.this.position);
                        MessageLongClickDialog.this.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Pins locally first, then sends the sticky number returned by topWhisperById to the server;
     * the list redraws before the server answers. A server failure only reports the error, and the
     * local pin stays.
     */
    private void topMessageById(final int position) {
        //find the whisperId by position
        String key = whisperKeyList.get(position);
        //Update the database
        final int StickyNo = SlyDatabaseHelper.getDatabaseHelper(mContext).topWhisperById(key);
        //notify the listView to refresh
        adapter.notifyDataSetChanged();
        //send the request top it in the server end
        mClient.stickyWhisper(key, StickyNo, new Callback<SecretService.StickyWhisperResponse>() {
            @Override
            public void failure(RetrofitError retrofitError) {
                ErrorHandlerUtil.handleError(MessageActivity.this.mContext, retrofitError.getResponse());
            }

            @Override
            public void success(SecretService.StickyWhisperResponse stickyWhisperResponse, Response response) {

            }
        });
    }

    /**
     * Unpins locally, then sends sticky number 0 to the server, the same value the dialog treats
     * as unpinned; nothing happens when the server replies with success.
     */
    private void cancelTopMessageById(int position) {
        //find the whisperId by position
        String key = whisperKeyList.get(position);
        //Update the database
        SlyDatabaseHelper.getDatabaseHelper(mContext).cancelTopWhisperById(key);
        //notify the listView to refresh
        adapter.notifyDataSetChanged();
        //send the request cancel top it in the server end
        mClient.stickyWhisper(key, 0, new Callback<SecretService.StickyWhisperResponse>() {
            @Override
            public void failure(RetrofitError retrofitError) {
                ErrorHandlerUtil.handleError(MessageActivity.this.mContext, retrofitError.getResponse());
            }

            @Override
            public void success(SecretService.StickyWhisperResponse stickyWhisperResponse, Response response) {
            }
        });
    }

    /**
     * Unlike pinning, the local delete waits for server success, so on failure the row stays and
     * only the error handler runs. The key is captured as final, so the callback deletes the row
     * that was pressed even if the list changes meanwhile.
     */
    private void deleteMessageById(int position) {
        final String key = whisperKeyList.get(position);
        mClient.deleteSingleWhisper(key, new Callback<SecretService.DeleteSingleWhisperResponse>() {
            @Override
            public void failure(RetrofitError retrofitError) {
                ErrorHandlerUtil.handleError(MessageActivity.this.mContext, retrofitError.getResponse());
            }

            @Override
            public void success(SecretService.DeleteSingleWhisperResponse deleteSingleWhisperResponse, Response response) {
                SlyDatabaseHelper.getDatabaseHelper(mContext).deleteWhisperById(key);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from a started screen redraws the list; any other result leaves it as
        // it is.
        if (resultCode == Activity.RESULT_OK) {
            adapter.notifyDataSetChanged();
            //set unread message
            SlyDatabaseHelper.getDatabaseHelper(mContext).getUnReadMessageCount();
        }
    }

    /**
     * Gson target for the push extras JSON; the field names must match the JSON keys, and only
     * type and id are read in this activity.
     */
    class PushExtras {
        String type;
        String id;
        int messagetype;
        long senttime;
        String messageid;
    }

    /**
     * Reads the account's push settings from a preferences file named after the account phone
     * number, each setting defaulting to true. It then asks the server whether this group message
     * should prompt before building anything.
     */
    private void sendNotification(Whisper whisper, final Group groupInfo) {
        //Send notification
        SecretUser user = SlyAccountManager.get(mContext).getAccount();
        SharedPreferences mPrefs = mContext.getSharedPreferences("com.lanmebex.android.push"
                + user.getPhoneNumber(), Context.MODE_PRIVATE);
        // With ReceiveNew off, no server call is made and no notification is posted.
        boolean receiveNew = mPrefs.getBoolean("ReceiveNew", true);
        if (receiveNew) {
            final boolean sound = mPrefs.getBoolean("Sound", true);
            final boolean shake = mPrefs.getBoolean("Shark", true);
            //Check with server if isPrompt message
            mClient.getGroupMessagePrompt(whisper.whisperId, new Callback<SecretService.GetGroupMessagePromptResponse>() {
                @Override
                public void failure(RetrofitError retrofitError) {
                    ErrorHandlerUtil.handleError(MessageActivity.this.mContext, retrofitError.getResponse());
                }

                @Override
                public void success(SecretService.GetGroupMessagePromptResponse groupMessagePromptResponse, Response response) {
                    if (groupMessagePromptResponse.IsPromptMessage) {
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(MessageActivity.this.mContext);
                        builder.setSmallIcon(R.drawable.icon)
                                .setContentTitle(MessageActivity.this.mContext.getString(R.string.app_name))
                                .setContentText(MessageActivity.this.mContext.getString(R.string.group_notification_tip))
                                .setDefaults(Notification.DEFAULT_ALL)
                                .setAutoCancel(true); // Allow user dismiss the notification
                        // This later setDefaults replaces the DEFAULT_ALL set above; for example,
                        // Sound on with Shark off gives sound only, and both off leaves only the
                        // lights default.
                        if (sound && shake)
                            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
                        else if (sound && !shake)
                            builder.setDefaults(Notification.DEFAULT_SOUND);
                        else if (!sound && shake)
                            builder.setDefaults(Notification.DEFAULT_VIBRATE);
                        else
                            builder.setDefaults(Notification.DEFAULT_LIGHTS);

                        // Creates an intent for the notification
                        Intent intent = new Intent(MessageActivity.this, LaunchActivity.class);
                        // Tapping the notification opens LaunchActivity with the same group fields
                        // the Promo row passes, plus activity_name set to group_activity.
                        Bundle b = new Bundle();
                        b.putBoolean("is_from_promo", false);
                        b.putString("group_id", groupInfo.groupId);
                        b.putBoolean("isJoinGruop", true);
                        b.putString("name", groupInfo.name);
                        b.putString("description", groupInfo.description);
                        b.putString("backgroundUrl", groupInfo.backgroundUrls.get(0));
                        b.putInt("member_count", groupInfo.memberCount);
                        b.putString("whisper_id", whisper.whisperId);
                        b.putString("owner_name", whisper.ownerName);
                        b.putString("owner_avatar_url", whisper.ownerAvatarUrl);
                        b.putString("activity_name", "group_activity");
                        intent.putExtras(b);
                        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single pending intent
                        // and replaces its extras, so the notification opens the latest group.
                        PendingIntent pendingIntent = PendingIntent.getActivity(MessageActivity.this.mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        builder.setContentIntent(pendingIntent);
                        NotificationManager manager =(NotificationManager)MessageActivity.this.getSystemService(NOTIFICATION_SERVICE);
                        // The fixed id 2 makes each new group notification replace the previous
                        // one rather than stack.
                        manager.notify(2, builder.getNotification());
                    }
                }
            });
        }
    }
}
