/*
 * Each ImageItem is bound to a thumbnail loaded from its local path and a check mark that shows
 * while isSelected is set. The click handler writes isSelected on every item of the shared list,
 * so at most one stays true, and then calls the listener.
 */
package com.lanmebex.android.ui.selectImg;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lanbeza.cdownloader.core.CDownloader;
import com.lanbeza.cdownloader.core.DisplayImageOptions;
import com.lanmebex.android.R;

import java.util.List;

/**
 * Thumbnails of the device's pictures for SelectImageActivity's grid. A tap selects that picture
 * alone (ImageItem.isSelected) and tells the listener its media id and position.
 */
public class SelectImgAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<ImageItem> mData;
    private final ImageSelectListener mListener;
    private final DisplayImageOptions mOptions;

    public SelectImgAdapter(Context context, List<ImageItem> data, ImageSelectListener listener) {
        mContext = context;
        mData = data;
        mListener = listener;
        // Thumbnails are cached in memory only, not on disk, and decoded as RGB_565.
        mOptions = new DisplayImageOptions.Builder().cacheInMemory()
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_select_image, parent, false);
        }
        ImageItem item = mData.get(position);
        CDownloader.getInstance().displayImage("file://" + item.imagePath,
                (ImageView) convertView.findViewById(R.id.select_img_thumb), mOptions);
        convertView.findViewById(R.id.select_img_check)
                .setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
        // A fresh listener is set on each bind, so a recycled view reports the position it shows
        // now, which the handler captures through the final parameter.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < mData.size(); i++) {
                    // Only the data changes here: this handler doesn't call notifyDataSetChanged,
                    // so the check marks on screen change when the grid is next rebound.
                    mData.get(i).isSelected = i == position;
                }
                // imageId is stored as a string and parsed to an int for the listener; a
                // non-numeric id throws NumberFormatException.
                mListener.onSelected(Integer.parseInt(mData.get(position).imageId), position);
            }
        });
        return convertView;
    }
}
