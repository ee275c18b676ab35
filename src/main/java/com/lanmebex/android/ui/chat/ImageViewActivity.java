/*
 * Shows one image full screen from the URL or local path passed under IAMGE_PATH. Pinch zoom is
 * added once the image has loaded, and a long press saves the loaded bitmap to a file.
 */
package com.lanmebex.android.ui.chat;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lanbeza.cdownloader.core.CDownloader;
import com.lanbeza.cdownloader.core.DisplayImageOptions;
import com.lanbeza.cdownloader.core.assist.FailReason;
import com.lanbeza.cdownloader.core.display.zoomable.PhotoViewAttacher;
import com.lanbeza.cdownloader.core.listener.ImageLoadingListener;
import com.lanmebex.android.R;
import com.lanmebex.android.ui.AbstractSecretActivity;
import com.lanmebex.android.utils.FileUtils;
import com.lanmebex.android.utils.ToastUtil;

public class ImageViewActivity extends AbstractSecretActivity {
	/**
	 * Intent extra key; its value is used as a URL if it starts with "http" and as a local file
	 * path otherwise.
	 */
	public static final String IAMGE_PATH = "IMAGE_PATH";
	private String path;
	private PhotoViewAttacher mAttacher;
	private ImageView mImageView;
	private Bitmap mBitmap;
	private CDownloader imageLoader;
	private DisplayImageOptions options;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Set the content view
		setContentView(R.layout.activity_image_view);

		path = getIntent().getStringExtra(IAMGE_PATH);
		initView();
	}

	private void initView() {
		mImageView = (ImageView) findViewById(R.id.iv_photo);
		imageLoader = CDownloader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon)
				.showImageOnFail(R.drawable.icon).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		String url;
		if (path.startsWith("http")) {
			url = path;
		} else {
			url = "file://" + path;
		}

		imageLoader.displayImage(url, mImageView, options,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// Zoom is attached only after the bitmap is displayed. mBitmap stays null
						// until then, so a long press before loading finishes does nothing.
						mBitmap = loadedImage;
						mAttacher = new PhotoViewAttacher(mImageView);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});

		mImageView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (mBitmap != null) {
					String path = FileUtils.saveBitmap(mBitmap);
					if (path != null) {
						ToastUtil.ShowToast(mContext, "图片已保存到" + path);
					} else {
						ToastUtil.ShowToast(mContext, "图片保存失败");
					}
				}
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// cleanup runs only if loading finished and created the attacher.
		if (mAttacher != null) {
			mAttacher.cleanup();
		}
	}

}
