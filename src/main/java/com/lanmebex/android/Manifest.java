/*
 * Holds one custom permission name as a string constant.
 */
package com.lanmebex.android;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.lanmebex.android.permission.JPUSH_MESSAGE";
  }
}
