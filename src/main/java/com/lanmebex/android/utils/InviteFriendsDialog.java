/*
 * Shows a dialog of share targets and then shares through ShareUtils. Each public show overload
 * wraps its own action in a ShareTo and hands it to showTargets. showTargets builds the dialog and
 * calls share with the chosen platform constant only after a target is tapped. The post overload
 * first asks the server for the author's details and shares from the success callback, so a failed
 * request shares nothing and shows a toast instead.
 */
package com.lanmebex.android.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.lanmebex.android.R;
import com.lanmebex.android.SecretSoul;
import com.lanmebex.android.api.SecretService;
import com.lanmebex.android.model.PromoShareData;
import com.lanmebex.android.model.RegData;
import com.lanmebex.android.model.SecretPost;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Offers the share targets (WeChat friends and moments) and shares through ShareUtils
 * what the caller asks for: an invitation to the app, a post, or a topic.
 */
public class InviteFriendsDialog {

    /**
     * A deferred share action that receives the platform constant of the target the user tapped.
     */
    private interface ShareTo {
        void share(String platform);
    }

    /**
     * Used for the dialog, for ShareUtils and for the failure toast's text.
     */
    private final Activity mActivity;

    public InviteFriendsDialog(Activity activity) {
        mActivity = activity;
    }

    /** Invites friends to the app. */
    public void show() {
        showTargets(new ShareTo() {
            @Override
            public void share(String platform) {
                ShareUtils.getInstance(mActivity).Share(platform);
            }
        });
    }

    /**
     * Shares a post. Its title names the author's university, department and gender, which the
     * server gives for postId.
     */
    public void show(final SecretPost post, final String postId) {
        showTargets(new ShareTo() {
            @Override
            public void share(final String platform) {
                // The author request starts only when a target is tapped, not when the dialog
                // opens. platform is final so the callback can still use it.
                SecretSoul.get(mActivity).getClient().getPostAuthorInfo(postId,
                        new Callback<SecretService.PostAuthorInfoResponse>() {
                            @Override
                            public void success(SecretService.PostAuthorInfoResponse info, Response response) {
                                // Only university, department and gender from the server's reply
                                // are copied into a fresh RegData for ShareUtils.
                                RegData author = new RegData();
                                author.setUniversity(info.University);
                                author.setDepartment(info.Department);
                                author.setGender(info.Gender);
                                ShareUtils.getInstance(mActivity).Share(post, author, platform);
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // A failed author lookup ends here, with no share.
                                ToastUtil.ShowToast(mActivity,
                                        mActivity.getString(R.string.invite_friend_dialog_failed));
                            }
                        });
            }
        });
    }

    /** Shares a topic from the feed. */
    public void show(final PromoShareData promo) {
        showTargets(new ShareTo() {
            @Override
            public void share(String platform) {
                ShareUtils.getInstance(mActivity).Share(promo, platform);
            }
        });
    }

    /**
     * Builds a new dialog on every call; nothing is kept between calls.
     */
    private void showTargets(final ShareTo shareTo) {
        final Dialog dialog = new Dialog(mActivity);
        dialog.getWindow().getAttributes().windowAnimations = R.style.CustomDialogAnimation;
        // The platform requires requestWindowFeature to come before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_share);
        // ids and platforms are parallel arrays: index 0 is WeChat friends and index 1 is moments,
        // so both must keep the same length and order.
        int[] ids = {R.id.share_wechat, R.id.share_wechat_moments};
        final String[] platforms = {Consts.UtilsConst.WECHAT, Consts.UtilsConst.WECHATMONTS};
        for (int i = 0; i < ids.length; i++) {
            final String platform = platforms[i];
            dialog.findViewById(ids[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes before the share action runs, so it is already gone while
                    // the action waits on the server.
                    dialog.dismiss();
                    shareTo.share(platform);
                }
            });
        }
        // Cancel only closes the dialog and runs no share action.
        dialog.findViewById(R.id.share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
