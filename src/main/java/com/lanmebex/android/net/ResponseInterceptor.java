/*
 * Callback pair that receives every successful response with its parsed body, and every failed
 * request.
 */
package com.lanmebex.android.net;

import retrofit.RetrofitError;
import retrofit.client.Response;

public interface ResponseInterceptor {
  void success(Object responseObject, Response response);

  void error(RetrofitError error);
}
