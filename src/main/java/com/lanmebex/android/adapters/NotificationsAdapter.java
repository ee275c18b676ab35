/*
 * Shows notification rows from a cursor that the caller supplies later, since construction starts
 * with none. newView inflates post_notification, attaches the shared click and long-click
 * listeners, stores a NotificationsViewHolder as the tag, and records that holder in a list.
 * bindView decodes the current row into a ClientNotification and fills the image, the text, and a
 * message chosen by type. It dims read rows with a white overlay and leaves the notification in
 * the holder. isAllRead and markAllRead work from that holder list. markAllRead also walks the
 * whole cursor to update the database through AppController.
 */
package com.lanmebex.android.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbeza.cdownloader.core.CDownloader;
import com.lanbeza.cdownloader.core.DisplayImageOptions;
import com.lanmebex.android.R;
import com.lanmebex.android.model.ClientNotification;
import com.lanmebex.android.service.AppController;
import com.lanmebex.android.utils.AdvancedTextView;
import com.lanmebex.android.utils.Consts;

import java.util.ArrayList;

public class NotificationsAdapter extends CursorAdapter implements Consts.NotificationItemTypeConst {
    private Context mContext;
    private View.OnClickListener mListener;
    private View.OnLongClickListener mLongClickListener;
    private LayoutInflater mInflater;

    /**
     * Gets one holder for every view newView creates. isAllRead only sees these inflated rows, not
     * every cursor row.
     */
    private ArrayList<NotificationsViewHolder> holders = new ArrayList<NotificationsViewHolder>();

    public NotificationsAdapter(Context context, View.OnClickListener listener,
            View.OnLongClickListener longClickListener) {
        // A null cursor is passed, and the flag makes the base adapter observe whichever cursor is
        // set later, so content changes reach onContentChanged.
        super(context, null, FLAG_REGISTER_CONTENT_OBSERVER);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mListener = listener;
        mLongClickListener = longClickListener;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // only one type
        View v = mInflater.inflate(R.layout.post_notification, parent, false);
        // Every row shares the same two listeners, so a handler can tell rows apart only through
        // the clicked view, for example by its NotificationsViewHolder tag.
        v.setOnClickListener(mListener);
        v.setOnLongClickListener(mLongClickListener);

        NotificationsViewHolder h = new NotificationsViewHolder(v);
        v.setTag(h);

        // The list grows once per inflated view, not once per cursor row, because recycled views
        // skip newView.
        holders.add(h);
        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Resources res = mContext.getResources();
        NotificationsViewHolder h = (NotificationsViewHolder) view.getTag();
        // A fresh ClientNotification is built from the cursor's current row on every bind.
        ClientNotification n = ClientNotification.fromCursor(cursor);

        if (n.imgUrl != null) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.icon)
                    .showImageOnFail(R.drawable.icon).cacheInMemory().cacheOnDisc()
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            CDownloader.getInstance().displayImage(n.imgUrl, h.image, options, null);
        } else {
            h.image.setImageDrawable(null);
        }

        h.text.setText(n.secretMessage);

        if (n.type.equals("Heart")) {
            // The count sits between two string resources; for example, five hearts give the first
            // string, then "5", then the second.
            h.message.setText(mContext.getString(R.string.notification_adapter_have) + n.numHearts
                    + mContext.getString(R.string.notification_adapter_heart));
        } else if (n.type.equals("Comment")) {
            // If either the comment or the avatar name is empty, the message text is not set here
            // and keeps whatever the view last showed.
            if (!TextUtils.isEmpty(n.comment) && !TextUtils.isEmpty(n.avatarName)) {
                h.message.setText(n.avatarName + "：" + n.comment);
            }
        } else if (n.type.equals("CommentHeart")) {
            h.message.setText(mContext.getString(R.string.notification_adapter_have)
                    + n.numCmtHearts
                    + mContext.getString(R.string.notification_adapter_comment));
        } else if (n.type.equals("Subscribe")) {
            h.message.setText(mContext.getString(R.string.notification_adapter_subscrib_prefix)
                    + n.numSubscribes
                    + mContext.getString(R.string.notification_adapter_subscrib_suffix));
        } else if (n.type.equals("HotPush")) {
            h.message.setText(mContext.getString(R.string.notification_adapter_hotpush_message));
        } else {
            h.message.setText(mContext.getString(R.string.notification_adapter_default_message));
        }

        if (n.isRead) {
            // An opacity of 0.8 on the white overlay fades read rows, and 0.0 leaves unread rows
            // at full contrast.
            h.whiteAlpha.setAlpha(0.8f);
        } else {
            h.whiteAlpha.setAlpha(0.0f);
        }

        if (n.imgUrl != null) {
            h.text.setTextColor(res.getColor(R.color.white));
        } else {
            h.text.setTextColor(Color.BLACK);
        }

        // The holder keeps the last notification bound to this view, which isAllRead and
        // markAllRead read later.
        h.notification = n;
    }

    /**
     * Returns true when no holders exist yet, and otherwise checks only the notification last
     * bound to each inflated view.
     */
    public boolean isAllRead() {
        for (NotificationsViewHolder h : holders) {
            if (h.notification.isRead == false) {
                return false;
            }
        }
        return true;
    }

    /**
     * Updates the in-memory flag and the overlay for each inflated row, and the database entry,
     * keyed by secretId, for every cursor row.
     */
    public void markAllRead() {
        for (NotificationsViewHolder h : holders) {
            h.notification.isRead = true;
            h.whiteAlpha.setAlpha(0.8f);
        }
        Cursor c = getCursor();
        if (c != null) {
            // The cursor position is saved and restored after the loop, so the walk does not
            // disturb the row the adapter is bound to.
            int pos = c.getPosition();
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                AppController.get(mContext).markNotificationReadInDB(
                        ClientNotification.fromCursor(c).secretId);
            }
            c.moveToPosition(pos);
        }
    }

    /**
     * Both values come from Consts.NotificationItemTypeConst, so the item type must stay below
     * TYPE_COUNT.
     */
    @Override
    public int getItemViewType(int position) {
        // there is only one type.
        return TYPE_NOTIFICATION;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    public static class NotificationsViewHolder {
        public ImageView image;
        public TextView text;
        public AdvancedTextView message;
        public View whiteAlpha;

        public ClientNotification notification;

        /**
         * Child views are looked up once per row view, not on every bind.
         */
        public NotificationsViewHolder(View v) {
            image = (ImageView) v.findViewById(R.id.notif_image);
            text = (TextView) v.findViewById(R.id.notif_text);
            message = (AdvancedTextView) v.findViewById(R.id.notif_message);
            whiteAlpha = v.findViewById(R.id.white_alpha);
        }
    }

}
