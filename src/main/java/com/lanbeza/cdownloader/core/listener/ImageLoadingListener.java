/*
 * Callbacks for loading an image into a View, keyed by image URI: start, failure with a reason,
 * the decoded Bitmap on success, or cancellation.
 */
package com.lanbeza.cdownloader.core.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.lanbeza.cdownloader.core.assist.FailReason;

public interface ImageLoadingListener {
    void onLoadingStarted(String imageUri, View view);

    void onLoadingFailed(String imageUri, View view, FailReason failReason);

    void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

    void onLoadingCancelled(String imageUri, View view);
}
