package com.lanmebex.android.im;

import android.content.Context;

/**
 * Holds the app's session with the IM service. logout ends it, so that the next account starts a
 * new one.
 */
public class SDKCoreHelper {
    private static SDKCoreHelper sInstance;

    public static synchronized SDKCoreHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SDKCoreHelper();
        }
        return sInstance;
    }

    public void logout() {
        synchronized (SDKCoreHelper.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }
}
