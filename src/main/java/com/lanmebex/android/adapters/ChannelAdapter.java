/*
 * A list adapter that shows each Channel as a row with an icon, a subject, a new-post count and a
 * colored background. getView inflates channel_list_item only when no recycled view is given and
 * keeps the child lookups in a ViewHolder stored as the view's tag. It then sets the text, parses
 * channelColor into the background shape, and asks CDownloader to load channelPicUrl into the icon
 * with memory and disk caching.
 */
package com.lanmebex.android.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanbeza.cdownloader.core.CDownloader;
import com.lanbeza.cdownloader.core.DisplayImageOptions;
import com.lanmebex.android.R;
import com.lanmebex.android.model.Channel;
import com.lanmebex.android.utils.AdvancedTextView;

import java.util.ArrayList;
import java.util.List;

public class ChannelAdapter extends BaseAdapter {
    /**
     * This field is shared across getView calls but reassigned on each one, so it refers only to
     * the row currently being bound.
     */
    private ViewHolder viewHolder = null;
    private Context mContext;
    private LayoutInflater layoutInflater;
    /**
     * The empty initial list is replaced by the constructor argument, which is kept by reference,
     * so later changes to it appear after notifyDataSetChanged.
     */
    private List<Channel> records = new ArrayList<Channel>();

    public ChannelAdapter(Context context, List<Channel> records) {
        mContext = context;
        layoutInflater = LayoutInflater.from(mContext);
        this.records = records;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the Channel, so a caller wanting the record must index
        // the list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder {
        public ImageView icon;
        public AdvancedTextView title;
        public AdvancedTextView num;
        public RelativeLayout layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflating with a null parent means the list's layout params are not applied to the
            // item root.
            convertView = layoutInflater.inflate(R.layout.channel_list_item, null);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.channel_image);
            viewHolder.title = (AdvancedTextView) convertView.findViewById(R.id.channel_title);
            viewHolder.num = (AdvancedTextView) convertView.findViewById(R.id.channel_new_num);
            viewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.channel_layout_bg);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.title.setText(records.get(position).channelSubject);
        // Counts of zero or below show as 0; for example, -3 shows 0 and 5 shows 5.
        if (records.get(position).addPostCount <= 0) {
            viewHolder.num.setText("0");
        } else {
            viewHolder.num.setText(records.get(position).addPostCount + "");
        }
        // parseColor accepts #RRGGBB, #AARRGGBB or a supported color name; any other string throws
        // IllegalArgumentException.
        int mColor = Color.parseColor(records.get(position).channelColor);
        // mutate gives this row its own drawable state, so setting its color does not tint other
        // rows that share the background resource.
        GradientDrawable bgShape = (GradientDrawable) viewHolder.layout.getBackground().mutate();
        bgShape.setColor(mColor);
        // The options are rebuilt for every row: the fallback icon covers both an empty URI and a
        // failed load, and RGB_565 uses two bytes per pixel instead of four for ARGB_8888.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.icon)
                .showImageOnFail(R.drawable.icon)
                .cacheInMemory()
                .cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        CDownloader.getInstance().displayImage(records.get(position).channelPicUrl, viewHolder.icon, options, null);
        return convertView;
    }
}
