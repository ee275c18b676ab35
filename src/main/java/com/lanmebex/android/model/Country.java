/*
 * Describes one country from its region code: the constructor derives a display name from a
 * Locale, asks SLYPhoneUtil for the calling code, and builds a flag image URL. All values are
 * computed once and then only read through getters.
 */
package com.lanmebex.android.model;

import com.lanmebex.android.utils.Consts;
import com.lanmebex.android.utils.SLYPhoneUtil;

import java.util.Locale;

public class Country implements Consts.UtilsConst {
	private String mCountryCode;
	private String mCountryName;
	private String mFlagNameUrl;
	private String mCallingCode;
	private Locale mLocale;

	public Country(String countryCode) {
		this.mCountryCode = countryCode;
		getCountryLocaleData();
		// The code is upper-cased for the file name, so "de" yields ".../in/DE.png"; a null code
		// throws here.
		mFlagNameUrl = "https://cdn.example/_/in/" + mCountryCode.toUpperCase() + ".png";
	}

	private void getCountryLocaleData() {
		// An empty language with only a region makes getDisplayCountry return the country's name
		// in the device's default locale.
		mLocale = new Locale("", mCountryCode);
		this.mCountryName = mLocale.getDisplayCountry();
		this.mCallingCode = SLYPhoneUtil.getCallingCodeForRegion(mCountryCode);
	}

	public String getCountryCode() {
		return mCountryCode;
	}

	public String getCountryName() {
		return mCountryName;
	}

	public String getCountryNameAndCallingCode() {
		// Formats as name, space, then the calling code in parentheses after a plus sign.
		return mCountryName + " (+" + mCallingCode + ")";
	}

	public String getFlagUrl() {
		return mFlagNameUrl;
	}
	
	public String getCallingCode() {
		return mCallingCode;
	}
}
