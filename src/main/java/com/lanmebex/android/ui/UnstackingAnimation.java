/*
 * Slides a LinearLayout's children out toward the bottom in reverse order, last child first, over
 * 600 ms. Each frame maps the remaining progress to a child index and starts a 400 ms slide-out on
 * each newly reached child. The listener given to setAnimationListener is attached to child 0's
 * slide-out, so it reports when the last child leaves.
 */
package com.lanmebex.android.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import com.lanmebex.android.R;

public class UnstackingAnimation extends Animation {
	private final LinearLayout layout;
	private Animation.AnimationListener listener;

	/**
	 * Lowest index already started; it begins at the child count so the first frame, whose index
	 * equals the count, starts nothing.
	 */
	private int current;

	public UnstackingAnimation(LinearLayout layout) {
		this.layout = layout;
		setDuration(600);
		current = layout.getChildCount();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Example: 3 children at time 0.5 gives (int) 1.5 = 1; index 0 is reached once time passes
		// two thirds.
		int index = (int) (layout.getChildCount() * (1.0f - interpolatedTime));
		if (index < current) {
			Animation animation = AnimationUtils.loadAnimation(
					layout.getContext(), R.anim.slide_out_bottom);
			animation.setDuration(400);
			// Keeps each child at its slid-out position after its own animation ends.
			animation.setFillAfter(true);

			View child = layout.getChildAt(index);
			if (child != null) {
				child.startAnimation(animation);
				if (index == 0) {
					animation.setAnimationListener(listener);
				}
			}
			current = index;
		}
	}

	@Override
	public void setAnimationListener(Animation.AnimationListener listener) {
		this.listener = listener;
	}

}
