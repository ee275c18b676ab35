/*
 * Lazily created single instance holding a RenderScript context from Util.getRenderScript and a
 * brightness script. blur runs the intrinsic blur and dim runs the brightness kernel. Each reads
 * the source through an input allocation, writes a separate output allocation and copies it into a
 * new ARGB_8888 bitmap of the source's size.
 */
package com.lanmebex.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RSIllegalArgumentException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;

import com.lanmebex.android.R;
import com.lanmebex.android.ScriptC_brightness;

public class ImageEffects
{
    private RenderScript mRenderScript;
    private static ImageEffects instance;
    private ScriptC_brightness mBrightnessScript;
    private ScriptIntrinsicBlur mIntrinsicBlurScript;

    public static ImageEffects get(Context context)
    {
        // Only the first call uses its context; later calls return the same instance and ignore
        // the argument.
        if (instance == null)
        {
            instance = new ImageEffects(context);
        }
        return instance;
    }

    private ImageEffects(Context context)
    {
        mRenderScript = Util.getRenderScript(context);
        // If the brightness script fails to load, the error is logged and mBrightnessScript stays
        // null, which dim checks.
        try
        {
            mBrightnessScript = new ScriptC_brightness(mRenderScript, context.getResources(), R.raw.brightness);
        }
        catch (Exception e)
        {
            Log.e("ImageEffects", "Failed to initialize scripts", e);
        }
    }

    public Bitmap blur(Bitmap sourceBitmap, float radius)
    {
        final Bitmap outputBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        try
        {
            Allocation inAlloc = Allocation.createFromBitmap(mRenderScript, sourceBitmap);
            // A new blur script is built on every call and replaces the one in the field.
            mIntrinsicBlurScript = ScriptIntrinsicBlur.create(mRenderScript, inAlloc.getElement());

            Allocation outAlloc = Allocation.createTyped(mRenderScript, inAlloc.getType());
            mIntrinsicBlurScript.setInput(inAlloc);
            // The intrinsic blur accepts a radius above 0 and at most 25; outside that range it
            // throws RSIllegalArgumentException, handled below.
            mIntrinsicBlurScript.setRadius(radius);
            // The blur writes into a separate output allocation, so the result is copied out of
            // that allocation.
            mIntrinsicBlurScript.forEach(outAlloc);

            outAlloc.copyTo(outputBitmap);
        }
        catch (RSIllegalArgumentException e)
        {
            // This fallback returns the source object itself, not a copy, so callers may get back
            // the bitmap they passed in.
            return sourceBitmap;
        }
        return outputBitmap;
    }

    public Bitmap dim(Bitmap sourceBitmap, float brightness)
    {
        if (mBrightnessScript == null)
        {
            // Without the script, the result is an undimmed, immutable ARGB_8888 copy.
            return sourceBitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
        final Bitmap outputBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);

        Allocation inAlloc = Allocation.createFromBitmap(mRenderScript, sourceBitmap, Allocation.MipmapControl
                .MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        Allocation outAlloc = Allocation.createTyped(mRenderScript, inAlloc.getType());
        mBrightnessScript.set_gIn(inAlloc);
        mBrightnessScript.set_gOut(outAlloc);
        mBrightnessScript.set_gScript(mBrightnessScript);
        mBrightnessScript.set_gDimValue(brightness);
        // Unlike blur, there is no exception handling here, so RenderScript errors reach the
        // caller.
        mBrightnessScript.forEach_root(inAlloc, outAlloc);

        outAlloc.copyTo(outputBitmap);
        return outputBitmap;
    }
}
