/*
 * Callback an adapter uses to report the chosen image's position.
 */
package com.lanmebex.android.ui.selectImg;

public interface ImageSelectListener {
    public abstract void onSelected(int id, int position);
}
