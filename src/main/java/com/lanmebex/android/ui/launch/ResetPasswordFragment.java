/*
 * Runs a password-reset form where the user enters a phone number, asks for a verification code,
 * and submits a new password with that code. initView wires the focus, text and click listeners.
 * The code button calls getVerificationCode, which saves the server's reset token in resetToken,
 * and starts a countdown on the button. The submit button runs commitResetPasswordRequest, which
 * checks the fields, hashes phone, code and saved token into a request token, and sends the reset
 * through the SecretClient taken from the hosting MainActivity. On success the host listener is
 * told to switch to "login".
 */
package com.lanmebex.android.ui.launch;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lanmebex.android.R;
import com.lanmebex.android.api.SecretClient;
import com.lanmebex.android.api.SecretService;
import com.lanmebex.android.ui.OnActivitySelectedListener;
import com.lanmebex.android.utils.BasicTextWatcher;
import com.lanmebex.android.utils.Consts;
import com.lanmebex.android.utils.ErrorHandlerUtil;
import com.lanmebex.android.utils.KeyboardUtils;
import com.lanmebex.android.utils.PaoPaoDialog;
import com.lanmebex.android.utils.PushUtil;
import com.lanmebex.android.utils.ToastUtil;
import com.lanmebex.android.utils.Util;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ResetPasswordFragment extends Fragment implements Consts.FragmentType {

    /**
     * The hosting activity, set in onCreateView, used for dialogs, toasts and string lookups in
     * the listeners and callbacks.
     */
    private Context mContext;

    private View view;
    private EditText phoneFile;
    private EditText codeFile;
    private EditText passwordFile;
    /**
     * Image that Util.translateMovablePointer moves to whichever of the three input fields gains
     * focus.
     */
    private ImageView movePoint;
    private ImageView phoneClear;
    private ImageView passwordClear;
    private ImageView passwordEye;
    private Button codeButton;
    private Button commitButton;
    private ProgressBar progressBar;

    /**
     * Records which input type the eye button last applied: true after it masked the password,
     * false after it made it visible. It starts false, so the first tap masks.
     */
    private boolean isPassWord = false;

    private InputMethodManager imm;

    /**
     * Seconds left before another code may be requested; reset to 120 on each accepted request and
     * lowered by one each second by the countdown runnable.
     */
    private int codeWaitTime = 120;

    private SecretClient mClient;

    /**
     * Token from the latest successful code request; commitResetPasswordRequest folds it into the
     * hashed request token, so a reset depends on a code request having succeeded in this fragment
     * instance.
     */
    private String resetToken = "";

    /**
     * Host activity, cast in onAttach; after a successful reset it receives "login".
     */
    private OnActivitySelectedListener mListener;

    public static ResetPasswordFragment newInstance() {
        ResetPasswordFragment fragment = new ResetPasswordFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Casting here makes a host without the interface fail at attach time instead of later, in
        // the reset success callback.
        try {
            mListener = (OnActivitySelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnArticleSelectedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.activity_reset_password, container, false);

        mContext = getActivity();
        imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // Only a MainActivity host can supply the client; any other activity makes view creation
        // throw.
        try {
            mClient = ((MainActivity) getActivity()).getClient();
        } catch (Exception e) {
            throw new ClassCastException(getActivity().toString()
                    + " is not an instance of ContactsActivity");
        }

        // initView looks up every child through view, so it must run after the inflate above.
        initView();

        return view;
    }

    private void initView() {
        phoneFile = (EditText) view.findViewById(R.id.phone_field);
        codeFile = (EditText) view.findViewById(R.id.code_field);
        passwordFile = (EditText) view.findViewById(R.id.password_field);
        codeButton = (Button) view.findViewById(R.id.code_button);
        commitButton = (Button) view.findViewById(R.id.action_button);
        movePoint = (ImageView) view.findViewById(R.id.movable_pointer);
        phoneClear = (ImageView) view.findViewById(R.id.phone_clear);
        passwordClear = (ImageView) view.findViewById(R.id.password_clear);
        passwordEye = (ImageView) view.findViewById(R.id.password_eye);
        progressBar = (ProgressBar) view.findViewById(R.id.button_progress);

        // On focus the pointer moves here and the clear icon appears only if text exists; on blur
        // the icon hides whatever the text.
        phoneFile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Util.translateMovablePointer(movePoint, v);
                    if (phoneFile.length() > 0) {
                        phoneClear.setVisibility(View.VISIBLE);
                    }
                } else {
                    // INVISIBLE keeps the icon's layout space, unlike the GONE used for the
                    // password icons.
                    phoneClear.setVisibility(View.INVISIBLE);
                    imm.hideSoftInputFromInputMethod(phoneFile.getWindowToken(), 0);
                }
            }
        });

        // Keeps the clear icon in step with typing while the field has focus.
        phoneFile.addTextChangedListener(new BasicTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (phoneFile.length() == 0) {
                    phoneClear.setVisibility(View.INVISIBLE);
                } else {
                    phoneClear.setVisibility(View.VISIBLE);
                }
            }
        });

        // The clear and eye icons of the password field are always shown or hidden together.
        passwordFile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Util.translateMovablePointer(movePoint, v);
                    if (passwordFile.length() > 0) {
                        passwordClear.setVisibility(View.VISIBLE);
                        passwordEye.setVisibility(View.VISIBLE);
                    }
                } else {
                    passwordClear.setVisibility(View.GONE);
                    passwordEye.setVisibility(View.GONE);
                    imm.hideSoftInputFromInputMethod(passwordFile.getWindowToken(), 0);
                }
            }
        });

        passwordFile.addTextChangedListener(new BasicTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (passwordFile.length() == 0) {
                    passwordClear.setVisibility(View.GONE);
                    passwordEye.setVisibility(View.GONE);
                } else {
                    passwordClear.setVisibility(View.VISIBLE);
                    passwordEye.setVisibility(View.VISIBLE);
                }
            }
        });

        passwordEye.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isPassWord) {
                    passwordFile.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    // Changing the input type can move the cursor, so it is put back at the end of
                    // the text.
                    passwordFile.setSelection(passwordFile.length());
                    passwordEye.setBackgroundResource(R.drawable.eyeopen);
                    isPassWord = false;
                } else {
                    passwordFile.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordFile.setSelection(passwordFile.length());
                    passwordEye.setBackgroundResource(R.drawable.eye);
                    isPassWord = true;
                }
            }
        });

        // Setting empty text fires the password text watcher, which then hides both icons.
        passwordClear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                passwordFile.setText("");
            }
        });

        // Setting empty text fires the phone text watcher, which hides this clear icon.
        phoneClear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                phoneFile.setText("");
            }
        });

        // The code field only moves the pointer; it has no clear or eye icon.
        codeFile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Util.translateMovablePointer(movePoint, v);
                } else {
                    imm.hideSoftInputFromInputMethod(codeFile.getWindowToken(), 0);
                }
            }
        });

        // A tap reopens the keyboard even when the field already has focus.
        codeFile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                KeyboardUtils.getInstance(mContext).showSoftKeyboard(v);
            }
        });

        codeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Disabling first blocks repeat taps; only the no-network and invalid-phone
                // branches re-enable here, otherwise the button stays disabled until the countdown
                // ends, whatever the request's outcome.
                codeButton.setEnabled(false);

                if (!PushUtil.isConnected(mContext)) {
                    PaoPaoDialog.Builder builder = new PaoPaoDialog.Builder(mContext)
                            .setTitle(R.string.no_network_connect_title)
                            .setMessage(R.string.no_network_connect_message);
                    builder.buildDefaultAquireDialog().show();
                    codeButton.setEnabled(true);
                    return;
                }

                // The phone text is trimmed before checking, and the same trimmed text is sent.
                boolean isSend = isValidPhone(phoneFile.getText().toString().trim());

                if (isSend) {
                    getVerificationCode(phoneFile.getText().toString().trim());
                    codeWaitTime = 120;
                    // Countdown until the code can be requested again
                    codeButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Trace: the first run after 1 s sets 119 and shows it; each later run
                            // lowers it by one, and the run that reaches 0, about 120 s after the
                            // tap, restores the button's text, alpha and enabled state.
                            codeWaitTime--;
                            if (codeWaitTime > 0) {
                                codeButton.setText(String.valueOf(codeWaitTime) + mContext.getString(R.string.useraction_fragment_retry));
                                codeButton.setAlpha(0.5f);
                                codeButton.postDelayed(this, 1000);
                            } else {
                                codeButton.setEnabled(true);
                                codeButton.setAlpha(1f);
                                codeButton.setText(mContext.getString(R.string.sign_code));
                            }
                        }
                    }, 1000);

                    // Moves input to the code field, where the user types the code next.
                    codeFile.requestFocus();
                    codeFile.requestFocusFromTouch();
                } else {
                    codeButton.setEnabled(true);
                    PaoPaoDialog.Builder builder = new PaoPaoDialog.Builder(mContext)
                            .setMessage(R.string.forget_password_input_phone)
                            .setPositiveText(android.R.string.ok);
                    builder.createDialog().show();
                }
            }
        });

        commitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                KeyboardUtils.getInstance(mContext).hideSoftKeyboard(v);
                commitResetPasswordRequest();
            }
        });

        // The 200 ms delay lets setup finish before the keyboard is shown for the phone field.
        phoneFile.postDelayed(new Runnable() {
            public void run() {
                KeyboardUtils.getInstance(mContext).showSoftKeyboard(phoneFile);
            }
        }, 200);
    }

    /**
     * Accepts 11 characters, or 14 characters starting with "+86" (the prefix plus 11); a 12- or
     * 13-character entry is rejected.
     */
    private boolean isValidPhone(String phone) {
        return (phone.length() == 11) || (phone.length() == 14 && phone.startsWith("+86"));
    }

    /**
     * Sends the request without waiting for the reply; the callbacks run later.
     */
    private void getVerificationCode(final String phoneNumber) {

        String fullPhone = phoneNumber;

        if (phoneNumber.length() == 11) {
            // Adds the prefix in the same way as commitResetPasswordRequest, so both requests
            // carry the same number.
            fullPhone = "+86" + phoneNumber;
        }

        mClient.getVerficationCode(fullPhone, new Callback<SecretService.VerficationCodeResponse>() {
            public void success(SecretService.VerficationCodeResponse result, Response response) {
                // Overwrites any earlier token, so only the latest successful request's token is
                // hashed at submit.
                resetToken = result.ResetToken;
            }

            public void failure(RetrofitError error) {
                // On failure resetToken keeps its previous value and the error response goes to
                // the shared handler.
                ErrorHandlerUtil.handleError(mContext, error.getResponse());
            }
        });
    }

    /**
     * Checks run in order and the first failing one shows its toast and stops; no request is sent
     * unless all pass.
     */
    private void commitResetPasswordRequest() {
        String phoneNumber = phoneFile.getText().toString().trim();
        String newPassword = passwordFile.getText().toString().trim();
        String verficationCode = codeFile.getText().toString().trim();

        if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(verficationCode)) {
            ToastUtil.ShowToast(mContext, mContext.getString(R.string.forget_password_input_info_tips));
        } else if (phoneNumber.length() < 11) {
            ToastUtil.ShowToast(mContext, mContext.getString(R.string.forget_password_wrong_phone_format));
        } else if (newPassword.length() < 6 || newPassword.length() > 20) {
            ToastUtil.ShowToast(mContext, mContext.getString(R.string.forget_password_wrong_password_format));
        } else if (verficationCode.length() != 6) {
            ToastUtil.ShowToast(mContext, mContext.getString(R.string.forget_password_wrong_verfication_format));
        } else {

            // The number is normalized before hashing so the hash covers the same number the code
            // was sent to.
            if (phoneNumber.length() == 11) {
                phoneNumber = "+86" + phoneNumber;
            }
            // Request token: MD5 over phone, code and the token returned with the code
            String temToken = String.format("PhoneNumber=%s&VerificationCode=%s&ResetToken=%s", phoneNumber, verficationCode, resetToken);
            // The new password is not part of the hash; it is sent as its own argument.
            temToken = Util.MD5(temToken);

            // The progress bar stays visible until one of the two callbacks hides it.
            progressBar.setVisibility(View.VISIBLE);

            mClient.resetPassword(phoneNumber, newPassword, verficationCode, temToken,
                    new Callback<SecretService.EmptyReadResponse>() {
                        @Override
                        public void failure(RetrofitError error) {
                            ErrorHandlerUtil.handleError(mContext, error.getResponse());
                            // The shared handler deals with the response first, then a generic
                            // reset-failed toast follows.
                            ToastUtil.ShowToast(mContext, mContext.getString(R.string.forget_password_reset_failed));
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void success(SecretService.EmptyReadResponse result, Response response) {
                            ToastUtil.ShowToast(mContext, mContext.getString(R.string.forget_password_reset_success));
                            progressBar.setVisibility(View.GONE);
                            // After a successful reset the host is asked to show the login screen.
                            mListener.onActivitySelected("login");
                        }
                    });
        }
    }
}
