package com.lanmebex.android.customview.cgif;

import static org.junit.Assert.assertEquals;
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
        String gif = SlyDatabaseHelper.getDatabaseHelper(shown).isExpressionExist("xiaomeng") + "/xiaomeng3.gif";
        CGifView playing = new CGifView(shown);
        shown.setContentView(playing);
        CGifView released = new CGifView(closing);
        closing.setContentView(released);
        for (Activity a : new Activity[]{shown, closing}) {
            ((ViewRootImpl) a.getWindow().getDecorView().getParent()).windowFocusChanged(true);
        }
        shadowOf(Looper.getMainLooper()).idle();
        playing.insertGif(gif);
        released.insertGif(gif);
        assertEquals(2, frames(playing).size());
        released.destroy();
        Thread.sleep(300);
        assertEquals(2, frames(playing).size());
    }

    /** The colours seen near the top of the view's gif over 0.6 s (its two frames change every 0.2 s). */
    private static Set<Integer> frames(CGifView view) throws Exception {
        Spanned text = (Spanned) view.getText();
        GifDrawalbe gif = (GifDrawalbe) text.getSpans(0, text.length(), ImageSpan.class)[0].getDrawable();
        Set<Integer> seen = new HashSet<Integer>();
        for (int i = 0; i < 12; i++) {
            Bitmap b = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
            gif.draw(new Canvas(b));
            seen.add(b.getPixel(24, 6));
            Thread.sleep(50);
        }
        return seen;
    }
}
