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
 * 表情包面板的一页，显示每个表情的png
 */
public class DynamicExpressionAdapter extends BaseAdapter {

    private List<ExpressionModule> data;
    private Context context;
    private int size;

    public DynamicExpressionAdapter(Context context, List<ExpressionModule> list) {
        this.context = context;
        this.data = list;
        size = (int) (64 * context.getResources().getDisplayMetrics().density);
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
        ExpressionModule expression = data.get(position);
        iv.setContentDescription(expression.getCharacter());
        CDownloader.getInstance().displayImage("file://" + expression.getFileName(), iv, null);
        return iv;
    }
}
