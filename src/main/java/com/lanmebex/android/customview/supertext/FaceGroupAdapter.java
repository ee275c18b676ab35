package com.lanmebex.android.customview.supertext;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lanbeza.cdownloader.core.CDownloader;

import java.util.List;

/**
 * 表情面板下方的分组：emoji一组，每个表情包一组（显示表情包的icon.png）
 */
public class FaceGroupAdapter extends BaseAdapter {

    private List<FaceGroupInfoModule> data;
    private Context context;
    private int size;

    public FaceGroupAdapter(Context context, List<FaceGroupInfoModule> list) {
        this.context = context;
        this.data = list;
        size = (int) (44 * context.getResources().getDisplayMetrics().density);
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
            iv.setLayoutParams(new AbsListView.LayoutParams(size, size));
            iv.setPadding(size / 5, size / 5, size / 5, size / 5);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        FaceGroupInfoModule group = data.get(position);
        if ("emoji".equals(group.iconPath)) {
            List<List<EmojiModule>> emojis = SuperTextConversionUtil.getInstace(context).emojiLists;
            if (!emojis.isEmpty()) {
                iv.setImageResource(emojis.get(0).get(0).getId());
            }
        } else {
            CDownloader.getInstance().displayImage("file://" + group.iconPath, iv, null);
        }
        return iv;
    }
}
