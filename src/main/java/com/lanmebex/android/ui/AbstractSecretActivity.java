/*
 * Base activity that, in onCreate, links each screen to the shared client, the AppController and
 * the DataCache. It also pairs listener registration and the analytics session calls across
 * onResume and onPause. A subclass sets mAppSessionListener before onResume so the listener is
 * registered only while the screen is in front. A subclass calls setContentView only after
 * super.onCreate.
 */
package com.lanmebex.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewConfiguration;
import android.view.Window;

import com.lanmebex.android.AppSessionListener;
import com.lanmebex.android.SecretSoul;
import com.lanmebex.android.api.SecretClient;
import com.lanmebex.android.provider.DataCache;
import com.lanmebex.android.service.AppController;
import com.lanmebex.android.ui.launch.MainActivity;
import com.lanmebex.android.utils.Localization;
import com.lanmebex.android.utils.S;
import com.lanmebex.android.utils.Util;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;

public abstract class AbstractSecretActivity extends Activity {
	
	protected AppController mAppController;
    protected SecretClient mClient;
    protected long streamReadyStart;
    protected long streamReadyEnd;
    protected long signupTotalDuration;
    protected Context mContext;
    protected AppSessionListener mAppSessionListener;
    protected DataCache mDataCache;
    
    protected String mApnsDeviceToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SecretSoul soul = SecretSoul.get(getApplicationContext());
        mClient = soul.getClient();
        mAppController = AppController.get(this);
        mContext = this;
        mDataCache = DataCache.getInstance(mContext);
        // Window features must be requested before setContentView, which is why subclasses set
        // their content only after this call.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        
        // Makes the framework report no permanent menu key, so the overflow menu shows in the
        // action bar. Any reflection failure keeps the default.
        try {
        	ViewConfiguration config = ViewConfiguration.get(this);
        	Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
        	if(menuKeyField != null) {
        		menuKeyField.setAccessible(true);
        		menuKeyField.setBoolean(config, false);
        	}
        } catch(Exception e) {
        	// Do nothing.
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAppSessionListener != null) {
            mAppController.registerAppSessionListener(mAppSessionListener);
        }
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        // The listener is unregistered before super.onPause, so it gets no callbacks once the
        // activity is paused.
        if (mAppSessionListener != null) {
            mAppController.unregisterAppSessionListener(mAppSessionListener);
        }
        super.onPause();
        MobclickAgent.onPause(this);
    }

    protected void showProgressBar(boolean show) {
        setProgressBarIndeterminateVisibility(show);
    }

    /**
     * Sends the controller the push registration id, the device id and the preferred language,
     * once mapped through getMatchedLanguage and once as it is. Nothing is sent when no controller
     * is set.
     */
    protected void tickle() {
        mApnsDeviceToken = MainActivity.getRegistrationId(this);
        if (mAppController != null) {
            String preferedLanguage = Localization.get(this).getPreferredLanguage();
            String guid = Util.getDeviceId(this);
            mAppController.tickle(mApnsDeviceToken,
                S.get(this).getMatchedLanguage(preferedLanguage), preferedLanguage, guid);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }
}
