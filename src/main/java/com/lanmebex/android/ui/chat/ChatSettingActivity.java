/*
 * Settings screen for one whisper conversation, named by the whisperId extra: it toggles pinning,
 * toggles the server's do-not-disturb flag and clears the message history. The pin switch updates
 * the local database first and then tells the server through mClient without reading the reply,
 * while the notification switch is first loaded from the server and changes its image only when
 * the server answers. Clearing history asks for confirmation, calls the server and, on success,
 * empties the local record.
 */
package com.lanmebex.android.ui.chat;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import com.lanmebex.android.R;
import com.lanmebex.android.api.SecretService;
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

/**
 * mClient and mContext used throughout are inherited from AbstractSecretActivity.
 */
public class ChatSettingActivity extends AbstractSecretActivity implements View.OnClickListener, Consts.UmengEventConst {

    private Whisper whisper;
    private String whisperId;
    private ImageButton whisperTopButton;
    private ImageButton messageNotificationButton;
    private SlyDatabaseHelper mDatabaseHelper;
    private boolean isConcern;
    /**
     * Pin number of the whisper; 0 shows the switch off, and a value above 0 makes the next click
     * unpin.
     */
    private int stickNo;
    /**
     * Last do-not-disturb state reported by the server; false until getIsUndisturbed succeeds.
     */
    private boolean IsUndisturbed = false;
    private View loadView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_setting);
        // Requires the starting intent to carry extras with whisperId and a matching whisper in
        // the database, since whisper is dereferenced at once.
        whisperId = getIntent().getExtras().getString("whisperId");
        mDatabaseHelper = SlyDatabaseHelper.getDatabaseHelper(mContext);
        whisper = mDatabaseHelper.queryWhisperById(whisperId);
        stickNo = whisper.topId;
        isConcern = whisper.isConcerned;
        initView();
    }

    private void initView() {
        initTile();

        whisperTopButton = (ImageButton)findViewById(R.id.button_top_whisper);
        if (stickNo == 0) {
            whisperTopButton.setBackgroundResource(R.drawable.switch_off);
        } else {
            whisperTopButton.setBackgroundResource(R.drawable.switch_on);
        }
        whisperTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unpinning clears the pin in the database and resets stickNo to 0 before the
                // request; the server reply is not examined.
                if (stickNo > 0) {
                    //取消置顶
                    mDatabaseHelper.cancelTopWhisperById(whisperId);
                    whisperTopButton.setBackgroundResource(R.drawable.switch_off);
                    stickNo = 0;
                    mClient.stickyWhisper(whisperId, 0, new Callback<SecretService.StickyWhisperResponse>() {
                        @Override
                        public void failure(RetrofitError error) {
                        }

                        @Override
                        public void success(SecretService.StickyWhisperResponse response, Response response2) {

                        }
                    });
                } else {
                    //置顶
                    stickNo = mDatabaseHelper.topWhisperById(whisperId);
                    // topWhisperById returned the new pin number, which was stored in stickNo and
                    // is sent to the server so both sides use the same value.
                    whisperTopButton.setBackgroundResource(R.drawable.switch_on);
                    mClient.stickyWhisper(whisperId, stickNo, new Callback<SecretService.StickyWhisperResponse>() {
                        @Override
                        public void failure(RetrofitError error) {
                        }

                        @Override
                        public void success(SecretService.StickyWhisperResponse response, Response response2) {

                        }
                    });
                }
            }
        });
        messageNotificationButton = (ImageButton)findViewById(R.id.button_message_notification);
        messageNotificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setIsUndisturbed();
            }
        });
        findViewById(R.id.clear_record).setOnClickListener(this);
        loadView = findViewById(R.id.loading_layout);
        // Runs after messageNotificationButton and loadView are found, because getIsUndisturbed
        // uses both.
        getIsUndisturbed();
    }

    private void initTile() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(mContext.getString(R.string.activity_chat_setting_title));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home button is handled, by acting as back; other items return false so default
        // handling proceeds.
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                result = false;
        }
        return result;
    }

    /**
     * The switch is hidden behind the loading view until the server answers, and it is shown again
     * on both success and failure.
     */
    private void getIsUndisturbed() {
        loadView.setVisibility(View.VISIBLE);
        messageNotificationButton.setVisibility(View.INVISIBLE);
        mClient.getMessageUndisturbed(whisperId, new Callback<SecretService.GetMessageUndisturbedResponse>() {
            @Override
            public void failure(RetrofitError error) {
                loadView.setVisibility(View.GONE);
                messageNotificationButton.setVisibility(View.VISIBLE);
                ErrorHandlerUtil.handleError(mContext, error.getResponse());
            }

            @Override
            public void success(SecretService.GetMessageUndisturbedResponse response, Response response2) {
                IsUndisturbed = response.IsUndisturbed;
                if (IsUndisturbed) {
                    messageNotificationButton.setBackgroundResource(R.drawable.switch_on);
                } else {
                    messageNotificationButton.setBackgroundResource(R.drawable.switch_off);
                }
                loadView.setVisibility(View.GONE);
                messageNotificationButton.setVisibility(View.VISIBLE);
            }
        });
    }

    private void setIsUndisturbed() {
        // Requests the opposite of the last known state; the switch image changes only on success
        // and follows the value the server returns, not the requested one, so a failed request
        // leaves the switch as it was.
        mClient.setMessageUndisturbed(whisperId, !IsUndisturbed, new Callback<SecretService.SetMessageUndisturbedResponse>() {
            @Override
            public void failure(RetrofitError error) {

            }

            @Override
            public void success(SecretService.SetMessageUndisturbedResponse response, Response response2) {
                IsUndisturbed = response.IsUndisturbed;
                if (IsUndisturbed) {
                    messageNotificationButton.setBackgroundResource(R.drawable.switch_on);
                } else {
                    messageNotificationButton.setBackgroundResource(R.drawable.switch_off);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.clear_record:
                clearDialog();

                break;
        }
    }

    /**
     * Shows a yes/no confirmation; only the positive button leads to clearing.
     */
    private void clearDialog() {
        PaoPaoDialog.Builder builder = new PaoPaoDialog.Builder(this);
        builder.setMessage(R.string.chat_clear_confirm_message)
                .setPositiveText(android.R.string.yes)
                .setNegativeText(android.R.string.no)
                .setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ChatSettingActivity.this.onClearRecordButtonPressed();
                    }
                });
        builder.createDialog().show();
    }

    /**
     * Local data is changed only after the server confirms the clear.
     */
    private void onClearRecordButtonPressed() {
        mClient.clearWhisperMessages(whisperId, new Callback<SecretService.ClearWhisperMessagesResponse>() {
            @Override
            public void failure(RetrofitError error) {
                ErrorHandlerUtil.handleError(mContext, error.getResponse());
            }

            @Override
            public void success(SecretService.ClearWhisperMessagesResponse response,
                                Response response2) {
                ToastUtil.ShowToast(mContext, mContext.getString(R.string.chat_clear_record_succeed));
                // The whisper's last message is replaced with an empty Message before its stored
                // messages are deleted.
                mDatabaseHelper.updateWhisperLastMessage(whisperId, new Message());
                mDatabaseHelper.deleteMessagesById(whisperId);
            }
        });
    }
}
