/*
 * Drives the signed-out start screen's account flows: each test calls TestDevice.prepare, may
 * create accounts straight on the server with signUp, then opens MainActivity and works its
 * fragments by typing into fields and clicking. Server replies arrive asynchronously, so every
 * click idles the main looper, and outcomes are awaited with idleUntil on a dialog's message, the
 * fragment shown, or the activity finishing. Texted codes are read from the server's record of
 * texts sent to a number. The fields app and main are set afresh in each test and shared by the
 * helpers, so openSignedOut must run before any helper that touches main.
 */
package com.lanmebex.android.ui.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmebex.android.AppSessionListener;
import com.lanmebex.android.R;
import com.lanmebex.android.TestDevice;
import com.lanmebex.android.accounts.SlyAccountManager;
import com.lanmebex.android.api.SecretService;
import com.lanmebex.android.service.AppController;
import com.lanmebex.android.ui.MainPageActivity;
import com.lanmebex.android.ui.SignupCompleteFragment;
import com.lanmebex.android.ui.newuser.SplashWithWalkthroughsFragment;
import com.lanmebex.stub.server.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The account jobs on the signed-out start screen, against the server stand-in: sign in, sign up
 * with the texted code, the invitation code, resetting the password, and the tickle that follows.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;
    private MainActivity main;

    /** MainActivity as LaunchActivity opens it for a signed-out user (see LaunchActivityTest). */
    private void openSignedOut() {
        // Clearing the stored user first makes the activity take its signed-out path, whatever
        // account was set before.
        SlyAccountManager.get(app).clearUser();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        // Runs the main-looper tasks that are due now; waits for server replies go through
        // TestDevice.idleUntil, which keeps idling until its condition holds.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(int field, String text) {
        ((EditText) main.findViewById(field)).setText(text);
    }

    private void click(int view) {
        main.findViewById(view).performClick();
        idle();
    }

    private Fragment screen() {
        return main.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private String dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null when there is no dialog or the latest one was dismissed, so awaitDialog
        // keeps waiting instead of matching a dialog already closed.
        return d != null && d.isShowing()
                ? ((TextView) d.findViewById(R.id.custom_dialog_message)).getText().toString() : null;
    }

    /** Waits for the dialog with this message and closes it with its first button. */
    private void awaitDialog(final int message) throws Exception {
        TestDevice.idleUntil(() -> app.getString(message).equals(dialog()));
        // Closing the dialog leaves the form ready for the next attempt; the next dialog check
        // then sees a new one.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
        idle();
    }

    /** The code in the latest text the gateway has for a number. */
    private static String awaitCode(String mobile) throws Exception {
        // Waits until the server has recorded at least one text for the number, since sending the
        // code is asynchronous.
        TestDevice.idleUntil(() -> !TestServer.sms(mobile).isEmpty());
        List<String> texts = TestServer.sms(mobile);
        // Takes the first run of six digits or lowercase letters in the latest text as the code,
        // and fails the test if there is none.
        Matcher m = Pattern.compile("[0-9a-z]{6}").matcher(texts.get(texts.size() - 1));
        assertTrue(m.find());
        return m.group();
    }

    private void awaitMainPage() throws Exception {
        // Signing in or signing up successfully finishes this activity and starts the main page,
        // so the activity finishing is the signal to check both.
        TestDevice.idleUntil(main::isFinishing);
        assertEquals(MainPageActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(SlyAccountManager.get(app).isAuthenticated());
    }

    @Test
    public void signsInWithAPhoneNumberAndTicklesWithThePushId() throws Exception {
        app = TestDevice.prepare();
        TestDevice.signUp(app, "+8615800001010", "secret1");
        openSignedOut();
        // A one-element array lets the anonymous listener store the status code for the test to
        // read; 0 means no tickle has completed yet.
        final int[] tickle = new int[1];
        AppController.get(app).registerAppSessionListener(new AppSessionListener() {
            @Override
            public void onTickleComplete(int statusCode) {
                tickle[0] = statusCode;
            }
        });

        click(R.id.log_in_button);
        type(R.id.email_phone_field, "158 0000 1010");
        type(R.id.password_field, "secret1");
        click(R.id.action_button);
        awaitMainPage();
        assertEquals("+8615800001010", SlyAccountManager.get(app).getPhone());
        TestDevice.idleUntil(() -> tickle[0] != 0);
        assertEquals(200, tickle[0]);
    }

    @Test
    public void signInNamesEachMistakeAndAWrongPasswordOffersTheReset() throws Exception {
        app = TestDevice.prepare();
        TestDevice.signUp(app, "+8615800001011", "secret1");
        openSignedOut();
        click(R.id.log_in_button);
        // Each row holds the login, the password and the dialog expected: an empty login, one that
        // is neither phone nor email, a too-short password, and an email with no account.
        Object[][] mistakes = {
                {"", "secret1", R.string.login_controller_dialog_input_phone_number},
                {"not a login", "secret1", R.string.login_controller_dialog_input_email},
                {"15800001011", "abc", R.string.login_controller_dialog_input_password},
                {"nobody@example.com", "secret1", R.string.error_account_not_exist},
        };
        for (Object[] mistake : mistakes) {
            type(R.id.email_phone_field, (String) mistake[0]);
            type(R.id.password_field, (String) mistake[1]);
            click(R.id.action_button);
            awaitDialog((Integer) mistake[2]);
            assertFalse(main.isFinishing());
        }

        // Offline, the form comes back for another try.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every network the manager reports is marked disconnected here and reconnected after the
        // check, so the last attempt can reach the server again.
        NetworkInfo[] networks = cm.getAllNetworkInfo();
        for (NetworkInfo network : networks) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        type(R.id.email_phone_field, "15800001011");
        type(R.id.password_field, "secret1");
        click(R.id.action_button);
        awaitDialog(R.string.internet_connectivity_message);
        // The action button shows the login label again, which shows the form is back and ready
        // for another try after the connectivity dialog.
        assertEquals(app.getString(R.string.warm_welcome_onboarding_login),
                ((TextView) main.findViewById(R.id.action_button)).getText().toString());
        for (NetworkInfo network : networks) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.CONNECTED);
        }

        type(R.id.email_phone_field, "15800001011");
        type(R.id.password_field, "wrong12");
        click(R.id.action_button);
        awaitDialog(R.string.error_password_error);
        // A wrong password for an existing number leads, after its dialog, to the reset fragment.
        assertTrue(screen() instanceof ResetPasswordFragment);
    }

    @Test
    public void signsUpWithTheTextedCodeThroughSignupCompleteToTheMainPage() throws Exception {
        app = TestDevice.prepare();
        openSignedOut();
        click(R.id.sign_up_button);
        type(R.id.email_phone_field, "15800001020");
        click(R.id.code_button);
        // The code comes from the text the server sent to the number typed above.
        type(R.id.code_field, awaitCode("15800001020"));
        type(R.id.password_field, "secret1");
        click(R.id.action_button);
        // The sign-up complete screen shows first, before the activity goes on to the main page.
        TestDevice.idleUntil(() -> screen() instanceof SignupCompleteFragment);
        awaitMainPage();
        assertEquals("+8615800001020", SlyAccountManager.get(app).getPhone());
        // The university the sign-up form holds (the server's default) is the new account's.
        assertEquals("北京大学", SlyAccountManager.get(app).getAccount().University);
    }

    @Test
    public void signUpRefusesABadPhoneAWrongCodeAShortPasswordAndATakenPhone() throws Exception {
        app = TestDevice.prepare();
        TestDevice.signUp(app, "+8615800001021", "secret1");
        openSignedOut();
        click(R.id.sign_up_button);
        // A five-digit number is refused before any code is sent.
        type(R.id.email_phone_field, "12345");
        click(R.id.code_button);
        awaitDialog(R.string.signup_phone_invalid_message);

        type(R.id.email_phone_field, "15800001021");
        click(R.id.code_button);
        String code = awaitCode("15800001021");
        // Picks a six-digit code that is sure to differ from the real one, so the server refuses
        // it.
        type(R.id.code_field, code.equals("111111") ? "222222" : "111111");
        type(R.id.password_field, "secret1");
        click(R.id.action_button);
        awaitDialog(R.string.invalid_phone_code_info);
        // The code goes with the number it was texted to.
        type(R.id.email_phone_field, "15800001022");
        // The right code with a different number is refused too, so the code is tied to the number
        // it was texted to.
        type(R.id.code_field, code);
        click(R.id.action_button);
        awaitDialog(R.string.invalid_phone_code_info);
        type(R.id.email_phone_field, "15800001021");
        type(R.id.code_field, code);
        // With the right number and code, only the three-letter password is left to refuse.
        type(R.id.password_field, "abc");
        click(R.id.action_button);
        awaitDialog(R.string.signup_password_short_message);

        // Sent from the keyboard this time: the form's code goes with it.
        type(R.id.password_field, "secret1");
        ((EditText) main.findViewById(R.id.password_field)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The IME done action submits the form with its code field still filled; the number
        // already has an account from signUp, so the server refuses it as taken.
        awaitDialog(R.string.error_phone_exist);
        // After that refusal the form stays on the user actions screen and offers the
        // forgotten-password link.
        assertTrue(screen() instanceof UserActionsFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.forget_password).getVisibility());
    }

    @Test
    public void anInvitationCodeIsCheckedWhereTheServerAsksForOne() throws Exception {
        app = TestDevice.prepare();
        TestDevice.signUp(app, "+8615800001030", "secret1");
        // Inviting the number makes the server text it an invitation, and awaitCode takes the
        // invitation code from that text.
        TestDevice.<SecretService.InviteResponse>call((c, cb) -> c.invite_contacts("+8615800001031", "小明", cb));
        String invitation = awaitCode("15800001031");
        // The property is set only while the signed-out screen opens and asks whether an
        // invitation code is needed; the finally clears it even if the wait fails, so it cannot
        // leak into later tests.
        System.setProperty("lanmebex.stub.invitation", "true");
        try {
            openSignedOut();
            TestDevice.idleUntil(() -> main.isNeedInviteCode());
        } finally {
            System.clearProperty("lanmebex.stub.invitation");
        }
        click(R.id.log_in_button);
        click(R.id.switch_action);
        assertTrue(screen() instanceof InviteCodeFragment);
        click(R.id.invite_code_next_step);
        // An empty field is refused locally with a dialog before anything is sent.
        awaitDialog(R.string.activity_invite_code_empty_invite_code_message);

        type(R.id.invite_code_edit, "nosuch");
        click(R.id.invite_code_next_step);
        // An unknown code is refused with the failure screen, whose back button returns to the
        // splash.
        TestDevice.idleUntil(() -> screen() instanceof InviteCodeFailedFragment);
        click(R.id.invite_code_failed_back);
        assertTrue(screen() instanceof SplashWithWalkthroughsFragment);

        click(R.id.log_in_button);
        click(R.id.switch_action);
        type(R.id.invite_code_edit, invitation);
        click(R.id.invite_code_next_step);
        TestDevice.idleUntil(() -> screen() instanceof UserActionsFragment);
        // A valid code moves on to the sign-up form, and the activity keeps the code in its
        // registration data.
        assertEquals(invitation, main.getRegData().getInviteCode());
    }

    @Test
    public void resetsThePasswordWithTheTextedCodeAndTheNewOneSignsIn() throws Exception {
        app = TestDevice.prepare();
        TestDevice.signUp(app, "+8615800001040", "secret1");
        openSignedOut();
        click(R.id.log_in_button);
        click(R.id.forget_password);
        // Kept as a ResetPasswordFragment so its private resetToken can be read below.
        final ResetPasswordFragment reset = (ResetPasswordFragment) screen();
        // Each row holds the phone, the new password, the code and the toast expected: all empty,
        // a short number, a short password, and a short code.
        String[][] mistakes = {
                {"", "newpass1", "123456", main.getString(R.string.forget_password_input_info_tips)},
                {"1580000", "newpass1", "123456", main.getString(R.string.forget_password_wrong_phone_format)},
                {"15800001040", "abc", "123456", main.getString(R.string.forget_password_wrong_password_format)},
                {"15800001040", "newpass1", "123", main.getString(R.string.forget_password_wrong_verfication_format)},
        };
        for (String[] mistake : mistakes) {
            type(R.id.phone_field, mistake[0]);
            type(R.id.password_field, mistake[1]);
            type(R.id.code_field, mistake[2]);
            click(R.id.action_button);
            // These mistakes appear as toasts, not dialogs, and none of them reaches the server.
            assertEquals(mistake[3], ShadowToast.getTextOfLatestToast());
        }

        click(R.id.code_button);
        type(R.id.code_field, awaitCode("15800001040"));
        // The fragment fetches a reset token asynchronously after the code is requested;
        // submitting before its private resetToken holds a non-empty value would lack the token.
        TestDevice.idleUntil(() -> !"".equals(ReflectionHelpers.getField(reset, "resetToken")));
        click(R.id.action_button);
        // A successful reset returns to the user actions form with a success toast.
        TestDevice.idleUntil(() -> screen() instanceof UserActionsFragment);
        assertEquals(main.getString(R.string.forget_password_reset_success), ShadowToast.getTextOfLatestToast());

        // The form shown after the reset is the sign-in form, so signing in with the new password
        // checks that the reset took effect.
        type(R.id.email_phone_field, "15800001040");
        type(R.id.password_field, "newpass1");
        click(R.id.action_button);
        awaitMainPage();
    }
}
