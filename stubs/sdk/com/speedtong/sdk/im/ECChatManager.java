// Stand-in for the speedtong (Yuntongxun) IM SDK's chat manager (com.speedtong.sdk.im): sends a
// message as the signed-in account.
package com.speedtong.sdk.im;

import com.speedtong.sdk.ECDevice;

import java.util.UUID;

public class ECChatManager {

    public interface OnSendMessageListener {
        void onSendMessageComplete(boolean success, ECMessage message);
    }

    /** Stamps id, sender and time; fails when signed out or without a recipient or text. */
    public void sendMessage(final ECMessage message, final OnSendMessageListener listener) {
        String account = ECDevice.getAccount();
        final boolean success = account != null && message.getTo() != null && message.getBody() != null
                && message.getBody().length() > 0;
        if (success) {
            message.setMsgId(UUID.randomUUID().toString());
            message.setFrom(account);
            message.setMsgTime(System.currentTimeMillis());
        }
        ECDevice.post(new Runnable() {
            @Override
            public void run() {
                listener.onSendMessageComplete(success, message);
            }
        });
    }
}
