/*
 * Checks that two CGifViews on different activities that show the same gif animate independently.
 * The shipped expression packs are unpacked first, so that the gif's folder can be read from the
 * database. After one view is destroyed, the other view must still change frames.
 */
package com.lanmebex.android.customview.cgif;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.ViewRootImpl;

import com.lanmebex.android.TestDevice;
import com.lanmebex.android.provider.SlyDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashSet;
import java.util.Set;

/** A gif in a message plays on its own: the chat screen that closes stops only its own gifs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CGifViewTest {

    @Test
    public void aGifPlaysOnWhenAnotherScreenReleasesItsGifs() throws Exception {
        Activity shown = Robolectric.buildActivity(Activity.class).setup().get();
        Activity closing = Robolectric.buildActivity(Activity.class).setup().get();
        TestDevice.loadExpressions(shown);
        // The database result is used as the "xiaomeng" pack's folder, and the gif's file name is
        // appended to it.
        String gif = SlyDatabaseHelper.getDatabaseHelper(shown).isExpressionExist("xiaomeng") + "/xiaomeng3.gif";
        CGifView playing = new CGifView(shown);
        shown.setContentView(playing);
        CGifView released = new CGifView(closing);
        closing.setContentView(released);
        // Each window is given focus through its ViewRootImpl before any gif is inserted.
        for (Activity a : new Activity[]{shown, closing}) {
            ((ViewRootImpl) a.getWindow().getDecorView().getParent()).windowFocusChanged(true);
        }
        shadowOf(Looper.getMainLooper()).idle();
        playing.insertGif(gif);
        released.insertGif(gif);
        // This check comes first, so a pass after the destroy shows that the destroy stopped
        // nothing on this view, not merely that it was playing at some point.
        assertTrue(plays(playing));
        released.destroy();
        Thread.sleep(500); // a released view's gif stops at its next frame (0.2 s)
        assertTrue(plays(playing));
    }

    /** Whether the view's gif shows both its frames (they change every 0.2 s) within 20 s. */
    private static boolean plays(CGifView view) throws Exception {
        Spanned text = (Spanned) view.getText();
        // The gif is the drawable of the first ImageSpan in the view's text.
        GifDrawalbe gif = (GifDrawalbe) text.getSpans(0, text.length(), ImageSpan.class)[0].getDrawable();
        Set<Integer> seen = new HashSet<Integer>();
        // The loop stops as soon as two colours are seen, so a playing gif returns well before the
        // 20 s limit.
        for (long end = System.nanoTime() + 20_000_000_000L; seen.size() < 2 && System.nanoTime() < end; ) {
            Bitmap b = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
            gif.draw(new Canvas(b));
            // A new 48 px bitmap is drawn on each pass, and only the pixel at (24, 6) is compared;
            // two different colours there mean the shown frame changed.
            seen.add(b.getPixel(24, 6));
            Thread.sleep(20);
        }
        return seen.size() == 2;
    }
}
