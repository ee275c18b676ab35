package com.lanmebex.android.net;

import retrofit.RequestInterceptor;

/**
 * Gzip for the responses is left to the HTTP stack: OkHttp asks for gzip and unzips the body
 * itself as long as the request names no Accept-Encoding of its own, so Gson always reads plain
 * JSON. An Accept-Encoding header set here would hand Gson the zipped bytes, so none is added.
 */
public class GzipRequestInterceptor implements RequestInterceptor {
  @Override
  public void intercept(RequestFacade requestFacade) {
  }
}
