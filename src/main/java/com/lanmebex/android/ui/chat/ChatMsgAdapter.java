/*
 * Binds a list of Message entries to chat rows, inflating a left layout for received messages and
 * a right layout for the user's own, and shows each entry as rich text, a still image or an
 * animated GIF according to its type. getView reuses recycled rows through a ViewHolder kept in
 * the view tag, so every bind resets the visibility of all three content views. GIF rows are
 * tracked in a map from message content to the view currently showing it, so an asynchronous
 * expression download can reach the right view and releaseAllGif can destroy the tracked views.
 * Clicks and long clicks go to an optional OnChatItemActionListener.
 */
package com.lanmebex.android.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbeza.cdownloader.core.CDownloader;
import com.lanbeza.cdownloader.core.DisplayImageOptions;
import com.lanmebex.android.R;
import com.lanmebex.android.customview.cgif.CGifView;
import com.lanmebex.android.customview.supertext.SuperTextView;
import com.lanmebex.android.model.Message;
import com.lanmebex.android.provider.SlyDatabaseHelper;
import com.lanmebex.android.service.OssDownloader;
import com.lanmebex.android.utils.Consts;
import com.lanmebex.android.utils.TimeUtil;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ChatMsgAdapter extends BaseAdapter implements Consts.ExpConst {
    /**
     * Values returned by getItemViewType; the list requires view types in the range 0 to
     * getViewTypeCount() - 1, so these must stay 0 and 1.
     */
    public interface IMsgViewType {
        int IMVT_COM_MSG = 0; // 收到对方的消息
        int IMVT_TO_MSG = 1; // 自己发送出去的消息
    }

    private OnChatItemActionListener mListener;
    private Context context;
    /**
     * Screen width in pixels, measured once in the constructor; a third of it is the target width
     * of image rows, e.g. 360 on a 1080-pixel screen.
     */
    private int mScreenWidth;
    /**
     * Maps a GIF message's content string to the view that last bound it; a view appears under at
     * most one key because getView removes its old entries before adding the new one.
     */
    private HashMap<String, CGifView> gifViewCahce;

    /**
     * Caches the child views of one inflated row; isComMsg records which of the two layouts it
     * came from.
     */
    class ViewHolder {
        public ImageView tvImageContent;
        public TextView tvSendTime;
        public SuperTextView tvContent;
        public CGifView tvGifContent;
        public boolean isComMsg = true;
    }

    private List<Message> coll;

    private LayoutInflater mInflater;

    public ChatMsgAdapter(Context context, List<Message> coll) {
        this.coll = coll;
        mInflater = LayoutInflater.from(context);
        this.context = context;
        Display d = ((WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point p = new Point();
        d.getSize(p);
        mScreenWidth = p.x;
        gifViewCahce = new HashMap<String, CGifView>();
    }

    public int getCount() {
        return coll.size();
    }

    public Object getItem(int position) {
        return coll.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Splitting rows by isOwner makes the list recycle a left-layout row only into another
     * received message and a right-layout row only into another own message.
     */
    public int getItemViewType(int position) {
        Message entity = coll.get(position);

        if (!entity.isOwner) {
            return IMsgViewType.IMVT_COM_MSG;
        } else {
            return IMsgViewType.IMVT_TO_MSG;
        }
    }

    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Relies on getItemViewType: a non-null convertView is taken to have the same layout as the
     * row being bound, so only its holder is fetched.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        Message entity = coll.get(position);
        boolean isComMsg = entity.isOwner ? false : true;

        if (convertView == null) {
            if (isComMsg) {
                convertView = mInflater.inflate(
                        R.layout.chatting_item_msg_text_left, null);
            } else {
                convertView = mInflater.inflate(
                        R.layout.chatting_item_msg_text_right, null);
            }

            viewHolder = new ViewHolder();
            viewHolder.tvSendTime = (TextView) convertView
                    .findViewById(R.id.tv_sendtime);
            viewHolder.tvContent = (SuperTextView) convertView
                    .findViewById(R.id.tv_chatcontent);
            viewHolder.isComMsg = isComMsg;
            viewHolder.tvImageContent = (ImageView) convertView
                    .findViewById(R.id.tv_imagecontent);
            viewHolder.tvGifContent = (CGifView) convertView
                    .findViewById(R.id.tv_gifcontent);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tvSendTime.setText(TimeUtil.createDetailTimestamp(context,
                entity.sentTime));

        // Type 0 is text; the other two content views are hidden because a recycled row may have
        // shown an image or GIF before.
        if (entity.type == 0) {
            viewHolder.tvImageContent.setVisibility(View.GONE);
            viewHolder.tvGifContent.setVisibility(View.GONE);
            viewHolder.tvContent.setVisibility(View.VISIBLE);
            viewHolder.tvContent.usingFace();
            viewHolder.tvContent.usingUrl();
            viewHolder.tvContent.setSuperText(entity.content);
        } else if (entity.type == 1) {
            viewHolder.tvImageContent.setVisibility(View.VISIBLE);
            viewHolder.tvContent.setVisibility(View.GONE);
            viewHolder.tvGifContent.setVisibility(View.GONE);
            // Content holds either a remote URL or a local file path; it is final because the
            // click listener below captures it.
            final String path = entity.content;
            if (path.startsWith("http")) {
                // The requested URL is the original plus a suffix carrying the target width, e.g.
                // "…@360w_1o" on a 1080-pixel screen; the icon drawable is shown when the URL is
                // empty or loading fails.
                StringBuilder builder = new StringBuilder();
                builder.append(path)
                        .append("@")
                        .append(Math.round(mScreenWidth / 3))
                        .append("w")
                        .append("_1o");
                DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.icon)
                        .showImageOnFail(R.drawable.icon)
                        .cacheInMemory()
                        .cacheOnDisc()
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build();
                CDownloader.getInstance().displayImage(builder.toString(), viewHolder.tvImageContent, options);
            } else {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                // This first pass only reads the file's dimensions into opt, without decoding
                // pixels.
                opt.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, opt);

                // The sample size is the integer ratio of image width to target width, e.g. a
                // 1440-pixel-wide file on a 1080-pixel screen gives 1440 / 360 = 4; the view gets
                // the target width and a height keeping the aspect ratio, so 1440x1080 becomes
                // 360x270.
                int widCoeff = opt.outWidth / Math.round(mScreenWidth / 3);
                viewHolder.tvImageContent.getLayoutParams().width = Math.round(mScreenWidth / 3);
                viewHolder.tvImageContent.getLayoutParams().height = (int) (opt.outHeight * 1.0f / opt.outWidth * Math.round(mScreenWidth / 3));
                opt.inSampleSize = widCoeff;
                opt.inJustDecodeBounds = false;

                DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory()
                        .cacheOnDisc()
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .decodingOptions(opt)
                        .build();

                CDownloader.getInstance().displayImage("file://" + path, viewHolder.tvImageContent, options);
            }

            // Opens ImageViewActivity with the same URL or path this row was bound to.
            viewHolder.tvImageContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, ImageViewActivity.class);
                    i.putExtra("IMAGE_PATH", path);
                    context.startActivity(i);
                }
            });
        } else if (entity.type == 2) {
            // This recycled view may still be registered under a previous row's key; removing it
            // first stops a pending download for that row from drawing into this one.
            gifViewCahce.values().removeAll(Collections.singleton(viewHolder.tvGifContent));
            gifViewCahce.put(entity.content, viewHolder.tvGifContent);
            viewHolder.tvImageContent.setVisibility(View.GONE);
            viewHolder.tvContent.setVisibility(View.GONE);
            viewHolder.tvGifContent.setVisibility(View.VISIBLE);
            // Content is split on '/': the first segment is passed to isExpressionExist, which
            // returns a directory or null, and the second segment is the file name without the
            // .gif extension.
            final String key = entity.content;
            final String[] info = entity.content.split("/");
            String rootPath = SlyDatabaseHelper.getDatabaseHelper(context).isExpressionExist(info[0]);
            if (rootPath != null) {
                viewHolder.tvGifContent.insertGif(rootPath + "/" + info[1] + ".gif");
            } else {
                // Without a stored directory, an earlier download is looked for in expTmpPath as
                // first_second.gif before fetching the file.
                String path = expTmpPath + File.separator + info[0] + "_" + info[1] + ".gif";
                File exp = new File(path);
                if (exp.exists()) {
                    viewHolder.tvGifContent.insertGif(path);
                } else {
                    // The callback runs later, so it looks the view up by key rather than using
                    // this row's holder, which may have been rebound by then.
                    OssDownloader.downloadSingleExp(context, info[0], info[1], new OssDownloader.ExpDownloadCallback() {
                        @Override
                        public void onDownloadStart() {

                        }

                        @Override
                        public void onDownloadProcess(int process) {

                        }

                        @Override
                        public void onDownloadFinish(String filePath) {
                            CGifView gifView = gifViewCahce.get(key);
                            if (gifView != null) {
                                gifView.insertGif(filePath);
                            }
                            // Other rows showing the same expression pick the file up on rebind.
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onDownloadFailure() {

                        }
                    });
                }
            }
        }

        // Both listeners are set on every bind so a recycled row reports its current position, not
        // the one it was inflated for.
        viewHolder.tvContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if(ChatMsgAdapter.this.mListener != null)
                    ChatMsgAdapter.this.mListener.onTextViewLongClicked(position);
                return true;
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ChatMsgAdapter.this.mListener != null)
                    ChatMsgAdapter.this.mListener.onBackgroundClicked();
            }
        });

        return convertView;
    }

    /**
     * May be left unset; both click handlers check for null before calling.
     */
    public void setActionListener(OnChatItemActionListener listener) {
        this.mListener = listener;
    }

    /**
     * Calls destroy on every GIF view tracked in the cache; the entries themselves are not removed
     * from the map.
     */
    public void releaseAllGif() {
        for (String key : gifViewCahce.keySet()) {
            CGifView g = gifViewCahce.get(key);
            if (g != null) {
                g.destroy();
            }
        }
    }
}
