package com.lanbeza.cdownloader.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.lanbeza.cdownloader.core.assist.FailReason;
import com.lanbeza.cdownloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The app's image loader: shows http(s) and file:// images in views, with memory and disk caches.
 * The work is done by Universal Image Loader, which the first getInstance() sets up with the
 * application's context, so no caller has to pass one.
 */
public class CDownloader {
    private static CDownloader instance;

    private final ImageLoader loader = ImageLoader.getInstance();

    private CDownloader(Context context) {
        loader.init(ImageLoaderConfiguration.createDefault(context));
    }

    public static synchronized CDownloader getInstance() {
        if (instance == null) {
            instance = new CDownloader(applicationContext());
        }
        return instance;
    }

    /**
     * The running application, as the framework keeps it for the process (ActivityThread); it
     * exists before any provider, service or activity of the app is created.
     */
    private static Context applicationContext() {
        try {
            Object app = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (app != null) {
                return (Context) app;
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("CDownloader used before the application started");
    }

    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
        displayImage(uri, imageView, options, null);
    }

    /** The listener may be null. */
    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options,
            ImageLoadingListener listener) {
        loader.displayImage(uri, imageView, options == null ? null : options.options, wrap(listener));
    }

    /** Loads the image without a view; the listener receives the bitmap (its view is null). */
    public void loadImage(String uri, ImageLoadingListener listener) {
        loader.loadImage(uri, wrap(listener));
    }

    public void clearMemoryCache() {
        loader.clearMemoryCache();
    }

    public void clearDiscCache() {
        loader.clearDiskCache();
    }

    private static com.nostra13.universalimageloader.core.listener.ImageLoadingListener wrap(
            final ImageLoadingListener listener) {
        if (listener == null) {
            return null;
        }
        return new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                listener.onLoadingStarted(imageUri, view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                    com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                listener.onLoadingFailed(imageUri, view, new FailReason(failReason));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                listener.onLoadingComplete(imageUri, view, loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                listener.onLoadingCancelled(imageUri, view);
            }
        };
    }
}
