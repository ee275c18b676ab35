/*
 * Shows another user's profile for one group message and lets the viewer start a private chat with
 * that user or report them. onCreate reads ids and profile fields from the launch extras and loads
 * the message and whisper from SlyDatabaseHelper; initView then fills the screen and wires the
 * buttons only when the message was found. The private chat reuses ChatActivity with chat_type 3
 * and a chat id derived from the whisper's infoId and both alias ids.
 */
package com.lanmebex.android.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbeza.cdownloader.core.CDownloader;
import com.lanbeza.cdownloader.core.DisplayImageOptions;
import com.lanmebex.android.R;
import com.lanmebex.android.accounts.SlyAccountManager;
import com.lanmebex.android.api.SecretService;
import com.lanmebex.android.model.Message;
import com.lanmebex.android.model.Whisper;
import com.lanmebex.android.provider.SlyDatabaseHelper;
import com.lanmebex.android.ui.chat.ChatActivity;
import com.lanmebex.android.utils.Consts;
import com.lanmebex.android.utils.ErrorHandlerUtil;
import com.lanmebex.android.utils.ToastUtil;
import com.lanmebex.android.utils.Util;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class OtherUserDetailInfo extends AbstractSecretActivity implements Consts.GroupChat, Consts.UIChatConst,View.OnClickListener{

   private ImageView userInfoIcon;
    /**
     * Loaded by message_id in onCreate; when it is null, initView binds nothing and the screen
     * stays empty.
     */
    private Message message;
    private SlyDatabaseHelper mDatabaseHelper;
    private String messageId;
    private String whisperId;
    /**
     * Loaded by whisper_id; sendMessage refuses to open a chat while it is null.
     */
    private Whisper whisper;
    private String university;
    private String department;
    private int gender;
    private String aliasId;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.other_user_detail_info);
        mDatabaseHelper = SlyDatabaseHelper.getDatabaseHelper(mContext);
        Bundle b = getIntent().getExtras();
        // Missing extras fall back to empty strings, and gender falls back to 0.
        messageId= b.getString("message_id", "");
        whisperId= b.getString("whisper_id", "");
        university = b.getString("university","");
        department = b.getString("department","");
        aliasId = b.getString("aliasId","");
        gender = b.getInt("gender",0);

        message = mDatabaseHelper.queryMessageByMessageId(messageId);
        whisper = mDatabaseHelper.queryWhisperById(whisperId);

        initView();
    }

    private void initView(){
        ActionBar actionBar = getActionBar();
        actionBar.hide();

        // With no message found, only a toast appears and no click listener is set, so the buttons
        // do nothing.
        if (message == null) {
            ToastUtil.ShowToast(mContext, mContext.getString(R.string.user_detail_info_loading_data_failed));
        } else {

            findViewById(R.id.userInfo_btn1).setOnClickListener(this);
            findViewById(R.id.userInfo_btn2).setOnClickListener(this);
            findViewById(R.id.userInfo_back).setOnClickListener(this);

            ((TextView)findViewById(R.id.userInfo_name)).setText(message.avatarName);

            StringBuilder builder = new StringBuilder();
            builder.append(university).append("\n").append(department);
            // Gender 0 shows the female label and any other value the male label, appended right
            // after the department with no separator.
            if (gender == 0) {
              builder.append(mContext.getString(R.string.share_gender_female));
            } else {
              builder.append(mContext.getString(R.string.share_gender_male));
            }

            ((TextView)findViewById(R.id.userInfo_detailInfo)).setText(builder.toString());

            userInfoIcon = (ImageView) findViewById(R.id.userInfo_icon);
            // Falls back to the app icon for an empty or failing avatar URL; RGB_565 stores two
            // bytes per pixel in the memory cache.
            final DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.icon)
                    .showImageOnFail(R.drawable.icon)
                    .cacheInMemory()
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            CDownloader.getInstance().displayImage(message.avatarUrl, userInfoIcon, options, null);
        }
    }

  @Override
  public void onClick(View v) {
    // Back closes the screen, the first button opens a private chat, and the second reports the
    // user.
    switch (v.getId()){
      case R.id.userInfo_back:
        finish();
        break;
      case R.id.userInfo_btn1:
        sendMessage();
        break;
      case R.id.userInfo_btn2:
        report();
        break;
      default:
        break;
    }

  }

  private void sendMessage(){
    if (whisper == null) {
      ToastUtil.ShowToast(mContext, mContext.getString(R.string.user_detail_info_loading_data_failed));
      return;
    }
    String phone = SlyAccountManager.get(this).getPhone();
    String pushAliasId = Util.sha1HashBase64MD5(phone);
    Intent i = new Intent(this, ChatActivity .class);
    Bundle chatb = new Bundle();
    chatb.putString("chat_secret_id", whisper.infoId);
    chatb.putString("chat_secret_image", message.avatarUrl);
    chatb.putString("chat_secret_message","");
    // Sender id is actually WhisperAliasId
    chatb.putString("sender_id", aliasId);
    chatb.putString("sender_name", message.avatarName);

    // The chat id is the MD5 of one string joining the secret id, the caller's alias derived from
    // their phone, and the other user's alias, for example
    // SecretId=s&MyAliasId=m&WhisperAliasId=w.
    String whisperId = Util.MD5("SecretId="+whisper.infoId+ "&MyAliasId=" + pushAliasId
            + "&WhisperAliasId=" + aliasId);
    chatb.putString("chat_id", whisperId);
    // Type 3 is the same code MessageActivity uses for Single rows; chat_secret_message is passed
    // as an empty string.
    chatb.putInt("chat_type", 3);
    i.putExtras(chatb);
    startActivity(i);
  }

  private void report(){
    // Reports the user by the whisper's infoId and the user's alias id; success only shows a
    // toast, and failure goes to ErrorHandlerUtil.
    mClient.reportGroupUser(whisper.infoId, aliasId, new Callback<SecretService.ReportGroupUserResponse>() {
      @Override
      public void failure(RetrofitError retrofitError) {
        ErrorHandlerUtil.handleError(OtherUserDetailInfo.this.mContext, retrofitError.getResponse());
      }

      @Override
      public void success(SecretService.ReportGroupUserResponse reportGroupUserResponse, Response response) {
        ToastUtil.ShowToast(OtherUserDetailInfo.this.mContext, OtherUserDetailInfo.this.mContext.getString(R.string.content_reported_message));
      }
    });
  }
}
