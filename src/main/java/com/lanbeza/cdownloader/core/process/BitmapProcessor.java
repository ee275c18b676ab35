/*
 * A single hook that takes a Bitmap and returns a Bitmap.
 */
package com.lanbeza.cdownloader.core.process;

import android.graphics.Bitmap;

public interface BitmapProcessor {
    Bitmap process(Bitmap bitmap);
}
