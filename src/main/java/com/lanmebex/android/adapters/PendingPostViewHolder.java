/*
 * Holds the image view and cancel icon of a pending post row, looked up once from the row view,
 * along with the item, its id, a type, and the row view for later binding.
 */
package com.lanmebex.android.adapters;

import android.view.View;
import android.widget.ImageView;

import com.lanmebex.android.R;

public class PendingPostViewHolder extends BasePostViewHolder {
    // view objects
    public ImageView image;
    public ImageView cancelIcon;
    // data
    public PostListItem item;
    public long itemId;
    // view
    public View view;

    public int type;

    public PendingPostViewHolder(View v) {
        image = (ImageView) v.findViewById(R.id.imagePost);
        cancelIcon = (ImageView) v.findViewById(R.id.post_close_icon);
        this.view = v;
    }


}
