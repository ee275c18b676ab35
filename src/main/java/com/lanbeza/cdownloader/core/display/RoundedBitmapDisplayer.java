package com.lanbeza.cdownloader.core.display;

/**
 * Shows the loaded image with rounded corners of the given radius in pixels.
 */
public class RoundedBitmapDisplayer extends com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer {

    public RoundedBitmapDisplayer(int cornerRadiusPixels) {
        super(cornerRadiusPixels);
    }
}
