/*
 * Keeps the signed-in user as a SecretUser, cached in memory and stored as Gson JSON under one key
 * in a private preferences file. getAccount fills the cache from that JSON on first use.
 * setAccount and clearUser update memory and storage together. The phone, id and token getters all
 * go through getAccount, and a user counts as authenticated exactly when its session id is
 * non-null.
 */
package com.lanmebex.android.accounts;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.CookieSyncManager;

import com.google.gson.Gson;
import com.lanmebex.android.model.SecretUser;
import com.lanmebex.android.utils.Consts;
import com.lanmebex.android.utils.Util;

public class SlyAccountManager implements Consts.PrefSettings, Consts.AccountsConst {

    private static SlyAccountManager sInstance;

    /**
     * This in-memory cache is public; assigning it directly skips the stored copy, so use
     * setAccount to persist a change.
     */
    public SecretUser mUser;

    private SharedPreferences mPrefs;

    private SlyAccountManager(Context c) {
        mPrefs = c.getSharedPreferences("com.lanmebex.android.account",
                Context.MODE_PRIVATE);
    }

    public static SlyAccountManager get(Context c) {
        if (sInstance == null) {
            sInstance = new SlyAccountManager(c);
            // The cookie sync manager is created only together with the first instance.
            CookieSyncManager.createInstance(c);
        }
        return sInstance;
    }

    // ------- 获取用户信息 --------
    public SecretUser getAccount() {
        if (mUser != null) {
            return mUser;
        }
        // On a cache miss the stored JSON is parsed once and kept; when nothing is stored the
        // result is null.
        String userJson = mPrefs.getString("key_sly_user", null);
        if (userJson != null) {
            Gson gson = Util.getGson();
            mUser = gson.fromJson(userJson, SecretUser.class);
            return mUser;
        }
        return null;
    }

    // -------- 设置用户信息 --------
    public boolean setAccount(SecretUser user) {
        mUser = user;
        Gson gson = Util.getGson();
        String objectJson = gson.toJson(user);
        // commit writes synchronously, so the stored JSON is current before this returns true.
        mPrefs.edit().putString("key_sly_user", objectJson).commit();
        return true;
    }

    public boolean setUnlinkDisabled(boolean disabled) {
        SecretUser user = getAccount();
        if (user == null) {
            return false;
        }
        setAccount(user);
        return true;
    }

    // ------ 清除用户信息 ------
    public void clearUser() {
        mUser = null;
        // Putting null for the key removes it, so a later getAccount finds nothing and returns
        // null.
        mPrefs.edit().putString("key_sly_user", null).commit();
    }

    public String getPhone() {
        SecretUser user = getAccount();
        return user == null ? null : user.getPhoneNumber();
    }

    public String getId() {
        SecretUser user = getAccount();
        return user == null ? null : user.getId();
    }

    /**
     * The session id and the auth token are the same value, the user's session id.
     */
    public String getSessionId() {
        return getAuthToken();
    }

    public String getAuthToken() {
        SecretUser user = getAccount();
        return user == null ? null : user.getSessionId();
    }

    public String getUserId() {
        return getId();
    }

    public boolean isAuthenticated() {
        return getAuthToken() != null;
    }

}
