/*
 * Reveals a LinearLayout's children one after another from the bottom, 50 ms apart. The
 * constructor hides every child and sets the total duration. Each frame maps progress to a child
 * index and slides in the next child once that index is reached.
 */
package com.lanmebex.android.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import com.lanmebex.android.R;

public class StackingAnimation extends Animation {
	private final LinearLayout layout;

	/**
	 * Highest child index already revealed; it starts at -1 so child 0 is shown on the first
	 * frame.
	 */
	private int current = -1;

	public StackingAnimation(LinearLayout layout) {
		this.layout = layout;
		setDuration(50 * layout.getChildCount());

		for (int i = 0; i < layout.getChildCount(); i++) {
			layout.getChildAt(i).setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Maps progress to an index, e.g. 4 children at time 0.6 gives (int) 2.4 = 2. At time 1.0
		// the index equals the child count and getChildAt returns null, which the check below
		// skips.
		int index = (int) (layout.getChildCount() * interpolatedTime);
		if (index > current) {
			Animation animation = AnimationUtils.loadAnimation(layout.getContext(), R.anim.slide_in_bottom);
	        animation.setDuration(300);
	        
			View child = layout.getChildAt(index);
			if (child != null) {
				child.setVisibility(View.VISIBLE);
				child.startAnimation(animation);
			}
			current = index;
		}
	}
}
