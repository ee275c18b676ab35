/*
 * Binds a list of Topic objects to topic_list_item rows. The list is kept as passed, not copied,
 * and item ids are positions. Each row's child views are found once and held in a ViewHolder
 * stored as the row's tag. Every getView call then sets the text, the new-post badge, the info
 * line and the background picture, which the shared CDownloader loads with one options object.
 */
package com.lanmebex.android.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbeza.cdownloader.core.CDownloader;
import com.lanbeza.cdownloader.core.DisplayImageOptions;
import com.lanmebex.android.R;
import com.lanmebex.android.model.Topic;
import com.lanmebex.android.utils.TimeUtil;

import java.util.List;

/**
 * Rows of a topic list: the topic's picture and text, its count of new posts, and its heat on the
 * hot list ("e_hot_promo") or its age on the new one ("e_new_promo").
 */
public class TopicAdapter extends BaseAdapter {

    private final Context mContext;
    private final LayoutInflater mInflater;
    /**
     * Only an exact match with "e_new_promo" gives the age line; any other value, null included,
     * gives the hot count.
     */
    private final String mTopicType;
    private final List<Topic> mTopics;
    private final DisplayImageOptions mOptions;

    public TopicAdapter(Context context, String topicType, List<Topic> topics) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mTopicType = topicType;
        mTopics = topics;
        // One options object serves all rows: the icon replaces an empty or failed URL, pictures
        // are cached in memory and on disk, and RGB_565 takes half the memory of ARGB_8888 by
        // dropping alpha.
        mOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.icon)
                .showImageOnFail(R.drawable.icon)
                .cacheInMemory()
                .cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Caches a row's child views, so findViewById runs only when the row is first inflated.
     */
    static class ViewHolder {
        ImageView background;
        TextView text;
        TextView newCount;
        TextView info;
    }

    @Override
    public int getCount() {
        return mTopics.size();
    }

    @Override
    public Object getItem(int position) {
        return mTopics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.topic_list_item, parent, false);
            holder = new ViewHolder();
            holder.background = (ImageView) convertView.findViewById(R.id.topic_background);
            holder.text = (TextView) convertView.findViewById(R.id.topic_text);
            holder.newCount = (TextView) convertView.findViewById(R.id.topic_new_count);
            holder.info = (TextView) convertView.findViewById(R.id.topic_info);
            // The holder travels with the view as its tag; the else branch reads it back from a
            // recycled row.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Topic topic = mTopics.get(position);
        holder.text.setText(topic.text);
        // A count of zero or less hides the badge; visibility is set in both branches because the
        // row may be recycled.
        if (topic.newPostCount > 0) {
            holder.newCount.setText(mContext.getString(R.string.topic_new_posts, topic.newPostCount));
            holder.newCount.setVisibility(View.VISIBLE);
        } else {
            holder.newCount.setVisibility(View.GONE);
        }
        // The constant comes first, so a null topic type compares as false instead of throwing.
        if ("e_new_promo".equals(mTopicType)) {
            holder.info.setText(TimeUtil.createTimestamp(mContext, topic.createdTime));
        } else {
            holder.info.setText(mContext.getString(R.string.topic_hot_count, topic.likeCount));
        }
        if (TextUtils.isEmpty(topic.backgroundImageUrl)) {
            CDownloader.getInstance().displayImage(topic.backgroundImageUrl, holder.background, mOptions);
            holder.background.setImageDrawable(null);
        } else {
            CDownloader.getInstance().displayImage(topic.backgroundImageUrl, holder.background, mOptions);
        }
        return convertView;
    }
}
