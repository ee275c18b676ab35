/*
 * Shows a list of Friend records, each row with its display name and an avatar that CDownloader
 * fetches from avatarUrl. getView reuses recycled rows through a tagged ViewHolder. The list
 * passed to the constructor is kept by reference.
 */
package com.lanmebex.android.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbeza.cdownloader.core.CDownloader;
import com.lanbeza.cdownloader.core.DisplayImageOptions;
import com.lanmebex.android.R;
import com.lanmebex.android.model.Friend;
import com.lanmebex.android.utils.Consts;

import java.util.ArrayList;
import java.util.List;

public class FriendsAdapter extends BaseAdapter implements
		Consts.ModelConst, Consts.SlyServiceConst {

	public class ViewHolder {
		public TextView title;
		public ImageView backgroud;
	}
	/**
	 * Shared across getView calls and holds only the holder of the row last handled.
	 */
	private ViewHolder viewHolder = null;

	private List<Friend> records = new ArrayList<Friend>();
	private Context mContext;
	private LayoutInflater layoutInflater;

	public FriendsAdapter(Context context, List<Friend> records) {
		this.mContext = context;
		this.layoutInflater = LayoutInflater.from(this.mContext);
		this.records = records;
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the Friend.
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
			// Inflated with no parent, so the parent's layout params are not applied to the row
			// root.
			convertView = layoutInflater.inflate(R.layout.friend_list_item,
					null);
			viewHolder.backgroud = (ImageView) convertView
					.findViewById(R.id.phone_icon);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.phone_text);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Friend p = records.get(position);
		viewHolder.title.setText(p.displayName);

		// Rebuilt for each row: the icon shows for an empty URL or a failed download, with memory
		// and disk caching.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon) // resource or
														// drawable
				.showImageOnFail(R.drawable.icon) // resource or drawable
				.cacheInMemory().cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// No listener is passed, so the load result is not observed.
		CDownloader.getInstance().displayImage(
				p.avatarUrl,
				viewHolder.backgroud, options, null);
		return convertView;
	}

}
