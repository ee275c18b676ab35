/*
 * Builds the grid cells for the user's own SecretPost entries. Each cell has a square image sized
 * for two columns, the message text, and the like and comment counts. The constructor works out
 * the square side once from the screen metrics. getView inflates promo_detail_item only for new
 * views, keeps the child views in a ViewHolder tag, and on every call rebinds the text. It then
 * either starts an asynchronous image load or clears the image.
 */
package com.lanmebex.android.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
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

public class MySendsAdapter extends BaseAdapter
{
	private Context mContext;
	private List<SecretPost> records = new ArrayList<SecretPost>();
	private LayoutInflater layoutInflater;
	/**
	 * Reassigned on every getView call, so it only points at the most recently bound row's holder.
	 */
	private ViewHolder viewHolder = null;
	private int mImageHeight;

	public MySendsAdapter(Context context, List<SecretPost> records)
	{
		mContext = context;
		layoutInflater = LayoutInflater.from(mContext);
		this.records = records;	
		
		DisplayMetrics dp = mContext.getResources().getDisplayMetrics();
		int mScreenWidth = dp.widthPixels;
		
		int space = 12;
		int mColumns = 2;
		// The integer division runs first and the density-scaled margin is subtracted after; for
		// example, width 1080 and density 3 give 540 - 36 = 504 pixels.
		mImageHeight = (int)(mScreenWidth / mColumns - dp.density * space);	
	}

	@Override
	public int getCount()
	{
		return records.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the position, not the SecretPost, so callers read records directly.
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	public class ViewHolder
	{
		public TextView head;
		public ImageView icon;
		public TextView secretMessage;
		public ImageView heartIcon;
		public TextView heartCount;
		public ImageView commentIcon;
		public TextView commentCount;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Log.e("POSITION", "" + position);
		if (convertView == null)
		{			
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.promo_detail_item,
					null);
			viewHolder.head = (TextView) convertView.findViewById(R.id.promodetail_head);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.promodetail_image);
			viewHolder.secretMessage = (TextView) convertView.findViewById(R.id.promodetail_secret);
			viewHolder.heartIcon = (ImageView) convertView.findViewById(R.id.promodetail_heart_img);
			viewHolder.heartCount = (TextView) convertView.findViewById(R.id.promodetail_heart_count);
			viewHolder.commentIcon = (ImageView) convertView.findViewById(R.id.promodetail_comment_img);
			viewHolder.commentCount = (TextView) convertView.findViewById(R.id.promodetail_comment_count);
			
			// Square parameters are applied only when a view is inflated, and recycled views keep
			// them.
			viewHolder.icon.setLayoutParams(new RelativeLayout.LayoutParams(mImageHeight, mImageHeight));
			convertView.setTag(viewHolder);
		} else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The header is hidden on every bind, including for recycled rows.
		viewHolder.head.setVisibility(View.GONE);	
		viewHolder.secretMessage.setText(records.get(position).message);
		// Appending "" turns the count into text, so setText does not treat the int as a string
		// resource id.
		viewHolder.heartCount.setText(records.get(position).getLikeCount() + "");
		viewHolder.commentCount.setText(records.get(position).commentCount + "");
		
		if (records.get(position).hasImage())
		{
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.icon)
					.showImageOnFail(R.drawable.icon)
					.cacheInMemory()
					.cacheOnDisc()
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
			// Loads the post's default image into the cell, using the icon drawable when the URI
			// is empty or the load fails.
			CDownloader.getInstance().displayImage(
					records.get(position).getDefaultImage(), viewHolder.icon,
					options, null);		
			
			// White text sits over the image, and the else branch switches back to black on a
			// white background.
			viewHolder.secretMessage.setTextColor(Color.WHITE);
		} else
		{
			// Clearing the drawable stops a recycled cell from still showing the previous post's
			// image.
			viewHolder.icon.setImageDrawable(null);
			viewHolder.icon.setBackgroundColor(Color.WHITE);
			viewHolder.secretMessage.setTextColor(Color.BLACK);
		}

		return convertView;
	}
}
