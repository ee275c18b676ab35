/*
 * Lists the stored chat conversations and opens a chat screen for the one tapped. initView builds
 * the adapter once. The adapter is registered as a message observer only while the activity is
 * resumed, and it refreshes on every resume. A tap marks the conversation read, then starts
 * ChattingActivity with the conversation's session id and username.
 */
package com.lanmebex.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanmebex.android.R;
import com.lanmebex.android.adapters.ConversationAdapter;
import com.lanmebex.android.im.base.CCPListAdapter;
import com.lanmebex.android.im.chat.ChattingActivity;
import com.lanmebex.android.im.chat.mode.Conversation;
import com.lanmebex.android.im.storage.ConversationSqlManager;
import com.lanmebex.android.im.storage.IMessageSqlManager;

public class ConversationListActivity extends AbstractSecretActivity {
	
    public interface OnUpdateMsgUnreadCountsListener {
        void OnUpdateMsgUnreadCounts();
    }
    
    
    private ListView mListView;
    private ConversationAdapter mAdapter;
    
    private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mAdapter != null) {
                // Positions count the header rows first, so taps on a header are ignored and other
                // positions are shifted. With one header, position 3 becomes adapter item 2.
                int realPosition = mListView.getHeaderViewsCount();
                if (position >= realPosition) {
                    int _position = position - realPosition;
                    if (mAdapter != null && mAdapter.getItem(_position) != null) {
                        Conversation conversation = (Conversation) mAdapter.getItem(_position);
                        // One fixed session id is never opened from this list.
                        if (!"ec_group@yuntongxun.com".equals(conversation.getSessionId())) {
                            // The conversation is marked read before the chat screen is started.
                            ConversationSqlManager.markAtRead(conversation.getSessionId());
                            Intent i = new Intent(ConversationListActivity.this, ChattingActivity.class);
                            i.putExtra("recipients", conversation.getSessionId());
                            i.putExtra("contact_user", conversation.getUsername());
                            startActivity(i);
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // notifyChange reloads the list, because messages may have arrived while the observer was
        // unregistered.
        IMessageSqlManager.registerMsgObserver(mAdapter);
        mAdapter.notifyChange();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        IMessageSqlManager.unregisterMsgObserver(mAdapter);
    }
    
    private View mEmptyView;
    private void initView() {
        // Detaches any earlier adapter in case initView runs again on an existing list.
        if (mListView != null) {
            mListView.setAdapter(null);
        }

        // Set the main view as content view
        setContentView(R.layout.conversation);

        mListView = (ListView) findViewById(R.id.main_chatting_lv);
        mEmptyView = findViewById(R.id.empty_conversation_tv);
        mListView.setEmptyView(mEmptyView);
        mListView.setDrawingCacheEnabled(false);
        mListView.setScrollingCacheEnabled(false);

        // Set up its adapter
        mListView.setOnItemClickListener(mItemClickListener);

        // The callback is left empty. The adapter must be assigned here, before onResume uses it.
        mAdapter = new ConversationAdapter(mContext, new CCPListAdapter.OnListAdapterCallBackListener() {

            @Override
            public void OnListAdapterCallBack() {

            }

        });
        mListView.setAdapter(mAdapter);
    }
   
}
