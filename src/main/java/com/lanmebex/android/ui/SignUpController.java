/*
 * Checks sign-up input, sends a six-digit SMS code and submits the registration, driving the
 * button and progress bar it was built with. attemptPhoneCode keeps the code, and the number it
 * went to, in static fields, and validateAndSend compares against them locally, so
 * validateAndSendCode has to run first. validateAndSend shows a dialog for the first check that
 * fails; otherwise it normalises the number and calls attemptSignup. The server callback stores
 * the account and reports "completeSignup" through the listener, or offers "login" when the number
 * is already registered.
 */
package com.lanmebex.android.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lanmebex.android.R;
import com.lanmebex.android.accounts.SlyAccountManager;
import com.lanmebex.android.api.SecretService;
import com.lanmebex.android.model.ClientLocation;
import com.lanmebex.android.ui.launch.MainActivity;
import com.lanmebex.android.utils.BuildUtil;
import com.lanmebex.android.utils.Consts;
import com.lanmebex.android.utils.ErrorHandlerUtil;
import com.lanmebex.android.utils.LocManager;
import com.lanmebex.android.utils.Log;
import com.lanmebex.android.utils.PaoPaoDialog;
import com.lanmebex.android.utils.S;
import com.lanmebex.android.utils.SLYPhoneUtil;
import com.lanmebex.android.utils.ToastUtil;
import com.lanmebex.android.utils.Util;

