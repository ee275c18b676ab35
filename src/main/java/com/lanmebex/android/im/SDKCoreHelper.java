package com.lanmebex.android.im;

import android.content.Context;

import com.lanmebex.android.accounts.SlyAccountManager;
import com.lanmebex.android.model.SecretUser;
import com.speedtong.sdk.ECDevice;

/**
 * Holds the app's session with the IM service. logout ends it, so that the next account starts a
 * new one.
 */
public class SDKCoreHelper {
    private static SDKCoreHelper sInstance;

    /**
     * Starts the session on first use, signed in with the signed-in user's VoIP account (signed out
     * when there is no user).
     */
    public static synchronized SDKCoreHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SDKCoreHelper();
            SecretUser user = SlyAccountManager.get(context).getAccount();
            ECDevice.login(user == null ? null : user.VoIPAccount);
        }
        return sInstance;
    }

    /**
     * The running application, as the framework keeps it for the process (ActivityThread); the IM
     * storage and services are called without a context.
     */
    public static Context getContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void logout() {
        synchronized (SDKCoreHelper.class) {
            if (sInstance == this) {
                sInstance = null;
                ECDevice.logout();
            }
        }
    }
}
