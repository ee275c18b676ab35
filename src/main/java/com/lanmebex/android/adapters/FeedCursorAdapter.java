/*
 * Binds rows of a feed cursor to list rows of several kinds: pending posts, failed posts, secret
 * posts and promos. getItemViewType reads the raw type in column 3 to pick a kind, newView
 * inflates the matching layout and tags it with a holder, and bindView deserializes the blob in
 * column 6 into a model object, caches it by the id string in column 1 and fills the holder. Taps
 * on holder views come back to onClick, which forwards them with the item id as InteractionType
 * events to the OnInteractionListener. Promo buttons call back through PromoViewHolder into
 * AppController or the FeedFragment. Item ids are hashes of the column-1 string, and the
 * id-to-view maps let callers reach rows that have been bound.
 */
package com.lanmebex.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;

import com.lanbeza.cdownloader.core.CDownloader;
import com.lanbeza.cdownloader.core.DisplayImageOptions;
import com.lanmebex.android.R;
import com.lanmebex.android.model.PendingSecretPost;
import com.lanmebex.android.model.Promo;
import com.lanmebex.android.model.SecretPost;
import com.lanmebex.android.provider.Sly.FeedItems;
import com.lanmebex.android.service.AppController;
import com.lanmebex.android.ui.DialogShower;
import com.lanmebex.android.ui.FeedFragment;
import com.lanmebex.android.ui.OnPostReadListener;
import com.lanmebex.android.ui.coachmarks.Coachmarks;
import com.lanmebex.android.utils.Consts;
import com.lanmebex.android.utils.Log;
import com.lanmebex.android.utils.SizeUtils;
import com.lanmebex.android.utils.TimeUtil;
import com.lanmebex.android.utils.Util;

import java.util.HashMap;

