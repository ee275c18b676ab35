/*
 * Fills the rows of the conversation list from what ConversationSqlManager returns, through the
 * base class's loadItems hook. Each row view is inflated once and then reused, and every getView
 * call sets all of its fields again.
 */
package com.lanmebex.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanmebex.android.R;
import com.lanmebex.android.im.base.CCPListAdapter;
import com.lanmebex.android.im.chat.mode.Conversation;
import com.lanmebex.android.im.storage.ConversationSqlManager;
import com.lanmebex.android.utils.TimeUtil;

import java.util.List;

/**
 * The IM chat sessions, newest first: name, last message, its time and the unread count.
 */
public class ConversationAdapter extends CCPListAdapter<Conversation> {

    public ConversationAdapter(Context context, OnListAdapterCallBackListener callBackListener) {
        super(context, callBackListener);
    }

    /**
     * Hands the base class the conversations in the order the storage layer returns them.
     */
    @Override
    protected List<Conversation> loadItems() {
        return ConversationSqlManager.getConversations();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.conversation_item, parent, false);
        }
        // Below, the stored time is divided by 1000 with integer division before formatting, so
        // 1999 becomes 1.
        Conversation conversation = getItem(position);
        ((TextView) convertView.findViewById(R.id.nickname_tv)).setText(conversation.getUsername());
        ((TextView) convertView.findViewById(R.id.last_msg_tv)).setText(conversation.getContent());
        ((TextView) convertView.findViewById(R.id.update_time_tv)).setText(
                TimeUtil.createSimpleTimestamp(mContext, conversation.getDateTime() / 1000));
        // No holder is kept, so each bind looks the child views up again.
        TextView unread = (TextView) convertView.findViewById(R.id.tipcnt_tv);
        unread.setText(String.valueOf(conversation.getUnreadCount()));
        // Visibility is set in both branches because a recycled row may still show the previous
        // conversation's badge; a count of 0 or less hides it.
        unread.setVisibility(conversation.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
