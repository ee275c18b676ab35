/*
 * Writes a blank 400×300 PNG into the app's cache directory and opens the crop screen on it,
 * asking for a 1:1 crop at 200×200 with scaling allowed. The test then rotates, saves, and checks
 * the result: the activity finished with RESULT_OK, returned the same path with the HasRotate
 * flag, and overwrote the file with a 200×200 image.
 */
package com.lanmebex.android.ui.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanmebex.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CropImageTest {

    @Test
    public void turnedSquareCropIsWrittenBackAtOutputSize() throws Exception {
        // The source is not square, so a 200×200 file afterwards can only come from a square crop
        // that was then scaled to the output size.
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(file);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImage.class)
                .putExtra("image-path", file.getPath())
                .putExtra("aspectX", 1).putExtra("aspectY", 1)
                .putExtra("outputX", 200).putExtra("outputY", 200)
                .putExtra("scale", true).putExtra("scaleUpIfNeeded", true);
        // setup() creates, starts and resumes the activity, so the rotate and save buttons exist
        // before they are clicked.
        Activity activity = Robolectric.buildActivity(CropImage.class, intent).setup().get();
        activity.findViewById(R.id.crop_rotate).performClick();
        activity.findViewById(R.id.crop_save).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The returned path is the input path, so the crop is saved over the source file; that is
        // why decodeFile below reads the same file again.
        assertEquals(file.getPath(), shadow.getResultIntent().getStringExtra("image-path"));
        assertTrue(shadow.getResultIntent().getBooleanExtra("HasRotate", false));
        Bitmap cropped = BitmapFactory.decodeFile(file.getPath());
        assertEquals(200, cropped.getWidth());
        assertEquals(200, cropped.getHeight());
    }
}
