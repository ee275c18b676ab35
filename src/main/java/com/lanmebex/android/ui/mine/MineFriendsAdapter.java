/*
 * Binds one ECContacts to each row and keeps the row's three child views in a ViewHolder stored as
 * the view's tag, so a recycled row skips findViewById. Each avatar is requested from the image
 * loader with one shared set of display options built in the constructor.
 */
package com.lanmebex.android.ui.mine;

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
import com.lanmebex.android.im.model.ECContacts;

import java.util.List;

/**
 * Lists contacts by avatar, nickname and signature. The list passed in is kept, not copied, so
 * removals show after notifyDataSetChanged.
 */
public class MineFriendsAdapter extends BaseAdapter {

    /**
     * Created only when a row is first inflated; after that it is read back from the view's tag.
     */
    static class ViewHolder {
        ImageView avatar;
        TextView name;
        TextView sign;
    }

    private final List<ECContacts> contacts;
    private final LayoutInflater layoutInflater;
    /**
     * Built once for all rows: the icon stands in for an empty avatar URL or a failed load, images
     * are cached in memory and on disk, and they are decoded as RGB_565.
     */
    private final DisplayImageOptions options;

    public MineFriendsAdapter(Context context, List<ECContacts> contacts) {
        this.contacts = contacts;
        this.layoutInflater = LayoutInflater.from(context);
        this.options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.icon)
                .showImageOnFail(R.drawable.icon)
                .cacheInMemory()
                .cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public int getCount() {
        // The size is read from the kept list on each call, so the count follows changes made by
        // whoever owns that list.
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.mine_friends_list_item, parent, false);
            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.mine_friends_avatar);
            holder.name = (TextView) convertView.findViewById(R.id.mine_friends_name);
            holder.sign = (TextView) convertView.findViewById(R.id.mine_friends_sign);
            convertView.setTag(holder);
        } else {
            // A recycled view from this adapter always carries a holder, because each inflated
            // view gets one before it is first returned.
            holder = (ViewHolder) convertView.getTag();
        }
        ECContacts contact = contacts.get(position);
        // Name and signature are set on every bind, so a recycled row never keeps the text of its
        // previous contact.
        holder.name.setText(contact.getNickname());
        holder.sign.setText(contact.getSig());
        CDownloader.getInstance().displayImage(contact.getAvatar(), holder.avatar, options, null);
        return convertView;
    }
}
