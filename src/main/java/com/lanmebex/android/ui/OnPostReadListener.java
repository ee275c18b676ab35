/*
 * Single callback receiving the string id of a post that was read.
 */
package com.lanmebex.android.ui;

public interface OnPostReadListener {

  public void onRead(String id);
}
