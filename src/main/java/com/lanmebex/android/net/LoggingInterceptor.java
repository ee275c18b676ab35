/*
 * Logs outgoing requests, and successful or failed responses, at info level through the app's Log
 * wrapper.
 */
package com.lanmebex.android.net;

import com.lanmebex.android.utils.Log;

import retrofit.RequestInterceptor;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoggingInterceptor implements RequestInterceptor, ResponseInterceptor {

  @Override
  public void intercept(RequestFacade requestFacade) {
    // The log line shows whatever the RequestFacade's toString produces.
    Log.i("Request", requestFacade.toString());
  }

  @Override
  public void success(Object responseObject, Response response) {
    Log.i("Response", String.format("Response: %s, %s", responseObject, response));
  }

  @Override
  public void error(RetrofitError error) {
    // The RetrofitError is passed as the throwable, so its stack trace is logged along with the
    // message.
    Log.i("Response", "Response Error", error);
  }
}
