/*
 * Single no-argument callback for reacting when an image blur completes.
 */
package com.lanmebex.android.ui;

public interface OnImageBluredInterface {
  public void onImageBlurred();
}
