/*
 * Sends Umeng analytics events through a lazily created single instance. The context given to the
 * first get call is kept and used for all later events. trackMetric forwards an event id,
 * optionally with string parameters, to MobclickAgent.
 */
package com.lanmebex.android.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class UmengTrackUtil {
    private Context mContext;
    private static UmengTrackUtil instance;

    public static UmengTrackUtil get(Context context) {
        if (instance == null) {
            instance = new UmengTrackUtil(context);
        }
        return instance;
    }

    private UmengTrackUtil(Context context) {
        mContext = context;
    }

    public void trackMetric(String eventId) {
        MobclickAgent.onEvent(mContext, eventId);
    }

    public void trackMetric(String eventId, HashMap<String, String> parms) {
        MobclickAgent.onEvent(mContext, eventId, parms);
    }

}
