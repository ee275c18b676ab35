package com.lanmebex.android.im.chat.mode;

/**
 * 聊天
 *
 */
public class ContactStorageLogic {

}
