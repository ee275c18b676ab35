/*
 * Shows a one-to-one chat thread and lets the user send text, image and expression messages into
 * it. onCreate registers a broadcast receiver for pushed messages, builds the views, resolves the
 * whisper from the intent id, the cache or a server-issued id, and then binds MessageService. Each
 * send goes through prepareSendData, which writes the message and whisper to SlyDatabaseHelper and
 * refreshes the adapter before handing the message to the service. The adapter is created only in
 * initMessage, and sends return early until it exists. Keyboard and face-panel visibility are
 * coordinated through KeyboardUtils callbacks and the toShowFaceLayout flag.
 */
package com.lanmebex.android.ui.chat;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.lanmebex.android.R;
import com.lanmebex.android.api.SecretService;
import com.lanmebex.android.customview.supertext.EmojiModule;
import com.lanmebex.android.customview.supertext.ExpressionModule;
import com.lanmebex.android.customview.supertext.FaceRelativeLayout;
import com.lanmebex.android.model.Friend;
import com.lanmebex.android.model.Message;
import com.lanmebex.android.model.Whisper;
import com.lanmebex.android.provider.DataCache;
import com.lanmebex.android.provider.DraftBoxManager;
import com.lanmebex.android.provider.SlyDatabaseHelper;
import com.lanmebex.android.service.MessageActionListener;
import com.lanmebex.android.service.MessageService;
import com.lanmebex.android.ui.AbstractSecretActivity;
import com.lanmebex.android.ui.selectImg.SelectImageActivity;
import com.lanmebex.android.utils.Consts;
import com.lanmebex.android.utils.ErrorHandlerUtil;
import com.lanmebex.android.utils.KeyboardUtils;
import com.lanmebex.android.utils.PushUtil;
import com.lanmebex.android.utils.TimeUtil;
import com.lanmebex.android.utils.ToastUtil;
import com.lanmebex.android.utils.UmengTrackUtil;
import com.lanmebex.android.utils.Util;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NewChatActivity extends AbstractSecretActivity implements View.OnClickListener, Consts.UIChatConst,
        Consts.UmengEventConst, Consts.UIConst, KeyboardUtils.KeyboardStatusListener, MessageActionListener,
        OnChatItemActionListener {
    /**
     * Set to true in onResume and back to false in onPause, so it reflects whether this screen is
     * in the foreground; being public static, it can be read without an instance.
     */
    public static boolean isForeground = false;
    public List<Message> messages;
    public Whisper whisper;
    /**
     * Y position of the last ACTION_DOWN on the list, kept so the move handler can tell the drag
     * direction.
     */
    private int mMotionY;
    private MessageReceiver mMessageReceiver;
    private String senderName;
    private ListView mListView;
    private Button mBtnSend;
    private EditText mEditTextContent;
    private ImageView mImageSend;
    private FaceRelativeLayout frLayout;
    /**
     * Set when the face button is tapped while the keyboard is up; onKeyboardHide then opens the
     * face panel and resets it, so the panel appears only after the keyboard has gone.
     */
    private boolean toShowFaceLayout = false;
    private RelativeLayout rootLayout;
    private ChatMsgAdapter mAdapter;
    private Friend friend;
    private String aliasId;
    private String whisperId;
    private SlyDatabaseHelper mDatabaseHelper;
    private MessageService mMessageService;
    /**
     * True while no whisper row has been written for this chat; the first send inserts the row and
     * sets it to false, and the overflow menu refuses settings while it is true.
     */
    private Boolean isNewWhisper;
    private ActionBar actionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the views exist, and unregistered first in onDestroy.
        registerMessageReceiver();
        setContentView(R.layout.layout_chat);
        // The keyboard starts hidden and the window resizes, so the input bar stays above the
        // keyboard when it opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // A Friend built here with a fixed display name and a null phone number is used when the
        // intent carries none; senderName comes from it either way.
        friend = getIntent().getExtras().getParcelable("chat_friend");
        if (friend == null) {
            friend = new Friend();
            friend.displayName = "不知名小伙伴";
            friend.phoneNumber = null;
        }
        if (friend != null) {
            senderName = friend.displayName;
        }
        mDatabaseHelper = SlyDatabaseHelper.getDatabaseHelper(mContext);
        initView();
        initData();
        // mMessageService stays null until onServiceConnected runs; the send methods call it
        // directly.
        bindService(new Intent(this, MessageService.class), conn, BIND_AUTO_CREATE);
    }

    /**
     * Registering this activity as a listener on connect is what delivers onMessageSendSuccess;
     * disconnect removes it again.
     */
    private ServiceConnection conn = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            mMessageService.removeListener(NewChatActivity.this);
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            mMessageService = ((MessageService.MessageBinder) service).getService();
            mMessageService.setContext(mContext);
            mMessageService.addListener(NewChatActivity.this);
        }
    };

    @Override
    protected void onResume() {
        // Jumps to the newest message each time the screen comes back.
        mListView.setSelection(mListView.getCount() - 1);
        isForeground = true;
        markRead();
        super.onResume();
    }

    /**
     * Marks the whisper read locally first and then on the server; only a failed server call is
     * reported, and success needs no action.
     */
    private void markRead() {
        SlyDatabaseHelper.getDatabaseHelper(mContext).setWhisperRead(whisperId);
        mClient.markSingleWhisperRead(whisperId, new Callback<SecretService.MarkSingleWhisperReadResponse>() {
            @Override
            public void failure(RetrofitError retrofitError) {
                ErrorHandlerUtil.handleError(mContext, retrofitError.getResponse());
            }

            @Override
            public void success(SecretService.MarkSingleWhisperReadResponse markSingleWhisperReadResponse, Response response) {
            }
        });
    }

    @Override
    protected void onPause() {
        NewChatActivity.isForeground = false;
        // Skipped while the id is empty, which happens for a new whisper whose server id has not
        // arrived yet.
        if (!TextUtils.isEmpty(whisperId)) {
            mDatabaseHelper.setWhisperRead(whisperId);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Teardown runs in reverse: drop the receiver, stop service callbacks, unbind, and release
        // the adapter's GIFs if it was ever created.
        unregisterReceiver(mMessageReceiver);
        if (mMessageService != null) {
            mMessageService.removeListener(NewChatActivity.this);
        }
        unbindService(conn);
        if (mAdapter != null) {
            mAdapter.releaseAllGif();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (mEditTextContent != null) {
            String message = mEditTextContent.getText().toString();
            // Text that is empty after trimming clears any saved draft; for example "  " is not
            // saved but removes the old draft.
            if (!TextUtils.isEmpty(message.trim())) {
                DraftBoxManager.getManager().saveWhisperDraft(whisperId, message);
            } else {
                DraftBoxManager.getManager().cleanWhisperDraft(whisperId);
            }
        }
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.group_chat_activity_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Returns the whisper id to the caller, which for a new chat is the id the server
                // issued.
                Intent intent = new Intent();
                intent.putExtra("whisperId", whisperId);
                setResult(RESULT_OK, intent);
                onBackPressed();
                break;
            case R.id.group_chat_overflow:
                // Settings need an existing whisper, so a chat with nothing sent yet only gets a
                // toast.
                if (isNewWhisper) {
                    ToastUtil.ShowToast(mContext, mContext.getString(R.string.activity_chat_setting_menu_tips));
                } else {
                    Intent chatSettingIntent = new Intent(NewChatActivity.this, ChatSettingActivity.class);
                    chatSettingIntent.putExtra("whisperId", whisperId);
                    startActivityForResult(chatSettingIntent, REQUEST_CODE_SETTINGS);
                }
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * view初始化
     */
    public void initView() {
        actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        frLayout = (FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout);
        mListView = (ListView) findViewById(R.id.messagelistview);
        mBtnSend = (Button) findViewById(R.id.btn_send);
        mBtnSend.setOnClickListener(this);
        mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
        mEditTextContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the EditText handle the touch normally.
                return false;
            }
        });

        rootLayout = (RelativeLayout) this.findViewById(R.id.layout_chat);
        KeyboardUtils.getInstance(mContext).setOnKeyBoardStatusListener(rootLayout, this);
        findViewById(R.id.btn_face).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three cases: a visible panel is closed; an open keyboard is hidden first and the
                // panel opens later in onKeyboardHide; otherwise the panel opens at once.
                if (frLayout.isFaceViewShown()) {
                    //if faceLayout shown, dismiss it
                    toShowFaceLayout = false;
                    frLayout.toggleFaceView();
                } else {
                    if (KeyboardUtils.getInstance(mContext).isKeyboardShow(rootLayout)) {
                        toShowFaceLayout = true;
                        KeyboardUtils.getInstance(mContext).hideSoftKeyboard(mEditTextContent);
                    } else {
                        frLayout.toggleFaceView();
                        // The 100 ms delay gives the list time to re-layout after the panel opens,
                        // so the scroll reaches the real last row.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mListView.setSelection(mListView.getCount() - 1);
                            }
                        }, 100);

                    }
                }
            }
        });
        frLayout.setOnCorpusSelectedListener(new FaceRelativeLayout.OnCorpusSelectedListener() {
            @Override
            public void onExpressionSelected(ExpressionModule expModule) {
                sendExpressionMessage(expModule.getId());
            }

            @Override
            public void onCorpusSelected(EmojiModule emoji) {
            }

            @Override
            public void onCorpusDeleted() {
            }
        });

        mImageSend = (ImageView) findViewById(R.id.btn_image);
        mImageSend.setOnClickListener(this);
        rootLayout = (RelativeLayout) this.findViewById(R.id.layout_chat);
        KeyboardUtils.getInstance(mContext).setOnKeyBoardStatusListener(rootLayout, this);
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int y = (int) event.getY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mMotionY = y;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int deltaY = y - mMotionY;
                        // Only a downward drag dismisses input; for example, down at y=300 and
                        // move to y=320 gives deltaY 20 and hides the keyboard and panel, while an
                        // upward drag does nothing.
                        if (deltaY > 0) {
                            if (KeyboardUtils.getInstance(mContext).isKeyboardShow(rootLayout)) {
                                KeyboardUtils.getInstance(mContext).hideSoftKeyboard(rootLayout);
                            }
                            if (frLayout.isFaceViewShown()) {
                                frLayout.hideFaceView();
                            }
                            mEditTextContent.clearFocus();
                        }
                        break;
                }
                // Returning false keeps normal list scrolling working.
                return false;
            }
        });
    }

    public void initData() {
        whisperId = getIntent().getExtras().getString("chat_id", "");
        // With no id, a local Whisper is built and an id is requested from the server; initMessage
        // runs only on success, so until then mAdapter is null and sends are ignored.
        if (whisperId == null || whisperId.equals("")) {
            isNewWhisper = true;
            whisper = new Whisper();
            whisper.senderName = senderName;
            whisper.lastMessage = new Message();
            whisper.newMessageCount = 0;
            whisper.updateTime = TimeUtil.getCurrentSeconds();
            whisper.type = "Contact";

            mClient.getWhiperId(new Callback<SecretService.WhisperIdResponse>() {
                @Override
                public void success(SecretService.WhisperIdResponse whisperIdResponse, Response response) {
                    whisper.whisperId = whisperIdResponse.WhisperId;
                    whisperId = whisperIdResponse.WhisperId;
                    initMessage();
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    ErrorHandlerUtil.handleError(mContext, retrofitError.getResponse());
                }
            });
        } else {
            isNewWhisper = false;
            // A cache miss is still treated as a new whisper with the given id, so the first send
            // inserts its row.
            whisper = DataCache.getInstance(mContext).getWhisperFromCache(whisperId);
            if (whisper == null) {
                isNewWhisper = true;
                whisper = new Whisper();
                whisper.whisperId = whisperId;
                whisper.senderName = senderName;
                whisper.lastMessage = new Message();
                whisper.newMessageCount = 0;
                whisper.updateTime = TimeUtil.getCurrentSeconds();
                whisper.type = "Contact";
            }
            initMessage();
        }

        if (whisper != null) {
            actionBar.setTitle(whisper.senderName);
        }

        // A draft is restored only when the id is already known; an id requested from the server
        // is normally not set yet at this point.
        if (!TextUtils.isEmpty(whisperId) && DraftBoxManager.getManager().hasWhisperDraft(whisperId)) {
            mEditTextContent.setText(DraftBoxManager.getManager().getWhisperDraft(whisperId));
        }
    }

    /**
     * Shows cached messages at once, then fetches the server list, stores it in the database and
     * refreshes the adapter.
     */
    private void initMessage() {
        messages = DataCache.getInstance(mContext).getMessagesFromCache(whisper.whisperId);
        mAdapter = new ChatMsgAdapter(this, messages);
        mAdapter.setActionListener(this);
        mListView.setAdapter(mAdapter);
        mClient.getMessageList(whisper.whisperId, new Callback<SecretService.MessageListResponse>() {
            @Override
            public void failure(RetrofitError retrofitError) {
                ErrorHandlerUtil.handleError(mContext, retrofitError.getResponse());
            }

            @Override
            public void success(SecretService.MessageListResponse messageListResponse, Response response) {
                // A null list leaves the database and view unchanged.
                if (messageListResponse.Messages != null) {
                    mDatabaseHelper.insertMessages(messageListResponse.Messages, whisperId);
                    mAdapter.notifyDataSetChanged();
                    mListView.setSelection(mListView.getCount() - 1);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_image:
                Intent intent = new Intent(mContext, SelectImageActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SELECT_PHOTO);
                break;
            case R.id.btn_send:
                String contString = mEditTextContent.getText().toString();
                sendTextMessage(contString);
                // The input is cleared even when whitespace-only text was not sent.
                mEditTextContent.setText("");
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_SELECT_PHOTO:
                if (resultCode == RESULT_OK) {
                    // SelectImageActivity returns the chosen image under the "path" extra.
                    String path = data.getExtras().getString("path");
                    sendImageMessage(path);
                }
                break;
            case REQUEST_CODE_EXP_SHOP:
                if (resultCode == RESULT_OK) {
                    // Rebuilds the face panel after the expression shop returns OK.
                    frLayout.reInit();
                }
                break;
            case REQUEST_CODE_SETTINGS:
                // The list is refreshed after settings close, whatever the result code.
                mAdapter.notifyDataSetChanged();
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FaceRelativeLayout barLayout = (FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout);
            // The back key first closes the face panel and consumes the event; only with no panel
            // open does it leave, returning the id like the home button.
            if (barLayout.hideFaceView()) {
                return true;
            } else {
                Intent intent = new Intent();
                intent.putExtra("whisperId", whisperId);
                setResult(RESULT_OK, intent);
                onBackPressed();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void sendExpressionMessage(String expId) {
        if (mAdapter == null) {
            return;
        }
        // Type codes passed by the callers: 0 text, 1 image, 2 expression.
        Message m = prepareSendData(expId, 2);
        mMessageService.handleMessage(m, whisper, friend.phoneNumber);
    }

    private void sendImageMessage(String path) {
        if (mAdapter == null) {
            return;
        }
        Message m = prepareSendData(path, 1);
        // Images are also queued with the service before being handled.
        mMessageService.addMessageTask(m);
        mMessageService.handleMessage(m, whisper, friend.phoneNumber);
    }

    private void sendTextMessage(String message) {
        // Whitespace-only text is not sent.
        if (message.trim().length() > 0 && mAdapter != null) {
            Message m = prepareSendData(message, 0);
            mMessageService.handleMessage(m, whisper, friend.phoneNumber);
        }
    }

    /**
     * Builds an outgoing message, stores it and updates the whisper before the service sees it.
     * sentTime is in seconds, and the id is the negated millisecond clock, for example
     * 1234567890123 gives "-1234567890123". The first send for a new whisper inserts the whisper
     * row; later sends only update its last message.
     */
    private Message prepareSendData(String content, int type) {
        Message m = new Message();
        m.content = content;
        m.isOwner = true;
        m.type = type;
        m.sentTime = System.currentTimeMillis() / 1000;
        m.whisperId = whisper.whisperId;
        m.messageId = (System.currentTimeMillis() * -1) + "";
        mDatabaseHelper.insertOrUpdateSingleMessage(m);
        mAdapter.notifyDataSetChanged();
        mListView.setSelection(mListView.getCount() - 1);
        this.whisper.lastMessage = m;
        whisper.senderName = senderName;
        whisper.updateTime = TimeUtil.getCurrentSeconds();
        UmengTrackUtil.get(mContext).trackMetric("umeng_send_whisper");
        if (isNewWhisper) {
            // Whispers created in this class have type "Contact"; only a cached whisper can reach
            // this metric.
            if (whisper.type.equalsIgnoreCase("Random")) {
                UmengTrackUtil.get(mContext).trackMetric("umeng_on_random_whisper_chat_succeed");
            }
            List<Whisper> whispers = new ArrayList<Whisper>();
            whispers.add(whisper);
            mDatabaseHelper.insertOrUpdateWhisperList(whispers);
            isNewWhisper = false;
        } else {
            mDatabaseHelper.updateWhisperLastMessage(whisper.whisperId, whisper.lastMessage);
        }
        return m;
    }

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // High priority plus a required permission limits which senders can deliver this
        // broadcast.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction("com.lanmebex.android.MESSAGE_RECEIVED_ACTION");
        registerReceiver(mMessageReceiver, filter, "com.lanmebex.android.permission.JPUSH_MESSAGE", null);
    }

    @Override
    public void onMessageSendSuccess() {
        // Called by MessageService through the listener registered in onServiceConnected.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onKeyboardShow() {
        // The keyboard and face panel are never left open together; with no panel to close, the
        // list scrolls to the end.
        if (frLayout.isFaceViewShown()) {
            frLayout.hideFaceView();
        } else {
            mListView.setSelection(mListView.getCount() - 1);
        }
    }

    @Override
    public void onKeyboardHide() {
        // Second half of the face-button flow: opens the panel once the keyboard has finished
        // hiding.
        if (toShowFaceLayout) {
            frLayout.showFaceView();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListView.setSelection(mListView.getCount() - 1);
                }
            }, 100);
            toShowFaceLayout = false;
        }
    }

    @Override
    public void onTextViewLongClicked(int position) {
        // position indexes the messages list passed to the adapter.
        Util.WordsCopy(mContext, messages.get(position).content);
    }

    @Override
    public void onImageViewLongClicked(int position) {
    }

    @Override
    public void onGifViewLongClicked(int position) {
    }

    @Override
    public void onBackgroundClicked() {
        // A tap on the list background dismisses both the keyboard and the face panel.
        if (KeyboardUtils.getInstance(mContext).isKeyboardShow(rootLayout)) {
            KeyboardUtils.getInstance(mContext).hideSoftKeyboard(rootLayout);
        }
        if (frLayout.isFaceViewShown()) {
            frLayout.hideFaceView();
        }
        mEditTextContent.clearFocus();
    }

    /**
     * Inserts a pushed message into the open chat only when its whisper id matches this screen's.
     */
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.lanmebex.android.MESSAGE_RECEIVED_ACTION".equals(intent.getAction())) {
                String messge = intent.getStringExtra("message");
                String extras = intent.getStringExtra("extras");
                StringBuilder showMsg = new StringBuilder();
                showMsg.append("message : " + messge + "\n");
                if (!PushUtil.isEmpty(extras)) {
                    showMsg.append("extras : " + extras + "\n");
                }
                // Gson returns null for null extras, and the null check below then skips the
                // message.
                PushExtras pe = new Gson().fromJson(extras, PushExtras.class);
                if (pe != null && "whisper".equals(pe.type)) {
                    if (!TextUtils.isEmpty(pe.id) && whisperId.equals(pe.id)) {
                        // The message id and type come from the push extras, while the sent time
                        // uses the local clock.
                        Message m = new Message();
                        m.content = messge;
                        m.isOwner = false;
                        m.sentTime = System.currentTimeMillis() / 1000;
                        m.whisperId = whisperId;
                        whisper.lastMessage = m;
                        m.messageId = pe.messageid;
                        m.type = pe.messagetype;
                        mDatabaseHelper.insertOrUpdateSingleMessage(m);
                        mAdapter.notifyDataSetChanged();
                        mListView.setSelection(mListView.getCount() - 1);
                        mDatabaseHelper.updateWhisperLastMessage(whisper.whisperId, whisper.lastMessage);
                        // The user is already viewing the chat, so the new message is marked read
                        // straight away.
                        markRead();
                    }
                }
            }
        }
    }

    /**
     * Field names match the keys of the push extras JSON, which Gson maps by name.
     */
    class PushExtras {
        long senttime;
        int messagetype;
        String id;
        String type;
        String messageid;
    }
}
