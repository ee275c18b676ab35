/*
 * Fragment version of the base activity. In onCreate it takes the shared client and AppController
 * from its host activity. It registers mAppSessionListener and the analytics session only between
 * onResume and onPause. Every call goes through getActivity(), so these methods need the fragment
 * to be attached.
 */
package com.lanmebex.android.ui;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewConfiguration;

import com.lanmebex.android.AppSessionListener;
import com.lanmebex.android.SecretSoul;
import com.lanmebex.android.api.SecretClient;
import com.lanmebex.android.service.AppController;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;

public abstract class AbstractSecretFragment extends Fragment {
	
	protected AppController mAppController;
    protected SecretClient mClient;
    protected long streamReadyStart;
    protected long streamReadyEnd;
    protected long signupTotalDuration;
    protected Context mContext;
    protected AppSessionListener mAppSessionListener;
    
    protected String mApnsDeviceToken;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SecretSoul soul = SecretSoul.get(getActivity().getApplicationContext());
        mClient = soul.getClient();
        mAppController = AppController.get(getActivity());
        mContext = getActivity();

        // The same menu-key reflection as the base activity; any failure is ignored.
        try {
        	ViewConfiguration config = ViewConfiguration.get(getActivity());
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
    public void onResume() {
        super.onResume();
        if (mAppSessionListener != null) {
            mAppController.registerAppSessionListener(mAppSessionListener);
        }
        MobclickAgent.onResume(getActivity());
    }
    
    @Override
    public void onPause() {
        // Unregistering here matches the registration in onResume, before super.onPause runs.
        if (mAppSessionListener != null) {
            mAppController.unregisterAppSessionListener(mAppSessionListener);
        }
        super.onPause();
        MobclickAgent.onPause(getActivity());
    }
    
    protected void showProgressBar(boolean show) {
        // Drives the host activity's indeterminate progress indicator, which appears only if the
        // host requested that window feature.
        getActivity().setProgressBarIndeterminateVisibility(show);
    }
}
