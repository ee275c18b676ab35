/*
 * One-method callback asking the implementer to redraw, returning an int.
 */
package com.lanmebex.android.customview.gifview;

public interface GifReDraw {
    /**
     * 更新
     */
    public int reDraw();
}
