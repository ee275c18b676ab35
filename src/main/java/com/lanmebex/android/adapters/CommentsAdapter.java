/*
 * Backs a list of comments on one post, turning each comment into a row with its author text, like
 * heart, floor number and time, and an avatar tinted from the comment's colour values. getView
 * binds rows through a cached view holder, and taps either reply through the hosting activity or
 * open a long-press dialog. Like toggles, deletes and reports change the local list first, refresh
 * the list, and then call AppController. CommentsSessionListener receives the like and unlike
 * results and reverts the local entry when the status is not 200. Callers get that listener from
 * getListener.
 */
package com.lanmebex.android.adapters;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbeza.cdownloader.core.CDownloader;
import com.lanbeza.cdownloader.core.DisplayImageOptions;
import com.facebook.rebound.BaseSpringSystem;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;
import com.lanmebex.android.AppSessionListener;
import com.lanmebex.android.R;
import com.lanmebex.android.accounts.SlyAccountManager;
import com.lanmebex.android.customview.supertext.SuperTextView;
import com.lanmebex.android.model.SecretComment;
import com.lanmebex.android.model.SecretPost;
import com.lanmebex.android.service.AppController;
import com.lanmebex.android.ui.CommentListActivity;
import com.lanmebex.android.ui.chat.ChatActivity;
import com.lanmebex.android.utils.Consts;
import com.lanmebex.android.utils.ImageViewNoLayout;
import com.lanmebex.android.utils.PaoPaoDialog;
import com.lanmebex.android.utils.TimeUtil;
import com.lanmebex.android.utils.ToastUtil;
import com.lanmebex.android.utils.UmengTrackUtil;
import com.lanmebex.android.utils.Util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CommentsAdapter extends BaseAdapter implements Consts.UIConst, Consts.UIChatConst, Consts.AdaptersConst,
		Consts.UmengEventConst {

	private Context mContext;
	private AppController mAppController;
	/**
	 * Read by startChat for the post id, image and message. It can be replaced through setPost
	 * without changing mItems.
	 */
	private SecretPost mPost;
	/**
	 * Holds the same list object as post.comments, so removals and additions here also change the
	 * post's list. It may be null after setComments(null), which getCount and getItem tolerate.
	 */
	private List<SecretComment> mItems;

	private LayoutInflater mInflater;
	private int mCrownColor;
	private int mGreyColor;
	private int mWhite;
	private CommentsSessionListener mAppSessionListener;

	private DisplayImageOptions options;

	/**
	 * Holds the positions that have already faded in. Each position fades at most once for the
	 * life of the adapter, even when its row is inflated again later.
	 */
	private final Set<Integer> mAnimatedPositions = new HashSet<Integer>();
	private final BaseSpringSystem mSpringSystem = SpringSystem.create();

	public CommentsAdapter(Context context, SecretPost post, AppController appController) {
		this.mContext = context;

		this.mPost = post;
		// A null post still gives a usable empty list, so getCount returns 0 instead of relying on
		// the null checks.
		if (post != null) {
			this.mItems = post.comments;
		} else {
			this.mItems = new ArrayList<SecretComment>();
		}
		this.mAppController = appController;

		this.mInflater = LayoutInflater.from(context);
		this.mAppSessionListener = new CommentsSessionListener();

		mCrownColor = Color.rgb(88, 182, 225);
		mGreyColor = mContext.getResources().getColor(R.color.grey_comment);
		mWhite = Color.WHITE;

		// Images are cached in memory and on disc. RGB_565 uses 2 bytes per pixel instead of 4,
		// which halves avatar bitmap memory.
		options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	public void setPost(SecretPost post) {
		this.mPost = post;
	}

	/**
	 * Does not call notifyDataSetChanged, so the caller must refresh the list after swapping
	 * comments.
	 */
	public void setComments(List<SecretComment> comments) {
		this.mItems = comments;
	}

	public AppSessionListener getListener() {
		return this.mAppSessionListener;
	}

	public int getCount() {
		return (mItems != null) ? mItems.size() : 0;
	}

	@Override
	public SecretComment getItem(int i) {
		// With a non-null list, an index outside 0..size-1 throws from List.get.
		return (mItems != null) ? mItems.get(i) : null;
	}

	@Override
	public long getItemId(int i) {
		// The id is just the position, so ids shift whenever an earlier comment is removed.
		return i;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		// Set up view holder pattern
		final SecretComment clientComment = getItem(position);

		final CommentsViewHolder holder;

		// A fresh row is built only when there is no recycled view. Recycled rows skip the fade
		// and reuse their holder and spring.
		if (view == null) {
			view = mInflater.inflate(R.layout.post_comment, null);
			if (!mAnimatedPositions.contains(position)) {
				view.setAlpha(0);
				view.animate().alpha(1).setDuration(100).start();
				mAnimatedPositions.add(position);
			}

			holder = new CommentsViewHolder(view);
			// Each row owns one spring, and its listener is bound to that holder's commentHolder.
			// The spring therefore moves only this row's content.
			holder.commentPanningSpring = mSpringSystem.createSpring();
			holder.commentPanningSpring.addListener(new CommentPanningSpringListener(holder));
			view.setTag(holder);
		} else {
			holder = (CommentsViewHolder) view.getTag();
		}
		// reset spring value
		holder.commentPanningSpring.setCurrentValue(0);
		// Recycled rows may still carry the offset or report state of the item they showed before,
		// so both are cleared before binding.
		holder.commentHolder.setTranslationX(0);
		holder.isReportShowing = false;

		String showText;
		// With no reply label the text reads "name:  comment". Otherwise the reply marker and the
		// label sit between the name and the colon.
		if (TextUtils.isEmpty(clientComment.replyLabel)) {
			showText = clientComment.avatarName + ":  " + clientComment.comment;
		} else {
			showText = clientComment.avatarName + " 回复 " + clientComment.replyLabel + ":  " + clientComment.comment;
		}

		// set up highlight color
		holder.message.usingFace();
		holder.message.usingUrl();
		holder.message.setSuperText(showText);
		if (clientComment.author) {
			// Crown user
			holder.message.setTextColor(mCrownColor);
		} else {
			holder.message.setTextColor(mGreyColor);
		}

		// The drawable and its tint are set together so a recycled row never shows a red empty
		// heart or a grey filled one.
		if (clientComment.liked) {
			holder.heart.setImageResource(R.drawable.ic_heart_liked);
			holder.heart.setColorFilter(mContext.getResources().getColor(R.color.red));
		} else {
			holder.heart.setColorFilter(mContext.getResources().getColor(R.color.grey_placeholder));
			holder.heart.setImageResource(R.drawable.ic_heart_empty);
		}
		holder.heart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// position and clientComment are captured at bind time, so the click acts on the
				// item this row showed when it was bound.
				toggleCommentLike(clientComment, position);
			}
		});

		holder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		// Tapping a comment replies to its commenter
		holder.message.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping a comment someone else wrote asks the activity to reply to that
				// commenter. Tapping the user's own comment only shows a toast. mContext must be a
				// CommentListActivity or the cast throws.
				if (!clientComment.owner)
					{

					Log.e("PO", ""+position);
					((CommentListActivity)mContext).commentToCommenter(clientComment,position);

						}
				else
					ToastUtil.ShowToast(mContext, mContext.getString(R.string.comment_adapter_message_toast));
			}
		});
		
		// The whole row container repeats the message tap behaviour, so a tap outside the text
		// works the same way.
		holder.commentHolder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!clientComment.owner)
					{

					Log.e("PO", ""+position);
					((CommentListActivity)mContext).commentToCommenter(clientComment,position);

						}
				else
					ToastUtil.ShowToast(mContext, mContext.getString(R.string.comment_adapter_message_toast));
			}
		});

		holder.message.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press so the ordinary click does not fire as
				// well.
				new LongClickDialog(mContext,position,clientComment).show();
				return true;
			}

		});
		holder.commentHolder.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				new LongClickDialog(mContext,position,clientComment).show();
				return true;
			}
		});

		holder.commentItem = clientComment;

		// At zero likes the count and small heart become INVISIBLE and keep their space, while the
		// dot is GONE and collapses.
		if (clientComment.likeCount == 0) {
			holder.heartCount.setVisibility(View.INVISIBLE);
			holder.heartSmall.setVisibility(View.INVISIBLE);
			holder.commentDot.setVisibility(View.GONE);
		} else {
			holder.heartCount.setVisibility(View.VISIBLE);
			holder.heartSmall.setVisibility(View.VISIBLE);
			holder.commentDot.setVisibility(View.VISIBLE);
			holder.heartCount.setText(String.valueOf(clientComment.likeCount));
		}
		// Builds the floor number, the floor label, two spaces and then a relative time from
		// TimeUtil, for example "3" followed by the label and the time.
		holder.timestamp.setText(clientComment.floorNumber+mContext.getString(R.string.comment_adapter_floor)+"  "+ TimeUtil.createTimestamp(mContext, clientComment.sentTime));

		// Non-author rows draw the downloaded symbol tinted with the comment's RGB over a circle
		// of the same colour. That circle uses alpha 64 of 255, about a quarter opacity. Author
		// rows use a white crown on a solid circle in mCrownColor.
		if (!clientComment.author) {
			// Avatar color
			int color = Color.rgb(clientComment.avatarColorR.shortValue(), clientComment.avatarColorG.shortValue(),
					clientComment.avatarColorB.shortValue());
			holder.avatar.setColorFilter(color);

			// Display image.
			CDownloader.getInstance().displayImage(clientComment.avatarSymbolUrl, holder.avatar, options, null);

			Drawable d = mContext.getResources().getDrawable(R.drawable.avatar_circle);
			int alphaColor = Color.argb(64, clientComment.avatarColorR.shortValue(),
					clientComment.avatarColorG.shortValue(), clientComment.avatarColorB.shortValue());
			d.setColorFilter(alphaColor, PorterDuff.Mode.SRC_ATOP);
			Util.setBackground(holder.avatar, d);
		} else {
			// avatar color to white
			holder.avatar.setColorFilter(mWhite);
			holder.avatar.setImageResource(R.drawable.ic_avatar_crown);

			Drawable d = mContext.getResources().getDrawable(R.drawable.avatar_circle);
			d.setColorFilter(mCrownColor, PorterDuff.Mode.SRC_ATOP);
			Util.setBackground(holder.avatar, d);
		}

		return view;
	}

	private void startChat(final SecretComment comment, final int position) {
		String phone = SlyAccountManager.get(mContext).getPhone();
		// The phone number is hashed into an alias id and never placed in the chat extras itself.
		String pushAliasId = Util.sha1HashBase64MD5(phone);

		// The chat id is an MD5 of a query-style string built from the post id, the user's alias
		// and the commenter's alias.
		String whisperId = Util.MD5("SecretId=" + mPost.id + "&MyAliasId=" + pushAliasId + "&WhisperAliasId="
				+ comment.aliasId);

		Intent i = new Intent(mContext, ChatActivity.class);
		Bundle chatb = new Bundle();
		chatb.putString("chat_secret_id", mPost.id);
		chatb.putString("chat_secret_image", mPost.cdnImageUrl);
		chatb.putString("chat_secret_message", mPost.message);
		chatb.putString("sender_id", comment.aliasId);
		chatb.putString("sender_name", comment.avatarName);
		chatb.putString("chat_id", whisperId);
		i.putExtras(chatb);
		mContext.startActivity(i);
	}

	private void deleteDialog(final int position) {

		// The delete runs only on the positive button. The negative button only gets a label and
		// does nothing else.
		PaoPaoDialog.Builder builder = new PaoPaoDialog.Builder(mContext);
		builder.setMessage(R.string.comment_long_click_delete).setPositiveText(android.R.string.yes)
				.setPositiveListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteComment(position);
						UmengTrackUtil.get(mContext).trackMetric("umeng_on_comment_delete");
					}
				}).setNegativeText(android.R.string.no);

		PaoPaoDialog dialog = builder.createDialog();
		dialog.show();
	}

	private void toggleCommentLike(final SecretComment clientComment, final int position) {
		// Flips the flag first. The following line then reads the new value, so a like adds 1 and
		// an unlike subtracts 1, for example 4 becomes 5 on liking.
		mItems.get(position).liked = !clientComment.liked;
		mItems.get(position).likeCount = clientComment.liked ? clientComment.likeCount + 1 : clientComment.likeCount - 1;

		// The list is refreshed before the server call, so the heart changes at once. A failure is
		// handled later by CommentsSessionListener.
		notifyDataSetChanged();

		if (clientComment.liked) {
			mAppController.likeComment(clientComment);
			UmengTrackUtil.get(mContext).trackMetric("umeng_on_click_comment_heart");
		} else {
			mAppController.unlikeComment(clientComment);
		}
	}

	/**
	 * Removes the item locally before the remote call. The delete result is ignored by the session
	 * listener, so the local removal stays whatever the server answers.
	 */
	public void deleteComment(int position) {
		SecretComment comment = mItems.get(position);
		mItems.remove(position);
		notifyDataSetChanged();

		// Remote.
		mAppController.deleteComment(comment);
	}

	/**
	 * A reported comment is hidden at once, and the user is told before the server request is
	 * sent.
	 */
	public void reportComment(int position) {
		SecretComment comment = mItems.get(position);
		mItems.remove(position);
		notifyDataSetChanged();
		ToastUtil.ShowToast(mContext, mContext.getString(R.string.content_reported_message));
		UmengTrackUtil.get(mContext).trackMetric("umeng_on_comment_report");

		// Remote
		mAppController.reportComment(comment);
	}

	/**
	 * Only the remote call is made. The list and the view are left unchanged.
	 */
	public void blockAuthor(int position) {
		SecretComment comment = mItems.get(position);

		mAppController.blockAuthor(comment);
	}

	public void notifyNewComment(SecretComment comment) {
		if (mItems == null) {
			mItems = new ArrayList<SecretComment>();
		}
		// Appends at the end, and creates the list first if it is null. Adding at index size() is
		// the same as a plain add.
		mItems.add(mItems.size(), comment);
		notifyDataSetChanged();
	}

	/**
	 * Despite the block text in the description, the positive button here only reports the
	 * comment.
	 */
	private void showReportOrBlockDialog(final int position) {

		PaoPaoDialog.Builder builder = new PaoPaoDialog.Builder(mContext);
		builder.setMessage(R.string.report_block_dialog_description).setPositiveText(R.string.report)
				.setPositiveListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						reportComment(position);
					}
				}).setNegativeText(R.string.alert_cancel);
		Dialog dialog = builder.createDialog();
		dialog.show();
	}

	// view holder class
	public static class CommentsViewHolder {
		public View view;
		public SuperTextView message;
		public ImageViewNoLayout avatar;
		public ImageView heart;
		public ImageView heartSmall;
		public TextView heartCount;
		public TextView timestamp;
		public SecretComment commentItem;
		public View commentDot;
		public ViewGroup commentHolder;

		public Spring commentPanningSpring;
		public boolean isReportShowing;

		public CommentsViewHolder(View v) {
			message = (SuperTextView) v.findViewById(R.id.comment_text);
			avatar = (ImageViewNoLayout) v.findViewById(R.id.comment_avatar);
			heart = (ImageView) v.findViewById(R.id.comment_heart_icon);
			heartSmall = (ImageView) v.findViewById(R.id.comment_heart_icon_small);
			timestamp = (TextView) v.findViewById(R.id.comment_timestamp);
			heartCount = (TextView) v.findViewById(R.id.comment_heart_count_text);
			commentDot = v.findViewById(R.id.comment_dot);
			commentHolder = (ViewGroup) v.findViewById(R.id.commentHolder);
			view = v;
		}
	}

	/**
	 * Moves a row's content sideways as its spring changes.
	 */
	private class CommentPanningSpringListener extends SimpleSpringListener {
		private CommentsViewHolder mHolder;
		private View mCommentViewToAnimate;
		private double mReportButtonTranslationX;

		private CommentPanningSpringListener(CommentsViewHolder holder) {
			mHolder = holder;
			mCommentViewToAnimate = holder.commentHolder;
		}

		@Override
		public void onSpringUpdate(Spring spring) {
			// Maps the spring value from the range 0..1 onto 0..mReportButtonTranslationX. A value
			// of 0.5 with a distance of 100 would give 50.
			float mappedValue = (float) SpringUtil.mapValueFromRangeToRange(spring.getCurrentValue(), 0d, 1d, 0d,
					mReportButtonTranslationX);
			mCommentViewToAnimate.setTranslationX(mappedValue);

		}

		@Override
		public void onSpringActivate(Spring spring) {
			super.onSpringActivate(spring);

		}

		@Override
		public void onSpringAtRest(Spring spring) {
			super.onSpringAtRest(spring);

		}
	}

	private class CommentsSessionListener extends AppSessionListener {
		@Override
		public void onDeleteCommentComplete(int statusCode, String reasonPhrase, SecretComment comment) {
			// ignore
		}

		/**
		 * Runs only when the like request fails. It finds the list entry with the same commentId,
		 * sets its liked flag and count from the callback's comment, stops at the first match, and
		 * refreshes the list.
		 */
		@Override
		public void onLikeCommentComplete(int statusCode, String reasonPhrase, SecretComment comment) {
			// Check again and roll back if necessary.
			if (statusCode != 200) {
				for (SecretComment s : mItems) {
					if (s.commentId.equals(comment.commentId)) {
						// Restore.
						s.liked = !comment.liked;
						s.likeCount = (comment.liked) ? comment.likeCount + 1 : comment.likeCount - 1;
						break;
					}
				}

				notifyDataSetChanged();
			}
		}

		@Override
		public void onUnLikeCommentComplete(int statusCode, String reasonPhrase, SecretComment comment) {
			// Check again and roll back if necessary.
			if (statusCode != 200) {
				// Same handling as the like callback for a failed unlike, again matched by
				// commentId.
				for (SecretComment s : mItems) {
					if (s.commentId.equals(comment.commentId)) {
						// Restore.
						s.liked = !comment.liked;
						s.likeCount = (comment.liked) ? comment.likeCount + 1 : comment.likeCount - 1;
						break;
					}
				}

				notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * A two-action popup opened by a long press: the top item copies the comment text, and the
	 * second item deletes or reports depending on ownership.
	 */
	class LongClickDialog extends Dialog{

		public LongClickDialog(final Context context, final int position,final SecretComment clientComment) {
			super(context);
			this.getWindow().getAttributes().windowAnimations = R.style.CustomDialogAnimation;
			// Android requires window features before content is set, so this must precede
			// setContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE); 
			setContentView(R.layout.comment_dialog);
			TextView topTextView = (TextView)findViewById(R.id.top);
			topTextView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Util.WordsCopy(mContext,clientComment.comment);
					LongClickDialog.this.dismiss();
				}
			});
			TextView deleTextView = (TextView)findViewById(R.id.delete);
			// Owners see the delete label and get the delete confirmation. Everyone else sees the
			// report label and gets the report dialog.
			if (clientComment.owner)
				{
				deleTextView.setText("删除");
					}
			else
				{
				deleTextView.setText("举报");
					}
			deleTextView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (clientComment.owner)
						deleteDialog(position);
					else
						showReportOrBlockDialog(position);
					// The popup closes right after opening the follow-up dialog, so only the
					// confirmation remains on screen.
					LongClickDialog.this.dismiss();
				}
			});
		}
		
	}

}
