package com.lanmebex.android.ui.coachmarks;

import android.content.Context;
import android.view.View;

import com.lanmebex.android.R;

/**
 * The dimmed sheet that Coachmarks lays over a post or screen under a tooltip. It takes every
 * touch, so only the tooltip's button can be pressed while it shows.
 */
public class TransparentPanel extends View {

    public TransparentPanel(Context context) {
        super(context);
        setBackgroundColor(context.getResources().getColor(R.color.coachmark_panel));
        setClickable(true);
    }
}
