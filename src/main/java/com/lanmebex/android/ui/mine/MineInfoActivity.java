/*
 * Shows the signed-in user's profile and lets them change the avatar, gender, university and
 * enrollment year, and opens other screens for the name, signature and student check. onCreate
 * looks up the views, wires one click handler per row and starts a background load of the
 * university list, while onResume re-reads the user from SlyAccountManager and fills every view.
 * Because of that, the handlers depend on onResume having set the user first, and edits made in
 * other screens show up when the user returns. An avatar goes from camera or gallery into the temp
 * file mFileTemp, then to CropImage, then to ImageUploadTask, and finally to uploadAvatar. Gender,
 * university and year edits call mClient and only on success change the shared user, save it and
 * refresh the view.
 */
package com.lanmebex.android.ui.mine;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbeza.cdownloader.core.CDownloader;
import com.lanbeza.cdownloader.core.DisplayImageOptions;
import com.lanmebex.android.R;
import com.lanmebex.android.accounts.SlyAccountManager;
import com.lanmebex.android.api.SecretService;
import com.lanmebex.android.model.SecretUser;
import com.lanmebex.android.service.ImageUploadTask;
import com.lanmebex.android.ui.AbstractSecretActivity;
import com.lanmebex.android.ui.crop.CropImage;
import com.lanmebex.android.utils.Consts;
import com.lanmebex.android.utils.ErrorHandlerUtil;
import com.lanmebex.android.utils.Log;
import com.lanmebex.android.utils.S;
import com.lanmebex.android.utils.ToastUtil;
import com.lanmebex.android.utils.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MineInfoActivity extends AbstractSecretActivity implements
        Consts.Settings, Consts.UmengEventConst, Consts.UIConst, Consts.UICropConst,
        DatePickerDialog.OnDateSetListener {
    /**
     * URI of mFileTemp passed to the camera as EXTRA_OUTPUT, so the captured photo lands in that
     * file.
     */
    protected Uri mImageCaptureUri;
    /**
     * Temp image shared by capture, the gallery copy, crop and upload. It is replaced, and the old
     * file deleted, each time a photo source is chosen.
     */
    protected File mFileTemp;
    /**
     * Kept in a field so the positive-button listener can read the chosen year back from the
     * picker.
     */
    public CustomerDatePickerDialog mDialog;

    private ImageView myInfoAvatar;
    private TextView myInfoName, myInfoId, myInfoGender, myInfoSig,
            myInfoSchool, myInfoYear, myInfoAuth;
    /**
     * Account object loaded in onResume. The edit callbacks change its fields in place and write
     * it back through SlyAccountManager.
     */
    private SecretUser user;
    private DisplayImageOptions options;
    /**
     * The gender dialog, held so its two button listeners can dismiss it.
     */
    private AlertDialog dialog;
    /**
     * Filled on a background thread by initUniv and read on the UI thread by updateUnivDialog.
     */
    private ArrayList<String> universitys;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mine_info);
        ActionBar actionBar = getActionBar();
        // show title
        actionBar.setDisplayShowTitleEnabled(true);
        // show home button
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("个人信息");
        // Views are found once here. Their text is set in onResume, not in onCreate.
        myInfoName = (TextView) findViewById(R.id.edit_name);
        myInfoId = (TextView) findViewById(R.id.edit_id);
        myInfoGender = (TextView) findViewById(R.id.edit_gender);
        myInfoSig = (TextView) findViewById(R.id.edit_sig);
        myInfoSchool = (TextView) findViewById(R.id.edit_school);
        myInfoYear = (TextView) findViewById(R.id.edit_year);
        myInfoAuth = (TextView) findViewById(R.id.edit_auth);
        myInfoAvatar = (ImageView) findViewById(R.id.avatar_my_info);
        findViewById(R.id.layout_my_info).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPhotoSourceDialog();
                    }
                });
        // Name and signature are edited in their own activities. The refresh happens in onResume
        // when this screen comes back.
        findViewById(R.id.layout_name).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(mContext, ChangeNameActivity.class);
                        startActivity(i);
                    }
                });
        findViewById(R.id.layout_gender).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectGenderDialog();
                    }
                });
        findViewById(R.id.layout_sig).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(mContext, ChangeSignActivity.class);
                        startActivity(i);
                    }
                });
        findViewById(R.id.layout_school).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateUnivDialog();
                    }
                });
        // The picker opens on today's date, but only its year is ever read.
        findViewById(R.id.layout_year).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Calendar cal = Calendar.getInstance();
                        mDialog = new CustomerDatePickerDialog(mContext,
                                MineInfoActivity.this, cal.get(Calendar.YEAR),
                                cal.get(Calendar.MONTH),
                                cal.get(Calendar.DAY_OF_MONTH));

                        mDialog.setTitle("选择入学年份");
                        mDialog.setButton(DialogInterface.BUTTON_POSITIVE, "完成",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        // Concatenation turns the int year into the String that
                                        // updateYear and EducationYear use, for example 2014
                                        // becomes "2014".
                                        updateYear(""
                                                + mDialog.getDatePicker()
                                                        .getYear());
                                    }
                                });
                        mDialog.show();
                        // hide the month and day columns so only the year can be picked
                        DatePicker dp = findDatePicker((ViewGroup) mDialog
                                .getWindow().getDecorView());
                        // When a DatePicker is found, children 2 and 1 of its first child's first
                        // child are hidden. If the search returns null, the full picker stays
                        // visible.
                        if (dp != null) {
                            ((ViewGroup) ((ViewGroup) dp.getChildAt(0))
                                    .getChildAt(0)).getChildAt(2).setVisibility(
                                    View.GONE);
                            ((ViewGroup) ((ViewGroup) dp.getChildAt(0))
                                    .getChildAt(0)).getChildAt(1).setVisibility(
                                    View.GONE);
                        }
                    }
                });
        findViewById(R.id.layout_auth).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only AuthStatus 0, shown as not passed, opens the student check screen.
                        // Pending (1) and any other value make the row do nothing.
                        if (user.AuthStatus == 0) {
                            Intent i = new Intent(mContext,
                                    StudentAuthActivity.class);
                            startActivity(i);
                        }
                    }
                });
        // A missing or failed avatar URL shows R.drawable.icon. Images are cached in memory and on
        // disc and decoded as RGB_565.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.icon)
                .showImageOnFail(R.drawable.icon).cacheInMemory().cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        initUniv();
    }

    /**
     * Reads the asset "University" line by line into one string, parses it as a JSON object and
     * adds each string of its "University" array to universitys. Any failure is only printed,
     * which leaves the list with whatever was added before the error, possibly nothing.
     */
    private void initUniv() {
        universitys = new ArrayList<String>();

        new Thread() {
            public void run() {
                try {
                    String Result = "";
                    InputStreamReader inputReader = new InputStreamReader(
                            getResources().getAssets().open("University"));
                    BufferedReader bufReader = new BufferedReader(inputReader);
                    String line = "";
                    // Lines are joined without separators, which suits JSON because line breaks
                    // carry no meaning there.
                    while ((line = bufReader.readLine()) != null)
                        Result += line;
                    JSONArray universityArray = new JSONObject(Result)
                            .getJSONArray("University");
                    for (int i = 0; i < universityArray.length(); i++) {
                        universitys.add(universityArray.getString(i));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    /**
     * Offers two items: index 0 takes a photo with the camera and index 1 picks one from the
     * gallery. Both paths come back through onActivityResult with TAKE_PHOTO or SELECT_PHOTO.
     */
    public void showPhotoSourceDialog() {
        String takePhoto = S.get(this).getString(R.string.take_photo);
        String chooseFromLibrary = S.get(this).getString(
                R.string.choose_from_library);
        String select = S.get(this).getString(R.string.select);
        String selectPhoto = S.get(this).getString(R.string.select_photo);

        CharSequence[] items = { takePhoto, chooseFromLibrary };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(select).setItems(items,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface,
                            int selection) {
                        try {
                            // The temp path is built from user.Id, so user must already be set by
                            // onResume. Any earlier temp file is deleted before the new File is
                            // made.
                            String imagePath = Util.getTempFile(user.Id,
                                    MineInfoActivity.this).toString();
                            if (mFileTemp != null && mFileTemp.exists()) {
                                mFileTemp.delete();
                            }
                            mFileTemp = new File(imagePath);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // If creating the temp file fails, the old mFileTemp is reused when
                            // one exists. Otherwise the selection is dropped, because the later
                            // steps need a file.
                            if (mFileTemp == null) {
                                return;
                            }
                        }

                        if (selection == 0) {
                            Intent i = new Intent();
                            // The camera writes the full-size photo to this URI. TAKE_PHOTO
                            // depends on that file.
                            mImageCaptureUri = Uri.fromFile(mFileTemp);
                            i.putExtra(MediaStore.EXTRA_OUTPUT,
                                    mImageCaptureUri);
                            try {
                                i.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                                // The camera is wrapped in a chooser titled with the take-photo
                                // string. A missing handler is only logged.
                                i.putExtra("return-data", true);
                                startActivityForResult(
                                        Intent.createChooser(i, takePhoto),
                                        TAKE_PHOTO);
                            } catch (android.content.ActivityNotFoundException ex) {
                                Log.e("Error", ex.getLocalizedMessage());
                            }
                        }

                        // The gallery returns a content URI, which onActivityResult copies into
                        // mFileTemp before cropping.
                        if (selection == 1) {
                            Intent i = new Intent(
                                    Intent.ACTION_PICK,
                                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                            startActivityForResult(
                                    Intent.createChooser(i, selectPhoto),
                                    SELECT_PHOTO);
                        }
                    }
                });

        AlertDialog dialog = builder.create();
        // Sets the enter and exit animation before the dialog is shown.
        dialog.getWindow().getAttributes().windowAnimations = R.style.selectPhotoAnimation;
        dialog.show();
    }

    /**
     * Sends mFileTemp's path to CropImage and asks for a 1:1 crop scaled to 200 by 200, scaling up
     * smaller images. The result returns as CROP_PHOTO.
     */
    private void launchCropIntent() {
        Intent i = new Intent(this, CropImage.class);
        i.putExtra("image-path", mFileTemp.getPath());
        i.putExtra("aspectX", 1);
        i.putExtra("aspectY", 1);
        i.putExtra("outputX", 200);
        i.putExtra("outputY", 200);
        i.putExtra("scaleUpIfNeeded", true);
        i.putExtra("scale", true);
        i.putExtra("data", true);
        startActivityForResult(i, CROP_PHOTO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK, such as a cancel, is ignored for all three request
        // codes.
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_PHOTO) {
                try {
                    // Copies the picked image into mFileTemp so that crop and upload work on a
                    // local file. If an exception occurs, the error is printed and no crop starts.
                    InputStream inputStream = getContentResolver()
                            .openInputStream(data.getData());
                    FileOutputStream fileOutputStream = new FileOutputStream(
                            mFileTemp);
                    Util.copyStream(inputStream, fileOutputStream);
                    fileOutputStream.close();
                    inputStream.close();
                    launchCropIntent();
                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (requestCode == TAKE_PHOTO) {
                // The camera already wrote into mFileTemp through EXTRA_OUTPUT, so cropping can
                // start at once.
                launchCropIntent();
            } else if (requestCode == CROP_PHOTO) {
                String path = data.getStringExtra("image-path");

                // A crop result without "image-path" stops here. When the path is present, the
                // upload below still reads mFileTemp's path rather than this value.
                if (path == null) {
                    return;
                }

                // Uploads mFileTemp under the "avatar" type. onSuccess passes the resulting URL on
                // to uploadAvatar, and onFailure only shows a toast.
                new ImageUploadTask(mContext, mFileTemp.getPath(), "avatar",
                        new ImageUploadTask.AliUploadListener() {
                            @Override
                            public void onSuccess(String url) {
                                uploadAvatar(mFileTemp.getPath(), url);
                            }

                            @Override
                            public void onFailure() {
                                ToastUtil.ShowToast(mContext, "图片上传失败啦");
                            }
                        }).execute(null, null, null);
            }
        }
    }

    /**
     * Shows the cropped local file straight away, then sends the URL to the server. Only on
     * success is AvatarUrl stored and the account saved. On failure the view keeps the new image
     * until onResume reloads the old URL.
     */
    private void uploadAvatar(String pathName, final String cdnUrl) {
        Bitmap bm = BitmapFactory.decodeFile(pathName);
        myInfoAvatar.setImageBitmap(bm);
        mClient.updateAvatar(cdnUrl, new Callback<SecretService.EmptyReadResponse>() {
            @Override
            public void success(SecretService.EmptyReadResponse emptyResponse, Response response) {
                user.AvatarUrl = cdnUrl;
                SlyAccountManager.get(mContext).setAccount(user);
            }

            @Override
            public void failure(RetrofitError error) {
                ErrorHandlerUtil.handleError(mContext, error.getResponse());
            }
        });
    }

    /**
     * Lists universitys in its current order. The tapped index selects the name passed to
     * updateUniv.
     */
    private void updateUnivDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext
                .getString(R.string.choose_college_please_choose_university));
        builder.setItems(universitys
                .toArray(new CharSequence[universitys.size()]),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        updateUniv(universitys.get(item));
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Inflates a layout with male and female buttons. Male sends 1 and female sends 0 to
     * selectGender, and both then dismiss the dialog.
     */
    private void selectGenderDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater factory = LayoutInflater.from(this);
        View textEntryView = factory.inflate(
                R.layout.feed_post_preferences, null);
        builder.setView(textEntryView);
        dialog = builder.create();
        dialog.show();
        textEntryView.findViewById(R.id.gender_male).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectGender(1);
                        dialog.dismiss();
                    }
                });
        textEntryView.findViewById(R.id.gender_female).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectGender(0);
                        dialog.dismiss();
                    }
                });
    }

    /**
     * The server is updated first. EducationYear, the saved account and the label change only in
     * success, so a failed call leaves all three as they were.
     */
    private void updateYear(final String year) {
        mClient.updateYear(year, new Callback<SecretService.EmptyReadResponse>() {
            @Override
            public void success(SecretService.EmptyReadResponse emptyResponse, Response response) {
                user.EducationYear = year;
                SlyAccountManager.get(mContext).setAccount(user);
                myInfoYear.setText(user.EducationYear);
            }

            @Override
            public void failure(RetrofitError error) {
                ErrorHandlerUtil.handleError(mContext, error.getResponse());
            }
        });
    }

    /**
     * Same order as updateYear: the server first, then the user field, the account store and
     * myInfoSchool.
     */
    private void updateUniv(final String univ) {
        mClient.updateUniversity(univ, new Callback<SecretService.EmptyReadResponse>() {
            @Override
            public void success(SecretService.EmptyReadResponse emptyResponse, Response response) {
                user.University = univ;
                SlyAccountManager.get(mContext).setAccount(user);
                myInfoSchool.setText(user.University);
            }

            @Override
            public void failure(RetrofitError error) {
                ErrorHandlerUtil.handleError(mContext, error.getResponse());
            }
        });
    }

    /**
     * Gender 1 is shown as male, and any other value, including the 0 sent by the female button,
     * as female.
     */
    private void selectGender(final int gender) {
        mClient.updateGender(gender, new Callback<SecretService.EmptyReadResponse>() {
            @Override
            public void success(SecretService.EmptyReadResponse emptyResponse, Response response) {
                user.Gender = gender;
                SlyAccountManager.get(mContext).setAccount(user);
                myInfoGender.setText(user.Gender == 1 ? "男" : "女");
            }

            @Override
            public void failure(RetrofitError error) {
                ErrorHandlerUtil.handleError(mContext, error.getResponse());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-reads mUser on every resume, so changes saved by the name, signature or student check
        // screens appear here.
        user = SlyAccountManager.get(mContext).mUser;
        CDownloader.getInstance().displayImage(user.AvatarUrl, myInfoAvatar,
                options, null);
        myInfoName.setText(user.Nickname);
        myInfoId.setText(user.Id);
        myInfoGender.setText(user.Gender == 1 ? "男" : "女");
        myInfoSig.setText(user.Signature);
        myInfoSchool.setText(user.University);
        myInfoYear.setText(user.EducationYear);
        // Maps AuthStatus 0 to not passed and 1 to in progress. Every other value counts as
        // passed.
        if (this.user.AuthStatus == 0) {
            myInfoAuth.setText("未通过认证");
        } else if (this.user.AuthStatus == 1) {
            myInfoAuth.setText("正在认证中");
        } else {
            myInfoAuth.setText("已通过认证");
        }
    }

    /**
     * Searches depth-first in child order and returns the first DatePicker found. It returns null
     * for a null group or when there is none.
     */
    private DatePicker findDatePicker(ViewGroup group) {
        if (group != null) {
            for (int i = 0, j = group.getChildCount(); i < j; i++) {
                View child = group.getChildAt(i);
                if (child instanceof DatePicker) {
                    return (DatePicker) child;
                } else if (child instanceof ViewGroup) {
                    DatePicker result = findDatePicker((ViewGroup) child);
                    if (result != null)
                        return result;
                }
            }
        }
        return null;
    }

    /**
     * Dialog subclass whose only job is to fix the theme passed to DatePickerDialog.
     */
    class CustomerDatePickerDialog extends DatePickerDialog {
        public CustomerDatePickerDialog(Context context,
                OnDateSetListener callBack, int year, int monthOfYear,
                int dayOfMonth) {
            // The Holo theme gives the spinner picker whose month and day columns onClick hides.
            super(context, AlertDialog.THEME_HOLO_LIGHT, callBack, year, monthOfYear, dayOfMonth);
        }
    }

    /**
     * Left empty because the chosen year is read in the positive button handler instead.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
            int dayOfMonth) {
    }

    /**
     * The action bar up button acts like back. Other items return false so they are handled
     * elsewhere.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            onBackPressed();
            return true;
        default:
            break;
        }
        return false;
    }

}
