/*
 * Exercises the Mine tab's profile hub and the details screen it opens, checking each change on
 * screen and in the account that SlyAccountManager keeps. openDetails signs up a fresh account and
 * reaches the details screen. changeAvatar plays the camera or the gallery, then the crop screen,
 * and feeds back the result each one returns. edit drives the nickname and signature screens
 * through one refused value and one accepted value. Setting mUser to null before reading the
 * account again makes the checks use the stored copy, as a restarted app would.
 */
package com.lanmebex.android.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmebex.android.R;
import com.lanmebex.android.TestDevice;
import com.lanmebex.android.accounts.SlyAccountManager;
import com.lanmebex.android.model.SecretUser;
import com.lanmebex.android.ui.crop.CropImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * The profile hub on the main page's Mine tab and the profile details behind it. In Chinese, the
 * app's language, the year picker orders its columns year, month, day.
 */
@Config(qualifiers = "zh-rCN")
@RunWith(RobolectricTestRunner.class)
public class MineInfoActivityTest {

    /**
     * JUnit builds a new instance for each test, so each test gets a freshly prepared device.
     */
    private final Application app = TestDevice.prepare();

    /** The Mine tab as the main page runs it, and the details screen its "my info" row opens. */
    private MineInfoActivity openDetails(String phone) throws Exception {
        TestDevice.signUp(app, phone, "secret1");
        MineActivity mine = TestDevice.tab(MineActivity.class);
        // Before anything changes, the hub's name label shows the signed-up user's nickname.
        assertEquals(SlyAccountManager.get(app).mUser.Nickname,
                ((TextView) mine.findViewById(R.id.name_my_info)).getText().toString());
        // The invite row only has to show a dialog; after that the test moves on to the details
        // row.
        mine.findViewById(R.id.layout_invite).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        mine.findViewById(R.id.layout_my_info).performClick();
        return MineTab.next(MineInfoActivity.class);
    }

