/*
 * Drives SettingsActivity with Robolectric after a fresh sign-up, covering the version check and
 * download, push settings with feedback, the password change, and logout. Each test calls
 * openSettings with its own phone number, which signs the user up, clicks the Mine tab's settings
 * row and builds the screen that click started. Later screens are built from the intents the
 * clicks record on the application shadow, so each test reads started activities in the order its
 * clicks made them. Results that arrive later are awaited through TestDevice.idleUntil with a
 * condition rather than a single looper idle.
 */
package com.lanmebex.android.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import com.lanmebex.android.R;
import com.lanmebex.android.TestDevice;
import com.lanmebex.android.accounts.SlyAccountManager;
import com.lanmebex.android.api.SecretService;
import com.lanmebex.android.ui.LaunchActivity;
import com.lanmebex.android.ui.settings.ChangePwActivity;
import com.lanmebex.android.ui.settings.FeedbackActivity;
import com.lanmebex.android.ui.settings.SetPushActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Settings, opened from the Mine tab: version check, push settings, password, feedback, logout. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * JUnit makes a new test instance for each test method, so this field runs TestDevice.prepare
     * once per test.
     */
    private final Application app = TestDevice.prepare();

    /**
     * Signs the phone up with password "secret1", which the password test relies on as the old
     * password. It then opens Settings from the Mine tab row and returns the built screen.
     * MineTab.next fails the test if the click started any other screen.
     */
    private SettingsActivity openSettings(String phone) throws Exception {
        TestDevice.signUp(app, phone, "secret1");
        TestDevice.tab(MineActivity.class).findViewById(R.id.layout_settings).performClick();
        return MineTab.next(SettingsActivity.class);
    }

    @Test
    public void versionCheckOffersANewerReleaseAndSaysWhenTheAppIsCurrent() throws Exception {
        SettingsActivity settings = openSettings("+8615800006401");
        settings.findViewById(R.id.layout_check_version).performClick();
        // With the installed versionCode unchanged, the check is expected to toast the up-to-date
        // message. The wait compares that text with the latest toast until they match.
        String latest = app.getString(R.string.settings_activity_check_version_lastversion_message);
        TestDevice.idleUntil(() -> latest.equals(ShadowToast.getTextOfLatestToast()));

        // An installed build older than the server's release (versionCode 1, "1.0").
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        // After versionCode is lowered to 0, the same click must show an update dialog instead,
        // titled with the check-version title followed by the release name "1.0".
        settings.findViewById(R.id.layout_check_version).performClick();
        TestDevice.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.mainpage_activity_check_version_title) + "1.0",
                shadowOf(offer).getTitle().toString());
        // Accepting the offer must enqueue exactly one DownloadManager request whose URI ends with
        // the release's apk path.
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        DownloadManager downloads = (DownloadManager) settings.getSystemService(Context.DOWNLOAD_SERVICE);
        TestDevice.idleUntil(() -> shadowOf(downloads).getRequestCount() == 1);
        assertTrue(shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString().endsWith("/apk/1.0.apk"));

        // A finished download that is not this app, signed as installed, is deleted, not installed.
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "ZhiyaLunjian.apk");
        // Four bytes that open a zip header give the completion handler a file to inspect under
        // the expected download name. That file holds no package matching the installed app.
        Files.write(apk.toPath(), new byte[]{'P', 'K', 3, 4});
        // Marking request 0 successful and broadcasting ACTION_DOWNLOAD_COMPLETE runs the
        // completion handling. The test waits for the file to be deleted, then checks that no
        // installer screen was started.
        shadowOf(shadowOf(downloads).getRequest(0)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        settings.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        TestDevice.idleUntil(() -> !apk.exists());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void pushSettingsAreKeptAndFeedbackSaysItIsClosed() throws Exception {
        SettingsActivity settings = openSettings("+8615800006402");
        settings.findViewById(R.id.layout_push_setting).performClick();
        // Built by hand rather than through MineTab.next, so the controller can later be paused,
        // stopped and destroyed before the screen is reopened.
        ActivityController<SetPushActivity> push = Robolectric.buildActivity(SetPushActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        // A new account starts with Heart off. The btn_heart click turns it on, and the btn_new
        // click turns ReceiveNew off, which hides layout_detail.
        assertFalse(push.get().ps.Heart);
        push.get().findViewById(R.id.btn_heart).performClick();
        push.get().findViewById(R.id.btn_new).performClick();
        assertEquals(View.GONE, push.get().findViewById(R.id.layout_detail).getVisibility());
        push.pause().stop().destroy();

        // A fresh SetPushActivity from the same row must show the same values, so the choices
        // outlive the first screen's destruction.
        settings.findViewById(R.id.layout_push_setting).performClick();
        SetPushActivity again = MineTab.next(SetPushActivity.class);
        assertTrue(again.ps.Heart);
        assertFalse(again.ps.ReceiveNew);
        assertEquals(View.GONE, again.findViewById(R.id.layout_detail).getVisibility());

        // On the feedback screen, tapping feed_back is expected to toast the
        // feed_back_tem_close_tips string right away, with no wait.
        settings.findViewById(R.id.layout_advise).performClick();
        MineTab.next(FeedbackActivity.class).findViewById(R.id.feed_back).performClick();
        assertEquals(app.getString(R.string.feed_back_tem_close_tips), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void passwordChangeChecksLengthMatchAndOldPasswordThenSignsInWithTheNewOne() throws Exception {
        SettingsActivity settings = openSettings("+8615800006403");
        settings.findViewById(R.id.layout_pw_setting).performClick();
        ChangePwActivity change = MineTab.next(ChangePwActivity.class);
        // Each row holds the old password, the new password, the confirmation and the name of the
        // string expected as a toast. Order matters: the first three rows leave the password as
        // secret1 (a five-character password is too short, abc123 does not match abc124, and the
        // old password is wrong). Only the last row changes it to abc123.
        String[][] tries = {{"secret1", "abc12", "abc12", "change_pw_activity_too_short_message"},
                {"secret1", "abc123", "abc124", "change_pw_activity_not_equal_message"},
                {"wrong00", "abc123", "abc123", "change_pw_activity_failed"},
                {"secret1", "abc123", "abc123", "change_pw_activity_success"}};
        for (String[] t : tries) {
            ((EditText) change.findViewById(R.id.oldpw_text)).setText(t[0]);
            ((EditText) change.findViewById(R.id.newpw_text)).setText(t[1]);
            ((EditText) change.findViewById(R.id.confirm_newpw_text)).setText(t[2]);
            // Clearing toasts first means the wait can only match a toast raised by this attempt.
            ShadowToast.reset();
            shadowOf(change).clickMenuItem(R.id.menu_change_pwd);
            // getIdentifier turns the row's resource name into an id at run time, for example
            // "change_pw_activity_failed" for the third row.
            String expected = app.getString(app.getResources().getIdentifier(t[3], "string", app.getPackageName()));
            TestDevice.idleUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        }
        // Logging in with abc123 shows that the last row changed the password at the service, not
        // only that it showed a toast.
        SecretService.LoginResponse signedIn = TestDevice.call((c, cb) ->
                c.login("+8615800006403", "abc123", null, null, cb));
        assertEquals("+8615800006403", signedIn.getCurrentUser().PhoneNumber);
    }

    @Test
    public void logoutReturnsToLaunchAsANewTaskWithTheUserCleared() throws Exception {
        SettingsActivity settings = openSettings("+8615800006404");
        settings.findViewById(R.id.layout_logout).performClick();
        // Confirming the custom dialog must finish Settings and start LaunchActivity.
        // FLAG_ACTIVITY_CLEAR_TASK is checked by masking, so other flags may also be set.
        // Afterwards the account manager must hold no account.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
        TestDevice.idleUntil(settings::isFinishing);
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, launch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        assertNull(SlyAccountManager.get(app).getAccount());
    }
}
