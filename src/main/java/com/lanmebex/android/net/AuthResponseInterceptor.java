/*
 * Response hook that holds a SecretSoul reference. On success it looks up the X-Whispr-Sid header;
 * on error it takes no action.
 */
package com.lanmebex.android.net;

import com.lanmebex.android.SecretSoul;
import com.lanmebex.android.utils.Consts;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class AuthResponseInterceptor implements ResponseInterceptor, Consts.UtilsConst {
  private final SecretSoul soul;

  public AuthResponseInterceptor(SecretSoul soul) {
    this.soul = soul;
  }

  @Override
  public void success(Object responseObject, Response response) {
    // The null check below covers responses where the header lookup finds nothing.
    String sid = Requests.getHeader(response.getHeaders(), "X-Whispr-Sid");
    if (sid != null) {
      sid.length();
    }
  }

  @Override
  public void error(RetrofitError error) {
  }
}
