/*
 * Animates a TextView counting from a start number to an end number over 1200 ms, writing each
 * frame's value followed by an optional suffix. The shorter constructors default the start to 0
 * and the suffix to an empty string.
 */
package com.lanmebex.android.ui;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

public class NumericCounterAnimation extends Animation {

  private final int startAt;
  private final int endAt;
  private final TextView counter;
  private final String suffix;

  public NumericCounterAnimation(TextView counter, int countUpto) {
    this(counter, countUpto, 0, "");
  }

  public NumericCounterAnimation(TextView counter, int countUpto,
      String suffixToAppendToNumberText) {
    this(counter, countUpto, 0, suffixToAppendToNumberText);
  }

  public NumericCounterAnimation(TextView counter, int countUpto, int startFrom,
      String suffixToAppendToNumberText) {
    super();
    startAt = startFrom;
    endAt = countUpto;
    this.counter = counter;
    suffix = suffixToAppendToNumberText;
    // this line is must if you want to see animation
    setDuration(1200);
    // this will keep the end state
    setFillAfter(true);
  }

  public NumericCounterAnimation(TextView counter, int countUpto, int startCountAt) {
    this(counter, countUpto, startCountAt, "");
  }

  @Override
  protected void applyTransformation(float interpolatedTime, Transformation transformation) {
    // The value grows linearly with interpolated time and is truncated toward zero; counting from
    // 0 to 100, time 0.5 gives 50, shown as "50%" with suffix "%", and fill-after keeps the final
    // text.
    int tracking = (int) ((interpolatedTime / 1) * (endAt - startAt));
    counter.setText(Integer.toString(startAt + tracking) + suffix);
  }
}
