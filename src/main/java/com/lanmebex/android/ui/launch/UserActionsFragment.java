/*
 * Builds the sign-in and sign-up screen and switches between the two by animating fields in and
 * out. initViews looks up every widget, attaches focus, text and click listeners, and starts an
 * endless pointer animation; initializeScreen then lays the screen out for the current UserAction.
 * Both modes share the same phone-or-email and password fields: on submit, their trimmed text goes
 * to LoginController or, with the registration data held by MainActivity, to SignUpController. The
 * code button asks SignUpController to send a verification code and then locks itself for a
 * 60-second countdown. The static expand and collapse helpers animate a view's height, and
 * initializeScreen uses them to show or hide the code, terms and privacy rows.
 */
package com.lanmebex.android.ui.launch;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmebex.android.R;
import com.lanmebex.android.ui.LoginController;
import com.lanmebex.android.ui.OnActivitySelectedListener;
import com.lanmebex.android.ui.SignUpController;
import com.lanmebex.android.utils.AdvancedAutoCompleteTextView;
import com.lanmebex.android.utils.AdvancedButton;
import com.lanmebex.android.utils.BasicTextWatcher;
import com.lanmebex.android.utils.Consts;
import com.lanmebex.android.utils.KeyboardUtils;
import com.lanmebex.android.utils.PaoPaoDialog;
import com.lanmebex.android.utils.PushUtil;
import com.lanmebex.android.utils.S;
import com.lanmebex.android.utils.Util;

public class UserActionsFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, Consts.UIConst, Consts.UINewUser, Consts.FragmentType {
    /**
     * The starting mode is written straight into the field, and initializeScreen reads it when the
     * view is built.
     */
    public static UserActionsFragment newInstance(UserAction userAction) {
        UserActionsFragment instance = new UserActionsFragment();
        instance.activeUserScreen = userAction;
        return instance;
    }

    private AdvancedAutoCompleteTextView phoneCode;
    private EditText password;
    private AdvancedAutoCompleteTextView emailOrPhone;
    private TextView forgetPassword;
    private TextView switchAction;
    private Button actionButton;
    private Button codeButton;
    private ProgressBar progressBar;
    private TextView terms;
    private TextView privacy;
    private TextView why;
    private Context context;
    /**
     * Selects the branch taken by initializeScreen, the submit paths and the visibility of the why
     * text and the password eye. Only the switch_action click changes it later, and only to
     * SignIn.
     */
    private UserAction activeUserScreen;
    private LoginController loginController;
    private SignUpController signUpController;
    private OnActivitySelectedListener mListener;
    private InputMethodManager imm;

    /**
     * Root view inflated in onCreateView. initViews and initializeScreen look up every child
     * through it, so they must run after inflation.
     */
    private View v;
    private ValueAnimator pointerAnimator;
    /**
     * Latest offset from pointerAnimator. The focus listeners reapply it right after moving the
     * pointer, so the pointer stays in phase with the animation at its new position.
     */
    private float animationValue = 0f;
    /**
     * Seconds left before another code can be requested. The countdown runnable started from the
     * code button counts it down.
     */
    private int codeWaitTime = 0;
    /**
     * True while the password is masked. The eye click handler reads it to decide which way to
     * toggle, and the SignIn setup resets it to true.
     */
    private boolean isPassWord = false;
    private ImageView passwordEye;

    public enum UserAction {
        SignUp, SignIn
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // Kept for hiding the keyboard whenever the phone, password or code field loses focus.
        imm = (InputMethodManager) getActivity()
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflating with no parent means the root's layout parameters are not applied from a
        // container.
        v = inflater.inflate(R.layout.activity_user_actions, null);
        initViews();
        return v;
    }

    @Override
    public void onDestroyView() {
        // The pointer animation repeats forever. Without removing its listener and cancelling it,
        // it would keep writing to a view that no longer exists.
        if (pointerAnimator != null) {
            pointerAnimator.removeAllUpdateListeners();
            pointerAnimator.cancel();
            pointerAnimator = null;
        }
        super.onDestroyView();
    }

