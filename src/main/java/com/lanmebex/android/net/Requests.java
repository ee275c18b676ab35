package com.lanmebex.android.net;

import java.util.List;

import retrofit.client.Header;

/**
 * Helpers for Retrofit requests and responses.
 */
public class Requests {
  /**
   * The value of the first header of that name, compared without case, or null when there is none.
   */
  public static String getHeader(List<Header> headers, String name) {
    if (headers != null) {
      for (Header header : headers) {
        if (name.equalsIgnoreCase(header.getName())) {
          return header.getValue();
        }
      }
    }
    return null;
  }
}
