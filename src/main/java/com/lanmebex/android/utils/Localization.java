/*
 * Keeps the list of selectable countries and which one is selected, matching it against the phone
 * region stored by SLYPhoneUtil, and reports the preferred UI language. The single instance is
 * made by get(context); get() without a context throws until that has happened.
 */
package com.lanmebex.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lanmebex.android.model.Country;

import java.util.ArrayList;

public class Localization implements Consts.Settings {
    private static Localization instance;

    private String mCountryCode;
    private String mDefaultCountryCode = "cn";
    private Context mContext;

    private ArrayList<Country> mAvailableCountryCodes;

    private Country mSelectedCountry;

    /**
     * Starts with a one-entry list holding the default country as the selection, so the selection
     * is set before any list is supplied.
     */
    private Localization(Context context) {
        mContext = context;
        mAvailableCountryCodes = new ArrayList<Country>();
        mSelectedCountry = new Country(mDefaultCountryCode);
        mAvailableCountryCodes.add(mSelectedCountry);
        setDefaultCountryCode();
    }

    public static Localization get(Context context) {
        if (instance == null)
            instance = new Localization(context);

        return instance;
    }

    public static Localization get() {
        if (instance == null)
            throw new RuntimeException("Localization never initialized.");

        return instance;
    }

    public void setAvailableCountryCodes(String[] availableCountryCodes) {
        mAvailableCountryCodes.clear();
        for (String s : availableCountryCodes) {
            Country item = new Country(s);
            mAvailableCountryCodes.add(item);
        }
        setDefaultCountryCode();
    }

    /**
     * Scans the whole list without stopping, so the last case-insensitive match wins; with no
     * match the previous selection and code stay unchanged.
     */
    public void setDefaultCountryCode() {
        String loc = SLYPhoneUtil.getSelectedPhoneRegion(mContext);
        for (Country c : mAvailableCountryCodes) {
            if (c.getCountryCode().equalsIgnoreCase(loc)) {
                mCountryCode = loc;
                mSelectedCountry = c;
            }
        }
    }

    /**
     * Returns 0 until a region has matched at least once, since mCountryCode is set only by
     * setDefaultCountryCode.
     */
    public int getDefaultCountryPosition() {
        if (mCountryCode == null || mAvailableCountryCodes == null)
            return 0;
        return mAvailableCountryCodes.indexOf(mSelectedCountry);
    }

    /**
     * Persists the chosen region so the next setDefaultCountryCode selects it; pos must be a valid
     * list index or get throws.
     */
    public void setSelectedCountry(int pos) {
        mSelectedCountry = mAvailableCountryCodes.get(pos);
        SLYPhoneUtil.setSelectedPhoneRegion(mContext, mSelectedCountry.getCountryCode());
    }

    public Country getDefaultCountry() {
        return mSelectedCountry;
    }

    public int getAvailableCountryCodeLength() {
        return mAvailableCountryCodes.size();
    }

    public ArrayList<Country> getAvailableCountryCodes() {
        return mAvailableCountryCodes;
    }

    public String getPreferredLanguage() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // A debug preference overrides the system locale, falling back to "en" when its value is
        // missing.
        if (prefs.getBoolean("lang_debug_enabled", false)) {
            String force = prefs.getString("lang_debug", "en");
            return force;
        }
        else {
            return mContext.getResources().getConfiguration().locale.getLanguage();
        }
    }

}
