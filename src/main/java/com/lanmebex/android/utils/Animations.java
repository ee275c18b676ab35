/*
 * Static animation helpers: both slide methods drive the view's ViewPropertyAnimator with an
 * accelerating interpolator and pass it, the end action and the context to Util.withEndAction,
 * while parametric maps a fraction onto a range.
 */
package com.lanmebex.android.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

public class Animations
{
    public static void slideOutHeart(View bigHeart, float t, Runnable endAction, Context context)
    {
        AccelerateInterpolator ai = new AccelerateInterpolator();
        // Shrinks the view to a quarter of its size over 650 ms while moving it to x = t, keeping
        // y at 0 and full opacity.
        Util.withEndAction(bigHeart.animate().
                translationX(t)
                .translationY(0)
                .alpha(1)
                .scaleY(0.25f)
                .scaleX(0.25f)
                .setDuration(650)
                .setInterpolator(ai), endAction, context);
    }

    /**
     * Linear interpolation: t = 0.5 with min 10 and max 30 gives 20; t outside 0..1 extrapolates
     * past the ends.
     */
    public static float parametric(float t, float min, float max)
    {
        return min + (t * (max - min));
    }

    public static void slideOutMenu(View bigHeart, float tx, Runnable endAction, Context context)
    {
        AccelerateInterpolator ai = new AccelerateInterpolator();
        Util.withEndAction(bigHeart.animate().
                translationX(tx)
                .translationY(0)
                .alpha(1)
                .scaleY(1f)
                .scaleX(1f)
                .setDuration(200)
                .setInterpolator(ai), endAction, context);
    }
}
