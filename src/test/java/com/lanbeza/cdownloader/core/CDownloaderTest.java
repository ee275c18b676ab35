package com.lanbeza.cdownloader.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.lanbeza.cdownloader.core.assist.FailReason;
import com.lanbeza.cdownloader.core.listener.ImageLoadingListener;
import com.lanmebex.android.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CDownloaderTest {

    @Test
    public void fileUriIsShownInTheImageView() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.png");
        FileOutputStream out = new FileOutputStream(file);
        // The sizes 50 and 40 differ, so a swapped width and height would fail the checks below.
        Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // A one-slot array lets the anonymous listener hand its bitmap back to the test method.
        final Bitmap[] loaded = new Bitmap[1];

        CDownloader.getInstance().displayImage("file://" + file.getPath(), view,
                new DisplayImageOptions.Builder().cacheInMemory().build(), new ImageLoadingListener() {
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        loaded[0] = loadedImage;
                    }

                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
        // Loading finishes off the main thread; idleUntil runs the main looper until the listener
        // has fired, for at most 60 s.
        TestDevice.idleUntil(() -> loaded[0] != null);

        assertEquals(50, loaded[0].getWidth());
        assertEquals(40, loaded[0].getHeight());
        // assertSame requires the view's drawable to hold the same bitmap object the listener
        // received, not an equal copy.
        assertSame(loaded[0], ((BitmapDrawable) view.getDrawable()).getBitmap());
    }
}
