// Stand-in for the class the Android build generates from the app's RenderScript brightness.rs
// (missing): scales each pixel's colour by gDimValue, in plain Java.
package com.lanmebex.android;

import android.content.res.Resources;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

/**
 * Scales each pixel's red, green and blue by gDimValue, capped at 255, alpha kept; the gIn, gOut
 * and gScript setters store nothing.
 */
public class ScriptC_brightness {
    private float mDimValue = 1f;

    public ScriptC_brightness(RenderScript rs, Resources resources, int id) {
    }

    public void set_gIn(Allocation in) {
    }

    public void set_gOut(Allocation out) {
    }

    public void set_gScript(ScriptC_brightness script) {
    }

    public void set_gDimValue(float dimValue) {
        mDimValue = dimValue;
    }

    public void forEach_root(Allocation in, Allocation out) {
        int[] src = new int[in.getType().getCount()];
        int[] dst = new int[src.length];
        in.copyTo(src);
        for (int i = 0; i < src.length; i++) {
            int c = src[i];
            int r = Math.min(255, (int) (((c >> 16) & 0xff) * mDimValue));
            int g = Math.min(255, (int) (((c >> 8) & 0xff) * mDimValue));
            int b = Math.min(255, (int) ((c & 0xff) * mDimValue));
            dst[i] = (c & 0xff000000) | r << 16 | g << 8 | b;
        }
        out.copyFrom(dst);
    }
}
