/*
 * Renders each shop pack as a row with an icon, a name, a description and a download label, and
 * runs the pack's download from that label. Row views are recycled through a ViewHolder stored as
 * the row's tag, and the label's own tag is set to the item it currently shows. Download callbacks
 * save their latest label text in downloadingText and write to the label only while its tag is
 * still their item, so a recycled row never shows another pack's progress. getView restores the
 * saved text when that item is bound again, and a finished download also notifies the optional
 * ExpShopDownloadListener.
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
import com.lanmebex.android.model.ExpressionShopItem;
import com.lanmebex.android.provider.SlyDatabaseHelper;
import com.lanmebex.android.service.OssDownloader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpShopListAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;

    private Context mContext;
    private ViewHolder viewHolder = null;
    private List<ExpressionShopItem> records;
    private DisplayImageOptions options;
    private List<TextView> progressTextList = new ArrayList<>();

    /**
     * Label text of items whose download was started, kept so a rebound row shows its own state.
     */
    private Map<ExpressionShopItem, String> downloadingText = new HashMap<>();

    /**
     * This is optional and stays null until setExpShopDownloadListener is called; the finish
     * callback checks it for null.
     */
    private ExpShopDownloadListener listener;

    public ExpShopListAdapter(Context context, List<ExpressionShopItem> records) {
        mContext = context;
        layoutInflater = LayoutInflater.from(this.mContext);
        this.records = records;
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.icon)
                .showImageOnFail(R.drawable.icon)
                .cacheInMemory()
                .cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public void setExpShopDownloadListener(ExpShopDownloadListener listener) {
        this.listener = listener;
    }

    /**
     * The host implements this to learn that some row's download completed; it carries no pack id.
     */
    public interface ExpShopDownloadListener {
        void onSuccess();
    }

    @Override
    public int getCount() {
        // The shared list is read live, so the host can refill it and then call
        // notifyDataSetChanged.
        return records.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new row inflates the layout and caches its child views in the tag; a recycled row
        // reuses them.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.expshop_list_item, null);

            viewHolder.icon = (ImageView) convertView.findViewById(R.id.exp_image);
            viewHolder.title = (TextView) convertView.findViewById(R.id.exp_name);
            viewHolder.desc = (TextView) convertView.findViewById(R.id.exp_discription);
            viewHolder.download = (TextView) convertView.findViewById(R.id.exp_download);

            progressTextList.add(viewHolder.download);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final ExpressionShopItem item= records.get(position);
        viewHolder.title.setText(item.name);
        viewHolder.desc.setText(item.description);
        CDownloader.getInstance().displayImage(item.iconLink, viewHolder.icon, options, null);
        // Callbacks compare against this tag to tell whether this label still shows their pack.
        viewHolder.download.setTag(item);

        /**
         * 如果已经被下载下来了， 就置灰并提示已下载。
         */
        if (SlyDatabaseHelper.getDatabaseHelper(mContext).isExpressionExist(item.emotionId) != null) {
            viewHolder.download.setEnabled(false);
            viewHolder.download.setText("已下载");
        } else {
            // A non-null entry means a download of this item was started and has not failed, so
            // the label stays disabled and shows the last progress or finished text. For example,
            // pack A scrolled away at 40% and then back shows "下载中 40%", disabled.
            String running = downloadingText.get(item);
            viewHolder.download.setEnabled(running == null);
            viewHolder.download.setText(running != null ? running : "下载");
            viewHolder.download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // the clicked view is this row's download label
                    final TextView progressText = (TextView) v;
                    // The callbacks capture both the item and this label. Because the label can
                    // later be rebound to another item, each callback updates the map first and
                    // touches the label only while its tag is still this item.
                    OssDownloader.downloadExpZip(mContext, item.emotionId, new OssDownloader.ExpDownloadCallback() {
                        @Override
                        public void onDownloadStart() {
                            TextView tv = progressText;
                            downloadingText.put(item, "下载中 0%");
                            // This is an identity comparison: a rebound label carries a different
                            // item object and is left alone. For example, if the label moved from
                            // pack A to pack C, A's progress updates only the map and C's row
                            // keeps its own text.
                            if (tv.getTag() == item) {
                                tv.setEnabled(false);
                                tv.setText("下载中 0%");
                            }
                        }

                        @Override
                        public void onDownloadProcess(int progress) {
                            TextView tv = progressText;
                            downloadingText.put(item, "下载中 " + progress + "%");
                            if (tv.getTag() == item) {
                                tv.setText("下载中 " + progress + "%");
                            }
                        }

                        @Override
                        public void onDownloadFinish(String zipFileFullName) {
                            TextView tv = progressText;
                            // The finished text stays in the map, so a later rebind that reaches
                            // the else branch shows it disabled rather than offering another
                            // download.
                            downloadingText.put(item, "已下载");
                            if (tv.getTag() == item) {
                                tv.setText("已下载");
                            }
                            if (listener != null) {
                                listener.onSuccess();
                            }
                        }

                        @Override
                        public void onDownloadFailure() {
                            TextView tv = progressText;
                            // Removing the entry lets a rebind show the enabled download label
                            // again, so the user can retry.
                            downloadingText.remove(item);
                            if (tv.getTag() == item) {
                                tv.setEnabled(true);
                                tv.setText("下载");
                            }
                        }
                    });
                }
            });
        }
        return convertView;
    }

    /**
     * Holds one row's child views and is stored as the row view's tag.
     */
    public class ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView desc;
        public TextView download;
    }
}
