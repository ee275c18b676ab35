/*
 * Builds the HTTP client for the app's server once per process and keeps it in a static field. It
 * is a Retrofit RestAdapter aimed at the address from BuildUtil, whose request interceptors are
 * combined into one composite. Responses pass through a second interceptor list held by
 * SecretClient. Callers get the singleton through get and make calls via getClient.
 */
package com.lanmebex.android;

import android.content.Context;

import com.google.common.collect.ImmutableList;
import com.google.gson.Gson;
import com.lanmebex.android.api.SecretClient;
import com.lanmebex.android.api.SecretService;
import com.lanmebex.android.net.AuthRequestInterceptor;
import com.lanmebex.android.net.AuthResponseInterceptor;
import com.lanmebex.android.net.CompositeRequestInterceptor;
import com.lanmebex.android.net.GzipRequestInterceptor;
import com.lanmebex.android.net.LoggingInterceptor;
import com.lanmebex.android.net.ResponseInterceptor;
import com.lanmebex.android.utils.BuildUtil;
import com.lanmebex.android.utils.Util;

import java.util.List;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

public class SecretSoul  {
  private static SecretSoul instance;

  private static final String SERVER_ADDR = BuildUtil.getServer();
  private final SecretClient client;

  private SecretSoul(Context context) {
    Gson gson = Util.getGson();
    // One LoggingInterceptor instance is registered both in the request composite and in the
    // response list below.
    LoggingInterceptor loggingInterceptor = new LoggingInterceptor();
    // The request interceptors are combined into a single composite, listed as gzip, auth,
    // logging; Gson handles body conversion, using the app's shared Gson.
    RestAdapter restAdapter = new RestAdapter.Builder()
        .setEndpoint(SERVER_ADDR)
        .setRequestInterceptor(new CompositeRequestInterceptor(ImmutableList.of(
            new GzipRequestInterceptor(),
            new AuthRequestInterceptor(context),
            loggingInterceptor)))
        .setConverter(new GsonConverter(gson))
        .setLogLevel(RestAdapter.LogLevel.FULL)
        .setLog(new RestAdapter.Log() {
          // Retrofit's FULL-level log lines go to the app's own Log wrapper under the RETROFIT
          // tag.
          @Override public void log(String msg) {
            com.lanmebex.android.utils.Log.d("RETROFIT", msg);
          }
        })
        .build();
    // The response interceptors go to SecretClient rather than to Retrofit, and the auth one
    // receives this instance while its constructor is still running.
    final List<? extends ResponseInterceptor> responseInterceptorList =
        ImmutableList.of(new AuthResponseInterceptor(this), loggingInterceptor);
    client = new SecretClient(restAdapter.create(SecretService.class), responseInterceptorList);
  }

  public static SecretSoul get(Context context) {
    // Only the first caller's Context is used; later calls return the existing instance and ignore
    // their argument.
    if (instance == null) {
      instance = new SecretSoul(context);
    }
    return instance;
  }

  public SecretClient getClient() {
    return client;
  }

  /**
   * Whether e2 mode is enabled; always false.
   */
  public static boolean IsAe2Enabled() {
    return false;
  }
}
