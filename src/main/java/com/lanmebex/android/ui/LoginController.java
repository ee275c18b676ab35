/*
 * Drives the login screen: it checks the typed email or phone and password, turns phone input into
 * an international number, and sends it through the hosting activity's client. The hosting
 * activity's button and progress bar show a busy state during the request, and failure paths
 * restore them. On success it stores the account, saves the blocked ids as contacts and replaces
 * the login activity with the main page. If the device is not recognised, that step waits until a
 * contact-sync question is answered. Failures are shown as dialogs or toasts, and a 614 status
 * leads to the forgot-password flow.
 */
package com.lanmebex.android.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.lanmebex.android.AppSessionListener;
import com.lanmebex.android.R;
import com.lanmebex.android.accounts.SlyAccountManager;
import com.lanmebex.android.api.SecretService;
import com.lanmebex.android.im.model.ECContacts;
import com.lanmebex.android.im.storage.ContactSqlManager;
import com.lanmebex.android.model.ClientLocation;
import com.lanmebex.android.model.Promo;
import com.lanmebex.android.model.SecretPost;
import com.lanmebex.android.service.AppController;
import com.lanmebex.android.ui.launch.MainActivity;
import com.lanmebex.android.utils.Consts;
import com.lanmebex.android.utils.ErrorHandlerUtil;
import com.lanmebex.android.utils.LocManager;
import com.lanmebex.android.utils.Log;
import com.lanmebex.android.utils.PaoPaoDialog;
import com.lanmebex.android.utils.S;
import com.lanmebex.android.utils.SLYPhoneUtil;
import com.lanmebex.android.utils.ToastUtil;
import com.lanmebex.android.utils.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedInput;

/**
 * The context must be an AbstractSecretActivity, because requests go through its client and
 * navigation finishes it, and a successful login also casts it to MainActivity.
 */
public class LoginController implements Consts.PrefSettings, Consts.FragmentType {
    private Context context;
    private Button actionButton;
    private ProgressBar progressBar;
    /**
     * Default shared preferences for this context, where the contact-sync answer is saved under
     * "pref_sync_contacts".
     */
    private SharedPreferences mPrefs;

    private OnActivitySelectedListener mListener;
    private LoginSessionListener mAppSessionListener;

    public LoginController(Context context, Button actionButton,
                           ProgressBar progressBar, OnActivitySelectedListener listener) {
        this.context = context;
        this.actionButton = actionButton;
        this.progressBar = progressBar;
        this.mPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        this.mListener = listener;
    }

    /**
     * Checks run in order and only the first failure is shown, so an empty field reports "phone
     * number" even though email is also allowed; both arguments must be non-null.
     */
    public void validateAndSend(String emailOrPhoneStr, String passwordStr) {

        if (emailOrPhoneStr.length() == 0) {
            showAlertDialog(
                    context.getString(R.string.login_controller_dialog_error),
                    context.getString(R.string.login_controller_dialog_input_phone_number));
        } else if (!Util.isValidEmail(emailOrPhoneStr) && !Util.isValidPhone(emailOrPhoneStr)) {
            showAlertDialog(
                    context.getString(R.string.login_controller_dialog_error),
                    context.getString(R.string.login_controller_dialog_input_email));
        } else if (passwordStr.length() == 0 || passwordStr.length() < 4) {
            showAlertDialog(
                    context.getString(R.string.login_controller_dialog_error),
                    context.getString(R.string.login_controller_dialog_input_password));
        } else {
            // The label is cleared and the spinner shown before the request. Only the failure
            // paths restore them, because success finishes the activity.
            actionButton.setText("");
            progressBar.setVisibility(View.VISIBLE);
            // Non-email input keeps only digits and '+', so "(555) 123-4567" becomes "5551234567";
            // an email address is sent unchanged.
            if (!Util.isValidEmail(emailOrPhoneStr)) {
                emailOrPhoneStr = emailOrPhoneStr.replaceAll("[^0-9\\+]", "");
            }

            // Bare digit strings get a country prefix: ten digits such as "5551234567" become
            // "+15551234567", eleven digits starting with 1 such as "13812345678" become
            // "+8613812345678", and any other length is sent as typed.
            if (emailOrPhoneStr.matches("[0-9]+") && !emailOrPhoneStr.startsWith("+")) {
                if (emailOrPhoneStr.length() == 10) {
                    emailOrPhoneStr = "+1" + emailOrPhoneStr;
                } else if (emailOrPhoneStr.length() == 11 && emailOrPhoneStr.startsWith("1")) {
                    emailOrPhoneStr = "+86" + emailOrPhoneStr;
                }
            }

            attemptLogin(emailOrPhoneStr, passwordStr);
        }
    }

