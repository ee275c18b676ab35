/*
 * Adapts a list of SecretPost items for a list view, one row per post with an optional header, a
 * square image, the message cut to length, and like and comment counts. getView inflates a row
 * only when no recycled view is given and keeps its views in a ViewHolder stored as the row's tag,
 * so recycled rows skip the lookups. Headers are fixed by position: "hot" text at 0, "recent" at
 * 4, a visible empty header at 1 and 5, none elsewhere. getItem and getItemId both return the
 * position, not the post.
 */
package com.lanmebex.android.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbeza.cdownloader.core.CDownloader;
import com.lanbeza.cdownloader.core.DisplayImageOptions;
import com.lanmebex.android.R;
import com.lanmebex.android.model.SecretPost;

import java.util.ArrayList;
import java.util.List;

public class PromoDetailAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater layoutInflater;
	private int mImageHeight;
	/**
	 * Overwritten on each getView call, so it refers only to the row bound last.
	 */
	private ViewHolder viewHolder = null;
	/**
	 * The constructor replaces this empty list with the caller's list reference.
	 */
	private List<SecretPost> records = new ArrayList<>();

	public class ViewHolder {
		public TextView head;
		public TextView heartCount;
		public TextView commentCount;
		public TextView secretMessage;
		public ImageView icon;
		public ImageView commentIcon;
		public ImageView heartIcon;
	}

	public PromoDetailAdapter(Context context, List<SecretPost> list) {
		mContext = context;
		layoutInflater = LayoutInflater.from(mContext);
		records = list;

		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		// Half the screen width minus 12 dp, in pixels: a 1080 px wide screen at density 3 gives
		// 540 - 36 = 504 px.
		mImageHeight = (int) (metrics.widthPixels / 2 - 12 * metrics.density);
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflated without a parent; the image size is set explicitly below instead.
			convertView = layoutInflater.inflate(R.layout.promo_detail_item,
					null);
			viewHolder.head = (TextView) convertView
					.findViewById(R.id.promodetail_head);
			viewHolder.icon = (ImageView) convertView
					.findViewById(R.id.promodetail_image);
			viewHolder.secretMessage = (TextView) convertView
					.findViewById(R.id.promodetail_secret);
			viewHolder.heartIcon = (ImageView) convertView
					.findViewById(R.id.promodetail_heart_img);
			viewHolder.heartCount = (TextView) convertView
					.findViewById(R.id.promodetail_heart_count);
			viewHolder.commentIcon = (ImageView) convertView
					.findViewById(R.id.promodetail_comment_img);
			viewHolder.commentCount = (TextView) convertView
					.findViewById(R.id.promodetail_comment_count);
			
			// Square size set once when the row is created; recycled rows keep it.
			viewHolder.icon.setLayoutParams(new RelativeLayout.LayoutParams(mImageHeight, mImageHeight));

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Every branch sets the header's visibility, so a recycled row never keeps a header from
		// its previous position.
		if (position == 0) {
			viewHolder.head.setVisibility(View.VISIBLE);
			viewHolder.head.setText(mContext.getResources().getString(
					R.string.promo_hot));
		} else if (position == 4) {
			viewHolder.head.setText(mContext.getResources().getString(
					R.string.promo_recent));
			viewHolder.head.setVisibility(View.VISIBLE);
		} else if (position == 1 || position == 5) {
			viewHolder.head.setVisibility(View.VISIBLE);
			viewHolder.head.setText("");
		} else {
			viewHolder.head.setVisibility(View.GONE);
		}

		String message = records.get(position).message;
		// Messages longer than 120 characters keep only the first 119: a 150-character message
		// shows 119, one of exactly 120 is unchanged.
		if (message.length() > 120) {
			message = message.substring(0, 119);
		}
		viewHolder.secretMessage.setText(message);

		viewHolder.heartCount.setText("" + records.get(position).getLikeCount());
		viewHolder.commentCount.setText(""
				+ records.get(position).commentCount);

		if (records.get(position).hasImage()) {
			// Falls back to the app icon when the URI is empty or the load fails, and caches in
			// memory and on disc with RGB_565 bitmaps.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.icon)
					.showImageOnFail(R.drawable.icon)
					.cacheInMemory()
					.cacheOnDisc()
					.bitmapConfig(Bitmap.Config.RGB_565).build();

			CDownloader.getInstance().displayImage(
					records.get(position).getDefaultImage(), viewHolder.icon,
					options, null);

			// White text over an image, black text on the white background of the image-less
			// branch.
			viewHolder.secretMessage.setTextColor(Color.WHITE);
		} else {
			// Clears the image so a recycled row doesn't show the previous post's picture.
			viewHolder.icon.setImageDrawable(null);
			viewHolder.icon.setBackgroundColor(Color.WHITE);

			viewHolder.secretMessage.setTextColor(Color.BLACK);
		}

		return convertView;
	}

}
