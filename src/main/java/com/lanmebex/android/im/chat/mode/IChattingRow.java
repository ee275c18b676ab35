/*
 * Contract for one kind of chat list row: it reports its view type, builds its view, and binds an
 * ECMessage into a holder.
 */
package com.lanmebex.android.im.chat.mode;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.speedtong.sdk.im.ECMessage;
import com.lanmebex.android.im.chat.holder.BaseHolder;

public interface IChattingRow {
    int getChatViewType();
    View buildChatView(LayoutInflater inflater, View view);
    void buildChattingBaseData(Context context, BaseHolder tag, ECMessage iMessage, int position);
}
