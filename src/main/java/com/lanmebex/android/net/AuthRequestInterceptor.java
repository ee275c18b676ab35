/*
 * Adds headers to each outgoing Retrofit request. It checks the account manager on every call, so
 * a login or logout takes effect on the next request.
 */
package com.lanmebex.android.net;

import android.content.Context;

import com.lanmebex.android.accounts.SlyAccountManager;
import com.lanmebex.android.utils.BuildUtil;
import com.lanmebex.android.utils.Consts;

import retrofit.RequestInterceptor;

public class AuthRequestInterceptor implements RequestInterceptor, Consts.UtilsConst {
  private final Context mContext;

  public AuthRequestInterceptor(Context context) {
    mContext = context;
  }

  @Override
  public void intercept(RequestFacade requestFacade) {
    SlyAccountManager sam = SlyAccountManager.get(mContext);
    // The session id and app id headers are sent only while the account manager reports an
    // authenticated user.
    if (sam.isAuthenticated()) {
      requestFacade.addHeader("X-Whispr-Sid", sam.getSessionId());
      requestFacade.addHeader("X-App-Id", BuildUtil.getBundleId());
    }
    // Added to every request, whether the user is signed in or not.
    requestFacade.addHeader("X-Client", "Android/2.0.2");
  }
}
