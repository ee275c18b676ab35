/*
 * Wraps Universal Image Loader's display options so callers build them through this package's own
 * Builder. Each Builder call is forwarded at once to the library's builder. build() then freezes
 * the result into an instance whose options field CDownloader hands to the library.
 */
package com.lanbeza.cdownloader.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

/**
 * How one image is shown and cached; made with {@link Builder} and handed on to Universal Image Loader.
 */
public final class DisplayImageOptions {
    /**
     * Package-private so that CDownloader, in the same package, can pass the library object
     * straight to the loader.
     */
    final com.nostra13.universalimageloader.core.DisplayImageOptions options;

    private DisplayImageOptions(com.nostra13.universalimageloader.core.DisplayImageOptions options) {
        this.options = options;
    }

    public static class Builder {
        private final com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder =
                new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();

        /** Image shown when the URI is null or empty. */
        public Builder showImageForEmptyUri(int imageRes) {
            builder.showImageForEmptyUri(imageRes);
            return this;
        }

        /** Image shown when loading or decoding fails. */
        public Builder showImageOnFail(int imageRes) {
            builder.showImageOnFail(imageRes);
            return this;
        }

        /**
         * Only switches memory caching on; nothing here turns it back off once called.
         */
        public Builder cacheInMemory() {
            builder.cacheInMemory(true);
            return this;
        }

        public Builder cacheOnDisc() {
            builder.cacheOnDisk(true);
            return this;
        }

        /**
         * For example, RGB_565 stores two bytes per pixel without alpha, against four bytes for
         * ARGB_8888.
         */
        public Builder bitmapConfig(Bitmap.Config bitmapConfig) {
            builder.bitmapConfig(bitmapConfig);
            return this;
        }

        public Builder decodingOptions(BitmapFactory.Options decodingOptions) {
            builder.decodingOptions(decodingOptions);
            return this;
        }

        public Builder displayer(BitmapDisplayer displayer) {
            builder.displayer(displayer);
            return this;
        }

        /**
         * Each call builds from the builder's settings at that moment, so one Builder can make
         * several option sets.
         */
        public DisplayImageOptions build() {
            return new DisplayImageOptions(builder.build());
        }
    }
}
