/*
 * Holds the views of one post row, looked up once in the constructor, plus per-row state used
 * while the post's image and its blurred copy load. When the image loader reports a finished load
 * through the inner listener, the listener makes the image opaque, hides the progress bar, starts
 * blur work through PostViewHelper.onDemand with a PreCalculatedBlurBitmap bound to this holder,
 * and then shows the icons. PreCalculatedBlurBitmap reads item, imageBlurred and
 * imageBlurredInterface from this holder and sets onDemandFinished when its blurred bitmap is
 * shown. toggleIconsVisibility shows or hides the counts, heart and message together, while
 * keeping the delivered icon and a zero comment count hidden.
 */
package com.lanmebex.android.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanbeza.cdownloader.core.assist.FailReason;
import com.lanbeza.cdownloader.core.listener.ImageLoadingListener;
import com.lanmebex.android.R;
import com.lanmebex.android.customview.SecretTextView;
import com.lanmebex.android.model.Post;
import com.lanmebex.android.model.SecretPost;
import com.lanmebex.android.ui.OnImageBluredInterface;
import com.lanmebex.android.utils.AdvancedTextView;
import com.lanmebex.android.utils.ImageViewNoLayout;

public class PostViewHolder extends BasePostViewHolder {

	public long itemId;
	public int type;
	public TextView commentCount;
	public SecretTextView message;
	public TextView deliveredLabel;
	public ImageView deliveredIcon;
	public TextView heartCount;
	public ImageView heartIcon;
	public ImageViewNoLayout image;
	public ImageViewNoLayout imageBlurred;
	public ImageView closeIcon;
	public ProgressBar progressBar;
	public View menu;
	public TextView remove;
	public TextView flag;
	public TextView timeLabel;
	public ListView commentsView;
	public TextView fromText;
	public AdvancedTextView subscribeButton;
	public AdvancedTextView shareButton;
	public FrameLayout postViewMain;
	public AsyncTask<Integer, Void, Bitmap> onDemandInstance;

	/**
	 * PreCalculatedBlurBitmap compares item.post by reference with the post it was started for, so
	 * assigning a new item when the row is rebound makes results for the older post be dropped.
	 */
	public PostListItem item;
	public String targetImageUrl;
	public boolean isShowingCoachMarks;
	public boolean isShowingModal;
	public OnImageBluredInterface imageBlurredInterface;
	public Integer[] onDemandParams = null;
	public float heartXOffset = 0;
	/**
	 * Set to true by PreCalculatedBlurBitmap once the blurred bitmap has been placed in
	 * imageBlurred.
	 */
	public boolean onDemandFinished = false;
	public boolean onDemandNecessary = true;
	Context mContext;

	public PostViewHolder(View v, int screenWidth, Context context) {
		mContext = context;
		postViewMain = (FrameLayout) v.findViewById(R.id.postViewHolder);
		menu = (View) v.findViewById(R.id.menu);
		image = (ImageViewNoLayout) v.findViewById(R.id.imagePost);
		imageBlurred = (ImageViewNoLayout) v.findViewById(R.id.image_post_blurred);
		commentCount = (TextView) v.findViewById(R.id.commentCountText);
		subscribeButton = (AdvancedTextView) v.findViewById(R.id.subscribe);
		shareButton = (AdvancedTextView) v.findViewById(R.id.share);
		message = (SecretTextView) v.findViewById(R.id.message_text);
		deliveredLabel = (TextView) v.findViewById(R.id.deliveredLabelText);
		deliveredIcon = (ImageView) v.findViewById(R.id.deliveredIcon);
		heartCount = (TextView) v.findViewById(R.id.heartCountText);
		heartIcon = (ImageView) v.findViewById(R.id.heart_icon);
		progressBar = (ProgressBar) v.findViewById(R.id.progress);
		// Starts hidden; onLoadingComplete hides it again and resets its alpha to 1.
		progressBar.setVisibility(View.INVISIBLE);
		closeIcon = (ImageView) v.findViewById(R.id.post_close_icon);
		remove = (TextView) v.findViewById(R.id.remove);
		flag = (TextView) v.findViewById(R.id.flag);
		fromText = (TextView) v.findViewById(R.id.fromText);
		timeLabel = (TextView) v.findViewById(R.id.sendTimeText);


		// One listener per holder, reused for every load; its callbacks reach this holder's views
		// through the outer instance.
		cdimageListener = new CDImageListener();
		
		view = v;
	}

	/**
	 * Only a completed load does any work: start, failure and cancel are empty, so a failed load
	 * starts no blur and leaves the icons as they were.
	 */
	public class CDImageListener implements ImageLoadingListener {
		@Override
		public void onLoadingStarted(String s, View view) {
		}

		@Override
		public void onLoadingFailed(String s, View view, FailReason failReason) {
		}

		@Override
		public void onLoadingComplete(String s, View view, Bitmap bitmap) {

			image.setAlpha(1.0f);
			progressBar.setVisibility(View.INVISIBLE);
			progressBar.setAlpha(1);
			// item must already be set when a load completes, since item.post is read here without
			// a check; the blur task is tied to this holder and that post.
			PostViewHelper.onDemand(mContext,
					PostViewHolder.this,
					new PreCalculatedBlurBitmap(mContext, item.post, PostViewHolder.this),
					24);
			// Icons become visible only after the image has arrived, so they never sit over an
			// empty row.
			PostViewHolder.this.toggleIconsVisibility(item.post, View.VISIBLE);
			Log.i("PostViewHolder", "Position: setting image");
		}

		@Override
		public void onLoadingCancelled(String s, View view) {
		}
	}
	
	public CDImageListener cdimageListener;

	/**
	 * Ignores this instance and acts on the holder that is passed in, through PostViewHelper.
	 */
	public void setPostLikeState(Context context, PostViewHolder holder, Post post) {
		PostViewHelper.setPostHeartIcon(holder, post, context);
	}

	/**
	 * Example: VISIBLE with a SecretPost that has no delivered icon leaves deliveredIcon GONE,
	 * shows the rest, then hides commentCount if the count is 0. Any other value, such as
	 * INVISIBLE, hides deliveredIcon with GONE and passes that value to the other four views.
	 */
	public void toggleIconsVisibility(Post post, int visibility) {
		if (visibility == View.VISIBLE) {
			if (post instanceof SecretPost && ((SecretPost) post).hasDeliveredIcon()) {
				deliveredIcon.setVisibility(View.VISIBLE);
			} else {
				deliveredIcon.setVisibility(View.GONE);
			}
		} else {
			deliveredIcon.setVisibility(View.GONE);
		}

		commentCount.setVisibility(visibility);
		heartIcon.setVisibility(visibility);
		heartCount.setVisibility(visibility);
		message.setVisibility(visibility);

		// Runs after the visibility is set above, so a zero count hides the comment count even
		// when VISIBLE was requested.
		if (post.getCommentCount() == 0) {
			commentCount.setVisibility(View.GONE);
		}
	}
}
