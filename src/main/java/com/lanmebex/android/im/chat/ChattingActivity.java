/*
 * Shows one IM session's messages and sends typed text through the IM SDK's chat manager. onCreate
 * reads the session id and name from the intent and sets up the list and the send button. The
 * list's adapter loads the session from IMessageSqlManager and is registered as its observer only
 * between onResume and onPause. A send clears the box at once. When the SDK reports success the
 * message is stored, which makes IMessageSqlManager notify the registered adapter; on failure the
 * text goes back into the box with a toast.
 */
package com.lanmebex.android.im.chat;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.lanmebex.android.R;
import com.lanmebex.android.im.SDKCoreHelper;
import com.lanmebex.android.im.base.CCPListAdapter;
import com.lanmebex.android.im.base.ECSuperActivity;
import com.lanmebex.android.im.chat.holder.BaseHolder;
import com.lanmebex.android.im.chat.mode.IChattingRow;
import com.lanmebex.android.im.storage.IMessageSqlManager;
import com.lanmebex.android.utils.TimeUtil;
import com.lanmebex.android.utils.ToastUtil;
import com.speedtong.sdk.ECDevice;
import com.speedtong.sdk.im.ECChatManager;
import com.speedtong.sdk.im.ECMessage;

import java.util.List;

/**
 * The IM chat with one contact or group, started with "recipients" (its id, the session) and
 * "contact_user" (its name): the session's messages, oldest first, and a box that sends a text
 * message through the IM SDK. A sent message is stored once the SDK has taken it.
 */
public class ChattingActivity extends ECSuperActivity {

    /**
     * Session id from the "recipients" extra; it keys both the stored messages and the outgoing
     * message's destination.
     */
    private String mRecipients;
    /**
     * Session name from "contact_user", used as the title and stored with each sent message as the
     * session's name; null when the extra is absent.
     */
    private String mUsername;
    private EditText mContentEt;
    private ChattingListAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.chatting_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRecipients = getIntent().getStringExtra("recipients");
        mUsername = getIntent().getStringExtra("contact_user");
        // Without a session id there is nothing to load or send to, so the screen closes, and the
        // return keeps the rest of the setup from running.
        if (mRecipients == null) {
            finish();
            return;
        }
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(mUsername);
        SDKCoreHelper.getInstance(this);

        // The same adapter is the observer registered with IMessageSqlManager in onResume.
        mAdapter = new ChattingListAdapter(this);
        ((ListView) findViewById(R.id.chatting_history_lv)).setAdapter(mAdapter);
        mContentEt = (EditText) findViewById(R.id.chatting_content_et);
        findViewById(R.id.chatting_send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendTextMessage();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while visible; the notifyChange right after catches up on messages
        // stored while the screen was paused.
        IMessageSqlManager.registerMsgObserver(mAdapter);
        mAdapter.notifyChange();
    }

    @Override
    protected void onPause() {
        super.onPause();
        IMessageSqlManager.unregisterMsgObserver(mAdapter);
    }

    private void sendTextMessage() {
        String text = mContentEt.getText().toString();
        // Whitespace-only input sends nothing, but other text is sent untrimmed, e.g. "  hi " goes
        // exactly as typed.
        if (text.trim().length() == 0) {
            return;
        }
        ECMessage message = new ECMessage();
        message.setTo(mRecipients);
        message.setBody(text);
        // The box is cleared before the SDK answers; the failure branch puts the body back.
        mContentEt.setText("");
        ECDevice.getECChatManager().sendMessage(message, new ECChatManager.OnSendMessageListener() {
            @Override
            public void onSendMessageComplete(boolean success, ECMessage message) {
                if (success) {
                    // Stores the message the SDK handed back under this session, so both the list
                    // and the session's conversation row change.
                    IMessageSqlManager.insertIMessage(mRecipients, mUsername, message);
                } else {
                    mContentEt.setText(message.getBody());
                    ToastUtil.ShowToast(ChattingActivity.this, getString(R.string.im_send_failed));
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's Up arrow, enabled in onCreate, behaves like Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Received messages on the left, sent ones on the right. */
    private class ChattingListAdapter extends CCPListAdapter<ECMessage> {
        /**
         * The index in this array equals the view type from getItemViewType: 0 for received rows,
         * 1 for sent rows, and each TextRow is given the same number as its index.
         */
        private final IChattingRow[] mRows = {new TextRow(R.layout.chatting_item_from, 0),
                new TextRow(R.layout.chatting_item_to, 1)};

        ChattingListAdapter(Context context) {
            super(context, null);
        }

        @Override
        protected List<ECMessage> loadItems() {
            return IMessageSqlManager.queryIMessages(mRecipients);
        }

        @Override
        public int getViewTypeCount() {
            // Two types make ListView pass getView only a convertView inflated from the same
            // layout, so a recycled row keeps the right side.
            return mRows.length;
        }

        @Override
        public int getItemViewType(int position) {
            // Anything other than SEND, received messages included, uses the left-hand row at
            // index 0.
            return getItem(position).getDirection() == ECMessage.Direction.SEND ? 1 : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            IChattingRow row = mRows[getItemViewType(position)];
            View view = row.buildChatView(LayoutInflater.from(mContext), convertView);
            // The tag is set when the row view is inflated, so this cast holds for both new and
            // recycled views.
            row.buildChattingBaseData(mContext, (BaseHolder) view.getTag(), getItem(position), position);
            return view;
        }
    }

    /** A text message row, built from its own layout. */
    private static class TextRow implements IChattingRow {
        private final int mLayoutId;
        private final int mViewType;

        TextRow(int layoutId, int viewType) {
            mLayoutId = layoutId;
            mViewType = viewType;
        }

        @Override
        public int getChatViewType() {
            return mViewType;
        }

        @Override
        public View buildChatView(LayoutInflater inflater, View view) {
            // A recycled view is reused as it is; a new one is inflated without a parent and
            // tagged with its holder.
            if (view == null) {
                view = inflater.inflate(mLayoutId, null);
                view.setTag(new BaseHolder(view));
            }
            return view;
        }

        @Override
        public void buildChattingBaseData(Context context, BaseHolder tag, ECMessage iMessage, int position) {
            // The message time is divided by 1000 before formatting, e.g. 12,345,678 becomes
            // 12,345.
            tag.chattingTime.setText(TimeUtil.createDetailTimestamp(context, iMessage.getMsgTime() / 1000));
            tag.chattingContent.setText(iMessage.getBody());
        }
    }
}