    /**
     * Shows a plain title and message dialog; neither button gets a listener, so neither one
     * triggers any action of its own.
     */
    private void showAlertDialog(String title, String content) {
        PaoPaoDialog.Builder builder = new PaoPaoDialog.Builder(context);
        builder.setMessage(content).setTitle(title)
                .setPositiveText(android.R.string.ok)
                .setNegativeText(R.string.alert_cancel);
        Dialog dialog = builder.createDialog();
        dialog.show();
    }

    /**
     * Yes or no saves the contact-sync preference, and the dismiss listener then opens the main
     * page and finishes this activity; because that runs on every dismissal, login moves on
     * whatever answer is given.
     */
    private void showSyncContactsDialog(String title, String content) {
        PaoPaoDialog.Builder builder = new PaoPaoDialog.Builder(context);
        builder.setMessage(content).setTitle(title)
                .setPositiveText(android.R.string.yes).setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mPrefs.edit().putBoolean("pref_sync_contacts", true).apply();
            }
        })
                .setNegativeText(android.R.string.no).setNegativeListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mPrefs.edit().putBoolean("pref_sync_contacts", false).apply();
            }
        });
        Dialog dialog = builder.createDialog();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                context.startActivity(new Intent(context, MainPageActivity.class));
                ((AbstractSecretActivity) context).overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                ((AbstractSecretActivity) context).finish();
            }
        });
        dialog.show();
    }

    /**
     * The positive button asks the listener to open the "forget_password" screen, and the negative
     * button only closes the dialog.
     */
    private void showForgetPasswordDialog(String message) {
        PaoPaoDialog.Builder builder = new PaoPaoDialog.Builder(context).setMessage(message).setPositiveText(R.string.forget_password)
                .setNegativeText(R.string.forget_password_back).setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mListener.onActivitySelected("forget_password");
                    }
                });
        final Dialog dialog = builder.createDialog();
        dialog.show();
    }

    /**
     * Used only when there is no network connection, before any request is made.
     */
    private void showConnectivityDialog() {
        PaoPaoDialog.Builder builder = new PaoPaoDialog.Builder(context).setTitle(R.string.internet_connectivity_login)
                .setMessage(R.string.internet_connectivity_message);
        builder.buildDefaultAquireDialog().show();
    }

    /**
     * Sends the login request; the button is disabled while it runs, and each failure path enables
     * it again and restores its label.
     */
    private void attemptLogin(final String emailOrPhone, final String password) {
        Log.i("Login", "Logging in with " + emailOrPhone);
        // Without a network the busy state set by validateAndSend is undone here, because no
        // callback will arrive to undo it.
        if (!Util.hasNetworkConnection(context)) {
            showConnectivityDialog();
            actionButton.setText(S.get(context).getString(R.string.warm_welcome_onboarding_login));
            progressBar.setVisibility(View.GONE);
        } else {
            // Disabling the button stops a second tap from sending another login while the first
            // one is still running.
            actionButton.setEnabled(false);

            ClientLocation loc = LocManager.get(context).getClientLocation(true);
            String phoneRegion = SLYPhoneUtil.getSelectedPhoneRegion(context);
            ((AbstractSecretActivity) context).mClient.login(emailOrPhone, password, loc, phoneRegion,
                    new Callback<SecretService.LoginResponse>() {
                        @Override
                        public void success(SecretService.LoginResponse rs, Response response) {
                            // The account is stored before any navigation, so the main page opens
                            // with the current user already set.
                            SlyAccountManager sam = SlyAccountManager.get(context);
                            sam.setAccount(rs.getCurrentUser());
                            // For an unknown device the sync dialog takes over navigation, and the
                            // button stays disabled until that dialog is dismissed.
                            if (rs.isUnrecognizedDeviceId()) {
                                showSyncContactsDialog(S.get(context).getString(R.string.sync_contacts_title),
                                        S.get(context).getString(R.string.sync_contacts_message));
                            }

                            MainActivity master = (MainActivity) context;
                            master.tickle();

                            ArrayList<ECContacts> list = new ArrayList<ECContacts>();
                            // Each blocker id becomes a contact marked as blocked, and the whole
                            // list is inserted in one call; a null list skips the insert, while an
                            // empty one inserts an empty list.
                            if (rs.Blockers != null) {
                                for (String v : rs.Blockers) {
                                    ECContacts c = new ECContacts(v);
                                    c.setIsBlock(true);
                                    list.add(c);
                                }
                                ContactSqlManager.insertBlockContact(list);
                            }

                            // Unless the sync question is pending (it navigates once dismissed),
                            // opens the main page with a fade and finishes this activity, so back
                            // does not return to login.
                            if (!rs.isUnrecognizedDeviceId()) {
                                context.startActivity(new Intent(context, MainPageActivity.class));
                                ((AbstractSecretActivity) context).overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                                ((AbstractSecretActivity) context).finish();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            if (error != null && error.getResponse() != null) {
                                // Status 614 gets the forgot-password dialog in place of the
                                // shared error handler.
                                if (error.getResponse().getStatus() == 614) { // 错误密码
                                    showForgetPasswordDialog(context.getString(R.string.error_password_error));
                                } else {
                                    ErrorHandlerUtil.handleError(context, error.getResponse().getStatus(), true);
                                }
                            } else {
                                // A missing response, for example when the server could not be
                                // reached, gets the no-network toast.
                                ToastUtil.ShowToast(context, context.getString(R.string.login_in_failed_no_network_tips));
                            }
                            // The button is enabled and its label and spinner restored after every
                            // failure kind, so the user can try again.
                            actionButton.setEnabled(true);

                            actionButton.setText(S.get(context).getString(R.string.warm_welcome_onboarding_login));
                            progressBar.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * Asks the server to send reset instructions to the given address and confirms with a dialog
     * on success.
     */
    public void forgotPassword(String email) {
        ((AbstractSecretActivity) context).mClient.forgot_password(email, new Callback<SecretService.RequestPasswordChangeResponse>() {
            @Override
            public void success(SecretService.RequestPasswordChangeResponse passwordChangeResponse, Response response) {
                PaoPaoDialog.Builder builder = new PaoPaoDialog.Builder(context)
                        .setTitle(R.string.reset_instructions_sent).setMessage(R.string.reset_password_info);
                builder.buildDefaultAquireDialog().show();
            }

            @Override
            public void failure(RetrofitError error) {
                // Without an HTTP response there is no body to read, so only the no-network toast
                // is shown.
                if (error == null || error.getResponse() == null) {
                    ToastUtil.ShowToast(context, context.getString(R.string.login_in_failed_no_network_tips));
                    return;
                }
                ErrorHandlerUtil.handleError(context, error.getResponse());
                // After the shared handler runs, the raw error body is read as text and shown
                // under the reset-password title; if reading it fails, the error is logged and no
                // dialog appears.
                TypedInput body = error.getResponse().getBody();
                try {
                    String errorMessage = Util.convertStreamToString(body.in());
                    showAlertDialog(S.get(context).getString(R.string.reset_your_password), errorMessage);
                } catch (IOException e) {
                    if (e.getLocalizedMessage() != null) {
                        Log.e("Login", e.getLocalizedMessage());
                    }
                }
            }
        });
    }

    /**
     * When a feed pull completes, the listener unregisters itself first so it runs only once, then
     * opens the main page and finishes the login activity.
     */
    class LoginSessionListener extends AppSessionListener {
        @Override
        public void onPullFeedComplete(int statusCode, String reasonPhrase, List<SecretPost> friendPosts,
                                       List<Promo> promos, boolean hasNewFriendPost, boolean hasNewSelfPost,
                                       int newFriendPostCount, int newSelfPostCount) {
            AppController appController = AppController.get(context);
            appController.unregisterAppSessionListener(this);
            context.startActivity(new Intent(context, MainPageActivity.class));
            ((AbstractSecretActivity) context).overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            ((AbstractSecretActivity) context).finish();
        }

    }
}
