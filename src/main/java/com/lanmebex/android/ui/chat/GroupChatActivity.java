/*
 * Shows a group chat screen: it loads group details from the launching extras or from the server,
 * builds the message list and input bar, and lets a member send text, expression and image
 * messages, while a non-member sees recent group messages and a join button. Startup runs
 * handleIntent, which must fill the group fields before initView builds the views and initData
 * builds the local whisper record and loads messages. Outgoing messages are stored in
 * SlyDatabaseHelper, appended to the shared messages list under a negative temporary id, and
 * handed to the bound MessageService. Incoming ones arrive as broadcasts filtered by group id.
 * Drafts go to DraftBoxManager on leaving, and read state is set both locally and on the server.
 */
package com.lanmebex.android.ui.chat;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanmebex.android.R;
import com.lanmebex.android.api.SecretService;
import com.lanmebex.android.customview.supertext.EmojiModule;
import com.lanmebex.android.customview.supertext.ExpressionModule;
import com.lanmebex.android.customview.supertext.FaceRelativeLayout;
import com.lanmebex.android.model.Group;
import com.lanmebex.android.model.Message;
import com.lanmebex.android.model.Whisper;
import com.lanmebex.android.provider.DraftBoxManager;
import com.lanmebex.android.provider.SlyDatabaseHelper;
import com.lanmebex.android.service.MessageActionListener;
import com.lanmebex.android.service.MessageService;
import com.lanmebex.android.ui.AbstractSecretActivity;
import com.lanmebex.android.ui.OtherUserDetailInfo;
import com.lanmebex.android.ui.UserDetailInfo;
import com.lanmebex.android.ui.selectImg.SelectImageActivity;
import com.lanmebex.android.utils.Consts;
import com.lanmebex.android.utils.ErrorHandlerUtil;
import com.lanmebex.android.utils.KeyboardUtils;
import com.lanmebex.android.utils.PushUtil;
import com.lanmebex.android.utils.TimeUtil;
import com.lanmebex.android.utils.ToastUtil;
import com.lanmebex.android.utils.UmengTrackUtil;
import com.lanmebex.android.utils.Util;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as its own click, keyboard, message-service and list-row listener; messages, mAdapter and
 * whisper are shared between UI callbacks, Retrofit callbacks and the broadcast receiver, all of
 * which run on the main thread.
 */
