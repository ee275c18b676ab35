/*
 * Holds a single public View reference for a post row.
 */
package com.lanmebex.android.adapters;

import android.view.View;

public class BasePostViewHolder {
  public View view;
}
