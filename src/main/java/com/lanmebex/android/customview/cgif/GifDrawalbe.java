/*
 * Decodes a whole GIF file up front into a list of bitmaps and draws the one at index current. It
 * is scaled into bounds sized from the GIF's pixel size times the screen density. run() only
 * advances the index, so whoever calls it must also ask for a redraw. If the file cannot be opened
 * or decoded, the list stays empty and nothing is drawn.
 */
package com.lanmebex.android.customview.cgif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.gifdecoder.GifDecoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * gif文件的各帧，run()换到下一帧（CGifView定时调用）。读不出的文件什么也不画
 */
public class GifDrawalbe extends Drawable implements Runnable {

    private final List<Bitmap> frames = new ArrayList<Bitmap>();
    /**
     * volatile, so an index that run() writes on one thread is seen by draw() on another.
     */
    private volatile int current = 0;
    /**
     * Bitmap filtering smooths the frames as they are scaled to the bounds.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public GifDrawalbe(Context context, String path) {
        GifDecoder decoder = new GifDecoder(new GifDecoder.BitmapProvider() {
            @Override
            public Bitmap obtain(int width, int height, Bitmap.Config config) {
                return null;
            }

            @Override
            public void release(Bitmap bitmap) {
            }
        });
        try {
            InputStream in = new FileInputStream(path);
            // The file's length is passed to the decoder as the stream's content length.
            int status = decoder.read(in, (int) new File(path).length());
            in.close();
            // Frames are kept only when reading returns STATUS_OK; any other status leaves the
            // list empty.
            if (status == GifDecoder.STATUS_OK) {
                // read() leaves the decoder on the first frame
                for (int i = 0; i < decoder.getFrameCount(); i++) {
                    frames.add(decoder.getNextFrame());
                    decoder.advance();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        float density = context.getResources().getDisplayMetrics().density;
        // Bounds are the GIF's size scaled by density: a 100x50 GIF on a density-2 screen gets
        // 200x100.
        setBounds(0, 0, (int) (decoder.getWidth() * density), (int) (decoder.getHeight() * density));
    }

    /** 换到下一帧 */
    @Override
    public void run() {
        if (!frames.isEmpty()) {
            // Wraps around: with three frames the index goes 0, 1, 2, 0.
            current = (current + 1) % frames.size();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (!frames.isEmpty()) {
            canvas.drawBitmap(frames.get(current), null, getBounds(), paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        // The intrinsic size follows the bounds, so a later setBounds changes it too.
        return getBounds().width();
    }

    @Override
    public int getIntrinsicHeight() {
        return getBounds().height();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the frames may hold transparent pixels and setAlpha can
        // fade them.
        return PixelFormat.TRANSLUCENT;
    }
}
