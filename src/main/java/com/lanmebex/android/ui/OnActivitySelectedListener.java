package com.lanmebex.android.ui;

public interface OnActivitySelectedListener {

  /**
   * Fired when the user selects an activity
   */
  public void onActivitySelected(String activityName);

}
