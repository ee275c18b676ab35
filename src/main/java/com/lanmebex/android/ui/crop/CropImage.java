/*
 * Loads the picture named by the intent into CropImageView, downsampled so its longer side stays
 * near MAX_SIDE; the view owns the crop frame, kept in bitmap pixels. Each rotate tap replaces the
 * view's bitmap with a copy turned 90 degrees and resets the frame through setBitmap, while
 * mRotation counts the quarter turns. Saving reads the frame back from the view, draws that region
 * into a new bitmap of the output size and overwrites the source file, which this class writes
 * only in save.
 */
package com.lanmebex.android.ui.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import com.lanmebex.android.R;
import com.lanmebex.android.utils.Consts;
import com.lanmebex.android.utils.ToastUtil;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the picture at the "image-path" extra with a frame of the ratio aspectX:aspectY and writes
 * the result back to that file, scaled to outputX x outputY when "scale" is set (enlarged only if
 * "scaleUpIfNeeded"). The picture can be turned by quarter turns first. Saving returns RESULT_OK
 * with "image-path" and "HasRotate" (whether the picture was turned); back or cancel return
 * RESULT_CANCELED.
 */
public class CropImage extends Activity implements Consts.UICropConst, View.OnClickListener {
    // Pictures are decoded at most this size on their longer side.
    private static final int MAX_SIDE = 1280;

    private CropImageView mCropView;
    /**
     * Source and destination of the crop: the same file is read in onCreate and overwritten in
     * save.
     */
    private String mImagePath;
    /**
     * Degrees turned so far, always 0, 90, 180 or 270; four taps bring it back to 0, so HasRotate
     * is then false.
     */
    private int mRotation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_image);
        mCropView = (CropImageView) findViewById(R.id.crop_image_view);
        findViewById(R.id.crop_discard).setOnClickListener(this);
        findViewById(R.id.crop_rotate).setOnClickListener(this);
        findViewById(R.id.crop_save).setOnClickListener(this);

        mImagePath = getIntent().getStringExtra(IMAGE_PATH);
        // A missing extra and an undecodable file both leave bitmap null and close the screen with
        // a toast and no result set, so the caller gets RESULT_CANCELED.
        Bitmap bitmap = mImagePath == null ? null : decode(mImagePath);
        if (bitmap == null) {
            ToastUtil.ShowToast(this, getString(R.string.crop_load_failed));
            finish();
            return;
        }
        setBitmap(bitmap);
    }

    private static Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles the sample size until the longer side fits. For a 4000x3000 picture the longer
        // side goes 4000, 2000, 1000, so inSampleSize ends at 4 and the decoded bitmap is about
        // 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private void setBitmap(Bitmap bitmap) {
        Intent intent = getIntent();
        // Missing aspect extras default to 0, which CropImageView treats as a free frame. This
        // also runs after each rotation, so the frame returns to the centred default and any
        // earlier dragging is dropped.
        mCropView.setBitmap(bitmap, intent.getIntExtra(ASPECT_X, 0), intent.getIntExtra(ASPECT_Y, 0));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.crop_discard:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.crop_rotate:
                Bitmap b = mCropView.getBitmap();
                Matrix m = new Matrix();
                m.setRotate(90);
                // The rotated copy has width and height swapped; the filter flag smooths the
                // resampling.
                setBitmap(Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true));
                mRotation = (mRotation + 90) % 360;
                break;
            case R.id.crop_save:
                save();
                break;
        }
    }

    private void save() {
        Intent intent = getIntent();
        // Already rounded and clipped to the bitmap by CropImageView.
        Rect crop = mCropView.getCropRect();
        int width = crop.width(), height = crop.height();
        int outputX = intent.getIntExtra(OUTPUT_X, 0), outputY = intent.getIntExtra(OUTPUT_Y, 0);
        // Scales only when scale is set, both output sizes are positive, and either enlarging is
        // allowed or the crop is at least outputX wide. A 600-wide crop with outputX 400 is scaled
        // down; with outputX 800 it stays 600 wide unless scaleUpIfNeeded is set. Otherwise the
        // crop keeps its own size.
        if (intent.getBooleanExtra(SCALE, false) && outputX > 0 && outputY > 0
                && (intent.getBooleanExtra(SCALE_UP_IF_NEEDED, false) || width >= outputX)) {
            width = outputX;
            height = outputY;
        }
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The crop region is stretched to fill the whole output bitmap, so an outputX:outputY
        // ratio that differs from the frame's ratio distorts the picture.
        new Canvas(out).drawBitmap(mCropView.getBitmap(), crop, new Rect(0, 0, width, height),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        try {
            FileOutputStream stream = new FileOutputStream(mImagePath);
            // The file's extension picks the format: paths ending in lowercase .png are written as
            // PNG and all others as JPEG at quality 90.
            out.compress(mImagePath.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
                    90, stream);
            stream.close();
        } catch (IOException e) {
            // On a write failure the screen stays open, so the user can try again or discard.
            ToastUtil.ShowToast(this, getString(R.string.crop_save_failed));
            return;
        }
        Intent result = new Intent();
        result.putExtra(IMAGE_PATH, mImagePath);
        result.putExtra("HasRotate", mRotation != 0);
        setResult(RESULT_OK, result);
        finish();
    }
}
