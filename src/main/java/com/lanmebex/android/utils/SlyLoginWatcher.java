/*
 * TextWatcher for an AdvancedAutoCompleteTextView that switches the keyboard between email and
 * phone input and rewrites what was typed. Only onTextChanged has logic. It treats text with
 * letters or a later '@' as email, and strips anything else to digits. mLastVal records the text
 * it last wrote, so the callback caused by its own setText sees equal text and stops. The
 * AsYouTypeFormatter comes from Localization's default country, and setCountryCode must be called
 * to rebuild it after that country changes.
 */
package com.lanmebex.android.utils;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

/**
 * TextWatcher implementation that parses and then replaces with An EditText and will format the input as being an email or phone string.
 * The input type will be changed from email to phone and vice versa based on the input.
 * @see TextWatcher
 *
 */
public class SlyLoginWatcher implements TextWatcher{

	public final static String TAG = "SlyLoginWatcher";
	/**
	 * Holds the digits-only text from the last numeric input; null until then.
	 */
	private String mFormattedInput;
	private String mRawInput;
	/**
	 * Starts empty; compared with each new text to skip callbacks caused by this watcher's own
	 * setText.
	 */
	private String mLastVal;
	private boolean mEnableEmailParsing;
	private boolean mEnablePhoneParsing;
	private AdvancedAutoCompleteTextView mView;
	private Context mContext;

	private AsYouTypeFormatter mFormatter;

	public SlyLoginWatcher(AdvancedAutoCompleteTextView view,boolean enableEmailParsing,boolean enablePhoneParsing, Context context){
		mView = view;
		mLastVal = "";
		mEnableEmailParsing = enableEmailParsing;
		mEnablePhoneParsing = enablePhoneParsing;
		mContext = context;
		updateInitialInputType();
		String countryCode = getCountryCode();
		// libphonenumber expects uppercase region codes, hence the toUpperCase in getCountryCode.
		mFormatter = PhoneNumberUtil.getInstance().getAsYouTypeFormatter(countryCode);
	}

	public void setEnableEmailParsing(boolean val){
		mEnableEmailParsing = val;
		updateInitialInputType();
	}

	public void setEnablePhoneParsing(boolean val){
		mEnablePhoneParsing = val;
		updateInitialInputType();
	}

	/**
	 * If email parsing is enabled it wins; otherwise the phone keyboard is used.
	 */
	private void updateInitialInputType(){
		//If email is explicitly turned on, then true
		if (mEnableEmailParsing){
			mView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		}else{
			mView.setInputType(InputType.TYPE_CLASS_PHONE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	public void setCountryCode(){
		String countryCode = getCountryCode();
		mFormatter = PhoneNumberUtil.getInstance().getAsYouTypeFormatter(countryCode);
	}

	public String getCountryCode(){
		return Localization.get(mContext).getDefaultCountry().getCountryCode().toUpperCase();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		mRawInput = s.toString();
		// Text equal to mLastVal is what this watcher just wrote, so it is skipped to avoid
		// looping.
		if (!mLastVal.equals(mRawInput)){
			// An emptied field goes back to the email keyboard when email is enabled, so either
			// kind can be typed next.
			if (mRawInput.isEmpty()){
				if (mEnableEmailParsing)
					mView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			}else{
				// One letter anywhere, or '@' after the first character, means email. A lone "@"
				// fails both tests and is stripped to empty text below.
				if (mRawInput.matches(".*[a-zA-Z]+.*") || mRawInput.indexOf("@") > 0){
					// Without email parsing mLastVal keeps its earlier value, so the typed text is
					// put back. With phone only, "123" followed by "a" is restored to "123".
					if (mEnableEmailParsing)
						mLastVal = mRawInput;
					if (!s.toString().equals(mLastVal)){
						mView.setText(mLastVal);
						mView.setSelection(mView.getText().length());
					}
				}else{
					// For example "12-3" becomes "123".
					mRawInput = mRawInput.replaceAll("[^0-9]","");
					mFormatter.clear();
					for(int i = 0; i < mRawInput.length();i++){
						mFormattedInput = mFormatter.inputDigitAndRememberPosition(mRawInput.charAt(i));
					}
					// The digits-only input is kept instead of the formatter output
					mFormattedInput = mRawInput;
					mLastVal = mFormattedInput;
					if (!mFormattedInput.equals(s.toString())){
						mView.setText(mFormattedInput);
						mView.setSelection(mView.getText().length());
					}
					// The phone keyboard is chosen when phone parsing is on and email off, or for
					// a '+'-prefixed value of phone characters. Otherwise the email keyboard is
					// used when email is enabled.
					if (
							(mEnablePhoneParsing && mLastVal.startsWith("+")  && mLastVal.matches("[0-9-\\+ \\(\\)]+"))
							||
							(mEnablePhoneParsing && !mEnableEmailParsing)
							){
						mView.setInputType(InputType.TYPE_CLASS_PHONE);
					}else{
						if (mEnableEmailParsing){
							mView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
						}
					}
				}
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	public String getFormattedInput(){
		return mFormattedInput;
	}
}
