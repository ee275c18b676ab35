/*
 * Shows and edits the settings of one group conversation, identified by the "whisper_id" extra and
 * loaded from the local database in onCreate before initView reads it. The screen shows the
 * group's name and description, a pin-to-top switch, a message-prompt switch, a clear-history
 * action and a leave-group action. Each change is sent to the server through mClient. For pinning,
 * the local database changes before the server call; for clearing and leaving, it changes only
 * after the server reports success. The result returned to the caller says whether history was
 * cleared or the group was left.
 */
package com.lanmebex.android.ui.chat;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanmebex.android.R;
import com.lanmebex.android.api.SecretService;
import com.lanmebex.android.model.Group;
import com.lanmebex.android.model.Message;
import com.lanmebex.android.model.Whisper;
import com.lanmebex.android.provider.SlyDatabaseHelper;
import com.lanmebex.android.ui.AbstractSecretActivity;
import com.lanmebex.android.utils.Consts;
import com.lanmebex.android.utils.ErrorHandlerUtil;
import com.lanmebex.android.utils.PaoPaoDialog;
import com.lanmebex.android.utils.ToastUtil;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GroupChatSettingActivity extends AbstractSecretActivity implements
		Consts.GroupChat {
	/**
	 * Set once a clear succeeds on the server; read on leaving the screen to choose the result
	 * code.
	 */
	boolean isMessageClear = false;
	/**
	 * Holds the server's prompt setting. It starts as true until getIsPrompt's reply arrives, and
	 * setIsPrompt sends its negation.
	 */
	boolean isPrompt = true;
	boolean hasQuitGroup = false;

	private String whisperId;
	private SlyDatabaseHelper mDatabaseHelper;
	private Whisper whisper;
	private ImageButton messageNotificationButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.group_setting_activity);
		mDatabaseHelper = SlyDatabaseHelper.getDatabaseHelper(mContext);
		// getExtras() is used without a check, so the starting intent must carry extras that
		// include "whisper_id".
		whisperId = getIntent().getExtras().getString("whisper_id");
		whisper = mDatabaseHelper.queryWhisperById(whisperId);
		initView();
	}

	private void initView() {
		initTile();
		// With no local record, only the title is set up: no listeners are attached and no prompt
		// query is sent.
		if (whisper == null) {
			ToastUtil
					.ShowToast(
							mContext,
							mContext.getString(R.string.group_setting_activity_loading_info_failed));
		} else {
			// groupInfo is used without a null check, so a group info row must exist whenever the
			// whisper exists.
			final Group groupInfo = mDatabaseHelper
					.queryGroupInfo(whisper.infoId);
			findViewById(R.id.layout_group_name).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
						}
					});
			((TextView) findViewById(R.id.text_group_name))
					.setText(groupInfo.name);
			((TextView) findViewById(R.id.text_group_description))
					.setText(groupInfo.description);
			findViewById(R.id.layout_group_description).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
						}
					});
			findViewById(R.id.layout_group_duration).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
						}
					});
			// The toggle reads its state by comparing the background's identity with these two
			// instances. That is why the initial state and the click handler set these exact
			// objects rather than resources.
			@SuppressWarnings("deprecation")
			final Drawable drawable_on = mContext.getResources().getDrawable(
					R.drawable.switch_on);
			@SuppressWarnings("deprecation")
			final Drawable drawable_off = mContext.getResources().getDrawable(
					R.drawable.switch_off);
			ImageButton whisperTopButton = (ImageButton) findViewById(R.id.button_top_whisper);
			// A topId of 0 means not pinned; any other value means pinned.
			if (whisper.topId == 0) {
				// 如果这个聊天没有被置顶
				whisperTopButton.setBackground(drawable_off);
			} else {
				// 如果这个聊天需要被显示在顶部
				whisperTopButton.setBackground(drawable_on);
			}
			whisperTopButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The database and the switch change before the request is sent, and both
					// callbacks are empty, so the server's reply changes neither of them.
					if (v.getBackground() == drawable_on) {
						mDatabaseHelper.cancelTopWhisperById(whisperId);
						v.setBackground(drawable_off);
						mClient.stickyWhisper(whisperId, 0,
								new Callback<SecretService.StickyWhisperResponse>() {

									@Override
									public void failure(RetrofitError arg0) {

									}

									@Override
									public void success(
											SecretService.StickyWhisperResponse arg0,
											Response arg1) {

									}
								});
					} else {
						// Pinning takes a sticky number from the database and sends that same
						// number to the server; unpinning sends 0.
						int StickyNo = mDatabaseHelper
								.topWhisperById(whisperId);
						v.setBackground(drawable_on);
						mClient.stickyWhisper(whisperId, StickyNo,
								new Callback<SecretService.StickyWhisperResponse>() {

									@Override
									public void failure(RetrofitError arg0) {

									}

									@Override
									public void success(
											SecretService.StickyWhisperResponse arg0,
											Response arg1) {

									}
								});
					}
				}
			});

			messageNotificationButton = (ImageButton) findViewById(R.id.button_message_notification);
			// The switch shows on until the reply to getIsPrompt replaces it.
			messageNotificationButton.setBackground(drawable_on);
			messageNotificationButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setIsPrompt();
				}
			});
			findViewById(R.id.layout_clear_record).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showClearDialog();
						}

					});
			findViewById(R.id.button_exit_group).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							showExitDialog();
						}
					});
			// The prompt setting is requested last, after messageNotificationButton, which its
			// callback updates, has been found.
			getIsPrompt();
		}
	}

	private void initTile() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(mContext.getString(R.string.group_setting_title));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up button and back (in onKeyDown) both set the same result from isMessageClear and
		// then finish.
		case android.R.id.home:
			// RESULT_CLEAR_MESSAGE tells the caller the message list was cleared and must be reloaded.
			if (isMessageClear) {
				// 清空了记录
				this.setResult(RESULT_CLEAR_MESSAGE);
			} else {
				this.setResult(RESULT_OK);
			}
			this.finish();
			return true;
		default:
			return false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled here rather than by the base class, so the result code is set before the
		// activity finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isMessageClear) {
				this.setResult(RESULT_CLEAR_MESSAGE);
			} else {
				this.setResult(RESULT_OK);
			}
			this.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * The user leaves the group only after confirming with the positive button.
	 */
	private void showExitDialog() {
		PaoPaoDialog.Builder builder = new PaoPaoDialog.Builder(mContext);
		builder.setMessage(R.string.group_setting_activity_exit_confirm_message)
				.setPositiveText(android.R.string.yes)
				.setPositiveListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						exitGroup();
					}
				}).setCancelText(android.R.string.no);
		PaoPaoDialog popDialog = builder.createDialog();
		popDialog.show();
	}

	private void exitGroup() {
		// On failure, local data is kept, and the failure is reported by a toast and by the shared
		// error handler.
		mClient.quitGroup(whisperId, new Callback<SecretService.QuitGroupResponse>() {

			@Override
			public void failure(RetrofitError arg0) {
				ToastUtil
						.ShowToast(
								mContext,
								mContext.getString(R.string.group_settting_activity_quit_group_failed_toast));
				ErrorHandlerUtil.handleError(mContext, arg0.getResponse());
			}

			@Override
			public void success(SecretService.QuitGroupResponse arg0, Response arg1) {
				// The whisper row and its messages are removed only after the server confirms;
				// RESULT_QUIT_GROUP then closes the screen.
				mDatabaseHelper.deleteWhisperById(whisperId);
				mDatabaseHelper.deleteMessagesById(whisperId);
				hasQuitGroup = true;
				ToastUtil
						.ShowToast(
								mContext,
								mContext.getString(R.string.group_settting_activity_quit_group_success_toast));
				setResult(RESULT_QUIT_GROUP);
				finish();
			}
		});
	}

	private void showClearDialog() {
		PaoPaoDialog.Builder builder = new PaoPaoDialog.Builder(mContext);
		builder.setMessage(R.string.chat_clear_confirm_message)
				.setPositiveText(android.R.string.yes)
				.setPositiveListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog,
							final int whichButton) {
						clearRecord();
					}
				}).setNegativeText(android.R.string.no);
		PaoPaoDialog popDialog = builder.createDialog();
		popDialog.show();
	}

	private void clearRecord() {
		// History is cleared on the server first. Only on success are the local messages deleted
		// and the whisper's last message replaced with an empty Message, so no old message is left
		// as its last message.
		mClient.clearWhisperMessages(whisperId,
				new Callback<SecretService.ClearWhisperMessagesResponse>() {
					@Override
					public void failure(RetrofitError error) {
						ErrorHandlerUtil.handleError(mContext,
								error.getResponse());
					}

					@Override
					public void success(SecretService.ClearWhisperMessagesResponse result,
							Response response) {
						mDatabaseHelper.deleteMessagesById(whisperId);
						mDatabaseHelper.updateWhisperLastMessage(whisperId,
								new Message());
						// The screen stays open; this flag makes up or back return
						// RESULT_CLEAR_MESSAGE.
						isMessageClear = true;
						ToastUtil.ShowToast(mContext,
								mContext.getString(R.string.chat_clear_record_succeed));
					}
				});
	}

	private void getIsPrompt() {
		mClient.getGroupMessagePrompt(whisperId,
				new Callback<SecretService.GetGroupMessagePromptResponse>() {
					@Override
					public void failure(RetrofitError error) {
						ErrorHandlerUtil.handleError(mContext,
								error.getResponse());
					}

					@Override
					public void success(
							SecretService.GetGroupMessagePromptResponse prompt,
							Response arg1) {
						// A false value shows switch_on and a true value shows switch_off.
						// setBackgroundResource creates new drawables, and this button's click
						// handler does not compare backgrounds, unlike the pin switch.
						isPrompt = prompt.IsPromptMessage;
						if (!isPrompt) {
							messageNotificationButton
									.setBackgroundResource(R.drawable.switch_on);
						} else {
							messageNotificationButton
									.setBackgroundResource(R.drawable.switch_off);
						}
					}
				});
	}

	private void setIsPrompt() {
		// Sends the inverse of the last known value and takes the server's returned value as the
		// new state. On failure nothing changes.
		mClient.setGroupMessagePrompt(whisperId, !isPrompt,
				new Callback<SecretService.SetGroupMessagePromptResponse>() {

					@Override
					public void failure(final RetrofitError error) {
					}

					@Override
					public void success(
							SecretService.SetGroupMessagePromptResponse prompt,
							Response arg1) {
						isPrompt = prompt.IsPromptMessage;
						if (!isPrompt) {
							messageNotificationButton
									.setBackgroundResource(R.drawable.switch_on);
						} else {
							messageNotificationButton
									.setBackgroundResource(R.drawable.switch_off);
						}
					}
				});
	}
}
