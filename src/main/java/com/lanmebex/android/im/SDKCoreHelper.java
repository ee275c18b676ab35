package com.lanmebex.android.im;

import android.content.Context;

/**
 * Holds the app's session with the IM service. logout ends it, so that the next account starts a
 * new one.
 */
public class SDKCoreHelper {
    private static SDKCoreHelper sInstance;

    private final Context mContext;

    private SDKCoreHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized SDKCoreHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SDKCoreHelper(context);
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
