/*
 * A background task that fetches the image at uri synchronously through Picasso and then blurs it
 * with ImageEffects, using the radius passed as the first execute argument. A radius of 0 returns
 * the loaded source unblurred, and a failed load gives a null result.
 */
package com.lanmebex.android.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.squareup.picasso.Picasso;
import com.lanmebex.android.utils.ImageEffects;

import java.io.IOException;

public abstract class AbstractBlurBitmap extends AsyncTask<Integer, Void, Bitmap> {
    protected final Context context;
    protected String uri;
    protected Bitmap src;

    public AbstractBlurBitmap(Context context, String uri) {
        super();
        this.context = context;
        this.uri = uri;
    }

    @Override
    protected Bitmap doInBackground(Integer... params) {
        Bitmap result;
        loadImage(uri);
        // params must hold at least one value; for example, execute(8) blurs with radius 8, while
        // execute(0) skips the blur.
        final int radius = params[0];
        if (radius != 0 && src != null) {
            result = ImageEffects.get(context).blur(src, radius);
        } else {
            System.gc();
            result = src;
        }
        return result;
    }

    protected void loadImage(String defaultImage) {
        if (defaultImage != null) {
            try {
                this.src = Picasso.with(context).load(defaultImage).get();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
