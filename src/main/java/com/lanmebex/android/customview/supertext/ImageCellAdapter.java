/*
 * A base adapter for lists where every item is one ImageView. Cell height is sizeDp converted to
 * pixels once, and width is the same size when square, otherwise MATCH_PARENT. getView reuses a
 * recycled ImageView or builds one, then leaves the picture to the subclass's bindImage.
 */
package com.lanmebex.android.customview.supertext;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * 表情面板中每项一张图的列表（表情页、分组栏）：每项是一个sizeDp高的ImageView，
 * square时宽也是sizeDp，否则占满一格
 */
abstract class ImageCellAdapter<T> extends BaseAdapter {

    protected final Context context;
    /**
     * Cell size in pixels, rounded down. Example: 32dp at density 2.0 is 64 px.
     */
    protected final int size;
    /**
     * The caller's list is used as given, so later changes to it show up in getCount and getItem.
     */
    private final List<T> data;
    private final boolean square;

    ImageCellAdapter(Context context, List<T> list, int sizeDp, boolean square) {
        this.context = context;
        this.data = list;
        this.square = square;
        size = (int) (sizeDp * context.getResources().getDisplayMetrics().density);
    }

    /** 把一项的图放进iv */
    protected abstract void bindImage(ImageView iv, T item);

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are plain positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every view this adapter makes is an ImageView, so a recycled convertView can be cast.
        ImageView iv = (ImageView) convertView;
        if (iv == null) {
            iv = new ImageView(context);
            int width = square ? size : AbsListView.LayoutParams.MATCH_PARENT;
            iv.setLayoutParams(new AbsListView.LayoutParams(width, size));
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        // Called for new and reused cells alike, so bindImage must set every property that differs
        // between items.
        bindImage(iv, data.get(position));
        return iv;
    }
}
