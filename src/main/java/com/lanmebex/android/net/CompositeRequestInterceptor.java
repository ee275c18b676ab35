/*
 * Lets one Retrofit RequestInterceptor slot run several interceptors on the same request.
 */
package com.lanmebex.android.net;

import java.util.List;

import retrofit.RequestInterceptor;

public class CompositeRequestInterceptor implements RequestInterceptor {
  private final List<RequestInterceptor> interceptorList;

  public CompositeRequestInterceptor(List<RequestInterceptor> interceptorList) {
    this.interceptorList = interceptorList;
  }

  @Override
  public void intercept(RequestFacade requestFacade) {
    // Runs the interceptors in list order, so each one sees the headers added before it. An empty
    // list leaves the request unchanged.
    for (RequestInterceptor ri : interceptorList) {
      ri.intercept(requestFacade);
    }
  }
}
