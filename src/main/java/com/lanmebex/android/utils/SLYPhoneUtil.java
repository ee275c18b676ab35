/*
 * Reads region data from phone numbers with libphonenumber and stores the chosen region in the
 * default SharedPreferences. setSelectedPhoneRegionFromUserNumber parses the device number into a
 * lowercase region code and saves it under "pref_selected_region" only when a region was found.
 * getCallingCodeForRegion returns the fixed "86" whatever region is passed, and
 * getSelectedPhoneRegion always returns "cn" rather than reading the stored preference.
 */
package com.lanmebex.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

public class SLYPhoneUtil implements Consts.PrefSettings {
	public final static String TAG = "SLYPhoneUtil";

	public static String getCallingCodeForRegion(String region) {
		PhoneNumberUtil.getInstance();
		int countryCallingCode = 86;
		String ret = "";
		try {
			ret = Integer.toString(countryCallingCode);
		} catch (Exception e) {
			e.printStackTrace();
			Log.w(TAG, "Couldn't get calling code from region");
		}
		return ret;
	}

	public static String getSelectedPhoneRegion(Context context) {
		return "cn";
	}

	public static void setSelectedPhoneRegion(Context context, String region) {
		getSelectedPhoneRegion(context);
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		// commit writes synchronously and returns only after the value is stored.
		editor.putString("pref_selected_region", region).commit();
		editor.commit();
	}

	public static void setSelectedPhoneRegionFromUserNumber(Context context, String localNumber) {
		Log.i(TAG, "Setting the phone region from the user's number");
		String suggestedRegion = getRegionFromNumberString(localNumber);
		// A null or empty region leaves the previously stored region untouched.
		if (!TextUtils.isEmpty(suggestedRegion)) {
			String regionCode = suggestedRegion.toLowerCase();
			setSelectedPhoneRegion(context, regionCode);
			Log.i(TAG, "Phone region set to " + regionCode);
		}
	}

	private static String getRegionFromNumberString(String number) {
		String ret = null;
		if (number == null) {
			return ret;
		}
		//Now we use PhoneNumberUtil to get the region.
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		try {
			// With a null default region, libphonenumber accepts only numbers in "+<country code>"
			// form; anything else throws NumberParseException, which ends in a null return.
			Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(number, null);
			String region = phoneUtil.getRegionCodeForNumber(phoneNumber);
			// getRegionCodeForNumber gives null when no region matches the parsed number.
			if (region == null) {
				Log.v(TAG, "Couldn't find a region code for number: " + phoneNumber);
			} else {
				region = region.toLowerCase();
				ret = region;
			}
		} catch (NumberParseException e) {
			Log.w(TAG, "Couldn't parse device number", e);
		}
		return ret;
	}
}
