/*
 * Feeds a list view with one row per Lunjian record: its name, a formatted open time, and a
 * status. The status is a countdown before opening, a running label until the end of the local
 * opening day, and an ended label after that. getView inflates item_lunjian only when no recycled
 * view is given, and caches the child views in a ViewHolder stored as the view's tag. It then
 * rebinds every row on each call. Status is worked out from the device clock only when a row is
 * bound, so it changes on screen only when the list redraws.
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

import com.lanbeza.cdownloader.core.DisplayImageOptions;
import com.lanmebex.android.R;
import com.lanmebex.android.model.Lunjian;
import com.lanmebex.android.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LunjianListAdapter extends BaseAdapter
{
	private Context mContext;
	private LayoutInflater layoutInflater;
	/**
	 * The constructor replaces this empty list with the caller's own list reference, so later
	 * changes to that list show up here once the caller notifies the adapter.
	 */
	private List<Lunjian> records = new ArrayList<Lunjian>();
	private DisplayImageOptions options;
	/**
	 * Shared across getView calls and overwritten on every call, so it only ever refers to the
	 * holder of the row bound most recently.
	 */
	private ViewHolder viewHolder = null;
	
	public LunjianListAdapter(Context context, List<Lunjian> records)
	{
		mContext = context;
		layoutInflater = LayoutInflater.from(mContext);
		this.records = records;		
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon)
				.showImageOnFail(R.drawable.icon)
				.cacheInMemory()
				.cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	@Override
	public int getCount()
	{
		return records.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the position as an Integer, not the Lunjian, so callers must index the records
		// list themselves.
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	public class ViewHolder
	{
		public ImageView icon;
		public TextView name;
		public TextView time;
		public TextView countdownDesc;
		public TextView countdownText;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.item_lunjian, null);
			viewHolder.icon = (ImageView) convertView
					.findViewById(R.id.lunjian_icon);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.lunjian_name);
			viewHolder.time = (TextView) convertView
					.findViewById(R.id.lunjian_time);
			viewHolder.countdownDesc = (TextView) convertView
					.findViewById(R.id.lunjian_start_text);
			viewHolder.countdownText = (TextView) convertView
					.findViewById(R.id.lunjian_start_time);
			convertView.setTag(viewHolder);
		} else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Lunjian lunj = records.get(position);

		viewHolder.name.setText(lunj.Name);
		viewHolder.time.setText(TimeUtil.createLunjianTimestamp(mContext, lunj.OpenTime));
		
		// OpenTime is in Unix seconds; for example, OpenTime 1000 with a clock of 940 gives 60
		// seconds to start.
		long current = System.currentTimeMillis() / 1000;
		long secondsToStart = lunj.OpenTime - current;
		// This is local midnight at the end of the opening day, in the device's timezone.
		Calendar cal = Calendar.getInstance();
		// Multiplied by 1000L as a long so large second values do not overflow before becoming
		// milliseconds.
		cal.setTimeInMillis(lunj.OpenTime * 1000L);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		// An opening at 15:00 moves to 00:00 on the next calendar day, which Calendar handles
		// across month and year ends.
		cal.add(Calendar.DAY_OF_MONTH, 1);
		long tomorrow = cal.getTimeInMillis() / 1000; // 开始日次日零点
		// A difference of exactly zero counts as already started.
		if (secondsToStart > 0)
		{
			// 还没开始
			viewHolder.countdownDesc.setVisibility(View.VISIBLE);
			// The description label is made visible again here because a recycled row may have had
			// it hidden by one of the later branches.
			viewHolder.countdownText.setText(TimeUtil.convertToCountdownTime(secondsToStart));
		} else
		{
			// After opening, the item stays running until the end of its local opening day. After
			// that it shows as ended.
			if (current < tomorrow)
			{
				// 正在进行
				viewHolder.countdownDesc.setVisibility(View.GONE);
				viewHolder.countdownText.setText("正在进行");
			} else
			{
				// 已结束
				viewHolder.countdownDesc.setVisibility(View.GONE);
				viewHolder.countdownText.setText("已结束");
			}
		}
		return convertView;
	}
}