public class FeedCursorAdapter extends CursorAdapter implements View.OnClickListener,
        PromoViewHolder.OnPromoActionListener,
        Consts.AdaptersConst, Consts.FeedItemTypeConst, Consts.SlyServiceConst {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Post items by post id; cleared on each changeCursor so rows from a new cursor are
     * deserialized again.
     */
    private HashMap<String, PostListItem> mItemsCache = new HashMap<String, PostListItem>();
    /**
     * Promos by id; only filled here and never cleared, so the first deserialized copy of a promo
     * is reused for the adapter's whole life.
     */
    private HashMap<String, Promo> mPromoCache = new HashMap<String, Promo>();
    /**
     * Used as a set of post ids that have been bound once; only the keys matter.
     */
    private HashMap<String, String> mReadCache = new HashMap<String, String>();


    private int mScreenWidth;
    /**
     * Screen width in dp, rounded; for example 1080 px at density 3.0 gives 360.
     */
    private int mDpWidth;

    private OnInteractionListener mInteractionListener;
    private OnBindListener mOnBindListener;
    private OnPostReadListener mOnPostReadListener;
    private DialogShower mDialogShower;
    private FeedFragment mFeedFragment;
    private Coachmarks mCoachmarks;

    /**
     * Item id to the view last bound for it; entries are only added or replaced, so a recycled
     * view can stay listed under earlier ids.
     */
    private HashMap<Long, View> mIdToViewMap = new HashMap<Long, View>();
    /**
     * Promo id to the view last bound for it, used by updatePromoInPlace.
     */
    private HashMap<String, View> mPromoIdToViewMap = new HashMap<String, View>();

    /**
     * When true, bindView skips the read tracking.
     */
    private boolean mSplashViewStream = false;
    /**
     * Must not be null, since resetState calls equalsIgnoreCase on it; "e_friend" shows the
     * delivered label.
     */
    private String mFeedType;

    /**
     * Leaves mFeedFragment null; the promo compose, share and refresh callbacks and the coachmark
     * branch of resetState read it.
     */
    public FeedCursorAdapter(Context c, OnInteractionListener listener, OnBindListener onBindListener,
                             OnPostReadListener postReadListener, DialogShower dialogShower, boolean isSplashViewStream,
                             String feedType) {
        // Starts with no cursor; the flag makes the adapter observe the content of the cursor once
        // one is set.
        super(c, null, FLAG_REGISTER_CONTENT_OBSERVER);
        mContext = c;
        mInteractionListener = listener;
        mInflater = LayoutInflater.from(c);

        DisplayMetrics dm = c.getResources().getDisplayMetrics();
        mScreenWidth = dm.widthPixels;
        mDpWidth = Math.round(dm.widthPixels / dm.density);
        mOnBindListener = onBindListener;
        mOnPostReadListener = postReadListener;
        mDialogShower = dialogShower;

        mSplashViewStream = isSplashViewStream;
        mFeedType = feedType;
    }

    /**
     * Takes the context from the fragment's activity, so the fragment must be attached when this
     * runs.
     */
    public FeedCursorAdapter(FeedFragment feedFragment, OnInteractionListener listener, OnBindListener onBindListener,
                             OnPostReadListener postReadListener, DialogShower dialogShower, boolean isSplashViewStream,
                             String feedType) {
        super(feedFragment.getActivity(), null, FLAG_REGISTER_CONTENT_OBSERVER);
        mContext = feedFragment.getActivity();
        mInteractionListener = listener;
        mInflater = LayoutInflater.from(mContext);

        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        mScreenWidth = dm.widthPixels;
        mDpWidth = Math.round(dm.widthPixels / dm.density);
        mOnBindListener = onBindListener;
        mOnPostReadListener = postReadListener;
        mDialogShower = dialogShower;

        mSplashViewStream = isSplashViewStream;
        mFeedFragment = feedFragment;

        mFeedType = feedType;
    }

    /**
     * Only the post cache is cleared after the swap; promo and read caches carry over to the new
     * cursor.
     */
    @Override
    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);
        mItemsCache.clear();
    }

    /**
     * Called at the end of resetState, after every part of the post holder has been set.
     */
    public interface OnBindListener {
        void onBind(PostViewHolder holder);
    }

    @Override
    public View newView(Context context, Cursor cur, ViewGroup parent) {

        int viewType = getItemViewType(cur.getPosition());


        switch (viewType) {
            case ITEM_TYPE_PENDING: {
                View v = mInflater.inflate(R.layout.feed_post_pending, parent, false);
                return v;
            }
            case ITEM_TYPE_SECRET: {
                View v = mInflater.inflate(R.layout.feed_post, parent, false);
                if (v != null) {
                    PostViewHolder pvh = new PostViewHolder(v, mScreenWidth, mContext);
                    v.setTag(pvh);
                    // The menu starts MENU_INITIAL_TRANSLATION_X px to the right, off screen, until a bind sets its
                    // position.
                    v.findViewById(R.id.menu).setTranslationX(MENU_INITIAL_TRANSLATION_X);
                    pvh.type = viewType;

                    DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
                    // Image area height is the screen width less 24 dp, for example 1080 − 24 × 3
                    // = 1008 px; the message gets the same height so the text lies over the image.
                    int height = (int) (mScreenWidth - 24.0f * dm.density);

                    pvh.image.getLayoutParams().height = height;
                    pvh.message.getLayoutParams().height = height;
                    return v;
                }
                // Falling out of the switch returns null, which only happens when inflation
                // returned null.
                break;

            }
            case ITEM_TYPE_FAILED: {
                View view = mInflater.inflate(R.layout.feed_post_failed, parent, false);
                if (view != null) {
                    PendingPostViewHolder holder = new PendingPostViewHolder(view);
                    view.setTag(holder);
                    holder.type = viewType;
                    // The id comes from the row the view is created for and is updated on each
                    // bind. The retry and remove click handlers report it.
                    holder.itemId = getItemId(cur.getPosition());
                    return view;
                }
                break;
            }
            case ITEM_TYPE_PROMO_ACTION:
            case ITEM_TYPE_PROMO_ACTION_BLOCKS:
            case ITEM_TYPE_PROMO_ACTION_TOPO:
            case ITEM_TYPE_PROMO_ANNOUNCEMENT:
            case ITEM_TYPE_PROMO_UNKNOWN: {
                View v = mInflater.inflate(R.layout.promo_action, parent, false);
                setupNewPromoView(v, cur.getPosition());
                return v;
            }
            case ITEM_TYPE_PROMO_MILESTONE: {
                View v = mInflater.inflate(R.layout.promo_action_milestone, parent, false);
                setupNewPromoView(v, cur.getPosition());
                return v;
            }
            case ITEM_TYPE_PROMO_INVITE: {
                View v = mInflater.inflate(R.layout.promo_invite, parent, false);
                setupNewPromoView(v, cur.getPosition());
                return v;
            }
            case ITEM_TYPE_PROMO_WEBVIEW: {
                View v = mInflater.inflate(R.layout.promo_webview, parent, false);
                setupNewPromoView(v, cur.getPosition());
                return v;
            }
            case ITEM_TYPE_PROMO_ICEBREAKER: {
                View v = mInflater.inflate(R.layout.promo_icebreaker, parent, false);
                setupNewPromoView(v, cur.getPosition());
                return v;
            }

            // ITEM_TYPE_PROMO_ANNOUNCEMENT_FLAG and unknown types get a placeholder with no holder,
            // and bindView has no case for them.
            default:
                View view = mInflater.inflate(R.layout.promo_temp, parent, false);
                return view;
        }


        return null;
    }

    /**
     * The holder gets this adapter as its action listener, so its button callbacks arrive in
     * onDismiss, onReload and the other promo methods below.
     */
    private void setupNewPromoView(View v, int position) {
        if (v != null) {


            PromoViewHolder holder = new PromoViewHolder(v, mDialogShower, this);
            holder.itemId = getItemId(position);

            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            // Same height rule as secret posts, so promo rows match their image area.
            int height = (int) (mScreenWidth - 24.0f * dm.density);

            holder.backgroundImage.getLayoutParams().height = height;
            holder.promoSubTitle.getLayoutParams().height = height;

            v.setTag(holder);
        }
    }

    @Override
    public void bindView(View v, Context context, Cursor cur) {

        int viewType = getItemViewType(cur.getPosition());

        switch (viewType) {
            case ITEM_TYPE_PENDING: {
                PendingSecretPost post = (PendingSecretPost) Util.fromByteArray(cur.getBlob(6));

                Uri uri = post.getPendingUri();

                if (uri != null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    // The file is decoded on every bind with no cache; if it cannot be decoded the
                    // result is null and the image is cleared.
                    Bitmap bm = BitmapFactory.decodeFile(uri.getPath(), options);

                    View postView = v.findViewById(R.id.pending_post);
                    if (postView != null) {
                        ((ImageView) postView).setImageBitmap(bm);
                    }
                }
                break;
            }
            case ITEM_TYPE_SECRET: {
                String postId = cur.getString(1);
                PostViewHolder holder = (PostViewHolder) v.getTag();
                // Looked up by the column-1 string but stored below under post.id.
                PostListItem item = mItemsCache.get(postId);
                if (item == null) {
                    SecretPost post = (SecretPost) Util.fromByteArray
                            (cur.getBlob(6));
                    // A null blob leaves the holder showing whatever it was last bound to.
                    if (post == null) {
                        Log.e("PostViewHolder", "No secret post found");
                        break;
                    }
                    item = new PostListItem(post);
                    mItemsCache.put(post.id, item);
                }

                holder.item = item;
                holder.itemId = getItemId(cur.getPosition());
                mIdToViewMap.put(holder.itemId, v);


                //Ensure that the post is marked READ
                if (!mSplashViewStream) {
                    if (mOnPostReadListener != null && mReadCache.containsKey(item.post.id)
                            && !item.post.isRead()) {
                        item.post.markRead();
                        mOnPostReadListener.onRead(item.post.id);
                    } else {
                        mReadCache.put(item.post.id, "");
                    }
                }
                // false here means the progress bar is shown while an image downloads.
                resetState(holder, mScreenWidth, mContext, false);
                break;
            }
            case ITEM_TYPE_FAILED: {
                String postId = cur.getString(1);
                PendingPostViewHolder holder = (PendingPostViewHolder) v.getTag();

                PostListItem item = mItemsCache.get(postId);
                if (item == null) {
                    PendingSecretPost post = (PendingSecretPost) Util.fromByteArray(cur.getBlob(6));
                    item = new PostListItem(post);
                    mItemsCache.put(postId, item);
                }

                holder.item = item;
                holder.itemId = getItemId(cur.getPosition());

                mIdToViewMap.put(holder.itemId, v);

                // Wires the retry and remove buttons to this row's holder and reloads the pending
                // image.
                resetPendingState(holder);

                break;
            }
            case ITEM_TYPE_PROMO_ACTION:
            case ITEM_TYPE_PROMO_ACTION_BLOCKS:
            case ITEM_TYPE_PROMO_ACTION_TOPO:
            case ITEM_TYPE_PROMO_INVITE:
            case ITEM_TYPE_PROMO_ANNOUNCEMENT:
            case ITEM_TYPE_PROMO_MILESTONE:
            case ITEM_TYPE_PROMO_ICEBREAKER:
            case ITEM_TYPE_PROMO_UNKNOWN: {
                PromoViewHolder holder = (PromoViewHolder) v.getTag();
                String id = cur.getString(1);
                Promo promo = mPromoCache.get(id);
                if (promo == null) {
                    promo = (Promo) Util.fromByteArray(cur.getBlob(6));
                    mPromoCache.put(id, promo);
                }
                holder.promo = promo;
                holder.bindData(context);

                // Rebinding overwrites the entry, so the map holds the last view shown for each
                // promo.
                mPromoIdToViewMap.put(id, v);
                break;
            }
            // Webview promos bind the same way as the other promo kinds.
            case ITEM_TYPE_PROMO_WEBVIEW: {
                PromoViewHolder holder = (PromoViewHolder) v.getTag();
                String id = cur.getString(1);
                Promo promo = mPromoCache.get(id);
                if (promo == null) {
                    promo = (Promo) Util.fromByteArray(cur.getBlob(6));
                    mPromoCache.put(id, promo);
                }
                holder.promo = promo;
                holder.bindData(context);

                mPromoIdToViewMap.put(id, v);
                break;
            }
        }

    }

    @Override
    public int getItemViewType(int position) {
        Cursor cursor = (Cursor) getItem(position);
        if (cursor != null) {
            int postType = cursor.getInt(3);
            switch (postType) {
                case FeedItems.TYPE_PENDING_SECRET:
                    return ITEM_TYPE_PENDING;
                case FeedItems.TYPE_PENDING_SECRET_FAILED:
                    return ITEM_TYPE_FAILED;
                case FeedItems.TYPE_PROMO_ACTION:
                    return ITEM_TYPE_PROMO_ACTION;
                case FeedItems.TYPE_PROMO_ACTION_BLOCKS:
                    return ITEM_TYPE_PROMO_ACTION_BLOCKS;
                case FeedItems.TYPE_PROMO_ACTION_TOPO:
                    return ITEM_TYPE_PROMO_ACTION_TOPO;
                case FeedItems.TYPE_PROMO_INVITE:
                    return ITEM_TYPE_PROMO_INVITE;
                case FeedItems.TYPE_PROMO_WEBVIEW:
                    return ITEM_TYPE_PROMO_WEBVIEW;
                case FeedItems.TYPE_PROMO_ANNOUNCEMENT:
                    return ITEM_TYPE_PROMO_ANNOUNCEMENT;
                case FeedItems.TYPE_PROMO_ANNOUNCEMENT_FLAG:
                    return ITEM_TYPE_PROMO_ANNOUNCEMENT_FLAG;
                case FeedItems.TYPE_PROMO_MILESTONE:
                    return ITEM_TYPE_PROMO_MILESTONE;
                case FeedItems.TYPE_PROMO_ICEBREAKER:
                    return ITEM_TYPE_PROMO_ICEBREAKER;
                case FeedItems.TYPE_PROMO_UNKNOWN:
                    return ITEM_TYPE_PROMO_UNKNOWN;

            }
            return ITEM_TYPE_SECRET;
        }
        return ITEM_TYPE_SECRET;
    }

    /**
     * Both buttons are tagged with the holder so onClick can read its item id; the failed image
     * itself is the retry button.
     */
    public void resetPendingState(PendingPostViewHolder holder) {
        View view = holder.view;
        PendingSecretPost post = (PendingSecretPost) holder.item.post;

        View removePending = view.findViewById(R.id.remove_failed_post);
        removePending.setOnClickListener(this);
        removePending.setTag(holder);

        View retryPending = view.findViewById(R.id.failed_pending_post);
        retryPending.setOnClickListener(this);
        retryPending.setTag(holder);
        Uri uri = post.getPendingUri();
        if (uri != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // Decoded on every bind, in ARGB_8888.
            Bitmap bm = BitmapFactory.decodeFile(uri.getPath(), options);
            ((ImageView) view.findViewById(R.id.failed_pending_post)).setImageBitmap(bm);
        }

    }

    /**
     * Returns the live map, so callers see later binds.
     */
    public HashMap<Long, View> getIdToViewMap() {
        return mIdToViewMap;
    }

    /**
     * isFromContainer is kept as isShowingModal and, when true, keeps the progress bar hidden for
     * image posts.
     */
    public void resetState(final PostViewHolder holder, int screenWidth, Context context, boolean isFromContainer) {
        holder.isShowingModal = isFromContainer;
        ImageView heart = holder.heartIcon;
        // Every button is tagged with the holder; onClick reads the tag to find the item id.
        heart.setOnClickListener(this);
        heart.setTag(holder);

        View subscribe = holder.subscribeButton;
        subscribe.setOnClickListener(this);
        subscribe.setTag(holder);

        View share = holder.shareButton;
        share.setOnClickListener(this);
        share.setTag(holder);

        View remove = holder.remove;
        remove.setOnClickListener(this);
        remove.setTag(holder);

        View flag = holder.flag;
        flag.setOnClickListener(this);
        flag.setTag(holder);

        SecretPost post = (SecretPost) holder.item.post;

        // Rebinding a holder that coachmarks are showing on resets the coachmarks when they were
        // set up for another holder or post.
        if (holder.isShowingCoachMarks) {
            mCoachmarks = Coachmarks.getInstance(mContext, mFeedFragment.getListView(), this);
            if (mCoachmarks.mHolderForCoachmarks != holder || mCoachmarks.mPostForCoachmarks != post)
                mCoachmarks.resetForNextDayAndHideForNow(holder);
        }

        // Icons start visible; the image branch below hides them until the download listener
        // changes them.
        holder.toggleIconsVisibility(post, View.VISIBLE);

        holder.fromText.setText(post.fromLabel);
        holder.timeLabel.setText(TimeUtil.createTimestamp(mContext, post.sentTime));

        // Empty URLs and failed downloads show the app icon; images are cached in memory and on
        // disk and decoded as RGB_565.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.icon) // resource or
                // drawable
                .showImageOnFail(R.drawable.icon) // resource or drawable
                .cacheInMemory().cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        int postFontSize = mContext.getResources().getInteger(R.integer.post_font_size);
        // The resource font size is scaled by the screen width in dp.
        float adjustedSize = SizeUtils.calcIOSFontSize(postFontSize, mDpWidth);
        holder.message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, adjustedSize);
        // Message width is a fixed fraction of the screen width in pixels.
        holder.message.getLayoutParams().width = Math.round(mScreenWidth * POST_MESSAGE_WIDTH_PERCENTAGE);
        holder.message.setText(post.message);
        holder.message.setTextColor(post.isBright ? Color.BLACK : Color.WHITE);
        holder.message.setIsVisible(true);
        holder.deliveredLabel.setText(post.deliveredLabel);
        
        if (mFeedType.equalsIgnoreCase("e_friend"))
            holder.deliveredLabel.setVisibility(View.VISIBLE);
        else
            holder.deliveredLabel.setVisibility(View.GONE);

        // Shows a fixed prefix followed by the post's comment count.
        holder.commentCount.setText(" \u00b7 \u8bc4\u8bba " + post.getCommentCount());

        holder.setPostLikeState(context, holder, post);

        holder.targetImageUrl = post.getDefaultImage();
        // Image posts show white text over the downloaded image with the progress bar running;
        // holder.cdimageListener receives the download result.
        if (post.hasImage()) {
            holder.message.setTextColor(Color.WHITE);
            holder.imageBlurred.setColorFilter(null);
            holder.image.setBackgroundColor(Color.WHITE);

            holder.toggleIconsVisibility(post, View.INVISIBLE);

            if (!isFromContainer) {
                holder.progressBar.setVisibility(View.VISIBLE);
            }

            CDownloader.getInstance().displayImage(
                    post.getDefaultImage(), holder.image, options,
                    holder.cdimageListener);
        } else {
            // Text-only posts get a white blurred background and black text, with no download.
            holder.progressBar.setVisibility(View.INVISIBLE);
            holder.image.setImageDrawable(null);
            holder.image.setBackgroundColor(Color.WHITE);
            PostViewHelper.loadWhiteBlur(mContext, holder);
            holder.message.setTextColor(Color.BLACK);

            holder.toggleIconsVisibility(post, View.VISIBLE);
        }


        // New listeners are set on every bind and capture this holder, so taps always report the
        // holder's current item id.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInteraction(holder, InteractionType.Details, holder.itemId);
            }
        });

        // Returning true consumes the long press, so no tap follows it.
        holder.image.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onInteraction(holder, InteractionType.MenuPan, holder.itemId);
                return true;
            }
        });

        // The lock flag lives on the cached item, so a rebind restores an open menu at translation
        // 0 with the blurred image fully opaque.
        if (!holder.item.menuIsLocked) {
            holder.menu.setTranslationX(MENU_INITIAL_TRANSLATION_X);
            holder.imageBlurred.setAlpha(0.0f);
        } else {
            holder.menu.setTranslationX(0);
            holder.imageBlurred.setAlpha(1.0f);
        }
        if (mOnBindListener != null)
            mOnBindListener.onBind(holder);
    }

    @Override
    public long getItemId(int position) {
        Cursor c = (Cursor) getItem(position);
        if (c == null)
            return -1;
        return c.getString(1).hashCode();
    }

    @Override
    public int getViewTypeCount() {
        // Must stay above the highest value getItemViewType returns, ITEM_TYPE_PROMO_UNKNOWN.
        return NUM_ITEM_TYPES;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.heart_icon: {
                PostViewHolder holder = ((PostViewHolder) view.getTag());
                onInteraction(holder, InteractionType.Heart, holder.itemId);
                break;
            }
            case R.id.share: {
                PostViewHolder holder = ((PostViewHolder) view.getTag());
                onInteraction(holder, InteractionType.Share, holder.itemId);
                break;
            }
            case R.id.subscribe: {
                PostViewHolder holder = ((PostViewHolder) view.getTag());
                onInteraction(holder, InteractionType.Subscription, holder.itemId);
                break;
            }
            case R.id.remove: {
                PostViewHolder holder = ((PostViewHolder) view.getTag());
                onInteraction(holder, InteractionType.Remove, holder.itemId);
                break;
            }
            case R.id.flag: {
                PostViewHolder holder = ((PostViewHolder) view.getTag());
                onInteraction(holder, InteractionType.Flag, holder.itemId);
                break;
            }
            case R.id.failed_pending_post: {
                PendingPostViewHolder holder = ((PendingPostViewHolder) view.getTag());
                onInteraction(holder, InteractionType.RetryPendingPost, holder.itemId);
                break;
            }
            case R.id.remove_failed_post: {
                PendingPostViewHolder holder = ((PendingPostViewHolder) view.getTag());
                onInteraction(holder, InteractionType.RemovePendingPost, holder.itemId);
                break;
            }
        }
    }

    /**
     * Dismissing a promo tells the server and drops the promo from the local feed.
     */
    @Override
    public void onDismiss(final PromoViewHolder h) {
        AppController.get(mContext).dismissPromo(h.promo);
        AppController.get(mContext).deletePromo(h.promo.id);
    }

    @Override
    public void onReload(PromoViewHolder holder) {
        reload(holder);
    }

    @Override
    public void onBeginCompose(PromoViewHolder h, Bundle b) {
        mFeedFragment.startPostActivity(b, h.promo.id);
    }

    @Override
    public void onShare(String message, String url, String messageText) {
        mFeedFragment.share(message, url, messageText);
    }

    @Override
    public void onShowLocation() {
        // Opens the system location settings screen.
        mContext.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    @Override
    public void onRefreshStream() {
        // Asks the fragment to pull the feed again.
        mFeedFragment.pullFeed(false);
    }

    public void reload(final PromoViewHolder h) {
        AppController.get(mContext).reloadPromo(h.promo);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * With no listener the event is dropped.
     */
    public void onInteraction(BasePostViewHolder holder, InteractionType t, long itemId) {
        if (mInteractionListener != null) {
            mInteractionListener.onInteractionEvent(holder, t, itemId);
        }
    }

    /**
     * Only p.id is read; the holder found for it rebinds from its own state, and a promo that has
     * no bound view only logs a warning.
     */
    public void updatePromoInPlace(Promo p) {
        View v = mPromoIdToViewMap.get(p.id);
        if (v != null) {
            PromoViewHolder h = (PromoViewHolder) v.getTag();
            h.bindData(mContext);
        } else {
            Log.w("promo", "Promo reload received for out-of-view promo");
        }
    }
}
