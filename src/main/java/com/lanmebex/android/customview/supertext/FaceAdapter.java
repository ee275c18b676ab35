package com.lanmebex.android.customview.supertext;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * emoji表情面板的一页
 */
public class FaceAdapter extends BaseAdapter {

    private List<EmojiModule> data;
    private Context context;
    private int size;

    public FaceAdapter(Context context, List<EmojiModule> list) {
        this.context = context;
        this.data = list;
        size = (int) (32 * context.getResources().getDisplayMetrics().density);
    }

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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView iv = (ImageView) convertView;
        if (iv == null) {
            iv = new ImageView(context);
            iv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        EmojiModule emoji = data.get(position);
        iv.setImageResource(emoji.getId());
        iv.setContentDescription(emoji.getCharacter());
        return iv;
    }
}
