// Stand-in for the speedtong (Yuntongxun) IM SDK's entry point (com.speedtong.sdk), which no registry
// serves: the account the device is signed in with, and the chat and group managers. The service is
// kept in this process; it delivers no incoming messages, as there is no other side.
package com.speedtong.sdk;

import android.os.Handler;
import android.os.Looper;

import com.speedtong.sdk.im.ECChatManager;
import com.speedtong.sdk.im.ECGroupManager;

public class ECDevice {
    private static String sAccount;
    private static final ECChatManager CHAT_MANAGER = new ECChatManager();
    private static final ECGroupManager GROUP_MANAGER = new ECGroupManager();
    private static Handler sHandler;

    /** Signs the device in; a null account leaves it signed out. */
    public static synchronized void login(String voipAccount) {
        sAccount = voipAccount;
    }

    public static synchronized void logout() {
        sAccount = null;
    }

    /** The signed-in account, or null. */
    public static synchronized String getAccount() {
        return sAccount;
    }

    public static ECChatManager getECChatManager() {
        return CHAT_MANAGER;
    }

    public static ECGroupManager getECGroupManager() {
        return GROUP_MANAGER;
    }

    /** Answers reach the app later on the main thread, as a network service's do. */
    public static synchronized void post(Runnable answer) {
        if (sHandler == null) {
            sHandler = new Handler(Looper.getMainLooper());
        }
        sHandler.post(answer);
    }
}
