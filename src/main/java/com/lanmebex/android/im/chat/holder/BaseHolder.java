package com.lanmebex.android.im.chat.holder;

import android.view.View;
import android.widget.TextView;

import com.lanmebex.android.R;

/**
 * The views of one chat row: when the message was sent, and its text.
 */
public class BaseHolder {
    public final TextView chattingTime;
    public final TextView chattingContent;

    public BaseHolder(View view) {
        chattingTime = (TextView) view.findViewById(R.id.chatting_time_tv);
        chattingContent = (TextView) view.findViewById(R.id.chatting_content_itv);
    }
}
