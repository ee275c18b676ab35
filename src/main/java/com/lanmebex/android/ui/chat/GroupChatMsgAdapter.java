/*
 * Binds a list of chat messages to row views for a group chat list, picking a left or right layout
 * by whether the current user sent the message. Each row shows a timestamp, the sender's name and
 * avatar, and one of three bodies chosen by message type: rich text, a still image from a URL or
 * local file, or an animated expression. An expression comes from an installed package, a temp
 * file or a download. Rows are reused through a ViewHolder kept in the view's tag, and each GIF
 * view that gets bound is stored in a map so releaseAllGif can destroy them all.
 */
package com.lanmebex.android.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Implements ExpConst, which supplies expTmpPath, the temp directory used for expressions not
 * found in an installed package.
 */
public class GroupChatMsgAdapter extends BaseAdapter implements
		Consts.ExpConst {
	/**
	 * The backing list is read directly by getCount, getItem and getView, so changes to it show up
	 * only after the owner calls notifyDataSetChanged.
	 */
	private List<Message> coll;
	private Context context;
	private LayoutInflater mInflater;
	private int mScreenWidth;
	private float density;
	private String suffix;
	private OnChatItemActionListener mListener;
	/**
	 * Maps expression content to the last GIF view bound for it. Entries are never removed here,
	 * so releaseAllGif may reach views that now show other rows.
	 */
	private HashMap<String, CGifView> gifViewCahce;

	public GroupChatMsgAdapter(Context context, List<Message> coll) {
		this.coll = coll;
		this.context = context;
		mInflater = LayoutInflater.from(context);
		Display d = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		d.getMetrics(metrics);
		density = metrics.density;
		mScreenWidth = metrics.widthPixels;
		// Avatar URL suffix that asks for a width of 48dp in pixels. At density 2.0 it is
		// "@96w.png"; at 1.5 it is "@72w.png".
		suffix = "@" + String.valueOf((int) (48 * density)) + "w.png";
		gifViewCahce = new HashMap<String, CGifView>();
	}

	@Override
	public int getCount() {
		return coll.size();
	}

	@Override
	public Object getItem(int position) {
		return coll.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		Message entity = coll.get(position);
		return !entity.isOwner ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Message message = coll.get(position);
		boolean isComMsg = !message.isOwner;
		ViewHolder viewHolder;
		// Only newly inflated rows look up their child views; recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null) {
			if (isComMsg) {
				convertView = mInflater.inflate(
						R.layout.group_chat_item_msg_text_left, null);
			} else {
				convertView = mInflater.inflate(
						R.layout.group_chat_item_msg_text_right, null);
			}
			viewHolder = new ViewHolder();
			viewHolder.tvSendTime = (TextView) convertView
					.findViewById(R.id.tv_sendtime);
			viewHolder.tvContent = (SuperTextView) convertView
					.findViewById(R.id.tv_chatcontent);
			viewHolder.senderIcon = (ImageView) convertView
					.findViewById(R.id.iv_senderIcon);
			viewHolder.senderName = (TextView) convertView
					.findViewById(R.id.tv_senderName);
			viewHolder.tvImageContent = (ImageView) convertView
					.findViewById(R.id.tv_imagecontent);
			viewHolder.tvGifContent = (CGifView) convertView
					.findViewById(R.id.tv_gifcontent);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Records which message this holder now shows, so the asynchronous GIF callback can tell
		// whether the row has been recycled before it fills the view.
		viewHolder.boundMessage = message;
		viewHolder.tvSendTime.setText(TimeUtil.createDetailTimestamp(context,
				message.sentTime));
		// Each branch hides the two body views it does not use, because a recycled row may still
		// show its previous message's body.
		if (message.type == 0) {// 文字
			viewHolder.tvImageContent.setVisibility(View.GONE);
			viewHolder.tvGifContent.setVisibility(View.GONE);
			viewHolder.tvContent.setVisibility(View.VISIBLE);
			viewHolder.tvContent.usingFace();
			viewHolder.tvContent.usingUrl();
			viewHolder.tvContent.setSuperText(message.content);
		} else if (message.type == 1) {// 图片
			viewHolder.tvImageContent.setVisibility(View.VISIBLE);
			viewHolder.tvContent.setVisibility(View.GONE);
			viewHolder.tvGifContent.setVisibility(View.GONE);
			final String path = message.content;
			// Remote images get a size hint appended: on a 1080-pixel-wide screen the loaded URL
			// is path + "@360w_1o".
			if (path.startsWith("http")) {
				StringBuilder builder = new StringBuilder();
				builder.append(path).append("@")
						.append(Math.round(mScreenWidth / 3)).append("w")
						.append("_1o");
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showImageForEmptyUri(R.drawable.icon)
						.showImageOnFail(R.drawable.icon).cacheInMemory()
						.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565)
						.build();
				CDownloader.getInstance().displayImage(builder.toString(),
						viewHolder.tvImageContent, options);
			} else {
				// A local file is first read for its bounds only, so the view can be sized to a
				// third of the screen width at the image's aspect ratio before any pixels are
				// decoded.
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, opt);
				viewHolder.tvImageContent.getLayoutParams().width = Math
						.round(mScreenWidth / 3);
				// For example, a 3000x4000 photo on a 1080-wide screen gives a view 360 wide and
				// 480 high.
				viewHolder.tvImageContent.getLayoutParams().height = (int) (opt.outHeight
						* 1.0f
						/ opt.outWidth * Math.round(mScreenWidth / 3));
				// The sample size is the width ratio truncated to an integer: 3000 / 360 gives 8.
				// Images narrower than the target give 0.
				opt.inSampleSize = (opt.outWidth)
						/ (Math.round(mScreenWidth / 3));
				opt.inJustDecodeBounds = false;

				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.cacheInMemory().cacheOnDisc()
						.bitmapConfig(Bitmap.Config.RGB_565).decodingOptions(opt)
						.build();
				CDownloader.getInstance().displayImage("file://" + path,
						viewHolder.tvImageContent, options);
			}

			// The click opens the full-size viewer with the original path, not with the resized
			// URL.
			viewHolder.tvImageContent.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(context, ImageViewActivity.class);
					i.putExtra(ImageViewActivity.IAMGE_PATH, path);
					context.startActivity(i);
				}
			});
		} else if (message.type == 2) {// 表情
			// Keyed by expression content, so the last view bound to a key wins. The download
			// callback fills the view bound here if it still shows this message.
			gifViewCahce.put(message.content, viewHolder.tvGifContent);
			final ViewHolder holder = viewHolder;
			viewHolder.tvImageContent.setVisibility(View.GONE);
			viewHolder.tvContent.setVisibility(View.GONE);
			viewHolder.tvGifContent.setVisibility(View.VISIBLE);
			final String key = message.content;
			// Content has the form "first/second". The first part is looked up as an installed
			// expression package, and its root directory is used if found. Otherwise a temp file
			// named first_second.gif under expTmpPath is tried, and the expression is downloaded
			// only when that file is missing.
			final String[] info = message.content.split("/");
			String rootPath = SlyDatabaseHelper.getDatabaseHelper(context)
					.isExpressionExist(info[0]);
			if (rootPath != null) {
				viewHolder.tvGifContent.insertGif(rootPath + "/" + info[1]
						+ ".gif");
			} else {
				String path = expTmpPath + File.separator + info[0] + "_"
						+ info[1] + ".gif";
				File exp = new File(path);
				if (exp.exists()) {
					viewHolder.tvGifContent.insertGif(path);
				} else {
					OssDownloader.downloadSingleExp(context, info[0], info[1],
							new OssDownloader.ExpDownloadCallback() {

								@Override
								public void onDownloadStart() {

								}

								@Override
								public void onDownloadProcess(int percent) {

								}

								@Override
								public void onDownloadFinish(String path) {
									// Compares by identity, so if the row has since been rebound
									// to another message, the downloaded GIF is not put into it.
									if (holder.boundMessage == message) {
										holder.tvGifContent.insertGif(path);
									}
								}

								@Override
								public void onDownloadFailure() {
								}
							});
				}
			}
		}

		viewHolder.senderName.setText(message.avatarName);

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon)
				.showImageOnFail(R.drawable.icon).cacheInMemory()
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Avatars are cached in memory only, while image bodies also use the disk cache.
		CDownloader.getInstance().displayImage(message.avatarUrl + suffix,
				viewHolder.senderIcon, options, null);
		// Listeners are set on every bind so they capture the current position, not the position
		// the recycled row had first. The avatar click casts the context to GroupChatActivity.
		viewHolder.senderIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((GroupChatActivity) context).showUserDetail(position);
			}
		});
		// Returns true even when no listener is set, so the long press is always consumed.
		viewHolder.tvContent.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (mListener != null)
					mListener.onTextViewLongClicked(position);
				return true;
			}
		});

		// Clicks on the row that no child view takes are reported to the listener.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null)
					mListener.onBackgroundClicked();
			}
		});

		return convertView;
	}

	public void setActionListener(OnChatItemActionListener listener) {
		this.mListener = listener;
	}

	static class ViewHolder {
		public TextView tvSendTime;
		public SuperTextView tvContent;
		public ImageView senderIcon;
		public TextView senderName;
		public ImageView tvImageContent;
		public CGifView tvGifContent;
		public Message boundMessage;
	}

	/**
	 * Destroys every GIF view held in the map. The map itself is not cleared, so later binds keep
	 * adding to it.
	 */
	public void releaseAllGif() {
		@SuppressWarnings("rawtypes")
		Iterator iterator = gifViewCahce.keySet().iterator();
		while (iterator.hasNext()) {
			CGifView g = gifViewCahce.get(iterator.next());
			if (g != null) {
				g.destroy();
			}
		}
	}
}
