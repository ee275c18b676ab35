/*
 * Contract for pull-to-zoom views typed by their root view, exposing header, zoom and root views,
 * attribute setup and state flags.
 */
package com.lanmebex.android.customview.pullzoom;

import android.content.res.TypedArray;
import android.view.View;

public interface IPullToZoom<T extends View> {
    public View getHeaderView();

    public T getRootView();

    public View getZoomView();

    public void handleStyledAttributes(TypedArray typedArray);

    public boolean isHideHeader();

    public boolean isParallax();

    public boolean isPullToZoomEnabled();

    public boolean isZooming();
}