import java.security.SecureRandom;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class SignUpController implements Consts.PrefSettings, Consts.FragmentType {
    /**
     * Starts false and guards the empty-number check in both validators.
     */
    private boolean mPhoneRecommendedDisplayed = false;
    OnActivitySelectedListener mListener;
    private Button mActionButton;
    private ProgressBar mProgressBar;
    private Context mContext;
    /**
     * Static, so shared by every instance in the process: a code sent from one controller is still
     * accepted by a new one. It stays null until a code has been sent.
     */
    private static String mPhoneCode = null;
    private static String mCodePhone = null;

    public SignUpController(Context context, Button actionButton, ProgressBar progressBar, OnActivitySelectedListener listener) {
        super();
        this.mContext = context;
        this.mActionButton = actionButton;
        this.mProgressBar = progressBar;
        this.mListener = listener;
    }

    /**
     * Checks run in order and stop at the first failure, each with its own dialog: empty number,
     * invalid non-empty number, password shorter than 6 or longer than 20 characters, then the SMS
     * code. A 6-character password passes and a 21-character one fails.
     */
    public void validateAndSend(String codeStr,
                                String phoneStr,
                                String passwordStr,
                                String university,
                                String college,
                                int gender,
                                String inviteCode) {
        if (phoneStr.length() == 0 && !mPhoneRecommendedDisplayed) {
            PaoPaoDialog.Builder bldr = new PaoPaoDialog.Builder(
                    mContext)
                    .setTitle(R.string.signup_email_fail_title)
                    .setMessage(R.string.signup_email_fail_message);
            bldr.buildDefaultAquireDialog().show();
        } else if (!Util.isValidPhone(phoneStr) && phoneStr.length() > 0) {
            PaoPaoDialog.Builder bldr = new PaoPaoDialog.Builder(
                    mContext)
                    .setTitle(R.string.signup_phone_invalid_title)
                    .setMessage(R.string.signup_phone_invalid_message);
            bldr.buildDefaultAquireDialog().show();
        } else if (passwordStr.length() < 6) {
            PaoPaoDialog.Builder bldr = new PaoPaoDialog.Builder(
                    mContext)
                    .setTitle(R.string.signup_password_short_title)
                    .setMessage(R.string.signup_password_short_message);
            bldr.buildDefaultAquireDialog().show();
        } else if (passwordStr.length() > 20) {
            PaoPaoDialog.Builder bldr = new PaoPaoDialog.Builder(
                    mContext)
                    .setTitle(R.string.signup_password_long_title)
                    .setMessage(R.string.signup_password_long_message);
            bldr.buildDefaultAquireDialog().show();
        } else if (mPhoneCode == null || codeStr.length() == 0 || !codeStr.contentEquals(mPhoneCode) || !phoneStr.equals(mCodePhone)) {
            // Reached when no code has been sent, the code field is empty, the code differs from
            // the last one sent, or the number differs from the one the code went to.
            PaoPaoDialog.Builder bldr = new PaoPaoDialog.Builder(
                    mContext)
                    .setTitle(R.string.invalid_phone_code)
                    .setMessage(R.string.invalid_phone_code_info);
            bldr.buildDefaultAquireDialog().show();
        } else {
            // Numbers without a leading plus are normalised. Ten characters are rejected. Eleven
            // characters starting with 1 get +86, so 13800138000 becomes +8613800138000. Anything
            // else that isn't an email keeps only digits and plus signs, so "020 1234 5678"
            // becomes 02012345678. Input that starts with a plus, or is empty, is sent unchanged.
            if (phoneStr.length() > 0 && !phoneStr.startsWith("+")) {
                if (phoneStr.length() == 10) {
                    //Wrong phone number
                    PaoPaoDialog.Builder bldr = new PaoPaoDialog.Builder(
                            mContext)
                            .setTitle(R.string.signup_phone_invalid_title)
                            .setMessage(R.string.signup_phone_invalid_message);
                    bldr.buildDefaultAquireDialog().show();
                } else if (phoneStr.length() == 11 && phoneStr.startsWith("1")) {
                    phoneStr = "+86" + phoneStr; //Add phone number identifier
                    // The button text is cleared and the progress bar shown while the request
                    // runs; attemptSignup's failure path restores both.
                    mActionButton.setText("");
                    mProgressBar.setVisibility(View.VISIBLE);
                    attemptSignup("", phoneStr, passwordStr, university, college, gender, inviteCode);
                } else {
                    mActionButton.setText("");
                    mProgressBar.setVisibility(View.VISIBLE);
                    if (!Util.isValidEmail(phoneStr)) {
                        phoneStr = phoneStr.replaceAll("[^0-9\\+]", "");
                    }
                    attemptSignup("", phoneStr, passwordStr, university, college, gender, inviteCode);
                }
            } else {
                mActionButton.setText("");
                mProgressBar.setVisibility(View.VISIBLE);
                attemptSignup("", phoneStr, passwordStr, university, college, gender, inviteCode);
            }
        }
    }

    /**
     * Runs the same first two checks as validateAndSend. It returns true when the SMS request was
     * started, not when the message arrived, since the response handler ignores the reply.
     */
    public boolean validateAndSendCode(String phoneStr) {
        boolean isSend = false;
        if (phoneStr.length() == 0 && !mPhoneRecommendedDisplayed) {
            PaoPaoDialog.Builder bldr = new PaoPaoDialog.Builder(
                    mContext)
                    .setTitle(R.string.signup_email_fail_title)
                    .setMessage(R.string.signup_email_fail_message);
            bldr.buildDefaultAquireDialog().show();
        } else if (!Util.isValidPhone(phoneStr) && phoneStr.length() > 0) {
            PaoPaoDialog.Builder bldr = new PaoPaoDialog.Builder(
                    mContext)
                    .setTitle(R.string.signup_phone_invalid_title)
                    .setMessage(R.string.signup_phone_invalid_message);
            bldr.buildDefaultAquireDialog().show();
        } else {
            attemptPhoneCode(phoneStr);
            isSend = true;
        }
        return isSend;
    }

    /**
     * 发送手机验证码
     */
    private void attemptPhoneCode(String phoneStr) {
        AsyncHttpClient ahc = new AsyncHttpClient();
        int min = 100000;
        int max = 899999;
        // nextInt(899999) yields 0 to 899998, so adding 100000 gives 100000 to 999998, which is
        // always six digits.
        int num = new SecureRandom().nextInt(max) + min;  //100000-999999之间的6位随机数
        // Stored before the request is sent and whatever its outcome, replacing any earlier code,
        // so only the latest code is accepted.
        mPhoneCode = String.valueOf(num);
        mCodePhone = phoneStr;
        // The code travels only inside the message text, between two string resources, and the
        // phone number goes into the query as given.
        String url = BuildUtil.getSmsGateway() + "?method=Submit&account=YOUR_SMS_ACCOUNT&password=YOUR_SMS_PASSWORD&mobile="
                + phoneStr + "&content=" + mContext.getString(R.string.sign_up_controller_code_message1) + num + mContext.getString(R.string.sign_up_controller_code_message2);
        ahc.get(url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
            }
        });
    }

    private void showConnectivityDialog() {
        PaoPaoDialog.Builder bldr = new PaoPaoDialog.Builder(
                mContext)
                .setTitle(R.string.internet_connectivity_login)
                .setMessage(R.string.internet_connectivity_message);
        bldr.buildDefaultAquireDialog().show();
    }

    /**
     * email is only logged and forwarded, and every caller in this class passes an empty string.
     * mContext must be an AbstractSecretActivity, and a MainActivity for the success path, because
     * the code casts it to both.
     */
    public void attemptSignup(String email, final String phoneNumber,
                              final String password, final String university, final String college, final int gender, String inviteCode) {
        Log.i("Signup", "Signing up with " + email + ", " + phoneNumber);

        // With no network only a dialog appears, and the cleared button text and visible progress
        // bar set by validateAndSend stay as they are.
        if (!Util.hasNetworkConnection(mContext)) {
            showConnectivityDialog();
        } else {
            //Disable button just in case
            mActionButton.setEnabled(false);
            ClientLocation clientLocation = LocManager.get(mContext).getClientLocation(true);
            final String selectedPhoneRegion = SLYPhoneUtil.getSelectedPhoneRegion(mContext);
            ((AbstractSecretActivity) mContext).mClient.signup(email,
                    phoneNumber,
                    password,
                    clientLocation,
                    selectedPhoneRegion,
                    university,
                    college,
                    gender,
                    inviteCode,
                    new retrofit.Callback<SecretService.SignupResponse>() {
                        @Override
                        public void success(SecretService.SignupResponse signupResponse,
                                            Response response) {
                            // Success stores the returned user as the current account and notifies
                            // MainActivity and the listener. It then saves university, department
                            // and gender to the account preferences file; apply writes them
                            // asynchronously. The button stays disabled on this path.
                            SlyAccountManager sam = SlyAccountManager.get(mContext);
                            Log.d("Signup", signupResponse.getCurrentUser()
                                    .toString());
                            sam.setAccount(signupResponse.getCurrentUser());

                            ((MainActivity) mContext).tickle();
                            mListener.onActivitySelected("completeSignup");

                            //Save user info to SharedPreferences.
                            SharedPreferences sp = mContext.getSharedPreferences("com.lanmebex.android.account", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("user_info_university", university);
                            editor.putString("user_info_department", college);
                            editor.putInt("user_info_gender", gender);
                            editor.apply();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            mActionButton.setText(S.get(mContext).getString(
                                    R.string.warm_welcome_onboarding_signup));
                            mActionButton.setEnabled(true);
                            mProgressBar.setVisibility(View.GONE);
                            // The button is restored first. Status 612 means the number or email
                            // is already registered and offers the way back to login. Other
                            // responses get the generic error dialog, and no response at all is
                            // treated as a network failure.
                            if (error != null && error.getResponse() != null) {
                                //Email or phone is exist
                                if (error.getResponse().getStatus() == 612) {
                                    showHasRegisterDialog();
                                } else {
                                    ErrorHandlerUtil.handleErrorWithDialog(mContext, error.getResponse());
                                }
                            } else {
                                ToastUtil.ShowToast(mContext, mContext.getString(R.string.login_in_failed_no_network_tips));
                            }
                        }
                    });
        }
    }

    /**
     * 如果已经注册过,要求返回登录界面
     */
    private void showHasRegisterDialog() {
        // The positive button sends the listener to "login" and closes the dialog; the retry
        // button gets only a label here.
        PaoPaoDialog.Builder bldr = new PaoPaoDialog.Builder(mContext);
        bldr.setMessage(R.string.error_phone_exist)
                .setPositiveText(R.string.signup_controller_has_register)
                .setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mListener.onActivitySelected("login");
                        dialog.dismiss();
                    }
                }).setNegativeText(R.string.signup_controller_retry);
        bldr.createDialog().show();
    }
}