    /** Picks the avatar source, crops the picture and hands the crop back, as the screens do. */
    private void changeAvatar(MineInfoActivity info, int source) throws Exception {
        info.findViewById(R.id.layout_my_info).performClick();
        // source is the position clicked in the source dialog: 0 for the camera and 1 for the
        // gallery, which is how the branches below treat it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
        ShadowActivity.IntentForResult chooser = shadowOf(info).getNextStartedActivityForResult();
        Intent result = new Intent();
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xff84ccc9);
        // The camera writes into the screen's own temp file and returns no data, while the gallery
        // returns the picture's Uri. So source 0 fills mFileTemp, and source 1 writes a cache file
        // and sets it as the result data.
        File file = source == 0 ? info.mFileTemp : new File(app.getCacheDir(), "gallery.png");
        FileOutputStream out = new FileOutputStream(file);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        if (source == 1) {
            result.setData(Uri.fromFile(file));
        }
        shadowOf(info).receiveResult(chooser.intent, Activity.RESULT_OK, result);
        // Either result makes the screen start CropImage for a result. The test runs that screen
        // with the same intent, presses save and passes its result code and intent back.
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
        Activity cropper = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
        cropper.findViewById(R.id.crop_save).performClick();
        shadowOf(info).receiveResult(crop.intent, shadowOf(cropper).getResultCode(),
                shadowOf(cropper).getResultIntent());
    }

    @Test
    public void avatarByCameraAndGalleryGenderUniversityAndYearReachTheServer() throws Exception {
        MineTab.giveMediaProvider();
        MineInfoActivity info = openDetails("+8615800006001");
        SecretUser user = SlyAccountManager.get(app).mUser;
        // Each round waits for the account's avatar URL to change from the one before, so the
        // gallery round proves it replaced the camera's upload.
        for (int source = 0; source < 2; source++) {
            String before = user.AvatarUrl;
            changeAvatar(info, source);
            TestDevice.idleUntil(() -> !before.equals(SlyAccountManager.get(app).mUser.AvatarUrl));
            assertTrue(user.AvatarUrl.contains("/avatar/"));
        }

        info.findViewById(R.id.layout_gender).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.gender_male).performClick();
        TextView gender = (TextView) info.findViewById(R.id.edit_gender);
        // The label shows male only once the server accepts the change.
        TestDevice.idleUntil(() -> "男".contentEquals(gender.getText()));

        // A second gender change is refused with the cannot-modify message, and the label keeps
        // the first choice.
        info.findViewById(R.id.layout_gender).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.gender_female).performClick();
        String refused = app.getString(R.string.error_user_info_cannot_modify_forever);
        TestDevice.idleUntil(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("男", gender.getText().toString());

        // The school list can arrive after the dialog first opens, so the row is clicked again
        // until the dialog lists entries. The third entry is then picked.
        TestDevice.idleUntil(() -> {
            info.findViewById(R.id.layout_school).performClick();
            return ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().getCount() > 0;
        });
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        TextView school = (TextView) info.findViewById(R.id.edit_school);
        TestDevice.idleUntil(() -> "复旦大学".contentEquals(school.getText()));

        info.findViewById(R.id.layout_year).performClick();
        // DatePicker counts months from zero, so 8 is September. Only the year, 2014, reaches the
        // label and the account.
        info.mDialog.getDatePicker().updateDate(2014, 8, 1);
        info.mDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView year = (TextView) info.findViewById(R.id.edit_year);
        TestDevice.idleUntil(() -> "2014".contentEquals(year.getText()));
        SlyAccountManager.get(app).mUser = null; // a new process: start-up reads the stored user
        // Gender 1 is what the male choice stored, and the other fields match what the screens
        // showed.
        SecretUser stored = SlyAccountManager.get(app).getAccount();
        assertEquals(1, stored.Gender);
        assertEquals("复旦大学", stored.University);
        assertEquals("2014", stored.EducationYear);
        assertEquals(user.AvatarUrl, stored.AvatarUrl);
    }

    /** Opens an edit screen from its row; the bad text is refused with the message, the good one sent. */
    private void edit(MineInfoActivity info, int row, Class<? extends Activity> screen, String bad,
            String refusal, String good) throws Exception {
        // Both rows use the same layout: the text goes in newname_text and menu_commit sends it.
        // The refusal toast must appear at once, and the accepted text finishes the screen once it
        // is sent.
        info.findViewById(row).performClick();
        Activity change = MineTab.next(screen);
        EditText field = (EditText) change.findViewById(R.id.newname_text);
        field.setText(bad);
        shadowOf(change).clickMenuItem(R.id.menu_commit);
        assertEquals(refusal, ShadowToast.getTextOfLatestToast());
        field.setText(good);
        shadowOf(change).clickMenuItem(R.id.menu_commit);
        TestDevice.idleUntil(() -> change.isFinishing());
    }

    @Test
    public void nicknameAndSignatureKeepTheirLimitsAndOutliveReopeningTheApp() throws Exception {
        MineInfoActivity info = openDetails("+8615800006002");
        // An empty nickname is below the lower limit of 1, so the refusal is the minimum message
        // followed by 1.
        edit(info, R.id.layout_name, ChangeNameActivity.class, "",
                app.getString(R.string.change_info_min_message) + 1, "小明");
        // Thirteen characters exceed the nickname's upper limit of 12.
        edit(info, R.id.layout_name, ChangeNameActivity.class, "一二三四五六七八九十一二三",
                app.getString(R.string.change_info_max_message) + 12, "小明同学");
        // The char array's 31 NUL characters become 31 copies of one character, one over the
        // signature's limit of 30.
        edit(info, R.id.layout_sig, ChangeSignActivity.class, new String(new char[31]).replace('\0', '签'),
                app.getString(R.string.change_info_max_message) + 30, "期末加油");

        SlyAccountManager.get(app).mUser = null; // a new process: start-up reads the stored user
        // After the reset the account still counts as signed in, and both the reopened hub and the
        // reloaded user show the accepted values.
        assertTrue(SlyAccountManager.get(app).isAuthenticated());
        MineActivity reopened = TestDevice.tab(MineActivity.class);
        assertEquals("小明同学", ((TextView) reopened.findViewById(R.id.name_my_info)).getText().toString());
        assertEquals("期末加油", SlyAccountManager.get(app).mUser.Signature);
    }

    @Test
    public void studentCardNeedsAPhotoThenGoesInForReview() throws Exception {
        MineTab.giveMediaProvider();
        MineInfoActivity info = openDetails("+8615800006003");
        info.findViewById(R.id.layout_auth).performClick();
        StudentAuthActivity auth = MineTab.next(StudentAuthActivity.class);
        shadowOf(auth).clickMenuItem(R.id.menu_commit);
        // Sending before any photo is taken only shows a toast asking for a photo first.
        assertEquals("请先拍照~", ShadowToast.getTextOfLatestToast());

        auth.findViewById(R.id.auth_photo).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(auth).getNextStartedActivityForResult();
        // The camera result carries no data, so the screen reads the picture from the path it gave
        // the camera. The test writes a PNG there before answering RESULT_OK.
        FileOutputStream out = new FileOutputStream(auth.mImageCaptureUri.getPath());
        Bitmap.createBitmap(96, 54, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(auth).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        // A retake the user cancels keeps the photo taken before.
        auth.findViewById(R.id.auth_photo).performClick();
        camera = shadowOf(auth).getNextStartedActivityForResult();
        shadowOf(auth).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        // The photo file gone, the upload fails and the screen lets the user send again.
        byte[] photo = Files.readAllBytes(auth.mFileTemp.toPath());
        // The accepted picture has reached mFileTemp, which is the file the upload sends; its
        // bytes are kept so it can be restored after the failure.
        assertTrue(photo.length > 0);
        auth.mFileTemp.delete();
        shadowOf(auth).clickMenuItem(R.id.menu_commit);
        TestDevice.idleUntil(() -> "图片上传失败啦".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the loading cover is hidden again.
        assertEquals(View.GONE, auth.findViewById(R.id.loading_layout).getVisibility());
        Files.write(auth.mFileTemp.toPath(), photo);
        shadowOf(auth).clickMenuItem(R.id.menu_commit);
        TestDevice.idleUntil(() -> auth.isFinishing());
        // An accepted submission finishes the screen and stores AuthStatus 1. The details screen
        // shows this as in review once onResume refreshes it.
        assertEquals(1, SlyAccountManager.get(app).getAccount().AuthStatus);
        info.onResume();
        assertEquals("正在认证中", ((TextView) info.findViewById(R.id.edit_auth)).getText().toString());
        // With the card in review, the auth row starts no screen at all.
        shadowOf(app).clearNextStartedActivities();
        info.findViewById(R.id.layout_auth).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