    // Container Activity must implement this interface
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity is cast once on attach, so a host without the listener fails at once.
        // onAttach runs before onCreateView, which means mListener is already set when initViews
        // hands it to the controllers.
        try {
            mListener = (OnActivitySelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnArticleSelectedListener");
        }
    }

    /**
     * Called only from onCreateView after v is inflated. It ends with initializeScreen, so every
     * field and controller below must be set up before that call.
     */
    protected void initViews() {
        switchAction = (TextView) v.findViewById(R.id.switch_action);
        forgetPassword = (TextView) v.findViewById(R.id.forget_password);
        terms = (TextView) v.findViewById(R.id.terms_text);
        privacy = (TextView) v.findViewById(R.id.privacy_text);
        why = (TextView) v.findViewById(R.id.why_email_field_text);
        actionButton = (Button) v.findViewById(R.id.action_button);
        progressBar = (ProgressBar) v.findViewById(R.id.button_progress);
        emailOrPhone = (AdvancedAutoCompleteTextView) v
                .findViewById(R.id.email_phone_field);
        phoneCode = (AdvancedAutoCompleteTextView) v.findViewById(R.id.code_field);
        codeButton = (Button) v.findViewById(R.id.code_button);
        passwordEye = (ImageView)v.findViewById(R.id.password_eye);
        password = (EditText) v.findViewById(R.id.password_field);
        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Pressing Done on the password keyboard submits the same way the action button
                // does. In sign-up, though, the phone text is only trimmed here, while the button
                // also strips spaces and non-digits.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (activeUserScreen == UserAction.SignIn) {
                        loginController.validateAndSend(emailOrPhone.getText()
                                .toString().trim(), password.getText().toString()
                                .trim());
                    } else if (activeUserScreen == UserAction.SignUp) {
                        // These casts require the host activity to be MainActivity.
                        String university = ((MainActivity)(getActivity())).getRegData().getUniversity();
                        String college = ((MainActivity)(getActivity())).getRegData().getDepartment();
                        String inviteCode = ((MainActivity)(getActivity())).getRegData().getInviteCode();
                        int gender = ((MainActivity)(getActivity())).getRegData().getGender();
                        signUpController.validateAndSend(phoneCode.getText().toString().trim(), emailOrPhone
                                        .getText().toString().trim(), password.getText()
                                        .toString().trim(), university, college, gender, inviteCode
                        );
                    }
                }
                // Returning false leaves the Done action unconsumed, so the default editor
                // handling still runs after the submit.
                return false;
            }
        });
        // Both controllers are given the same action button and progress bar, so either one can
        // show progress on the shared button.
        loginController = new LoginController(getActivity(), actionButton,
                progressBar, mListener);
        signUpController = new SignUpController(getActivity(), actionButton,
                progressBar, mListener);

        final ImageView emailClear = (ImageView) v
                .findViewById(R.id.email_clear);
        final ImageView passwordClear = (ImageView) v
                .findViewById(R.id.password_clear);
        final ImageView movablePointer = (ImageView) v
                .findViewById(R.id.movable_pointer);
        // With REVERSE and INFINITE repeats, the pointer swings from -6 px to 6 px in 500 ms and
        // back in another 500 ms, one full sway per second, until onDestroyView cancels it.
        ValueAnimator animator = ValueAnimator.ofFloat(-6.0f, 6.0f);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animationValue = (Float) animation.getAnimatedValue();
                movablePointer.setTranslationX(animationValue);
            }
        });
        animator.start();
        // Stored so onDestroyView can stop it. The local variable alone would leave the animation
        // running.
        pointerAnimator = animator;
        emailOrPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Util.translateMovablePointer(movablePointer, v);
                    movablePointer.setTranslationX(animationValue);
                    // The clear icon appears on focus only when there is text to clear. Losing
                    // focus hides it, hides the keyboard for this field and hides the password
                    // clear icon.
                    if (emailOrPhone.length() > 0) {
                        emailClear.setVisibility(View.VISIBLE);
                    }
                } else {
                    emailClear.setVisibility(View.INVISIBLE);
                    imm.hideSoftInputFromWindow(emailOrPhone.getWindowToken(), 0);
                    passwordClear.setVisibility(View.GONE);
                }
            }
        });
        // The why hint shows only while the field is empty. When text is entered it becomes GONE
        // in sign-in, which frees its space, and INVISIBLE in sign-up, which keeps the layout from
        // shifting.
        emailOrPhone.addTextChangedListener(new BasicTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (emailOrPhone.length() == 0) {
                    emailClear.setVisibility(View.INVISIBLE);
                    why.setVisibility(View.VISIBLE);
                } else {
                    emailClear.setVisibility(View.VISIBLE);
                    if (activeUserScreen == UserAction.SignIn) {
                        why.setVisibility(View.GONE);
                    } else {
                        why.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        password.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Util.translateMovablePointer(movablePointer, v);
                    movablePointer.setTranslationX(animationValue);
                    if (password.length() > 0) {
                        passwordClear.setVisibility(View.VISIBLE);
                        // The eye that reveals the password is offered only on the sign-up screen,
                        // and only once the field has text.
                        if (activeUserScreen == UserAction.SignUp) {
                            passwordEye.setVisibility(View.VISIBLE);
                        }
                    }

                } else {
                    imm.hideSoftInputFromWindow(password.getWindowToken(), 0);
                    passwordClear.setVisibility(View.GONE);
                    if (activeUserScreen == UserAction.SignUp) {
                        passwordEye.setVisibility(View.GONE);
                    }
                }
            }
        });
        // Keeps the clear icon, and in sign-up the eye, in step with whether the password is empty
        // as the user types or clears it.
        password.addTextChangedListener(new BasicTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    passwordClear.setVisibility(View.GONE);
                    if (activeUserScreen == UserAction.SignUp) {
                        passwordEye.setVisibility(View.GONE);
                    }
                } else {
                    passwordClear.setVisibility(View.VISIBLE);
                    if (activeUserScreen == UserAction.SignUp) {
                        passwordEye.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        passwordEye.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When masked, the text switches to a visible-password type; otherwise it goes
                // back to a masked text type. Each branch moves the cursor to the end of the text
                // after the type change and swaps the icon.
                if(isPassWord){
                    password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    password.setSelection(password.getText().toString().length() );
                    passwordEye.setBackgroundResource(R.drawable.eyeopen);
                    isPassWord = false;
                }else{
                    password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    password.setSelection(password.getText().toString().length() );
                    passwordEye.setBackgroundResource(R.drawable.eye);
                    isPassWord = true;
                }
            }
        });
        // The code field opens the keyboard explicitly when it gains focus. The code button gives
        // it focus after a code is sent.
        phoneCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    KeyboardUtils.getInstance(context).showSoftKeyboard(v);
                    Util.translateMovablePointer(movablePointer, v);
                    movablePointer.setTranslationX(animationValue);
                } else {
                    imm.hideSoftInputFromWindow(phoneCode.getWindowToken(), 0);
                    passwordClear.setVisibility(View.GONE);
                }
            }
        });
        // Most widgets share this fragment's onClick, which tells them apart by view id.
        switchAction.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        terms.setOnClickListener(this);
        privacy.setOnClickListener(this);
        why.setOnClickListener(this);
        codeButton.setOnClickListener(this);
        emailClear.setOnClickListener(this);
        passwordClear.setOnClickListener(this);
        phoneCode.setOnClickListener(this);
        forgetPassword.setOnClickListener(this);

        // Prefills the phone-or-email field only when Util returns a non-empty number.
        String phoneNumber = Util.getMyPhoneNumber(context);
        if (phoneNumber != null && phoneNumber.length() > 0) {
            emailOrPhone.setText(phoneNumber);
        }
        // The 200 ms delay lets the new view attach to a window before the keyboard is requested
        // for it.
        emailOrPhone.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.getInstance(context).showSoftKeyboard(emailOrPhone);
            }
        }, 200);
        // The host activity's layout must contain a view with this id. Its content is dimmed to
        // 10% opacity behind this screen.
        getActivity().findViewById(R.id.feedList).setAlpha(0.10f);
        initializeScreen();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {}
    @Override
    public void onNothingSelected(AdapterView<?> parent) {}

    /**
     * Runs when the view is first built and again when switch_action changes from sign-up to
     * sign-in. It looks its views up again from v and restyles the shared fields for the current
     * mode.
     */
    private void initializeScreen() {
        final ImageView emailClear = (ImageView) v
                .findViewById(R.id.email_clear);
        final ImageView passwordClear = (ImageView) v
                .findViewById(R.id.password_clear);
        final ImageView movablePointer = (ImageView) v
                .findViewById(R.id.movable_pointer);
        final AdvancedButton getPhoneCode = (AdvancedButton) v
                .findViewById(R.id.code_button);
        if (activeUserScreen == UserAction.SignIn) {

            Util.translateMovablePointer(movablePointer, emailOrPhone);
            movablePointer.setTranslationX(animationValue);
            // The code row, privacy and terms first fade out over 180 ms. Only when a fade ends
            // are they collapsed, so the height never shrinks while they are still visible.
            phoneCode.animate().alpha(0.0f).setDuration(180).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    collapse(phoneCode);
                    getPhoneCode.setVisibility(View.GONE);
                }
            });

            privacy.animate().alpha(0.0f).setDuration(180).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    collapse(privacy);
                }
            });
            terms.animate().alpha(0.0f).setDuration(180).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    collapse(terms);
                }
            });
            // The why text and the eye are hidden at once rather than collapsed, because they do
            // not fade out first.
            why.animate().alpha(0.0f);
            why.setVisibility(View.GONE);
            // Sign-in always starts masked, with isPassWord set to true, so the first eye click
            // after a switch reveals the text.
            password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            password.setSelection(password.getText().toString().length() );
            passwordEye.setBackgroundResource(R.drawable.eye);
            isPassWord = true;
            passwordEye.animate().alpha(0.0f);
            passwordEye.setVisibility(View.GONE);
            switchAction.setText(S.get(context).getString(R.string.warm_welcome_dont_have_account));
            emailOrPhone.setHint(S.get(context).getString(R.string.login_email_field_hint));
            actionButton.setText(S.get(context).getString(R.string.warm_welcome_onboarding_login));

            // A rule value of -1 sets a RelativeLayout rule and 0 removes it. Sign-in pins the
            // switch link to the left, next to the forgot-password link shown just below.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) switchAction
                    .getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
            switchAction.setLayoutParams(params);
            forgetPassword.setVisibility(View.VISIBLE);
            // The clear icon matches whatever text is already in the field, for example a
            // prefilled phone number.
            if (emailOrPhone.getText().length() > 0) {
                // Set clear button visible if email has data

                emailClear.setVisibility(View.VISIBLE);

                final UserAction next = UserAction.SignIn;
            } else {
                // Set default to invisible
                emailClear.setVisibility(View.INVISIBLE);
            }

        } else if (activeUserScreen == UserAction.SignUp) {
            // Sign-up grows the code, terms and privacy rows back in. The code button is shown at
            // once instead of being animated.
            expand(phoneCode);
            expand(terms);
            expand(privacy);
            getPhoneCode.setVisibility(View.VISIBLE);

            Util.translateMovablePointer(movablePointer, emailOrPhone);
            movablePointer.setTranslationX(animationValue);
            switchAction.setText(S.get(context).getString(
                    R.string.warm_welcome_already_have_account));
            actionButton.setText(S.get(context).getString(
                    R.string.warm_welcome_onboarding_signup));
            emailOrPhone.setHint(S.get(context).getString(R.string.signup_email_field_hint));

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) switchAction
                    .getLayoutParams();
            // The reverse of the sign-in rules: the left alignment is removed and the switch link
            // is centered, since the forgot-password link is hidden in this mode.
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
            switchAction.setLayoutParams(params);
            forgetPassword.setVisibility(View.INVISIBLE);
            // The why hint fades in only when the field starts empty, which matches the text
            // watcher's rule for an empty field.
            if (emailOrPhone.getText().length() > 0) {
            } else {
                why.setVisibility(View.VISIBLE);
                why.animate().alpha(1.0f);
            }

        }
    }

    /**
     * The parameter v is the clicked view, not the fragment's root view. The handler shares the
     * field and controller state set up in initViews.
     */
    @Override
    public void onClick(final View v) {
        final ImageView emailClear = (ImageView) v
                .findViewById(R.id.email_clear);

        switch (v.getId()) {
            // From sign-in, the listener is asked to open another screen, either the invite-code
            // step or registration depending on MainActivity. From sign-up, the fragment switches
            // to sign-in by itself and rebuilds the layout.
            case R.id.switch_action:
                if (UserAction.SignIn == activeUserScreen) {
                    if(((MainActivity)getActivity()).isNeedInviteCode()) {
                        mListener.onActivitySelected("invite_code");
                    } else {
                        mListener.onActivitySelected("register");
                    }
                } else {
                    activeUserScreen = UserAction.SignIn;
                    initializeScreen();
                }
                break;
            case R.id.password_clear:
                password.setText("");
                break;
            // The keyboard is hidden before submitting so it does not cover the controller's
            // progress or result.
            case R.id.action_button:
                KeyboardUtils.getInstance(context).hideSoftKeyboard(v);
                if (activeUserScreen == UserAction.SignIn) {

                    loginController.validateAndSend(
                            emailOrPhone.getText().toString().trim(), password
                                    .getText().toString().trim());
                } else if (activeUserScreen == UserAction.SignUp) {
                    String university = ((MainActivity)(getActivity())).getRegData().getUniversity();
                    String college = ((MainActivity)(getActivity())).getRegData().getDepartment();
                    String inviteCode = ((MainActivity)(getActivity())).getRegData().getInviteCode();
                    int gender = ((MainActivity)(getActivity())).getRegData().getGender();
                    // Sign-up normalizes the phone field before sending. For example, "+1 555-010
                    // 2030" loses its spaces to become "+1555-0102030", then every character other
                    // than a digit or plus is dropped, leaving "+15550102030".
                    signUpController.validateAndSend(phoneCode.getText()
                                    .toString().trim(),
                            emailOrPhone.getText().toString().trim()
                                    .replaceAll("\\s+", "")
                                    .replaceAll("[^0-9\\+]", ""), password
                                    .getText().toString().trim(), university, college, gender, inviteCode
                    );
                }
                break;
            case R.id.terms_text:
                break;
            case R.id.privacy_text:
                break;
            case R.id.why_email_field_text:
                // The why link opens an explanation dialog built from string resources.
                PaoPaoDialog.Builder builder = new PaoPaoDialog.Builder(context)
                        .setTitle(R.string.signup_why_email_phone_title)
                        .setMessage(R.string.signup_why_email_phone_message);
                PaoPaoDialog dialog = builder.buildDefaultAquireDialog();
                dialog.show();
                break;
            case R.id.email_clear:
                emailOrPhone.setText("");
                emailClear.setVisibility(View.INVISIBLE);
                break;
            case R.id.forget_password:
                mListener.onActivitySelected("forget_password");
                break;
            // The button is disabled first so repeated taps cannot send several requests. Every
            // path that does not start the countdown enables it again.
            case R.id.code_button:
                codeButton.setEnabled(false);

                // With no connection, a dialog is shown and the button is re-enabled before any
                // request is attempted.
                if (!PushUtil.isConnected(context)) {
                    builder = new PaoPaoDialog.Builder(context)
                            .setTitle(R.string.no_network_connect_title)
                            .setMessage(R.string.no_network_connect_message);
                    dialog = builder.buildDefaultAquireDialog();
                    dialog.show();
                    codeButton.setEnabled(true);

                    break;
                }
                // The phone text is normalized the same way as in the sign-up submit. Only a true
                // result starts the countdown.
                boolean isSend = signUpController.validateAndSendCode(emailOrPhone
                        .getText().toString().trim().replaceAll("\\s+", "")
                        .replaceAll("[^0-9\\+]", ""));
                if (isSend) {
                    // The first tick runs one second later and drops the count to 59. Ticks keep
                    // showing 59 down to 1 with the retry text at half opacity, and on the 60th
                    // tick, about 60 seconds in, the count reaches 0 and the button is restored.
                    codeWaitTime = 60;
                    // Count down once per second until the code can be requested again
                    codeButton.postDelayed(new Runnable() {
                        public void run() {
                            --codeWaitTime;
                            if (codeWaitTime > 0) {
                                codeButton.setText(String.valueOf(codeWaitTime) + context.getString(R.string.useraction_fragment_retry));
                                codeButton.setAlpha(0.50f);
                                // The runnable posts itself again on each tick until the count
                                // runs out.
                                codeButton.postDelayed(this, 1000);
                            } else {
                                codeButton.setEnabled(true);
                                codeButton.setAlpha(1.00f);
                                codeButton.setText(S.get(context).getString(
                                        R.string.sign_code));
                            }
                        }
                    }, 1000);

                    // After a successful send, focus moves to the code field, whose focus listener
                    // then opens the keyboard.
                    phoneCode.requestFocus();
                    phoneCode.requestFocusFromTouch();
                } else {
                    codeButton.setEnabled(true);

                }
                break;
            case R.id.code_field:
                KeyboardUtils.getInstance(context).showSoftKeyboard(phoneCode);
                break;
        }
    }

    /**
     * Measures the view to get its natural height, starts it at height 0 and grows it to that
     * height. At the last frame it switches to WRAP_CONTENT so later content changes can still
     * resize it.
     */
    public static void expand(final View v) {
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();

        // Setting the height to 0 before making the view VISIBLE keeps it from showing at full
        // size for a frame before the animation starts.
        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        // The duration is 8 ms per dp of height. For example, a target of 240 px at density 3.0 is
        // 80 dp, so 240 × 8 / 3.0 gives 640 ms.
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Each frame sets the height to a fraction of the target. At 0.5 of 240 px the
                // height is 120 px, and the frame at time 1 switches to WRAP_CONTENT.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 8ms per dp
        a.setDuration((int) (targetHeight * 8 / v.getContext().getResources().getDisplayMetrics().density));
        a.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                // Fades the view back in after it regains its height, since the sign-in path left
                // it at alpha 0. Clearing the listener removes the one that called collapse, which
                // would otherwise fire again when this fade ends.
                v.animate().alpha(1.0f).setDuration(180).setListener(null);
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
        v.startAnimation(a);
    }

    /**
     * Shrinks the view from its current measured height to nothing and then makes it GONE, with
     * the same 8 ms per dp timing as expand.
     */
    public static void collapse(final View v) {
        // The start height is taken from the view's last measure pass, so the view should already
        // have been laid out when this is called.
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The final frame hides the view rather than setting the height to 0. The layout
                // parameters keep the last height the loop computed.
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    // The height shrinks in proportion to time. For example, with 300 px at time
                    // 0.5, the height becomes 300 − 150 = 150 px.
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 8ms per dp
        a.setDuration((int) (initialHeight * 8 / v.getContext().getResources().getDisplayMetrics().density));
        // Unlike expand, no listener is attached here, so nothing runs after the view becomes
        // GONE.
        v.startAnimation(a);
    }
}
