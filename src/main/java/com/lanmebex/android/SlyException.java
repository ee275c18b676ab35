/*
 * An unchecked exception with the four usual constructor forms, so it can carry a message, a
 * cause, or both without a throws clause.
 */
package com.lanmebex.android;

public class SlyException extends RuntimeException {
  private static final long serialVersionUID = -3874204640422778017L;

  public SlyException() {
  }

  public SlyException(Throwable exception) {
    super(exception);
  }

  public SlyException(String detailMessage) {
    super(detailMessage);
  }

  public SlyException(String detailMessage, Throwable throwable) {
    super(detailMessage, throwable);
  }
}
