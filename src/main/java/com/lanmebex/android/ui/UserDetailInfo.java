/*
 * Shows and edits the owner identity behind a group chat message: the avatar image and display
 * name, plus the university, department and gender passed in the starting intent. The message is
 * loaded from the local database by its id; if none is found, a toast is shown and no buttons are
 * wired. The two edit buttons ask the server to change the avatar or the name for the message's
 * whisper id. On success the returned value is stored locally and the view is refreshed. On
 * leaving, result code 3 with the new avatar url and name is returned if either change succeeded,
 * otherwise RESULT_OK.
 */
package com.lanmebex.android.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbeza.cdownloader.core.CDownloader;
import com.lanbeza.cdownloader.core.DisplayImageOptions;
import com.lanmebex.android.R;
import com.lanmebex.android.api.SecretService;
import com.lanmebex.android.model.Message;
import com.lanmebex.android.provider.SlyDatabaseHelper;
import com.lanmebex.android.utils.Consts;
import com.lanmebex.android.utils.ErrorHandlerUtil;
import com.lanmebex.android.utils.ToastUtil;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UserDetailInfo extends AbstractSecretActivity implements
		Consts.GroupChat, View.OnClickListener {
	private String ownerUrl;
	private String ownerName;
	private ImageView userInfoIcon;
	private String university;
	private String department;
	private int gender;
	private String messageId;
	private Message message;
	private SlyDatabaseHelper mDatabaseHelper;
	private TextView userInfoName;
	/**
	 * Set by either successful server change; decides whether the caller receives result 3 with
	 * the updated values.
	 */
	private boolean hasChangeInfo = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_detail_info);
		mDatabaseHelper = SlyDatabaseHelper.getDatabaseHelper(mContext);
		Bundle b = getIntent().getExtras();
		// Missing extras fall back to empty strings and gender 0, which is then shown as female.
		messageId = b.getString("message_id", "");
		university = b.getString("university", "");
		department = b.getString("department", "");
		gender = b.getInt("gender", 0);
		message = mDatabaseHelper.queryMessageByMessageId(messageId);
		if (null != message) {
			ownerName = message.avatarName;
			// ownerName and ownerUrl start from the stored message and are overwritten by
			// successful changes, so the result carries the latest values.
			ownerUrl = message.avatarUrl;
		}
		initView();
	}

	private void initView() {
		ActionBar actionBar = getActionBar();
		actionBar.hide();
		// Returning here leaves every button unwired, so changeIcon and changeName, which
		// dereference message, are reachable only when it is non-null.
		if (null == message) {
			ToastUtil.ShowToast(mContext, mContext
					.getString(R.string.user_detail_info_loading_data_failed));
			return;
		}
		findViewById(R.id.userInfo_btn1).setOnClickListener(this);
		findViewById(R.id.userInfo_btn2).setOnClickListener(this);
		findViewById(R.id.userInfo_back).setOnClickListener(this);
		userInfoName = (TextView) findViewById(R.id.userInfo_name);
		userInfoName.setText(message.avatarName);

		final StringBuilder builder = new StringBuilder();

		// The gender text is appended directly after the department with no separator.
		builder.append(university).append("\n").append(department);
		// Only 0 maps to female; every other value shows male.
		if (gender == 0) {
			builder.append(mContext.getString(R.string.share_gender_female));
		} else {
			builder.append(mContext.getString(R.string.share_gender_male));
		}
		((TextView) findViewById(R.id.userInfo_detailInfo)).setText(builder
				.toString());

		userInfoIcon = (ImageView) findViewById(R.id.userInfo_icon);
		// The app icon stands in for an empty url or a failed load; RGB_565 uses 2 bytes per pixel
		// against 4 for ARGB_8888.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon)
				.showImageOnFail(R.drawable.icon).cacheInMemory()
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		CDownloader.getInstance().displayImage(message.avatarUrl, userInfoIcon,
				options, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.userInfo_back:
			if (hasChangeInfo) {
				Intent i = new Intent();
				i.putExtra("owner_avatar_url", ownerUrl);
				i.putExtra("owner_name", ownerName);
				// Result code 3 tells the caller that the owner avatar or name changed and that
				// the extras hold the new values.
				setResult(3, i);
			} else {
				setResult(RESULT_OK);
			}
			finish();
			break;
		case R.id.userInfo_btn1:
			changeIcon();
			break;
		case R.id.userInfo_btn2:
			changeName();
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sets the same result as the back button in onClick; super.onKeyDown still runs
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (hasChangeInfo) {
				Intent i = new Intent();
				i.putExtra("owner_avatar_url", ownerUrl);
				i.putExtra("owner_name", ownerName);
				setResult(3, i);
			} else {
				setResult(RESULT_OK);
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void changeIcon() {
		mClient.changeGroupAvatar(message.whisperId,
				new Callback<SecretService.ChangeGroupAvatarResponse>() {
					@Override
					public void failure(RetrofitError error) {
						// Only the HTTP response from the error is handed to the shared error
						// handler; the screen and hasChangeInfo are left unchanged.
						ErrorHandlerUtil.handleError(mContext,
								error.getResponse());
					}

					@Override
					public void success(SecretService.ChangeGroupAvatarResponse response,
							Response arg1) {
						// The new url is persisted first so it outlives this screen, then kept in
						// the field that goes into the result.
						mDatabaseHelper.updateWhisperOwnerUrl(
								message.whisperId, response.OwnerAvatarUrl);
						ownerUrl = response.OwnerAvatarUrl;
						hasChangeInfo = true;
						DisplayImageOptions options = new DisplayImageOptions.Builder()
								.showImageForEmptyUri(R.drawable.icon)
								.showImageOnFail(R.drawable.icon)
								.cacheInMemory()
								.bitmapConfig(Bitmap.Config.RGB_565).build();
						CDownloader.getInstance().displayImage(ownerUrl,
								userInfoIcon, options, null);
						ToastUtil
								.ShowToast(
										mContext,
										mContext.getString(R.string.user_detail_info_change_icon_succeed));
					}
				});
	}

	private void changeName() {
		mClient.changeGroupAvatarName(message.whisperId,
				new Callback<SecretService.ChangeGroupAvatarNameResponse>() {
					@Override
					public void success(
							SecretService.ChangeGroupAvatarNameResponse response, Response arg1) {
						// Same order as for the icon: store the name locally, keep it for the
						// result, then show it.
						mDatabaseHelper.updateWhisperOwnerName(
								message.whisperId, response.OwnerName);
						ownerName = response.OwnerName;
						hasChangeInfo = true;
						userInfoName.setText(ownerName);
						ToastUtil
								.ShowToast(
										mContext,
										mContext.getString(R.string.user_detail_info_change_name_succeed));
					}

					@Override
					public void failure(RetrofitError error) {
						ErrorHandlerUtil.handleError(mContext,
								error.getResponse());
					}
				});
	}
}
