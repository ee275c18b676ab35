/*
 * A grid adapter that shows each emoticon of one pack as a GIF from the object store, with its
 * description beneath. The pack id passed to the constructor goes into every cell's URL, and the
 * emoticon list is used as it was passed in.
 */
package com.lanmebex.android.ui.expshop;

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
import com.lanmebex.android.model.ExpressionShopDetail;
import com.lanmebex.android.utils.BuildUtil;

import java.util.List;

/**
 * 表情包详情页的表情预览：每个表情的图片（对象存储中的 emotion/<emotionId>/<emoticonId>.gif）和说明
 */
public class ExpDetailGridAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private String emotionId;
    private List<ExpressionShopDetail.Emoticon> emoticons;
    /**
     * Every cell uses the same options: the icon stands in for an empty URL or a failed load,
     * images are cached in memory and on disk, and they are decoded as RGB_565, which has no alpha
     * and uses half the memory of ARGB_8888.
     */
    private DisplayImageOptions options;

    public ExpDetailGridAdapter(Context context, String emotionId, List<ExpressionShopDetail.Emoticon> emoticons) {
        layoutInflater = LayoutInflater.from(context);
        this.emotionId = emotionId;
        this.emoticons = emoticons;
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.icon)
                .showImageOnFail(R.drawable.icon)
                .cacheInMemory()
                .cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public int getCount() {
        return emoticons.size();
    }

    @Override
    public Object getItem(int position) {
        return emoticons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Views are reused without a holder, so each bind looks up both child views again.
            convertView = layoutInflater.inflate(R.layout.expdetail_grid_item, parent, false);
        }
        ExpressionShopDetail.Emoticon emoticon = emoticons.get(position);
        ((TextView) convertView.findViewById(R.id.exp_grid_desc)).setText(emoticon.description);
        // For pack id 12 and emoticon id 3, the URL is the object store base followed by
        // /emotion/12/3.gif.
        CDownloader.getInstance().displayImage(BuildUtil.getObjectStore() + "/emotion/" + emotionId + "/"
                + emoticon.emoticonId + ".gif", (ImageView) convertView.findViewById(R.id.exp_grid_image), options);
        return convertView;
    }
}
