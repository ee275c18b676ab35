/*
 * Shows the signed-in user's profile hub. A header displays the nickname, id and avatar from
 * SlyAccountManager's cached user, and rows open the contacts list, the profile screen, the invite
 * dialog and settings. The header is refilled in onCreate and again on every onResume. The name
 * and signature screens write their edits back into that cached user, so the changes appear when
 * the user returns here.
 */
package com.lanmebex.android.ui.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbeza.cdownloader.core.CDownloader;
import com.lanbeza.cdownloader.core.DisplayImageOptions;
import com.lanmebex.android.R;
import com.lanmebex.android.accounts.SlyAccountManager;
import com.lanmebex.android.model.SecretUser;
import com.lanmebex.android.ui.AbstractSecretActivity;
import com.lanmebex.android.utils.Consts;
import com.lanmebex.android.utils.InviteFriendsDialog;

public class MineActivity extends AbstractSecretActivity implements Consts.Settings, Consts.UmengEventConst {

    /**
     * The dialog is built once in onCreate and shown again on each tap of the invite row.
     */
    private InviteFriendsDialog dialog;
    protected boolean isKeyboardShown;
    private RelativeLayout myFriends;

    private RelativeLayout myInfo;
    private RelativeLayout myInvite;
    private RelativeLayout mySettings;

    private TextView myInfoName;
    private TextView myInfoId;
    private ImageView myInfoAvatar;
    private SecretUser user;
    private DisplayImageOptions options;
    private boolean mShowingDetailsModal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine);
        user = SlyAccountManager.get(mContext).mUser;

        dialog = new InviteFriendsDialog(this);

        //我的联系人，跳转到activity显示信息和操作
        myFriends = (RelativeLayout) findViewById(R.id.layout_friends);
        myFriends.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, MineFriendsActivity.class);
                startActivity(i);
            }
        });

        //显示我的信息
        myInfoName = (TextView) findViewById(R.id.name_my_info);
        myInfoId = (TextView) findViewById(R.id.id_my_info);
        myInfoAvatar = (ImageView) findViewById(R.id.avatar_my_info);
        // For the avatar, the app icon is used when the URL is empty or the load fails. Images are
        // cached in memory and on disc and decoded as RGB_565, which takes 2 bytes per pixel
        // instead of 4.
        options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.icon)
            .showImageOnFail(R.drawable.icon)
            .cacheInMemory()
            .cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
        // This call needs the three header views found and options built first, because updateUser
        // uses all of them; calling it any earlier would hit null fields.
        updateUser();
        myInfo = (RelativeLayout) findViewById(R.id.layout_my_info);
        myInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(MineActivity.this, MineInfoActivity.class);
                startActivity(i);
            }
        });

        //我要邀请，弹出窗口显示信息
        myInvite = (RelativeLayout) findViewById(R.id.layout_invite);
        myInvite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.show();
            }
        });

        //设置，跳转至activity显示信息和操作
        mySettings = (RelativeLayout) findViewById(R.id.layout_settings);
        mySettings.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MineActivity.this, SettingsActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        updateUser();
    }

    private void updateUser() {
        // mUser is reread on every call instead of keeping the first one, so a user object that
        // was replaced in the account manager is also picked up.
        user = SlyAccountManager.get(mContext).mUser;
        myInfoName.setText(user.Nickname);
        myInfoId.setText(user.Id);
        // No listener is passed, so a failed load shows up only as the fallback icon set in
        // options.
        CDownloader.getInstance().displayImage(user.AvatarUrl, myInfoAvatar, options, null);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the flag is set, any exception thrown during dispatch is caught and the event is
        // reported as not consumed (false). Otherwise dispatch proceeds normally.
        if (mShowingDetailsModal) {
            try {
                return super.dispatchTouchEvent(ev);
            } catch (Exception e) {

            }
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void setActivityConnectionListener(ActivityConnectionListener listener) {
    }

    public interface ActivityConnectionListener {
        public void onCommentOpen();

        public void onCommentClose();
    }
}
