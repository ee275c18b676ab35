/*
 * Plain data holder for a contact's nickname and a message time text.
 */
package com.lanmebex.android.im.chat.mode;

public class ConversationItem {
    /**
     * 联系人昵称
     */
    public CharSequence mUsername;

    /**
     * 消息推送时间
     */
    public CharSequence mTimeDescribe;




}
