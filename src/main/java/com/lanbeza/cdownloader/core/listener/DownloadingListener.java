/*
 * Callbacks reporting a download's start, its progress, and its outcome: a saved file path on
 * success, a failure reason, or cancellation.
 */
package com.lanbeza.cdownloader.core.listener;

import com.lanbeza.cdownloader.core.assist.FailReason;

public interface DownloadingListener {
    void onLoadingStarted(String currentUrl);

    void onLoadingFailed(String imageUri, FailReason cause);

    void onLoadingComplete(String imageUri, String filePath);

    void onLoadingProcess(long progress);

    void onLoadingCancelled(String imageUri);
}
