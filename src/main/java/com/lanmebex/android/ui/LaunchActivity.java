/*
 * Entry activity that runs app setup, starts the push service and records the app version for
 * analytics. It then forwards to the screen named by the launching intent and finishes. Routing
 * uses the "activity_name" extra, which defaults to the main screen. Every route that starts a
 * screen also closes this activity, so it does not stay behind the target.
 */
package com.lanmebex.android.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;

import cn.jpush.android.api.JPushInterface;

import com.lanmebex.android.R;
import com.lanmebex.android.ui.chat.NewChatActivity;
import com.lanmebex.android.ui.launch.MainActivity;
import com.lanmebex.android.ui.promo.PromoDetailActivity;
import com.lanmebex.android.utils.Consts;
import com.lanmebex.android.utils.Initialization;
import com.lanmebex.android.utils.UmengTrackUtil;

import java.util.HashMap;

public class LaunchActivity extends AbstractSecretActivity implements
		Consts.UILaunchConst, Consts.UmengEventConst {
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Also requested before setContentView, since window features cannot be requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Initialization.initAll(this);

		setContentView(R.layout.activity_launch);
		
		// 注册极光推送服务
		JPushInterface.init(this);
        // If the push is stopped, resume it
        if (JPushInterface.isPushStopped(getApplicationContext())) {
        	JPushInterface.setDebugMode(true);
        	JPushInterface.resumePush(getApplicationContext());
        }
        
        // The version is a fixed string and is not read from the package.
        String versionName = "2.0.0";
        HashMap<String, String> parms = new HashMap<String, String>();
        parms.put("version", versionName);
        UmengTrackUtil.get(mContext).trackMetric("umeng_on_send_version_code", parms);
		
		handleIntent(getIntent());
	}

	private boolean shouldShowGuide() {
		// Defaults to true when the preference was never written.
		boolean needGuide = sp.getBoolean("needGuide", true);
		return needGuide;
	}
	
	void handleIntent(Intent intent) {
		// 未收到推送信息的情况下，默认进入MainActivity
		if(intent == null) {
			Intent i = new Intent(this, MainActivity.class);
			startActivity(i);
			finish();
			return;
		} else {
			Bundle b = intent.getExtras();
			if(b == null) {
				Intent i = new Intent(this, MainActivity.class);
				startActivity(i);
				finish();
				return;
			}
		}		
		// A missing extra counts as "main_activity". A name matching no branch starts nothing and
		// leaves this activity open.
		String activityName = intent.getExtras().getString("activity_name", "main_activity");
		if(activityName.equals("main_activity")) {
			Intent i = new Intent(this, MainActivity.class);
			startActivity(i);
			finish();
		} else if(activityName.equals("comment_activity")) {
			Intent i = new Intent(this, CommentListActivity.class);
			// The comment, chat and promo targets get every extra from the launch intent; the
			// group route opens the main screen without them.
			i.putExtras(intent.getExtras());
			startActivity(i);
			finish();
		} else if(activityName.equals("chat_activity")) {
			Intent i = new Intent(this, NewChatActivity.class);
			i.putExtras(intent.getExtras());
			startActivity(i);
			finish();
		} else if(activityName.equals("group_activity")) {
			Intent i = new Intent(this, MainActivity.class);
			
			startActivity(i);
			finish();
		} else if(activityName.equals("promo_activity")) {
            Intent i = new Intent(this, PromoDetailActivity.class);
            i.putExtras(intent.getExtras());
            startActivity(i);
            finish();
		}
	}
}
