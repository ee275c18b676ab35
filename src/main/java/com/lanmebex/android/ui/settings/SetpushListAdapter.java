/*
 * Binds a list of maps, each holding a "title" String and an "isOn" Boolean, to rows with a label
 * and an image switch. getView reuses rows through a ViewHolder stored as the row tag and paints
 * the switch from isOn. A click reports the row position and the inverted value to
 * onSetPushActionListener.
 */
package com.lanmebex.android.ui.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanmebex.android.R;

import java.util.List;
import java.util.Map;

public class SetpushListAdapter extends BaseAdapter {
	private SetPushActivity mContext;
	private onSetPushActionListener mListener = null;
	private LayoutInflater layoutInflater;
	/**
	 * Holds only the holder of the row most recently bound; getView reassigns it on every call.
	 */
	private ViewHolder viewHolder = null;
	/**
	 * Each map must contain "isOn"; a missing value fails when getView unboxes it to boolean.
	 */
	private List<Map<String, Object>> records = null;

	public SetpushListAdapter(SetPushActivity context,
			onSetPushActionListener listener, List<Map<String, Object>> records) {
		mContext = context;
		mListener = listener;
		layoutInflater = LayoutInflater.from(mContext);
		this.records = records;
	}

	public interface onSetPushActionListener {
		void updatePustStatus(int position, boolean val);
	}

	public int getCount() {

		return records.size();
	}

	/**
	 * Returns the position itself, not the map at that position.
	 */
	public Object getItem(int position) {

		return position;
	}

	public long getItemId(int position) {

		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.pushset_list_item,
					null);

			viewHolder.name = (TextView) convertView
					.findViewById(R.id.pushset_title);
			viewHolder.button = (ImageButton) convertView
					.findViewById(R.id.button);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Recycled rows must point at the position they now show
		viewHolder.button.setTag(position);

		viewHolder.name.setText((String) records.get(position).get("title"));
		if ((Boolean) records.get(position).get("isOn")) {
			viewHolder.button.setBackgroundResource(R.drawable.switch_on);
		} else {
			viewHolder.button.setBackgroundResource(R.drawable.switch_off);
		}

		// The listener reads the position from the button tag at click time, so a recycled row
		// reports the item it currently shows.
		viewHolder.button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final int position = (Integer)v.getTag();
				// The new image is taken from the stored isOn value, not from the view. The
				// adapter does not write !b into records; it only passes it to the listener.
				final boolean b=(Boolean) records.get(position).get("isOn");
				if(b)
				{
					v.setBackgroundResource(R.drawable.switch_off);
				}
				else
				{
					v.setBackgroundResource(R.drawable.switch_on);
				}
				if(mListener != null)
				{
					mListener.updatePustStatus(position, !b);
				}
			}
		});
		return convertView;
	}

	public class ViewHolder {
		public TextView name;
		public ImageButton button;
	}

}
