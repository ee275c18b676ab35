/*
 * Student-ID verification screen. Tapping the photo opens a camera chooser that writes to a
 * per-user temp file, and the returned photo is decoded and shown. The commit menu item uploads
 * that file and then reports its URL to the server. mFilePending is the file the camera was last
 * asked to write, mFileTemp is the accepted photo, and isUploading blocks a second submit until
 * the work ends. A successful server call sets the cached user's AuthStatus to 1, stores the user
 * and closes the screen.
 */
package com.lanmebex.android.ui.mine;

import android.app.ActionBar;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmebex.android.R;
import com.lanmebex.android.accounts.SlyAccountManager;
import com.lanmebex.android.api.SecretService;
import com.lanmebex.android.model.SecretUser;
import com.lanmebex.android.service.ImageUploadTask;
import com.lanmebex.android.ui.AbstractSecretActivity;
import com.lanmebex.android.utils.Consts;
import com.lanmebex.android.utils.ErrorHandlerUtil;
import com.lanmebex.android.utils.Log;
import com.lanmebex.android.utils.ToastUtil;
import com.lanmebex.android.utils.Util;

import java.io.File;
import java.io.IOException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class StudentAuthActivity extends AbstractSecretActivity implements Consts.UIConst {
    private SecretUser user;
    private ImageView photoView;
    private TextView textIntro;
    private TextView textTip;
    /**
     * Decoded photo shown in photoView; it stays null until a photo comes back, which makes
     * submitChange refuse, and it is recycled in onDestroy.
     */
    private Bitmap bm;
    private RelativeLayout loadingLayout;
    /**
     * True from submit until the image upload fails or the server call ends; it stops repeated
     * taps on the commit item from starting overlapping submissions.
     */
    private boolean isUploading = false;
    /**
     * The accepted photo that submitChange uploads; it takes the value of mFilePending only when
     * the camera returns RESULT_OK.
     */
    protected File mFileTemp;
    protected Uri mImageCaptureUri;
    /**
     * The file the camera was last asked to write; it differs from mFileTemp after a capture is
     * cancelled.
     */
    private File mFilePending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stu_auth);
        // Restores the pending camera target under the same "pending_photo" key that
        // onSaveInstanceState writes, so a camera result arriving after the activity is recreated
        // still knows which file to decode.
        if (savedInstanceState != null && savedInstanceState.getString("pending_photo") != null) {
            mFilePending = new File(savedInstanceState.getString("pending_photo"));
        }

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setTitle("学生认证");
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        user = SlyAccountManager.get(mContext).mUser;
        loadingLayout = (RelativeLayout)findViewById(R.id.loading_layout);
        photoView = (ImageView) findViewById(R.id.auth_photo);
        textTip = (TextView)findViewById(R.id.text_tip);
        textTip.setText("点击拍摄学生证照片");
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Each tap starts over with a fresh temp file for this user. The earlier file
                    // is deleted once a new photo arrives, so only the latest photo stays on disk.
                    // A failure to create the file is only printed.
                    String imagePath = Util.getTempFile(user.Id, StudentAuthActivity.this).toString();
                    mFilePending = new File(imagePath);
                    Intent i = new Intent();
                    mImageCaptureUri = Uri.fromFile(mFilePending);
                    // The "output" URI asks the camera to write the full image to mFilePending;
                    // the remaining extras are only requests that the chosen camera app may
                    // ignore.
                    i.putExtra("output", mImageCaptureUri);
                    i.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                    i.putExtra("return-data", true);
                    i.putExtra("outputX", 960);
                    i.putExtra("outputY", 540);
                    // TAKE_PHOTO must match the case in onActivityResult.
                    startActivityForResult(Intent.createChooser(i, "证件拍摄"),
                            TAKE_PHOTO);
                } catch (ActivityNotFoundException e) {
                    // If no app can take the photo, the tap is only logged.
                    Log.e("Error", e.getLocalizedMessage());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void submitChange() {
        // This guard comes first, so a repeat tap during an upload returns silently without the
        // no-photo toast.
        if(isUploading)
        {
            return;
        }
        if(bm==null)
        {
            ToastUtil.ShowToast(mContext,"请先拍照~");
            return;
        }
        loadingLayout.setVisibility(View.VISIBLE);
        isUploading = true;
        // Uploads the accepted photo file, not the decoded bitmap, with the "identitycard" tag;
        // isUploading stays true across both the upload and the server call that follows it.
        new ImageUploadTask(mContext,
                mFileTemp.getPath(),
                "identitycard",
                new ImageUploadTask.AliUploadListener() {
                    @Override
                    public void onSuccess(final String cdnUrl) {
                        // Chains into the server call; the loading overlay stays visible until
                        // uploadAuth finishes.
                        uploadAuth(mFileTemp.getPath(), cdnUrl);
                    }

                    @Override
                    public void onFailure() {
                        loadingLayout.setVisibility(View.GONE);
                        isUploading = false;
                        ToastUtil.ShowToast(mContext, "图片上传失败啦");
                    }
                }).execute(null, null, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.change_name, menu);
        return true;
    }

    private void uploadAuth(final String pathName, String cdnUrl) {
        mClient.updateIdCard(cdnUrl, new Callback<SecretService.EmptyReadResponse>() {
            @Override
            public void success(SecretService.EmptyReadResponse emptyReadResponse, Response response) {
                    // The cached user is changed first and then passed to setAccount, so the new
                    // status is stored.
                    user.AuthStatus = 1;
                    loadingLayout.setVisibility(View.GONE);
                    isUploading = false;
                    SlyAccountManager.get(mContext).setAccount(user);
                    ToastUtil.ShowToast(mContext,"上传成功");
                    finish();
            }

            @Override
            public void failure(RetrofitError error) {
                // Failure clears the overlay and the flag, so the user can submit again.
                loadingLayout.setVisibility(View.GONE);
                isUploading = false;
                ErrorHandlerUtil.handleError(mContext, error.getResponse());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TAKE_PHOTO: {
                    // The equality check keeps the new photo from being deleted when a restored
                    // pending path already equals mFileTemp.
                    if (mFileTemp != null && !mFileTemp.equals(mFilePending)) {
                        mFileTemp.delete();
                    }
                    mFileTemp = mFilePending;
                    // decodeFile returns null for an unreadable file, which leaves bm null, so
                    // submitChange asks for a photo again.
                    bm = BitmapFactory.decodeFile(mFileTemp.getPath());
                    photoView.setImageBitmap(bm);
                    textTip.setText("重新拍照");
                }
                break;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the pending camera target is saved; mFileTemp and bm are not, so after recreation
        // the screen holds no photo until a capture returns.
        if (mFilePending != null) {
            outState.putString("pending_photo", mFilePending.getPath());
        }
    }

    @Override
    public void onDestroy() {
        if (bm != null) {
            bm.recycle();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rc;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                rc = true;
                break;
            case R.id.menu_commit:
                submitChange();
                rc = false;
                break;
            default:
                rc = false;
        }

        return rc;
    }
}
