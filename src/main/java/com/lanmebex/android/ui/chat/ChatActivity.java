/*
 * Runs one chat conversation screen. It reads the conversation id, sender and chat kind from the
 * launching intent, builds a Whisper record for that conversation, and shows its cached messages
 * in a list under a header that depends on the chat kind. It then requests the message list from
 * the server, stores it in the database and notifies the adapter. Outgoing messages are written to
 * the local database with a temporary negative id, shown at once and handed to a bound
 * MessageService, while incoming messages arrive through a broadcast receiver and are kept only
 * when they belong to the open conversation. The keyboard, the face/expression panel and the list
 * scroll position are coordinated through KeyboardUtils callbacks and a pending flag, and the
 * draft text is saved or cleared on back navigation.
 */
package com.lanmebex.android.ui.chat;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import android.widget.TextView;

import com.lanbeza.cdownloader.core.CDownloader;
import com.lanbeza.cdownloader.core.DisplayImageOptions;
import com.lanbeza.cdownloader.core.display.RoundedBitmapDisplayer;
import com.google.gson.Gson;
import com.lanmebex.android.R;
import com.lanmebex.android.api.SecretService;
import com.lanmebex.android.customview.supertext.EmojiModule;
import com.lanmebex.android.customview.supertext.ExpressionModule;
import com.lanmebex.android.customview.supertext.FaceRelativeLayout;
import com.lanmebex.android.model.ImageUrls;
import com.lanmebex.android.model.Message;
import com.lanmebex.android.model.SecretPost;
import com.lanmebex.android.model.Whisper;
import com.lanmebex.android.provider.DataCache;
import com.lanmebex.android.provider.DraftBoxManager;
import com.lanmebex.android.provider.SlyDatabaseHelper;
import com.lanmebex.android.service.MessageActionListener;
import com.lanmebex.android.service.MessageService;
import com.lanmebex.android.ui.AbstractSecretActivity;
import com.lanmebex.android.ui.CommentListActivity;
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
import java.util.Random;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChatActivity extends AbstractSecretActivity implements View.OnClickListener,
        Consts.UIChatConst, Consts.UmengEventConst, Consts.UIConst, KeyboardUtils.KeyboardStatusListener,
        MessageActionListener, OnChatItemActionListener {
    /**
     * True from onResume until onPause; being static, its value is shared by every instance of
     * this screen.
     */
    public static boolean isForeground = false;
    /**
     * Cached messages for this whisper, handed to the adapter; onTextViewLongClicked indexes into
     * this list by the position it is given.
     */
    public List<Message> messages;
    /**
     * Chat kind from the "chat_type" extra, default 0. Kind 0 shows the secret-post header; kinds
     * 1 to 4 show the tip header and each build their Whisper differently in initData.
     */
    private int type;
    private Button mBtnSend;
    private EditText mEditTextContent;
    private ImageView mImageSend;
    private FaceRelativeLayout frLayout;
    private ListView mListView;
    private ChatMsgAdapter mAdapter;
    private RelativeLayout rootLayout;
    private String aliasId;
    private String whisperId;
    private String symbolUrl;
    public Whisper whisper;
    private String backgroundColor;
    private String senderName;
    /**
     * True when DataCache held no whisper for this id. The first send inserts the whisper into the
     * database and clears it; while it is true, the settings menu item only shows a toast.
     */
    private Boolean isNewWhisper;
    private String secretId;
    private String secretImage;
    private String secretMessage;
    private ImageView secretImageView;
    private TextView secretContentView;
    private TextView randomTipView;
    private SlyDatabaseHelper mDatabaseHelper;
    private MessageService mMessageService;
    private MessageReceiver mMessageReceiver;
    /**
     * Pending request set when the face button is pressed while the keyboard is up; onKeyboardHide
     * consumes it and then opens the panel.
     */
    private boolean toShowFaceLayout = false;
    /**
     * Y coordinate of the last ACTION_DOWN on the list, used to tell a downward drag from an
     * upward one.
     */
    private int mMotionY;
    /**
     * Four fixed tip strings; kinds 1 and 2 show one of them at random in the header.
     */
    private String[] tips = {
            "轻轻的一摇换来一场神秘的邂逅，不必在意他是谁，卸下心防享受此刻微妙的温度。",
            "命运的羁绊将二位牵引至此，珍惜这奇妙的缘分跟你的朋友好好聊聊吧。",
            "两位好，你们被命运之石击中掉进同一个黑洞，枝丫温馨提示，勾搭有风险，表白需谨慎。",
            "恭喜两位，由于其中一方激烈的手部动作引发的能量振动，将你们带到这个枝丫结界，不要惊慌，好好聊聊。",
    };
    /**
     * mMessageService stays null until onServiceConnected runs, and prepareSendData returns null
     * while it is null, so nothing can be sent before the binding completes.
     */
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mMessageService.removeListener(ChatActivity.this);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Registering this activity as a listener is how the service reaches
            // onMessageSendSuccess.
            mMessageService = ((MessageService.MessageBinder) service).getService();
            mMessageService.setContext(mContext);
            mMessageService.addListener(ChatActivity.this);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Broadcasts to this receiver are delivered on the main thread, so onReceive cannot run
        // before onCreate has set whisperId, whisper and the adapter.
        registerMessageReceiver();
        setContentView(R.layout.layout_chat);
        // Resizing keeps the input bar above the soft keyboard, and the keyboard starts hidden on
        // entry.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mDatabaseHelper = SlyDatabaseHelper.getDatabaseHelper(mContext);
        // initView must run first: it sets type and creates the header views and the list that
        // initData fills in.
        initView();
        initData();
        // Binding is asynchronous; conn receives the service later.
        bindService(new Intent(this, MessageService.class), conn, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        // getCount includes the header row, so count - 1 is the last message.
        mListView.setSelection(mListView.getCount() - 1);
        isForeground = true;
        markRead();
        super.onResume();
    }

    /**
     * Marks the whisper read in the local database first, then on the server; a failure is passed
     * to ErrorHandlerUtil and a success needs no action.
     */
    private void markRead() {
        SlyDatabaseHelper.getDatabaseHelper(mContext).setWhisperRead(whisperId);
        mClient.markSingleWhisperRead(whisperId, new Callback<SecretService.MarkSingleWhisperReadResponse>() {
            @Override
            public void failure(RetrofitError error) {
                ErrorHandlerUtil.handleError(mContext, error.getResponse());
            }

            @Override
            public void success(SecretService.MarkSingleWhisperReadResponse result, Response response) {

            }
        });
    }

    @Override
    protected void onPause() {
        isForeground = false;
        // Only the local read flag is set here; the server call happens in markRead on resume or
        // on a pushed message.
        if (!TextUtils.isEmpty(whisperId)) {
            mDatabaseHelper.setWhisperRead(whisperId);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Undoes the receiver registration and service binding made in onCreate; releaseAllGif
        // frees animated images held by the adapter.
        unregisterReceiver(mMessageReceiver);
        unbindService(conn);
        mAdapter.releaseAllGif();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (mEditTextContent != null) {
            String message = mEditTextContent.getText().toString();
            // Trimmed text decides between saving and clearing: "hi " is saved as a draft, while "
            // " trims to empty and clears any earlier draft. initData restores the draft the next
            // time this whisper is opened.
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
        // Starts as handled; only unknown items fall to the default case and return false.
        boolean ret = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation hands whisperId back to the caller with RESULT_OK and then goes
                // through onBackPressed, so the draft is still saved.
                Intent intent = new Intent();
                intent.putExtra("whisperId", whisperId);
                setResult(RESULT_OK, intent);
                onBackPressed();
                break;
            case R.id.group_chat_overflow:
                // Settings only open for a whisper that already exists in the cache or has been
                // sent to; request code 993123 refreshes the list on return whatever the result.
                if (isNewWhisper) {
                    ToastUtil.ShowToast(mContext, mContext.getString(R.string.activity_chat_setting_menu_tips));
                } else {
                    Intent i = new Intent(this, ChatSettingActivity.class);
                    i.putExtra("whisperId", whisperId);
                    startActivityForResult(i, 993123);
                }
                break;
            default:
                ret = false;
        }

        return ret;
    }

    public void initView() {
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getIntent().getExtras().getString("sender_name", ""));
        type = getIntent().getExtras().getInt("chat_type", 0);
        View view = null;
        // Kind 0 gets the secret-post header with an image and text; kinds 1 to 4 share the tip
        // header whose text initData sets.
        if (type == 0) {
            view = LayoutInflater.from(this).inflate(R.layout.chat_head_secret, null);
            secretImageView = (ImageView) view.findViewById(R.id.chat_image);
            secretContentView = (TextView) view.findViewById(R.id.chat_secret);
            // Tapping the secret image opens the comment list for the secret this chat started
            // from.
            secretImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(ChatActivity.this, CommentListActivity.class);
                    i.putExtra("secretId", secretId);
                    startActivity(i);
                }
            });
        } else if (type == 1 || type == 2 || type == 3 || type == 4) {
            view = LayoutInflater.from(this).inflate(R.layout.chat_head_random, null);
            randomTipView = (TextView) view.findViewById(R.id.chat_random);
        }
        frLayout = (FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout);
        mListView = (ListView) findViewById(R.id.messagelistview);
        mListView.addHeaderView(view);
        mBtnSend = (Button) findViewById(R.id.btn_send);
        mBtnSend.setOnClickListener(this);

        mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
        mEditTextContent.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        rootLayout = (RelativeLayout) findViewById(R.id.layout_chat);
        KeyboardUtils.getInstance(mContext).setOnKeyBoardStatusListener(rootLayout, this);

        findViewById(R.id.btn_face).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Three cases: an open panel is closed; with the keyboard up, the flag is set and
                // the keyboard hidden so onKeyboardHide can open the panel; otherwise the panel is
                // toggled directly and the list scrolls to its last row 100 ms later.
                if (frLayout.isFaceViewShown()) {
                    toShowFaceLayout = false;
                    frLayout.toggleFaceView();
                } else if (KeyboardUtils.getInstance(mContext).isKeyboardShow(rootLayout)) {
                    // the face panel is shown once the keyboard has been hidden
                    toShowFaceLayout = true;
                    KeyboardUtils.getInstance(mContext).hideSoftKeyboard(mEditTextContent);
                } else {
                    frLayout.toggleFaceView();
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            mListView.setSelection(mListView.getCount() - 1);
                        }

                    }, 100);
                }
            }

        });

        frLayout.setOnCorpusSelectedListener(new FaceRelativeLayout.OnCorpusSelectedListener() {

            @Override
            public void onExpressionSelected(ExpressionModule expModule) {
                // Only an expression selection sends anything; emoji selection and deletion are
                // no-ops here.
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
        rootLayout = (RelativeLayout) findViewById(R.id.layout_chat);
        KeyboardUtils.getInstance(mContext).setOnKeyBoardStatusListener(rootLayout, this);
        // A drag with positive offset (finger moving down) hides the keyboard and the face panel
        // and clears input focus. Example: down at y=200, move to 230 gives offset 30, which
        // dismisses them; a move to 180 gives -20 and does nothing. Returning false lets the list
        // keep scrolling.
        mListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                int y = (int) event.getY();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        mMotionY = y;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int offset = y - mMotionY;
                        if (offset > 0) {
                            if (KeyboardUtils.getInstance(mContext).isKeyboardShow(rootLayout)) {
                                KeyboardUtils.getInstance(mContext).hideSoftKeyboard(rootLayout);
                            }
                            if (frLayout.isFaceViewShown()) {
                                frLayout.hideFaceView();
                            }
                            mEditTextContent.clearFocus();
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Reads the conversation extras and builds the Whisper for the chat kind set by initView; each
     * of kinds 0 to 4 assigns whisper before the message list is loaded below.
     */
    public void initData() {
        Bundle b = getIntent().getExtras();
        whisperId = b.getString("chat_id", "");
        aliasId = b.getString("sender_id", "");
        senderName = b.getString("sender_name", "");
        secretId = b.getString("chat_secret_id", "");
        // A cache hit means the whisper already exists, so the first send only updates its last
        // message instead of inserting it.
        if (DataCache.getInstance(mContext).getWhisperFromCache(whisperId) != null) {
            isNewWhisper = false;
        } else {
            isNewWhisper = true;
        }
        if (type == 0) {
            secretImage = b.getString("chat_secret_image", "");
            secretMessage = b.getString("chat_secret_message", "");
            whisper = new Whisper();
            whisper.whisperId = whisperId;
            whisper.senderName = senderName;
            whisper.senderAliasId = aliasId;
            whisper.lastMessage = new Message();
            whisper.newMessageCount = 0;
            SecretPost secret = new SecretPost();
            secret.id = secretId;
            secret.message = secretMessage;
            secret.cdnImageUrl = secretImage;
            secret.imageUrls = new ImageUrls();
            secret.imageUrls.defaultImage = secretImage;
            // updateTime is in seconds, matching sentTime in prepareSendData.
            whisper.updateTime = TimeUtil.getCurrentSeconds();
            whisper.type = "Whisper";
            secretContentView.setText(secretMessage);
            // The secret image is shown with a radius-30 rounded display, RGB_565 bitmaps, memory
            // and disc caching, and the app icon when the URL is empty or loading fails.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.icon)
                    .showImageOnFail(R.drawable.icon).cacheInMemory()
                    .displayer(new RoundedBitmapDisplayer(30)).cacheOnDisc()
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            CDownloader.getInstance().displayImage(secretImage, secretImageView, options, null);
        } else if (type == 1) {
            whisper = new Whisper();
            whisper.whisperId = whisperId;
            whisper.senderName = senderName;
            whisper.senderAliasId = aliasId;
            whisper.lastMessage = new Message();
            whisper.newMessageCount = 0;
            SecretPost secret = new SecretPost();
            secret.id = secretId;
            secret.message = secretMessage;
            secret.cdnImageUrl = secretImage;
            secret.imageUrls = new ImageUrls();
            secret.imageUrls.defaultImage = secretImage;
            whisper.updateTime = TimeUtil.getCurrentSeconds();
            // Kinds 1 and 2 both use type "Random", which prepareSendData checks to record the
            // random-chat metric on a first send.
            whisper.type = "Random";
            Random r = new Random();
            // nextInt(4) yields 0 to 3, so every index is valid for tips.
            int index = r.nextInt(tips.length);

            randomTipView.setText(tips[index]);
        } else if (type == 2) {
            // The colour and symbol URL from the extras become the whisper's background colour and
            // avatar.
            backgroundColor = b.getString("chat_random_color", "");
            symbolUrl = b.getString("chat_random_url", "");
            if (whisper == null) {
                whisper = new Whisper();
                whisper.whisperId = whisperId;
                whisper.senderName = senderName;
                whisper.senderAliasId = aliasId;
                whisper.lastMessage = new Message();
                whisper.newMessageCount = 0;
                SecretPost secret = new SecretPost();
                secret.id = secretId;
                whisper.updateTime = TimeUtil.getCurrentSeconds();
                whisper.type = "Random";
                whisper.backgroundColor = backgroundColor;
                whisper.senderAvatarUrl = symbolUrl;
            }
            Random r = new Random();
            int index = r.nextInt(tips.length);

            randomTipView.setText(tips[index]);
        } else if (type == 3) {
            if (whisper == null) {
                secretImage = b.getString("chat_secret_image", "");
                secretMessage = b.getString("chat_secret_message", "");
                whisper = new Whisper();
                whisper.whisperId = whisperId;
                whisper.senderName = senderName;
                whisper.senderAliasId = aliasId;
                whisper.lastMessage = new Message();
                whisper.newMessageCount = 0;
                SecretPost secret = new SecretPost();
                secret.id = secretId;
                whisper.updateTime = TimeUtil.getCurrentSeconds();
                // "Single" chats use a fixed background colour and take the secret image extra as
                // the sender avatar.
                whisper.type = "Single";
                whisper.backgroundColor = "#EBD2F1";
                whisper.senderAvatarUrl = secretImage;
            }
            randomTipView.setText(mContext.getString(R.string.chat_activity_single_tips));
        } else if (type == 4) {
            secretImage = b.getString("chat_secret_image", "");
            whisper = new Whisper();
            whisper.whisperId = whisperId;
            whisper.senderName = senderName;
            whisper.senderAliasId = aliasId;
            whisper.lastMessage = new Message();
            whisper.newMessageCount = 0;
            SecretPost secret = new SecretPost();
            secret.id = secretId;
            whisper.updateTime = TimeUtil.getCurrentSeconds();
            whisper.type = "Feedback";
            whisper.senderAvatarUrl = secretImage;
            // Feedback chats default to a white background when the colour extra is absent.
            whisper.backgroundColor = b.getString("chat_random_color", "#FFFFFF");
            randomTipView.setText(mContext.getString(R.string.feed_back_new_whisper_tips));
        }
        // Messages are loaded by whisper.whisperId, which each branch sets from whisperId.
        messages = DataCache.getInstance(mContext)
                .getMessagesFromCache(whisper.whisperId);
        mAdapter = new ChatMsgAdapter(this, messages);
        mAdapter.setActionListener(this);
        mListView.setAdapter(mAdapter);
        // Restores text saved by onBackPressed for this whisper.
        if (!TextUtils.isEmpty(whisperId) && DraftBoxManager.getManager().hasWhisperDraft(whisperId)) {
            mEditTextContent.setText(DraftBoxManager.getManager().getWhisperDraft(whisperId));
        }
        // On success the server messages go into the database under this whisperId, then the
        // adapter is notified and the list scrolled down; a null message list is ignored.
        mClient.getMessageList(whisper.whisperId, new Callback<SecretService.MessageListResponse>() {
            @Override
            public void failure(RetrofitError error) {
                ErrorHandlerUtil.handleError(mContext, error.getResponse());
            }

            @Override
            public void success(SecretService.MessageListResponse result, Response response) {
                if (result.Messages != null) {
                    mDatabaseHelper.insertMessages(result.Messages, whisperId);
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
                startActivityForResult(intent, 2);
                break;
            case R.id.btn_send:
                String contString = mEditTextContent.getText().toString();
                // The field is cleared even when sendTextMessage skips blank text.
                sendTextMessage(contString);
                mEditTextContent.setText("");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 is image selection, returning the file path in "path"; 1122 reinitialises
        // the face layout on success; 993123 is the settings screen.
        switch (requestCode) {
            case 2:
                if (resultCode == RESULT_OK) {
                    String path = data.getExtras().getString("path");
                    sendImageMessage(path);
                }
                break;
            case 1122:
                if (resultCode == RESULT_OK) {
                    frLayout.reInit();
                }
                break;
            case 993123:
                mAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key first closes the face panel when hideFaceView reports true; only
            // otherwise does it return whisperId to the caller and run onBackPressed. Returning
            // true stops default back handling from running as well.
            if (((FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout)).hideFaceView()) {
                return true;
            }
            Intent intent = new Intent();
            intent.putExtra("whisperId", whisperId);
            setResult(RESULT_OK, intent);
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Message type codes used by prepareSendData: 0 text, 1 image path, 2 expression id.
     */
    private void sendExpressionMessage(String expId) {
        prepareSendData(expId, 2);
    }

    private void sendImageMessage(String path) {
        Message m = prepareSendData(path, 1);
        if (m != null) {
            // The image path is the only one that also queues the message through addMessageTask;
            // a null result means the service was not bound and nothing was stored.
            mMessageService.addMessageTask(m);
        }
    }

    private void sendTextMessage(String message) {
        // Whitespace-only text is not sent.
        if (message.trim().length() > 0) {
            prepareSendData(message, 0);
        }
    }

    /**
     * Builds an outgoing message, stores and shows it, updates the whisper, and passes it to the
     * service; it returns null without side effects when the service is unbound.
     */
    private Message prepareSendData(String content, int type) {
        if (mMessageService == null) {
            return null;
        }
        Message m = new Message();
        m.content = content;
        m.isOwner = true;
        m.type = type;
        m.sentTime = System.currentTimeMillis() / 1000;
        m.whisperId = whisper.whisperId;
        // local messages get a negative id until the server assigns one
        m.messageId = (System.currentTimeMillis() * -1) + "";
        // The message is stored before the adapter refresh so the new row shows immediately.
        mDatabaseHelper.insertOrUpdateSingleMessage(m);
        mAdapter.notifyDataSetChanged();
        mListView.setSelection(mListView.getCount() - 1);
        whisper.lastMessage = m;
        whisper.senderName = senderName;
        whisper.updateTime = TimeUtil.getCurrentSeconds();
        UmengTrackUtil.get(mContext).trackMetric("umeng_send_whisper");
        // On the first send the whisper is inserted into the whisper list and the flag cleared, so
        // later sends only update its last message.
        if (isNewWhisper) {
            if (whisper.type.equalsIgnoreCase("Random")) {
                UmengTrackUtil.get(mContext).trackMetric("umeng_on_random_whisper_chat_succeed");
            }
            List<Whisper> whispers = new ArrayList<Whisper>();
            whispers.add(whisper);
            mDatabaseHelper.insertOrUpdateWhisperList(whispers);
            isNewWhisper = false;
        } else {
            mDatabaseHelper.updateWhisperLastMessage(
                    whisper.whisperId, whisper.lastMessage);
        }
        // The service receives the message with its whisper and the other party's alias id.
        mMessageService.handleMessage(m, whisper, aliasId);
        return m;
    }

    /**
     * Listens for the message-received broadcast at high priority; only senders holding the named
     * permission can deliver it.
     */
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction("com.lanmebex.android.MESSAGE_RECEIVED_ACTION");
        registerReceiver(mMessageReceiver, filter, "com.lanmebex.android.permission.JPUSH_MESSAGE", null);
    }

    @Override
    public void onMessageSendSuccess() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onKeyboardShow() {
        if (frLayout.isFaceViewShown()) {
            frLayout.hideFaceView();
        } else {
            mListView.setSelection(mListView.getCount() - 1);
        }
    }

    @Override
    public void onKeyboardHide() {
        // Opens the panel that the face button requested while the keyboard was up, scrolls down
        // after 100 ms, then resets the flag.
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
        // Copies the text of the long-pressed message.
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
        if (KeyboardUtils.getInstance(mContext).isKeyboardShow(rootLayout)) {
            KeyboardUtils.getInstance(mContext).hideSoftKeyboard(rootLayout);
        }
        if (frLayout.isFaceViewShown()) {
            frLayout.hideFaceView();
        }
        mEditTextContent.clearFocus();
    }

    /**
     * Gson fills these fields from the push extras JSON by matching the key names; onReceive does
     * not read senttime.
     */
    class PushExtras {
        long senttime;
        int messagetype;
        String whisperid;
        String messageid;
    }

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
                // Gson returns null for a null extras string, which the pe != null check handles.
                PushExtras pe = new Gson().fromJson(extras, PushExtras.class);
                // Only a message for the open whisper is taken; others are ignored. Its sentTime
                // is the local receipt time in seconds, and its id and type come from the push
                // extras.
                if (pe != null && !TextUtils.isEmpty(pe.whisperid) && whisperId.equals(pe.whisperid)) {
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
                    mDatabaseHelper.updateWhisperLastMessage(
                            whisper.whisperId, whisper.lastMessage);
                    // The user is viewing the conversation, so the new message is marked read at
                    // once.
                    markRead();
                }
            }
        }
    }
}
