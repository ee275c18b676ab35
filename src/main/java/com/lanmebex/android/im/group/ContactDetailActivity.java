/*
 * Shows one contact's profile card and lets the user open a chat with them, report them, or block
 * and unblock them. onCreate sets up the action bar and image options, then runs initView before
 * initActivityState, because the latter writes into the views that initView looks up. Profile data
 * is first read from local storage, or built from the signed-in user's own record when the id is
 * theirs, and shown at once. It is then refreshed from the server, which replaces mContacts and
 * saves it locally. isBlock is shared by the menu handlers, onPrepareOptionsMenu and
 * onUserBlocked, which flips it, stores it and rebuilds the menu.
 */
package com.lanmebex.android.im.group;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbeza.cdownloader.core.CDownloader;
import com.lanbeza.cdownloader.core.DisplayImageOptions;
import com.lanmebex.android.R;
import com.lanmebex.android.accounts.SlyAccountManager;
import com.lanmebex.android.api.SecretService;
import com.lanmebex.android.im.chat.ChattingActivity;
import com.lanmebex.android.im.model.ECContacts;
import com.lanmebex.android.im.storage.ContactSqlManager;
import com.lanmebex.android.model.SecretUser;
import com.lanmebex.android.ui.AbstractSecretActivity;
import com.lanmebex.android.utils.ToastUtil;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ContactDetailActivity extends AbstractSecretActivity {

    /**
     * Intent extra key for the contact id; if it is missing, the activity shows a toast and
     * closes.
     */
    public static final String RAW_ID = "raw_id";
    private ImageView mPhotoView;
    private TextView mUsername;
    private TextView mSchool;
    private TextView mSig;
    private ImageView mGender;
    private ECContacts mContacts;
    private DisplayImageOptions options;
    /**
     * Cached blocked flag: read from storage in initActivityState and changed only by
     * onUserBlocked.
     */
    private boolean isBlock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_contact_detail);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("名片");
        // A missing or failed avatar URL falls back to the app icon. Images are cached in memory
        // and on disk, and RGB_565 decoding uses 2 bytes per pixel instead of 4.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.icon)
                .showImageOnFail(R.drawable.icon)

                .cacheInMemory()
                .cacheOnDisc()

                .bitmapConfig(Bitmap.Config.RGB_565).build();
        initView();
        initActivityState(savedInstanceState);
    }

    private void initActivityState(Bundle savedInstanceState) {
        String id = getIntent().getStringExtra(RAW_ID);
        if(id == null) {
            ToastUtil.ShowToast(this, getString(R.string.contact_none));
            finish();
            return;
        }
        mContacts = ContactSqlManager.getContact(id);
        // When the id is not stored locally, a record is built only for the signed-in user's own
        // id. Any other unknown id returns here, so mContacts stays null, the views stay empty and
        // no server fetch runs.
        if(mContacts == null) {
            SecretUser user = SlyAccountManager.get(this).mUser;
            if(!id.equals(user.VoIPAccount)) {
                return;
            }
            mContacts = new ECContacts(id);
            mContacts.setNickname(user.Nickname);
            mContacts.setUniversity(user.University);
            mContacts.setAvatarUrl(user.AvatarUrl);
            mContacts.setGender(user.Gender);
            mContacts.setSig(user.Signature);
        }
        // isBlock comes from local storage, so the menu title shows the stored state before any
        // server reply.
        isBlock = ContactSqlManager.isBlock(id);
        CDownloader.getInstance().displayImage(mContacts.getAvatar(), mPhotoView, options);
        mUsername.setText(mContacts.getNickname());
        mSchool.setText(mContacts.getUniversity());
        mSig.setText(mContacts.getSig());
        // A gender of 0 shows the girl icon; any other value, for example 1, shows the boy icon.
        mGender.setImageResource(mContacts.getGender() == 0 ? R.drawable.girl : R.drawable.boy);
        // The server reply replaces the locally shown data and is written back to storage. On
        // failure, the local data stays on screen.
        mClient.getUserByVoip(id, new Callback<SecretService.VoipResponse>() {
            @Override
            public void success(SecretService.VoipResponse voipResponse, Response response) {
                mContacts = voipResponse.UserInfo;
                CDownloader.getInstance().displayImage(mContacts.getAvatar(), mPhotoView, options, null);
                mUsername.setText(mContacts.getNickname());
                mSchool.setText(mContacts.getUniversity());
                mSig.setText(mContacts.getSig());
                mGender.setImageResource(mContacts.getGender() == 0 ? R.drawable.girl : R.drawable.boy);
                ContactSqlManager.insertContact(voipResponse.UserInfo);
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });

    }

    private void initView() {
        mPhotoView = (ImageView)findViewById(R.id.desc);
        mUsername = (TextView)findViewById(R.id.contact_nameTv);
        mSchool = (TextView)findViewById(R.id.edit_school);
        mSig = (TextView)findViewById(R.id.edit_sig);
        mGender = (ImageView)findViewById(R.id.gender_image);
        findViewById(R.id.entrance_chat).setOnClickListener(onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The null check covers the case where no record was found for the id, so the button
            // then does nothing.
            if(mContacts != null){
                Intent i = new Intent(ContactDetailActivity.this, ChattingActivity.class);
                i.putExtra("recipients", mContacts.getContactid());
                i.putExtra("contact_user", mContacts.getNickname());
                startActivity(i);
                // The result is set before finish so the caller receives RESULT_OK, and this page
                // leaves the back stack.
                setResult(RESULT_OK);
                finish();
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.personal_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home, and the branches that do nothing, return true. When a report or block request is
        // sent, break falls through to return false.
        switch (item.getItemId()){
            case android.R.id.home:{
                onBackPressed();
                return true;
            }
            case R.id.chat_report:{
                // A report is sent only while the contact is not blocked. On success,
                // onUserBlocked flips isBlock from false to true, so a report also blocks the
                // contact locally.
                if(!isBlock && mContacts != null) {
                    mClient.reportUser(mContacts.getContactid(), new Callback<SecretService.ReportWhisperResponse>() {
                        @Override
                        public void success(SecretService.ReportWhisperResponse reportResponse, Response response) {
                            onUserBlocked();
                        }

                        @Override
                        public void failure(RetrofitError error) {

                        }
                    });
                    break;
                }
                return true;
            }
            case R.id.chat_blacklist:{
                if(mContacts == null) {
                    return true;
                }
                // When the contact is already blocked, this item unblocks them locally by flipping
                // isBlock back to false, with no server call.
                if(isBlock) {
                    onUserBlocked();
                    return true;
                }
                mClient.blockUser(mContacts.getContactid(), new Callback<SecretService.BlockWhisperResponse>() {
                    @Override
                    public void success(SecretService.BlockWhisperResponse blockResponse, Response response) {
                        onUserBlocked();
                    }
                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
                break;
            }
        }
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // The item title follows isBlock. invalidateOptionsMenu in onUserBlocked runs this again
        // after each change.
        if(isBlock) {
            menu.findItem(R.id.chat_blacklist).setTitle(getResources().getString(R.string.chat_blacked_title));
        } else {
            menu.findItem(R.id.chat_blacklist).setTitle(getResources().getString(R.string.chat_blacklist_title));
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Needs mContacts to be non-null, which every caller checks. Example: isBlock false becomes
     * true and is stored, the menu title switches to the blocked text, and the toast says the
     * contact was blocked.
     */
    private void onUserBlocked() {
        isBlock = !isBlock;
        ContactSqlManager.updataBlock(mContacts.getContactid(), isBlock);
        invalidateOptionsMenu();
        ToastUtil.ShowToast(this, isBlock ? "已拉黑" : "已取消拉黑");
    }

}
