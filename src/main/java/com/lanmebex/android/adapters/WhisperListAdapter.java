/*
 * Shows one row per key in the list it is given, looking each Whisper up in DataCache on every
 * getItem call instead of holding the objects. getView reuses rows through a ViewHolder stored in
 * the view's tag. It then fills the name, message preview, time, unread badge, pinned background,
 * avatar colour and avatar picture, which CDownloader loads with the adapter's one options object.
 */
package com.lanmebex.android.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.lanmebex.android.model.Message;
import com.lanmebex.android.model.Whisper;
import com.lanmebex.android.provider.DataCache;
import com.lanmebex.android.utils.TimeUtil;

import java.util.List;

/**
 * The conversation list: a row per whisper id in keys, read from DataCache. The list passed in is
 * kept, not copied, so DataCache's changes to it show after notifyDataSetChanged. A pinned
 * conversation gets its own background.
 */
public class WhisperListAdapter extends BaseAdapter {

    static class ViewHolder {
        ImageView avatar;
        TextView name;
        TextView lastMessage;
        TextView time;
        TextView unread;
    }

    private final Context mContext;
    private final List<String> keys;
    private final LayoutInflater layoutInflater;
    /**
     * Shared by all rows: the icon replaces an empty or failing avatar URL, pictures are cached in
     * memory and on disk, and RGB_565 drops alpha to halve memory per pixel.
     */
    private final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.icon)
            .showImageOnFail(R.drawable.icon)
            .cacheInMemory().cacheOnDisc()
            .bitmapConfig(Bitmap.Config.RGB_565).build();

    public WhisperListAdapter(Context context, List<String> keys) {
        this.mContext = context;
        this.keys = keys;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The count comes from keys alone, so a key whose whisper is missing from the cache still
        // takes a row.
        return keys.size();
    }

    @Override
    public Object getItem(int position) {
        // The lookup runs on each call, so the result reflects the cache at that moment.
        return DataCache.getInstance(mContext).getWhisperFromCache(keys.get(position));
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when keys are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.whisper_list_item, parent, false);
            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.whisper_avatar);
            holder.name = (TextView) convertView.findViewById(R.id.whisper_name);
            holder.lastMessage = (TextView) convertView.findViewById(R.id.whisper_last_message);
            holder.time = (TextView) convertView.findViewById(R.id.whisper_time);
            holder.unread = (TextView) convertView.findViewById(R.id.whisper_unread);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Whisper whisper = (Whisper) getItem(position);
        // When there is no whisper for the key, the row is returned as inflated or recycled,
        // without its fields being set.
        if (whisper == null) {
            return convertView;
        }
        holder.name.setText(whisper.senderName);
        holder.lastMessage.setText(preview(whisper.lastMessage));
        holder.time.setText(TimeUtil.createSimpleTimestamp(mContext, whisper.updateTime));
        holder.unread.setText(String.valueOf(whisper.newMessageCount));
        // A count of 0 or less hides the badge.
        holder.unread.setVisibility(whisper.newMessageCount > 0 ? View.VISIBLE : View.GONE);
        // Any nonzero topId marks the row as pinned; the else branch restores the normal row
        // drawable because rows are recycled.
        if (whisper.topId != 0) {
            convertView.setBackgroundResource(R.color.msg_pinned_row);
        } else {
            convertView.setBackgroundResource(R.drawable.layouts_row);
        }
        if (!TextUtils.isEmpty(whisper.backgroundColor)) {
            // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException on text it cannot read.
            holder.avatar.setBackgroundColor(Color.parseColor(whisper.backgroundColor));
        } else {
            // Transparent is set so that a recycled avatar does not keep the previous row's
            // colour.
            holder.avatar.setBackgroundColor(Color.TRANSPARENT);
        }
        // The loader is called on every bind, so a recycled ImageView is given the new row's URL.
        CDownloader.getInstance().displayImage(whisper.senderAvatarUrl, holder.avatar, options);
        return convertView;
    }

    /** Text shows as it is; an image or an expression shows as its label. */
    private String preview(Message m) {
        // A null message gives an empty preview; type 1 and type 2 map to string resources, and
        // every other type shows its content text.
        if (m == null) {
            return "";
        } else if (m.type == 1) {
            return mContext.getString(R.string.msg_last_image);
        } else if (m.type == 2) {
            return mContext.getString(R.string.msg_last_expression);
        }
        return m.content;
    }
}
