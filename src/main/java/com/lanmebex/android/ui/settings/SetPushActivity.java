/*
 * Shows a screen of on/off switches for push notification settings and keeps them separately for
 * each signed-in account. onCreate opens a SharedPreferences file whose name ends with the
 * account's phone number. initPushStatus copies the stored flags into ps, using defaults for
 * absent keys, and initView paints every switch from ps. onClick flips one flag in ps and repaints
 * its switch, and onStop writes all ten flags back. The Sound and Shake switches also install a
 * new JPush default notification builder, so the chosen alert style takes effect.
 */
package com.lanmebex.android.ui.settings;

import android.app.ActionBar;
import android.app.Notification;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.lanmebex.android.R;
import com.lanmebex.android.accounts.SlyAccountManager;
import com.lanmebex.android.model.PushStatus;
import com.lanmebex.android.model.SecretUser;
import com.lanmebex.android.ui.AbstractSecretActivity;
import com.lanmebex.android.utils.Consts;

/**
 * 推送总业务
 * 
 */
public class SetPushActivity extends AbstractSecretActivity implements
		View.OnClickListener, Consts.Settings {
	/**
	 * ps is the single in-memory copy of the ten flags; clicks change only this object, and
	 * nothing reaches storage until onStop.
	 */
	public PushStatus ps = new PushStatus();
	private SharedPreferences mPrefs;
	private SharedPreferences.Editor edit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pushset);

		ActionBar actionBar = this.getActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setTitle(mContext
				.getString(R.string.set_push_activity_title));
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		SecretUser user = SlyAccountManager.get(this).getAccount();
		// Push settings are stored per account
		mPrefs = this.getSharedPreferences("com.lanmebex.android.push"
				+ user.getPhoneNumber(), 0);
		// initPushStatus must run before initView, because initView reads ps to choose each switch
		// image and section visibility; in the other order the screen would show ps as freshly
		// constructed rather than the stored values.
		initPushStatus();
		initView();
	}

	/**
	 * Each switch gets switch_on or switch_off from its own flag and sends clicks to onClick;
	 * btn_shark is driven by ps.Shake.
	 */
	private void initView() {
		findViewById(R.id.btn_new)
				.setBackgroundResource(
						ps.ReceiveNew ? R.drawable.switch_on
								: R.drawable.switch_off);
		findViewById(R.id.btn_new).setOnClickListener(this);

		findViewById(R.id.btn_detail).setBackgroundResource(
				ps.ShowDetail ? R.drawable.switch_on : R.drawable.switch_off);
		findViewById(R.id.btn_detail).setOnClickListener(this);

		findViewById(R.id.btn_sound)
				.setBackgroundResource(
						ps.Sound ? R.drawable.switch_on : R.drawable.switch_off);
		findViewById(R.id.btn_sound).setOnClickListener(this);

		findViewById(R.id.btn_shark).setBackgroundResource(
				ps.Shake ? R.drawable.switch_on : R.drawable.switch_off);
		findViewById(R.id.btn_shark).setOnClickListener(this);

		findViewById(R.id.btn_whisper).setBackgroundResource(
				ps.Whisper ? R.drawable.switch_on : R.drawable.switch_off);
		findViewById(R.id.btn_whisper).setOnClickListener(this);

		findViewById(R.id.btn_comment).setBackgroundResource(
				ps.Comment ? R.drawable.switch_on : R.drawable.switch_off);
		findViewById(R.id.btn_comment).setOnClickListener(this);

		findViewById(R.id.btn_heart).setBackgroundResource(
				ps.Heart ? R.drawable.switch_on : R.drawable.switch_off);
		findViewById(R.id.btn_heart).setOnClickListener(this);

		findViewById(R.id.btn_join).setBackgroundResource(
				ps.FriendJoin ? R.drawable.switch_on : R.drawable.switch_off);
		findViewById(R.id.btn_join).setOnClickListener(this);

		findViewById(R.id.btn_post).setBackgroundResource(
				ps.FriendPost ? R.drawable.switch_on : R.drawable.switch_off);
		findViewById(R.id.btn_post).setOnClickListener(this);

		findViewById(R.id.btn_hot).setBackgroundResource(
				ps.HotPush ? R.drawable.switch_on : R.drawable.switch_off);
		findViewById(R.id.btn_hot).setOnClickListener(this);

		// The detail, system and service sections are visible only while ReceiveNew is true, so
		// switching off new-message push hides every other option; onClick repeats these four
		// lines to stay in step.
		findViewById(R.id.detail_tips).setVisibility(
				ps.ReceiveNew ? View.VISIBLE : View.GONE);
		findViewById(R.id.layout_detail).setVisibility(
				ps.ReceiveNew ? View.VISIBLE : View.GONE);
		findViewById(R.id.layout_system_setting).setVisibility(
				ps.ReceiveNew ? View.VISIBLE : View.GONE);
		findViewById(R.id.layout_service_setting).setVisibility(
				ps.ReceiveNew ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			handled = true;
			break;
		default:
			break;
		}
		return handled;
	}

	@Override
	public void onStop() {
		super.onStop();
		// onStop runs each time the screen leaves view, so changes are saved even if the activity
		// is never destroyed; commit writes synchronously. Keys must match those read in
		// initPushStatus, and ps.Shake is stored under "Shark".
		edit = mPrefs.edit();
		edit.putBoolean("ReceiveNew", ps.ReceiveNew);
		edit.putBoolean("ShowDetail", ps.ShowDetail);
		edit.putBoolean("Sound", ps.Sound);
		edit.putBoolean("Shark", ps.Shake);
		edit.putBoolean("Whisper", ps.Whisper);
		edit.putBoolean("Comment", ps.Comment);
		edit.putBoolean("Heart", ps.Heart);
		edit.putBoolean("FriendJoin", ps.FriendJoin);
		edit.putBoolean("FriendPost", ps.FriendPost);
		edit.putBoolean("HotPush", ps.HotPush);
		edit.commit();
	}

	private void initPushStatus() {
		// Absent keys default to true, except Heart and FriendPost, which default to false, so a
		// new account starts with those two switches off.
		ps.ReceiveNew = mPrefs.getBoolean("ReceiveNew", true);
		ps.ShowDetail = mPrefs.getBoolean("ShowDetail", true);
		ps.Sound = mPrefs.getBoolean("Sound", true);
		ps.Shake = mPrefs.getBoolean("Shark", true);
		ps.Whisper = mPrefs.getBoolean("Whisper", true);
		ps.Comment = mPrefs.getBoolean("Comment", true);
		ps.Heart = mPrefs.getBoolean("Heart", false);
		ps.FriendJoin = mPrefs.getBoolean("FriendJoin", true);
		ps.FriendPost = mPrefs.getBoolean("FriendPost", false);
		ps.HotPush = mPrefs.getBoolean("HotPush", true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_new:
			// The ternary is plain negation: true becomes false and false becomes true.
			ps.ReceiveNew = !ps.ReceiveNew ? true : false;
			v.setBackgroundResource(ps.ReceiveNew ? R.drawable.switch_on
					: R.drawable.switch_off);
			findViewById(R.id.detail_tips).setVisibility(
					ps.ReceiveNew ? View.VISIBLE : View.GONE);
			findViewById(R.id.layout_detail).setVisibility(
					ps.ReceiveNew ? View.VISIBLE : View.GONE);
			findViewById(R.id.layout_system_setting).setVisibility(
					ps.ReceiveNew ? View.VISIBLE : View.GONE);
			findViewById(R.id.layout_service_setting).setVisibility(
					ps.ReceiveNew ? View.VISIBLE : View.GONE);
			break;
		case R.id.btn_detail:
			ps.ShowDetail = !ps.ShowDetail ? true : false;
			v.setBackgroundResource(ps.ShowDetail ? R.drawable.switch_on
					: R.drawable.switch_off);
			break;
		case R.id.btn_sound:
			ps.Sound = !ps.Sound ? true : false;
			// The builder's notificationDefaults comes from Sound and Shake together. For example,
			// with Sound now false and Shake true, only DEFAULT_VIBRATE is set; with both off,
			// DEFAULT_LIGHTS is used. The builder is installed only here and in the btn_shark
			// case.
			BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(
					this);
			if (ps.Sound && ps.Shake) {
				builder.notificationDefaults = Notification.DEFAULT_SOUND
						| Notification.DEFAULT_VIBRATE;
			} else if (ps.Sound && !ps.Shake) {
				builder.notificationDefaults = Notification.DEFAULT_SOUND;
			} else if (!ps.Sound && ps.Shake) {
				builder.notificationDefaults = Notification.DEFAULT_VIBRATE;
			} else {
				builder.notificationDefaults = Notification.DEFAULT_LIGHTS;
			}
			JPushInterface.setDefaultPushNotificationBuilder(builder);
			v.setBackgroundResource(ps.Sound ? R.drawable.switch_on
					: R.drawable.switch_off);
			break;
		case R.id.btn_shark:
			ps.Shake = !ps.Shake ? true : false;
			// Reuses the builder variable declared in the btn_sound case, since both cases share
			// one switch scope; the same four-way table is applied with the new Shake value.
			builder = new BasicPushNotificationBuilder(this);
			if (ps.Sound && ps.Shake) {
				builder.notificationDefaults = Notification.DEFAULT_SOUND
						| Notification.DEFAULT_VIBRATE;
			} else if (ps.Sound && !ps.Shake) {
				builder.notificationDefaults = Notification.DEFAULT_SOUND;
			} else if (!ps.Sound && ps.Shake) {
				builder.notificationDefaults = Notification.DEFAULT_VIBRATE;
			} else {
				builder.notificationDefaults = Notification.DEFAULT_LIGHTS;
			}
			JPushInterface.setDefaultPushNotificationBuilder(builder);
			v.setBackgroundResource(ps.Shake ? R.drawable.switch_on
					: R.drawable.switch_off);
			break;
		case R.id.btn_whisper:
			// Whisper, Comment, Heart, FriendJoin, FriendPost and HotPush change only ps and the
			// switch image; none of them calls JPush.
			ps.Whisper = !ps.Whisper ? true : false;
			v.setBackgroundResource(ps.Whisper ? R.drawable.switch_on
					: R.drawable.switch_off);
			break;
		case R.id.btn_comment:
			ps.Comment = !ps.Comment ? true : false;
			v.setBackgroundResource(ps.Comment ? R.drawable.switch_on
					: R.drawable.switch_off);
			break;
		case R.id.btn_heart:
			ps.Heart = !ps.Heart ? true : false;
			v.setBackgroundResource(ps.Heart ? R.drawable.switch_on
					: R.drawable.switch_off);
			break;
		case R.id.btn_join:
			ps.FriendJoin = !ps.FriendJoin ? true : false;
			v.setBackgroundResource(ps.FriendJoin ? R.drawable.switch_on
					: R.drawable.switch_off);
			break;
		case R.id.btn_post:
			ps.FriendPost = !ps.FriendPost ? true : false;
			v.setBackgroundResource(ps.FriendPost ? R.drawable.switch_on
					: R.drawable.switch_off);
			break;
		case R.id.btn_hot:
			ps.HotPush = !ps.HotPush ? true : false;
			v.setBackgroundResource(ps.HotPush ? R.drawable.switch_on
					: R.drawable.switch_off);
			break;

		default:
			break;
		}
	}
}