public class GroupChatActivity extends AbstractSecretActivity implements Consts.UIChatConst, Consts.UmengEventConst,
		View.OnClickListener, Consts.UIConst, Consts.GroupChat, KeyboardUtils.KeyboardStatusListener,
		MessageActionListener, OnChatItemActionListener {
	private ListView mListView;
	private EditText mEditTextContent;

	private Button mBtnSend;
	/**
	 * Assigned in onServiceConnected after bindService in onCreate; it stays null until the
	 * connection arrives.
	 */
	private MessageService mMessageService;
	private GroupChatMsgAdapter mAdapter;
	/**
	 * The adapter's backing list; it is created in initView and then replaced, merged, appended to
	 * or cleared in place, so the adapter keeps the same list object.
	 */
	private List<Message> messages;

	private MessageReceiver mMessageReceiver;
	private SlyDatabaseHelper mDatabaseHelper;

	private PullToRefreshListView mPullToRefreshListView;

	private ImageView mImageSend;
	/**
	 * Local record of this conversation, built in initData; the receiver ignores pushes while it
	 * is still null, and sending reads the owner name and avatar from it.
	 */
	public Whisper whisper;

	/**
	 * Y position of the last ACTION_DOWN on the list, compared on ACTION_MOVE to detect a downward
	 * drag.
	 */
	private int mMotionY;
	private ProgressBar mProgressBar;
	private TextView mLoadingTips;
	private ActionBar actionBar;

	private RelativeLayout rootLayout;
	private FaceRelativeLayout frLayout;

	/**
	 * Set when the face button is tapped while the keyboard is up; onKeyboardHide then opens the
	 * face panel and resets it.
	 */
	private boolean toShowFaceLayout = false;

	private Button joinButton;

	// get data
	private String groupName;
	/**
	 * Whether the user is a member; gates older-page loading, the settings menu, user details and
	 * which message source initData uses.
	 */
	private boolean isJoinGroup;
	private String groupId;
	/**
	 * Conversation id used for drafts, read marks, paging and stored messages; an empty string
	 * until known, and overwritten by a successful join.
	 */
	private String whisperId;
	private String ownerName;
	private String ownerAvatarUrl;
	/**
	 * Shown in the title; raised on join and lowered on quit without asking the server again.
	 */
	private int memberCount;

	private String backgroundUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver is live before any view exists; its handler does nothing until initData has
		// set whisper.
		registerMessageReceiver();

		setContentView(R.layout.layout_group_chat);
		// Must be set before handleIntent, which may query the stored whisper and also uses the
		// loading views found next.
		mDatabaseHelper = SlyDatabaseHelper.getDatabaseHelper(mContext);

		mProgressBar = (ProgressBar) findViewById(R.id.loading_bar);
		mLoadingTips = (TextView) findViewById(R.id.loading_tips);

		actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);

		// Builds the screen either at once or after a group info request returns, so views may
		// still be missing when onCreate ends.
		handleIntent(this.getIntent());

		Intent intent = new Intent(this, MessageService.class);
		bindService(intent, conn, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Wires every view of the chat screen and creates the message list and adapter; must run
	 * before initData, which fills the input box and toggles the join button.
	 */
	private void initView() {
		// init action bar
		if (groupName.length() > 10) {
			actionBar.setTitle(groupName.substring(0, 10) + "..." + "(" + memberCount + ")");
		} else {

			actionBar.setTitle(groupName + "(" + memberCount + ")");
		}

		frLayout = (FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout);
		// Only expression picks act here, each sending its id at once; emoji picks and deletions
		// are left empty.
		frLayout.setOnCorpusSelectedListener(new FaceRelativeLayout.OnCorpusSelectedListener() {
			@Override
			public void onExpressionSelected(ExpressionModule expModule) {
				sendExpressionMessage(expModule.getId());
			}

			@Override
			public void onCorpusSelected(EmojiModule emoji) {

			}

			@Override
			public void onCorpusDeleted() {

			}
		});

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.messagelistview);
		mListView = mPullToRefreshListView.getRefreshableView();
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Members pull the next older page; for non-members the refresh indicator is
				// simply closed after 100 ms without loading anything.
				if (isJoinGroup) {
					String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

					pullMessages(true);
				} else {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							mPullToRefreshListView.onRefreshComplete();
						}
					}, 100);
				}
			}
		});
		mBtnSend = (Button) findViewById(R.id.btn_send);
		mBtnSend.setOnClickListener(this);
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);

		rootLayout = (RelativeLayout) findViewById(R.id.layout_chat);
		// Registers this activity for onKeyboardShow and onKeyboardHide, measured on rootLayout.
		KeyboardUtils.getInstance(mContext).setOnKeyBoardStatusListener(rootLayout, this);

		findViewById(R.id.btn_face).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Three cases: an open face panel is closed; with the keyboard up, the keyboard is
				// hidden first and onKeyboardHide opens the panel; otherwise the panel opens at
				// once and the list scrolls to its last row 100 ms later.
				if (frLayout.isFaceViewShown()) {
					toShowFaceLayout = false;
					frLayout.toggleFaceView();
				} else {
					if (KeyboardUtils.getInstance(mContext).isKeyboardShow(rootLayout)) {
						toShowFaceLayout = true;
						KeyboardUtils.getInstance(mContext).hideSoftKeyboard(mEditTextContent);
					} else {
						frLayout.toggleFaceView();

						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								mListView.setSelection(mListView.getCount() - 1);
							}
						}, 100);
					}
				}
			}
		});

		// join button
		joinButton = (Button) findViewById(R.id.btn_join_group);
		joinButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isJoinGroup) {
					// The group type is passed as the fixed string "Promo", the same value
					// initData stores in whisper.type.
					mClient.joinGroup(groupId, "Promo", new Callback<SecretService.JoinGroupResponse>() {
						@Override
						public void failure(RetrofitError error) {
							ToastUtil.ShowToast(mContext, mContext.getString(R.string.group_chat_join_group_failed));
							ErrorHandlerUtil.handleError(mContext, error.getResponse());
						}

						@Override
						public void success(SecretService.JoinGroupResponse result, Response response) {
							// Adopts the whisper id and owner identity returned by the join and
							// stores that whisper, so drafts, read marks and later messages use
							// the new id.
							whisper.whisperId = result.Whisper.whisperId;
							whisperId = result.Whisper.whisperId;
							whisper.ownerName = result.Whisper.ownerName;
							whisper.ownerAvatarUrl = result.Whisper.ownerAvatarUrl;
							List<Whisper> whispers = new ArrayList<Whisper>();
							whispers.add(result.Whisper);
							mDatabaseHelper.insertOrUpdateWhisperList(whispers);

							isJoinGroup = true;

							// show toast
							ToastUtil.ShowToast(mContext,
									mContext.getString(R.string.group_chat_join_group_success));

							// update the member count and name
							memberCount++;

							if (groupName.length() > 10) {
								actionBar.setTitle(groupName.substring(0, 10) + "..." + "(" + memberCount + ")");
							} else {
								actionBar.setTitle(groupName + "(" + memberCount + ")");
							}

							showJoinButton(false);

							// Loads page 1 of the conversation now that the user is a member,
							// replacing the public group messages.
							pullMessages(false);
						}
					});
				}
			}
		});

		// Created only here, so messages and mAdapter are null until initView runs.
		messages = new ArrayList<Message>();
		mAdapter = new GroupChatMsgAdapter(mContext, messages);
		mAdapter.setActionListener(this);
		mListView.setAdapter(mAdapter);

		mImageSend = (ImageView) findViewById(R.id.btn_image);
		mImageSend.setOnClickListener(this);
		// A downward drag (y grows after ACTION_DOWN) closes the keyboard and face panel and drops
		// input focus; returning false leaves the scrolling itself to the list.
		mListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int y = (int) event.getY();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mMotionY = y;
					break;
				case MotionEvent.ACTION_MOVE:
					int dy = y - mMotionY;
					if (dy > 0) {
						// hide keyboard if it's showing
						if (KeyboardUtils.getInstance(mContext).isKeyboardShow(rootLayout)) {
							KeyboardUtils.getInstance(mContext).hideSoftKeyboard(rootLayout);
						}

						if (frLayout.isFaceViewShown()) {
							frLayout.hideFaceView();
						}

						mEditTextContent.clearFocus();
					}
					break;
				default:
					break;
				}
				return false;
			}
		});
	}

	/**
	 * Builds the local whisper and group record from the group fields and restores any saved
	 * draft. It then chooses the message source: members load page 1 of their conversation, and
	 * non-members load page 1 of the public group messages behind the join button.
	 */
	private void initData() {
		whisper = new Whisper();
		whisper.whisperId = whisperId;
		whisper.lastMessage = new Message();
		whisper.newMessageCount = 0;
		whisper.updateTime = TimeUtil.getCurrentSeconds();
		whisper.type = "Promo";
		whisper.ownerAvatarUrl = ownerAvatarUrl;
		whisper.ownerName = ownerName;

		Group group = new Group();
		group.groupId = groupId;
		group.backgroundUrls.add(backgroundUrl);
		group.name = groupName;

		whisper.group = group;

		// Draft lookup is skipped for an empty whisperId, as before joining.
		if (!TextUtils.isEmpty(whisperId)) {
			if (DraftBoxManager.getManager().hasWhisperDraft(whisperId)) {
				mEditTextContent.setText(DraftBoxManager.getManager().getWhisperDraft(whisperId));
			}
		}

		if (isJoinGroup) {
			showJoinButton(false);

			pullMessages(false);
		} else {
			showJoinButton(true);

			pullGroupMessage();
		}
	}

  
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.group_chat_activity_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	
	/**
	 * Home returns whisperId to the caller as RESULT_OK and then goes through onBackPressed, which
	 * saves or clears the draft.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bRet = false;

		switch (item.getItemId()) {
		case android.R.id.home: {
			Intent intent = new Intent();
			intent.putExtra("whisperId", whisperId);
			setResult(RESULT_OK, intent);
			onBackPressed();

			bRet = true;
			break;
		}
		case R.id.group_chat_overflow: {
			// Settings need membership; the settings screen reports back under
			// REQUEST_CODE_SETTINGS.
			if (!isJoinGroup) {
				ToastUtil.ShowToast(mContext, mContext.getString(R.string.group_activity_not_join_group_toast));
			} else {
				Intent intent = new Intent(this, GroupChatSettingActivity.class);
				Bundle b = new Bundle();
				b.putString("whisper_id", whisperId);
				intent.putExtras(b);
				startActivityForResult(intent, REQUEST_CODE_SETTINGS);
			}
			bRet = true;
			break;
		}
		}

		return bRet;
	}

	
	protected void onResume() {
		// mListView is null until initView has run, so a resume during a pending group info
		// request skips marking read; the success paths of handleIntent call markRead themselves.
		if (mListView != null) {
			markRead();
		}

		super.onResume();
	}

	/**
	 * Clears the unread state in the local database first, then tells the server; a server failure
	 * goes to the shared error handler and leaves the local mark in place.
	 */
	private void markRead() {
		mDatabaseHelper.setWhisperRead(whisperId);

		mClient.markSingleWhisperRead(whisperId, new Callback<SecretService.MarkSingleWhisperReadResponse>() {
			@Override
			public void failure(RetrofitError error) {
				ErrorHandlerUtil.handleError(mContext, error.getResponse());
			}

			@Override
			public void success(SecretService.MarkSingleWhisperReadResponse result, Response response) {
			}
		});
	}

	
	protected void onPause() {
		// Only the local read mark is set on pause, and only for a known whisperId.
		if (!TextUtils.isEmpty(whisperId)) {
			mDatabaseHelper.setWhisperRead(whisperId);
		}
		super.onPause();
	}

	
	protected void onDestroy() {
		// The receiver and service binding from onCreate are released here in every case.
		unregisterReceiver(mMessageReceiver);
		unbindService(conn);

		// the views are not set up yet if the group info request has not returned
		if (mEditTextContent != null) {
			String message = mEditTextContent.getText().toString();
			// Any non-empty text, including spaces only, is kept as a draft here, while
			// onBackPressed trims the text before deciding.
			if (!TextUtils.isEmpty(message)) {
				DraftBoxManager.getManager().saveWhisperDraft(whisperId, message);
			} else {
				DraftBoxManager.getManager().cleanWhisperDraft(whisperId);
			}
		}

		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (mEditTextContent != null) {
			String message = mEditTextContent.getText().toString();
			// Whitespace-only text counts as empty, so the draft for this whisperId is cleared
			// instead of saved.
			if (!TextUtils.isEmpty(message.trim())) {
				DraftBoxManager.getManager().saveWhisperDraft(whisperId, message);
			} else {
				DraftBoxManager.getManager().cleanWhisperDraft(whisperId);
			}
		}

		super.onBackPressed();
	}

	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes an open face panel and consumes the key; only when hideFaceView
			// reports nothing to hide does it return whisperId as RESULT_OK and leave via
			// onBackPressed.
			if (((FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout)).hideFaceView()) {
				bRet = true;
			} else {
				Intent intent = new Intent();
				intent.putExtra("whisperId", whisperId);
				setResult(RESULT_OK, intent);

				onBackPressed();
				bRet = true;
			}
		} else {
			bRet = super.onKeyDown(keyCode, event);
		}

		return bRet;
	}

	/**
	 * Registers this activity as a listener on MessageService once bound, and removes it when the
	 * connection drops.
	 */
	private ServiceConnection conn = new ServiceConnection() {

		
		public void onServiceDisconnected(ComponentName name) {
			mMessageService.removeListener(GroupChatActivity.this);
		}

		
		public void onServiceConnected(ComponentName name, IBinder service) {
			mMessageService = ((MessageService.MessageBinder) service).getService();
			mMessageService.setContext(mContext);
			mMessageService.addListener(GroupChatActivity.this);
		}
	};

	/**
	 * Listens at high priority for the message-received broadcast and accepts it only from senders
	 * holding the named permission; it is unregistered in onDestroy.
	 */
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction("com.lanmebex.android.MESSAGE_RECEIVED_ACTION");
		registerReceiver(mMessageReceiver, filter, "com.lanmebex.android.permission.JPUSH_MESSAGE", null);
	}

	/**
	 * The send button passes the raw input text and then clears the box; blank text is dropped
	 * inside send.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			String contString = mEditTextContent.getText().toString();
			send(contString, 0);
			mEditTextContent.setText("");

			break;
		case R.id.btn_image:
			Intent intent = new Intent(mContext, SelectImageActivity.class);
			startActivityForResult(intent, REQUEST_CODE_SELECT_PHOTO);

			break;
		default:
			break;
		}
	}

	/**
	 * Sends a picked expression by its id as a type 2 message, with no emptiness check.
	 */
	private void sendExpressionMessage(String expId) {
		Message m = prepareSendData(expId, 2);
		mMessageService.handleMessage(m, groupId);
	}

	/**
	 * Builds an outgoing message and shows it before the service sends it. The id is the negated
	 * current time in milliseconds, so it starts with "-" (a clock of 12345 ms gives "-12345"),
	 * and showUserDetail refuses any message whose id starts that way.
	 */
	private Message prepareSendData(String content, int type) {
		Message m = new Message();
		m.content = content;
		m.isOwner = true;
		m.type = type;
		m.sentTime = System.currentTimeMillis() / 1000;
		m.messageId = "" + (-1L) * System.currentTimeMillis();
		m.avatarName = whisper.ownerName;
		m.avatarUrl = whisper.ownerAvatarUrl;
		m.whisperId = whisperId;
		// The message is stored before it is listed; afterwards the conversation's last message
		// and update time move to it.
		mDatabaseHelper.insertOrUpdateSingleMessage(m);

		messages.add(m);
		mAdapter.notifyDataSetChanged();
		mEditTextContent.setText("");
		mListView.setSelection(mListView.getCount() - 1);

		// update the whisper info
		whisper.lastMessage = m;
		whisper.updateTime = TimeUtil.getCurrentSeconds();
		mDatabaseHelper.updateWhisperLastMessage(whisper.whisperId, whisper.lastMessage);

		UmengTrackUtil.get(mContext).trackMetric("umeng_send_group_whisper");

		return m;
	}

	/**
	 * Input that is blank after trimming is ignored; any other text goes out as type 0.
	 */
	private void send(String message, int type) {
		if (message.trim().length() > 0) {
			Message m = prepareSendData(message, 0);

			mMessageService.handleMessage(m, groupId);
		}
	}

	public void highLight(int position) {
	}

	/**
	 * Opens the profile of a message's sender by asking the server with that message's id.
	 * Non-members, and locally created messages whose id begins with "-", get a toast instead.
	 */
	public void showUserDetail(int position) {
		if (!isJoinGroup) {
			ToastUtil.ShowToast(mContext, mContext.getString(R.string.group_activity_not_join_group_info_toast));
			return;
		}

		final Message message = messages.get(position);
		if (message.messageId.startsWith("-")) {
			ToastUtil.ShowToast(mContext, mContext.getString(R.string.user_detail_info_loading_data_failed));
			return;
		}

		mClient.getGroupUserInfo(message.messageId,
				new Callback<SecretService.GetGroupUserInfoResponse>() {
					@Override
					public void failure(RetrofitError error) {
						ToastUtil.ShowToast(mContext,
								mContext.getString(R.string.user_detail_info_loading_data_failed));
						ErrorHandlerUtil.handleError(mContext, error.getResponse());
					}

					@Override
					public void success(SecretService.GetGroupUserInfoResponse result, Response response) {
						Intent intent;
						
						// The user's own messages open UserDetailInfo and others open
						// OtherUserDetailInfo; both report back with request code 0.
						if(message.isOwner) {
							intent = new Intent(GroupChatActivity.this, UserDetailInfo.class);
						} else {
							intent = new Intent(GroupChatActivity.this, OtherUserDetailInfo.class);
						}
						
						Bundle b = new Bundle();
						b.putString("aliasId", result.AliasId);
						b.putString("university", result.University);
						b.putString("department", result.Department);
						b.putInt("gender", result.Gender);
						b.putString("message_id", message.messageId);
						b.putString("whisper_id", whisperId);
						intent.putExtras(b);
						startActivityForResult(intent, 0);

					}

				});
	}

	/**
	 * Handles photo picks, profile results (request 0), settings results and the expression shop;
	 * request 0 continues into the settings case, so a quit or clear result from it is handled
	 * there too.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_SELECT_PHOTO:
			if (resultCode == RESULT_OK) // we select one pic
			{
				String path = data.getExtras().getString("path");

				// Builds a type 1 message whose content is the local image path, using the same
				// negative temporary id scheme as prepareSendData, then registers it as a task and
				// passes it to the service.
				Message m = new Message();
				m.content = path;
				m.isOwner = true;
				m.type = 1;
				m.sentTime = System.currentTimeMillis() / 1000;
				m.messageId = "" + (-1L) * System.currentTimeMillis();
				m.avatarName = whisper.ownerName;
				m.avatarUrl = whisper.ownerAvatarUrl;
				m.whisperId = whisperId;

				// update the whisper info
				whisper.lastMessage = m;

				mDatabaseHelper.insertOrUpdateSingleMessage(m);

				messages.add(m);
				// update the screen
				mAdapter.notifyDataSetChanged();
				mListView.setSelection(mListView.getCount() - 1);

				mDatabaseHelper.updateWhisperLastMessage(whisper.whisperId, whisper.lastMessage);

				UmengTrackUtil.get(mContext).trackMetric("umeng_send_group_whisper");

				mMessageService.addMessageTask(m);

				mMessageService.handleMessage(m, groupId);
			}

			break;
		case 0:
			if (resultCode == RESULT_CHANGE_INFO) {
				// Empty or missing name and avatar values leave the current owner identity
				// unchanged.
				String newOwnerName = data.getExtras().getString("owner_name", "");
				String newOwnerAvatarUrl = data.getExtras().getString("owner_avatar_url", "");

				if (!TextUtils.isEmpty(newOwnerName)) {
					whisper.ownerName = newOwnerName;
				}

				if (!TextUtils.isEmpty(newOwnerAvatarUrl)) {
					whisper.ownerAvatarUrl = newOwnerAvatarUrl;
				}
			}

			// falls through to the group setting result handling
		case REQUEST_CODE_SETTINGS: {
			/***
			 * In an Activity, we can use startActivityForResult() and implement
			 * onActivityResult() as a way to receive data from a child
			 * Activity. The child Activity always receives the Intent object
			 * that started it in the getIntent() method and can use it to read
			 * any extras in the Intent (such as extras specifying a user's
			 * selection).
			 */
			if (resultCode == RESULT_QUIT_GROUP) {
				// Quitting shows the join button, drops membership, lowers the count in the title
				// and empties the list; clearing messages only empties the list.
				showJoinButton(true);
				isJoinGroup = false;
				memberCount--;

				if (groupName.length() > 10) {
					actionBar.setTitle(groupName.substring(0, 10) + "..." + "(" + memberCount + ")");
				} else {
					actionBar.setTitle(groupName + "(" + memberCount + ")");
				}

				messages.clear();
				mAdapter.notifyDataSetChanged();
			} else if (resultCode == RESULT_CLEAR_MESSAGE) {
				messages.clear();
				mAdapter.notifyDataSetChanged();
			}
		}
			break;

		case REQUEST_CODE_EXP_SHOP:
			if (resultCode == RESULT_OK) {
				// A successful return from the expression shop rebuilds the face panel.
				frLayout.reInit();

			}
			break;
		}
	}

	/**
	 * With show=true the input bar is hidden with INVISIBLE, keeping its space, and the join
	 * button appears; with false the bar shows and the button is removed with GONE.
	 */
	private void showJoinButton(boolean show) {
		if (show) {
			findViewById(R.id.rl_bottom).setVisibility(View.INVISIBLE);

			joinButton.setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.rl_bottom).setVisibility(View.VISIBLE);

			joinButton.setVisibility(View.GONE);
		}
	}

	/**
	 * For the non-member view, page 1 of the public group messages replaces the list and is stored
	 * under whisperId; a null or empty result leaves the list as it is.
	 */
	private void pullGroupMessage() {
		mClient.getGroupMessage(groupId, 1, new Callback<SecretService.GetGroupMessageResponse>() {
			@Override
			public void failure(RetrofitError error) {
				ErrorHandlerUtil.handleError(mContext, error.getResponse());
			}

			@Override
			public void success(SecretService.GetGroupMessageResponse result, Response response) {
				if (result.Messages != null && result.Messages.size() > 0) {
					mDatabaseHelper.insertMessages(result.Messages, whisperId);

					messages.clear();
					messages.addAll(result.Messages);

					mAdapter.notifyDataSetChanged();
					mListView.setSelection(mListView.getCount() - 1);
				}
			}
		});
	}

	/**
	 * Puts a freshly loaded older page ahead of the current messages. It first drops the first
	 * size % 20 entries: with 45 messages temBegin is 45 - 40 = 5, so indices 5 to 44 are kept,
	 * and with 20 messages it is 0, so all are kept. The new page is then prepended in place, so
	 * the adapter's list object stays the same.
	 */
	private void MergeMessage(List<Message> newMessages, List<Message> oldMessages) {
		int size = oldMessages.size();

		// keep only the messages after the last full page of 20
		int temBegin = size - size / 20 * 20;

		List<Message> temMessages = new ArrayList<Message>();

		for (int i = temBegin; i < size; i++) {
			temMessages.add(oldMessages.get(i));
		}

		oldMessages.clear();
		oldMessages.addAll(newMessages);
		oldMessages.addAll(temMessages);
	}

	/**
	 * With isRecord true, an older page is loaded for pull-to-refresh and merged at the top; with
	 * false, page 1 is loaded and replaces the list.
	 */
	private void pullMessages(boolean isRecord) {
		if (isRecord) {
			// The page number is size / 20 + 1: with 45 messages shown it asks for page 3, and
			// with 20 it asks for page 2.
			mClient.getLastestMessages(whisperId, (messages.size() / 20) + 1,
					new Callback<SecretService.LastestMessagesResponse>() {
						@Override
						public void failure(RetrofitError error) {
							// The no-network toast appears only when the device is offline; other
							// failures go to the error handler alone, and the refresh indicator is
							// closed either way.
							if (!Util.hasNetworkConnection(mContext)) {
								ToastUtil.ShowToast(mContext,
										mContext.getString(R.string.chat_activity_no_network_tip));
							}

							ErrorHandlerUtil.handleError(mContext, error.getResponse());
							mPullToRefreshListView.onRefreshComplete();
						}

						@Override
						public void success(final SecretService.LastestMessagesResponse result, Response response) {
							if (result.Messages != null && result.Messages.size() > 0) {
								MergeMessage(result.Messages, messages);
								mDatabaseHelper.insertMessages(result.Messages, whisperId);

								mAdapter.notifyDataSetChanged();

								mPullToRefreshListView.onRefreshComplete();

								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										// Selects row result.Messages.size() + 1, just past the
										// prepended batch, after a 100 ms delay; every success
										// path also ends the refresh indicator.
										mListView.setSelection(result.Messages.size() + 1);
									}
								}, 100);
							} else {
								mPullToRefreshListView.onRefreshComplete();
							}
						}
					});
		} else {
			mClient.getLastestMessages(whisperId, 1, new Callback<SecretService.LastestMessagesResponse>() {
				@Override
				public void failure(RetrofitError error) {
					if (!Util.hasNetworkConnection(mContext)) {
						ToastUtil.ShowToast(mContext, mContext.getString(R.string.chat_activity_no_network_tip));
					}

					ErrorHandlerUtil.handleError(mContext, error.getResponse());
				}

				@Override
				public void success(SecretService.LastestMessagesResponse result, Response response) {
					if (result.Messages != null && result.Messages.size() > 0) {
						mDatabaseHelper.insertMessages(result.Messages, whisperId);

						messages.clear();
						messages.addAll(result.Messages);

						mAdapter.notifyDataSetChanged();
						mListView.setSelection(mListView.getCount() - 1);
					}
				}
			});
		}
	}

	/**
	 * Reads the group fields from the launching extras. With is_from_promo true (the default), the
	 * extras are used directly, refreshed with the stored owner identity for members, and the
	 * screen is built at once. Otherwise a loading indicator shows while group info is fetched;
	 * the screen is built on either success or failure, but only success stores the group, takes
	 * the server's member count and marks read.
	 */
	private void handleIntent(Intent intent) {
		Bundle b = intent.getExtras();
		boolean isFromPromo = b.getBoolean("is_from_promo", true);
		if (isFromPromo) {
			groupId = b.getString("group_id", "");
			isJoinGroup = b.getBoolean("isJoinGruop", false);
			groupName = b.getString("name", "");

			b.getString("description", "");
			backgroundUrl = b.getString("backgroundUrl", "");

			memberCount = b.getInt("member_count", 0);

			whisperId = b.getString("whisper_id", "");

			ownerName = b.getString("owner_name", "");
			ownerAvatarUrl = b.getString("owner_avatar_url", "");

			if (isJoinGroup) {
				// A stored whisper with this id overrides the owner name and avatar from the
				// extras.
				Whisper temWhisper = mDatabaseHelper.queryWhisperById(whisperId);
				if (temWhisper != null) {
					ownerName = temWhisper.ownerName;
					ownerAvatarUrl = temWhisper.ownerAvatarUrl;
				}
			}

			initView();
			initData();

			markRead();
		} else {
			groupId = b.getString("group_id", "");
			whisperId = b.getString("whisper_id", "");
			groupName = b.getString("name", "");
			ownerName = b.getString("owner_name", "");
			ownerAvatarUrl = b.getString("owner_avatar_url", "");
			memberCount = b.getInt("member_count", 0);
			// On this path, membership defaults to true when the extra is absent, unlike the false
			// default on the first path.
			isJoinGroup = b.getBoolean("isJoinGruop", true);

			mProgressBar.setVisibility(View.VISIBLE);
			mLoadingTips.setVisibility(View.VISIBLE);

			mClient.getGroupInfo(groupId, "Promo", new Callback<SecretService.GetGroupInfoResponse>() {
				@Override
				public void failure(RetrofitError error) {
					mProgressBar.setVisibility(View.GONE);
					mLoadingTips.setVisibility(View.GONE);

					initView();
					initData();
				}

				@Override
				public void success(SecretService.GetGroupInfoResponse result, Response response) {
					mProgressBar.setVisibility(View.GONE);
					mLoadingTips.setVisibility(View.GONE);

					Group groupInfo = new Group();
					groupInfo.groupId = result.GroupId;
					groupInfo.name = result.Name;
					groupInfo.description = result.Description;
					groupInfo.backgroundUrls = result.BackgroundUrls;
					groupInfo.memberCount = result.MemberCount;
					groupInfo.isJoinGroup = result.IsJoinGroup;
					groupInfo.whisperId = result.WhisperId;

					// Stores the fetched group; only memberCount is copied back into the fields,
					// and the other values from the extras remain.
					SlyDatabaseHelper.getDatabaseHelper(mContext).insertOrUpdateGroupInfo(groupInfo);

					memberCount = result.MemberCount;

					initView();
					initData();

					markRead();
				}
			});
		}
	}

	/**
	 * Turns a pushed broadcast into an incoming message for this group: the extras JSON is parsed
	 * into PushExtras, and the message is kept only if whisper exists and the pushed groupid
	 * equals groupId. It is stored, appended and scrolled to, becomes the conversation's last
	 * message, and the conversation is marked read since it is on screen.
	 */
	public class MessageReceiver extends BroadcastReceiver {
		
		public void onReceive(Context context, Intent intent) {
			if ("com.lanmebex.android.MESSAGE_RECEIVED_ACTION".equals(intent.getAction())) {
				String messge = intent.getStringExtra("message");

				String extras = intent.getStringExtra("extras");
				StringBuilder showMsg = new StringBuilder();
				showMsg.append("message : " + messge + "\n");
				if (!PushUtil.isEmpty(extras)) {
					showMsg.append("extras : " + extras + "\n");
				}

				PushExtras pe = new Gson().fromJson(extras, PushExtras.class);
				if (pe != null && whisper != null && !TextUtils.isEmpty(pe.groupid) && groupId.equals(pe.groupid)) {
					Message m = new Message();
					m.content = messge;

					m.isOwner = false;
					// sentTime is the local receive time in seconds.
					m.sentTime = System.currentTimeMillis() / 1000;
					m.whisperId = whisperId;

					m.messageId = pe.messageid;
					m.type = pe.messagetype;
					m.avatarUrl = pe.avatarurl;
					m.avatarName = pe.avatarname;

					whisper.lastMessage = m;

					mDatabaseHelper.insertOrUpdateSingleMessage(m);

					messages.add(m);

					mAdapter.notifyDataSetChanged();
					mListView.setSelection(mListView.getCount() - 1);

					mDatabaseHelper.updateWhisperLastMessage(whisper.whisperId, whisper.lastMessage);

					markRead();
				}
			}
		}
	}

	/**
	 * Filled by Gson from the push extras JSON by matching field names, so these lowercase names
	 * must match the JSON keys exactly.
	 */
	class PushExtras {
		String groupid;
		String messageid;
		long senttime;
		int messagetype;
		String avatarurl;
		String avatarname;
	}

	
	/**
	 * When the keyboard opens, an open face panel is closed; otherwise the list jumps to its last
	 * row.
	 */
	public void onKeyboardShow() {
		if (frLayout.isFaceViewShown()) {
			frLayout.hideFaceView();
		} else {
			mListView.setSelection(mListView.getCount() - 1);
		}
	}

	
	/**
	 * Completes the face-button sequence: it opens the face panel once the keyboard is gone,
	 * scrolls to the end 100 ms later, and clears the flag so a later keyboard hide does not
	 * reopen the panel.
	 */
	public void onKeyboardHide() {
		if (toShowFaceLayout) {
			frLayout.showFaceView();

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mListView.setSelection(mListView.getCount() - 1);
				}
			}, 100);

			toShowFaceLayout = false;
		}
	}

	
	/**
	 * Redraws the list after the service reports a successful send.
	 */
	public void onMessageSendSuccess() {
		mAdapter.notifyDataSetChanged();
	}

	
	/**
	 * A long press on a text row copies that message's content; long presses on images and gifs do
	 * nothing.
	 */
	public void onTextViewLongClicked(int position) {
		Util.WordsCopy(mContext, messages.get(position).content);
	}

	
	public void onImageViewLongClicked(int position) {

	}

	
	public void onGifViewLongClicked(int position) {

	}

	
	/**
	 * Same closing steps as the downward drag in initView: keyboard, then face panel, then input
	 * focus.
	 */
	public void onBackgroundClicked() {
		// hide keyboard if it's showing
		if (KeyboardUtils.getInstance(mContext).isKeyboardShow(rootLayout)) {
			KeyboardUtils.getInstance(mContext).hideSoftKeyboard(rootLayout);
		}

		if (frLayout.isFaceViewShown()) {
			frLayout.hideFaceView();
		}

		mEditTextContent.clearFocus();
	}
}
