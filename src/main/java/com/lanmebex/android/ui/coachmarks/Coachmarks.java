/*
 * Shows tooltip overlays ("coachmarks") over feed post rows, a comments list and a notifications
 * grid. Each overlay is a dimming panel, a pointer image and an inflated text box with an OK
 * button. A single shared instance holds these views and reuses them, removing each from any
 * former parent before adding it to a new host layout. Whether a coachmark is due comes from a
 * per-type timestamp in default shared preferences: 0 means never shown, -1 means dismissed for
 * good, and any other value is when it was last hidden for the day. The OK button writes -1 and
 * then tears down either the feed overlay, when a post holder is set, or the comment overlay;
 * listeners are told of feed hides and of HEART confirmations.
 */
package com.lanmebex.android.ui.coachmarks;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmebex.android.R;
import com.lanmebex.android.adapters.FeedCursorAdapter;
import com.lanmebex.android.adapters.PostViewHolder;
import com.lanmebex.android.model.SecretComment;
import com.lanmebex.android.model.SecretPost;
import com.lanmebex.android.utils.AdvancedButton;
import com.lanmebex.android.utils.Consts;
import com.lanmebex.android.utils.SizeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the constants interface so that POINTER_VIEW_HEIGHT_DP, COACHMARK_BOX_MARGINS_DP and
 * MILLIS_IN_A_DAY can be used unqualified.
 */
public class Coachmarks implements Consts.UICoachConst {
    /**
     * Single shared instance, set by the three-argument getInstance and cleared by release.
     */
    private static Coachmarks mCoachmarks = null;

    private ListView mFeedView;
    private Context mContext;
    private FeedCursorAdapter mCursorAdapter;
    public SecretPost mPostForCoachmarks;
    private LayoutInflater mLayoutInflater;
    private SharedPreferences mSharedPreferences;

    /**
     * Row of the post currently carrying a feed coachmark. It is null while a comment or
     * notification coachmark is the current one, and the OK button uses that to pick which
     * teardown to run.
     */
    public PostViewHolder mHolderForCoachmarks;

    private ImageView mFakeAnchorView;
    private FrameLayout.LayoutParams mFakeAnchorLayoutParams;

    /**
     * Only the first call's context, feed view and adapter are kept, until release; later calls
     * return that same instance and ignore their arguments.
     */
    public static Coachmarks getInstance(Context context, ListView feedView, FeedCursorAdapter cursorAdapter) {
        if (mCoachmarks == null) {
            mCoachmarks = new Coachmarks(context, feedView, cursorAdapter);
        }
        return mCoachmarks;
    }

    /**
     * Returns null before the first three-argument call or after release.
     */
    public static Coachmarks getInstance() {
        return mCoachmarks;
    }

    /**
     * Drops the instance made for this context, so that a finished screen, its feed view and
     * adapter are not kept. The next three-argument getInstance makes a new one.
     */
    public static void release(Context context) {
        if (mCoachmarks != null && mCoachmarks.mContext == context) {
            mCoachmarks = null;
        }
    }

    /**
     * Each type pairs its tooltip text, the id of the view the pointer aims at, and the preference
     * key that holds its shown state. FRIEND_SECRET and THREE_OR_MORE share one key, so showing or
     * dismissing either one counts for both.
     */
    public enum CoachmarkType {
        HEART(R.string.secret_tooltip_heart, R.id.heart_icon, "coachmark_heart"),
        CHAT(R.string.secret_tooltip_chat, R.id.chatIcon, "coachmark_chat"),
        MENU(R.string.secret_tooltip_menu, R.id.flagIcon, "coachmark_menu"),
        FRIEND_SECRET(R.string.secret_tooltip_friend, R.id.deliveredLabelText, "coachmark_friend_loved"),
        STARRED_SECRET(R.string.secret_tooltip_popular, R.id.deliveredLabelText, "coachmark_starred"),
        THREE_OR_MORE(R.string.secret_tooltip_distant, R.id.deliveredLabelText, "coachmark_friend_loved"),
        YOUR_CIRCLE(R.string.secret_tooltip_hidden, R.id.deliveredLabelText, "coachmark_your_circle"),
        UNIQUE_ICON(R.string.coachmark_unique_icon, R.id.comment_avatar, "coachmark_unique_icon"),
        CROWN_AVATAR(R.string.coachmark_crown_avatar, R.id.comment_avatar, "coachmark_crown_avatar"),
        COMMENT(R.string.coachmark_comment, R.id.comment_avatar, "coachmark_comment"),
        WHISPER(R.string.coachmark_whisper, R.id.comment_avatar, "coachmark_whisper"),
        /**
         * Anchor id -1: the notifications coachmark aims at the grid's first child instead of a
         * view found by id.
         */
        NOTIFICATION(R.string.coachmark_notification, -1, "coachmark_notification");

        private int stringResourceId;
        private int anchorViewId;

        private String sharedPreferenceKey;

        private CoachmarkType(int resourceId, int anchorViewId, String prefKey) {
            this.stringResourceId = resourceId;
            this.anchorViewId = anchorViewId;
            this.sharedPreferenceKey = prefKey;
        }

        public int getStringResourceId() {
            return stringResourceId;
        }

        public int getAnchorViewId() {
            return anchorViewId;
        }

        public String getSharedPreferenceKey() {
            return sharedPreferenceKey;
        }

        public FrameLayout.LayoutParams getPointerLayoutParams() {
            this.getAnchorViewId();

            return null;
        }
    }

    /**
     * Builds the shared overlay views once: the pointer image, given a fixed id so text boxes can
     * be aligned to it, and the full-size dimming panel with its frame params.
     */
    private Coachmarks(Context context, ListView feedView, FeedCursorAdapter cursorAdapter) {
        mFeedView = feedView;
        mContext = context;
        mCursorAdapter = cursorAdapter;
        mLayoutInflater = LayoutInflater.from(context);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        mCoachmarkPointerView = new ImageView(mContext);
        // Text boxes in RelativeLayout hosts use ALIGN_BOTTOM against this id, so the id must be
        // set before the pointer is added.
        mCoachmarkPointerView.setId(1145643);
        mCoachmarkPointerView.setBackgroundResource(R.drawable.dialog_coachmark);
        mTransparentPanel = new TransparentPanel(mContext);
        mTransParentLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
        );
        listeners = new ArrayList<>();
    }

    /**
     * Each listener added here is told markFlagDisable when a feed coachmark hides, and
     * onToggleLike when the HEART tooltip is confirmed.
     */
    public void addListener(CoachmarkFeedListener listener) {
        listeners.add(listener);
    }

    /**
     * Type of the coachmark shown last. The OK button and resetForNextDayAndHideForNow record
     * their preference under this type.
     */
    private CoachmarkType mTypeToShow;
    private View mTooltipView;

    /**
     * Full-size params for the dimming panel when its host is a post FrameLayout; the
     * RelativeLayout hosts build their own.
     */
    FrameLayout.LayoutParams mTransParentLayoutParams;

    private ListView mCommentsList;
    private ImageView mCommentsAnchorView;

    /**
     * Picks one coachmark for the comment screen, checking UNIQUE_ICON, COMMENT, WHISPER and then
     * CROWN_AVATAR, and anchors it on a visible row's avatar. The pointer, dimming panel and text
     * box are added to the RelativeLayout two levels above the list.
     */
    public void showCommentScreenCoachmarks(ListView commentsList, List<SecretComment> comments) {
        if (commentsList.getChildCount() < 1) {
            return; //there is nothing to show so don't bother wasting memory
        }
        mHolderForCoachmarks = null;
        int firstVisible = commentsList.getFirstVisiblePosition();
        int lastVisible = commentsList.getLastVisiblePosition();
        // Middle visible position; for example, first 4 and last 11 give 7.
        int indexToAnchor = (firstVisible + lastVisible) / 2;
        int wantedChild = -1;
        // UNIQUE_ICON needs a non-author comment at that position, while COMMENT and WHISPER only
        // need an item there. Each becomes the choice in turn once the earlier one is dismissed
        // for good or was hidden within the last day.
        if (commentsList.getItemAtPosition(indexToAnchor) != null && !comments.get(indexToAnchor).author && needToShowCoachmark(CoachmarkType.UNIQUE_ICON)) {
            wantedChild = indexToAnchor;
            mTypeToShow = CoachmarkType.UNIQUE_ICON;
        }
        else if (commentsList.getItemAtPosition(indexToAnchor) != null && needToShowCoachmark(CoachmarkType.COMMENT)) {
            wantedChild = indexToAnchor;
            mTypeToShow = CoachmarkType.COMMENT;
        }
        else if (commentsList.getItemAtPosition(indexToAnchor) != null && needToShowCoachmark(CoachmarkType.WHISPER)) {
            wantedChild = indexToAnchor;
            mTypeToShow = CoachmarkType.WHISPER;
        }
        else if (needToShowCoachmark(CoachmarkType.CROWN_AVATAR)) {
            for (int i = firstVisible + 3; i < lastVisible && i < comments.size(); i++) {
                if (comments.get(i).author) {
                    wantedChild = i;
                    mTypeToShow = CoachmarkType.CROWN_AVATAR;
                    break;
                }
            }
        }

        // No coachmark is due, or no author comment was found, so nothing is shown and no state
        // changes beyond the cleared holder.
        if (wantedChild < 0) {
            return;
        }
        wantedChild++;

        mCommentsList = commentsList;
        // Stops parent views from taking touch events away from the list while the overlay is up;
        // resetCommentCoachmarks undoes this.
        commentsList.requestDisallowInterceptTouchEvent(true);
        mIsShowingCommentCoachmarks = true;
        // Turns the list position into a child index by subtracting the first visible position; a
        // row with no child view gives null and no views are added.
        View anchorListItem = commentsList.getChildAt(wantedChild - firstVisible);
        if (anchorListItem != null) {
            View anchorView = anchorListItem.findViewById(mTypeToShow.getAnchorViewId());
            if (anchorView != null) {
                // The pointer is 12dp wider than the avatar and starts 6dp to its left, so it
                // overhangs 6dp on each side. COMMENT instead places it 12dp right of the avatar's
                // right edge.
                RelativeLayout.LayoutParams pointerViewParams = new RelativeLayout.LayoutParams(anchorView.getWidth()+SizeUtils.dpToPx(mContext, 12), SizeUtils.dpToPx(mContext, POINTER_VIEW_HEIGHT_DP));
                pointerViewParams.leftMargin = (int)(anchorView.getX()) - SizeUtils.dpToPx(mContext, 6);
                if(mTypeToShow== CoachmarkType.COMMENT)
                    pointerViewParams.leftMargin = (int)(anchorView.getX()) + anchorView.getWidth() + SizeUtils.dpToPx(mContext, 12);
                int[] coords=new int[2];
                anchorView.getLocationOnScreen(coords);
                // The top margin takes the anchor's on-screen y, less the anchor height and the
                // pointer height, to place the pointer above the avatar.
                pointerViewParams.topMargin = coords[1] - anchorView.getHeight() - SizeUtils.dpToPx(mContext, POINTER_VIEW_HEIGHT_DP);
                // Requires the list's grandparent to be a RelativeLayout; the cast throws
                // otherwise.
                RelativeLayout commentsListParent = (RelativeLayout)commentsList.getParent().getParent();
                RelativeLayout.LayoutParams commentCoachmarkParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                commentCoachmarkParams.leftMargin = SizeUtils.dpToPx(mContext, COACHMARK_BOX_MARGINS_DP);
                commentCoachmarkParams.rightMargin = SizeUtils.dpToPx(mContext, COACHMARK_BOX_MARGINS_DP);
                // With mHolderForCoachmarks cleared above and a null holder passed, the OK button
                // runs resetCommentCoachmarks and never toggles a like.
                View commentCoachmarkView = getCoachmarkView(mTypeToShow, null);

                RelativeLayout.LayoutParams transParentLayoutParams = new RelativeLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
                );

                // Shared views are detached first because a View can have only one parent, and
                // addView throws if it already has one.
                if (mTransparentPanel.getParent() != null) {
                    ((ViewGroup) mTransparentPanel.getParent()).removeView(mTransparentPanel);
                }

                commentsListParent.addView(mTransparentPanel, transParentLayoutParams);

                if (mCoachmarkPointerView.getParent() != null) {
                    ((ViewGroup)mCoachmarkPointerView.getParent()).removeView(mCoachmarkPointerView);
                }
                commentsListParent.addView(mCoachmarkPointerView, pointerViewParams);

                mCommentsAnchorView = new ImageView(mContext);
                int paddingPx = SizeUtils.dpToPx(mContext, 6);
                mCommentsAnchorView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
                // Converts the avatar dimension to dp, rounding down, then back to px with 4dp
                // added, so the box is slightly larger than the avatar.
                int widthDps = (int) (mContext.getResources().getDimension(R.dimen.commentAvatarSize)
                        / mContext.getResources().getDisplayMetrics().density);
                int width = SizeUtils.dpToPx(mContext, widthDps + 4);

                RelativeLayout.LayoutParams avatarParams = new RelativeLayout.LayoutParams(width, width);
                // Position is relative to the host: the anchor's offset inside its row plus the
                // row's offset, moved 2dp left, with a net 4dp added at the top.
                avatarParams.leftMargin = anchorView.getLeft() + anchorListItem.getLeft() - SizeUtils.dpToPx(mContext, 2);
                avatarParams.topMargin = anchorView.getTop() + anchorListItem.getTop() + SizeUtils.dpToPx(mContext, 6) - SizeUtils.dpToPx(mContext,2);

                // The text box's bottom aligns with the pointer's bottom, and a bottom margin of
                // one pointer height lifts it to sit just above the pointer.
                commentCoachmarkParams.addRule(RelativeLayout.ALIGN_BOTTOM, mCoachmarkPointerView.getId());
                commentCoachmarkParams.bottomMargin = SizeUtils.dpToPx(mContext, POINTER_VIEW_HEIGHT_DP);

                //Remove commentCoachmarkView from its parent, if any
                //so as to avoid "The specified child already has a parent" exception
                if (commentCoachmarkView.getParent() != null) {
                    ((ViewGroup) commentCoachmarkView.getParent()).removeView(commentCoachmarkView);
                }
                commentsListParent.addView(commentCoachmarkView, commentCoachmarkParams);
                // Animates to full opacity over 100 ms; unlike the feed path, alpha is not set to
                // 0 first.
                commentCoachmarkView.animate().setDuration(100).alpha(1);
                mCoachmarkPointerView.animate().setDuration(100).alpha(1);
            }
        }
    }

    /**
     * Shows the NOTIFICATION coachmark under the grid's first cell, with the pointer image rotated
     * 180 degrees so that it points up at that cell. The grid's parent must be a RelativeLayout.
     */
    public void maybeShowNotificationsCoachmark(GridView notificationsGridView) {
        // Shows only while the grid has exactly one child and the NOTIFICATION coachmark is due.
        if (notificationsGridView.getChildCount() == 1 && needToShowCoachmark(CoachmarkType.NOTIFICATION)) {
            if (mCoachmarkPointerView.getParent() != null) {
                ((ViewGroup)mCoachmarkPointerView.getParent()).removeView(mCoachmarkPointerView);
            }
            mTypeToShow = CoachmarkType.NOTIFICATION;
            mHolderForCoachmarks = null;
            View notificationsCoachmarkView = getCoachmarkView(mTypeToShow, null);
            RelativeLayout notificationsParent = (RelativeLayout)notificationsGridView.getParent();
            if (mTransparentPanel.getParent() != null) {
                ((ViewGroup) mTransparentPanel.getParent()).removeView(mTransparentPanel);
            }
            RelativeLayout.LayoutParams transParentLayoutParams = new RelativeLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
            );
            notificationsParent.addView(mTransparentPanel, transParentLayoutParams);

            Matrix matrix=new Matrix();
            mCoachmarkPointerView.setScaleType(ImageView.ScaleType.MATRIX);   //required
            // Rotation pivots on the centre of the background drawable's bounds; bounds of 40 by
            // 20 give a pivot at (20, 10).
            matrix.postRotate((float) 180, mCoachmarkPointerView.getBackground().getBounds().width()/2, mCoachmarkPointerView.getBackground().getBounds().height()/2);
            mCoachmarkPointerView.setImageMatrix(matrix);

            RelativeLayout.LayoutParams pointerViewParams = new RelativeLayout.LayoutParams(notificationsGridView.getChildAt(0).getWidth(), SizeUtils.dpToPx(mContext, POINTER_VIEW_HEIGHT_DP));
            // The pointer starts at the bottom edge of the first cell and takes that cell's width.
            pointerViewParams.topMargin = notificationsGridView.getChildAt(0).getBottom();
            notificationsParent.addView(mCoachmarkPointerView, pointerViewParams);
            RelativeLayout.LayoutParams notificationCoachmarkParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            notificationCoachmarkParams.leftMargin = SizeUtils.dpToPx(mContext, COACHMARK_BOX_MARGINS_DP);
            notificationCoachmarkParams.rightMargin = SizeUtils.dpToPx(mContext, COACHMARK_BOX_MARGINS_DP);
            // The text box is aligned to the pointer's bottom and pushed down by a top margin of
            // one pointer height.
            notificationCoachmarkParams.addRule(RelativeLayout.ALIGN_BOTTOM, mCoachmarkPointerView.getId());
            notificationCoachmarkParams.topMargin = SizeUtils.dpToPx(mContext, POINTER_VIEW_HEIGHT_DP);
            notificationsParent.addView(notificationsCoachmarkView, notificationCoachmarkParams);
        }
    }

    /**
     * Attaches a feed coachmark to a post row. It computes pointer params for each type from the
     * anchor's on-screen position, then the text box params, and hands both to
     * addCoachmarkViewToParentFrameLayout. Callers pass one of the seven feed types handled in the
     * switch, and the row must contain postViewHolder and that type's anchor view.
     */
    public void showCoachMark(CoachmarkType type, PostViewHolder holder, SecretPost post) {
        mHolderForCoachmarks = holder;
        // Marks the row as carrying a coachmark; hideAllCoachmarks clears the mark.
        mHolderForCoachmarks.isShowingCoachMarks = true;
        mTypeToShow = type;

        FrameLayout parentFrameLayout = (FrameLayout) holder.view.findViewById(R.id.postViewHolder);
        View anchorView = holder.view.findViewById(type.getAnchorViewId());

        FrameLayout.LayoutParams lp = null;

        switch (type) {
            case HEART:
                lp = new FrameLayout.LayoutParams(anchorView.getWidth(), SizeUtils.dpToPx(mContext, POINTER_VIEW_HEIGHT_DP), Gravity.BOTTOM);
                lp.bottomMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.post_bottom_margin);
                int coords[] = new int[2];
                anchorView.getLocationOnScreen(coords);
                // Left margin is the icon's screen x minus half its width: x 300 and width 60 give
                // 270, which centres the same-width pointer on the icon's left edge.
                lp.leftMargin = coords[0] - anchorView.getWidth()/2;
                // HEART sets a new fake icon but keeps whatever mFakeAnchorLayoutParams already
                // holds; the icon is added later only when those params are set.
                mFakeAnchorView = new ImageView(mContext);
                mFakeAnchorView.setImageResource(R.drawable.icon_heart_fill_2x);
                mFakeAnchorView.bringToFront();
                break;
            case CHAT:
                // The CHAT pointer is half the icon's width and starts a sixteenth of that width
                // left of the icon's screen x; a width of 64 gives a 32px pointer starting 4px to
                // the left.
                lp = new FrameLayout.LayoutParams(anchorView.getWidth()/2, SizeUtils.dpToPx(mContext, POINTER_VIEW_HEIGHT_DP), Gravity.BOTTOM);
                lp.bottomMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.post_bottom_margin);
                int rightCoords[] = new int[2];
                anchorView.getLocationOnScreen(rightCoords);
                lp.leftMargin = rightCoords[0] - anchorView.getWidth()/16;
                break;
            case MENU:
                lp = new FrameLayout.LayoutParams(anchorView.getWidth(), SizeUtils.dpToPx(mContext, POINTER_VIEW_HEIGHT_DP), Gravity.BOTTOM);
                // The MENU pointer sits one icon height higher than the HEART and CHAT pointers.
                lp.bottomMargin = anchorView.getHeight() + mContext.getResources().getDimensionPixelOffset(R.dimen.post_bottom_margin);
                int trickyCoords[] = new int[2];
                anchorView.getLocationOnScreen(trickyCoords);
                lp.leftMargin = trickyCoords[0] - anchorView.getWidth()/2;
                mFakeAnchorView = new ImageView(mContext);
                mFakeAnchorView.setImageResource(R.drawable.icon_ellipse);
                // Fake icon params use the icon's size and its screen x, and a negative bottom
                // margin of one icon height, which pushes the icon down by that height from the
                // frame bottom.
                mFakeAnchorLayoutParams = new FrameLayout.LayoutParams(
                        anchorView.getWidth(), anchorView.getHeight(), Gravity.BOTTOM
                );
                mFakeAnchorLayoutParams.leftMargin = trickyCoords[0];
                mFakeAnchorLayoutParams.bottomMargin = -anchorView.getHeight();
                break;
            case YOUR_CIRCLE:
            case THREE_OR_MORE:
            case FRIEND_SECRET:
            case STARRED_SECRET:
                // Label types anchor top-right, 20dp from the right edge and below the post's
                // from-text margin.
                lp = new FrameLayout.LayoutParams(anchorView.getWidth(), SizeUtils.dpToPx(mContext, POINTER_VIEW_HEIGHT_DP), Gravity.TOP | Gravity.RIGHT);
                int endCoords[] = new int[2];
                anchorView.getLocationOnScreen(endCoords);
                lp.rightMargin = SizeUtils.dpToPx(mContext, 20);
                lp.topMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.post_from_text_bottom_margin);
                break;

        }

        FrameLayout.LayoutParams coachMarkViewParams;
        // FRIEND_SECRET and STARRED_SECRET boxes hang 20dp below the pointer's top margin. Every
        // other type stacks its box above the pointer from the bottom, one pointer height over it.
        if (type == CoachmarkType.FRIEND_SECRET || type == CoachmarkType.STARRED_SECRET) {
            coachMarkViewParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT
            );
            coachMarkViewParams.leftMargin = SizeUtils.dpToPx(mContext, 25);
            coachMarkViewParams.rightMargin = SizeUtils.dpToPx(mContext, 15);
            coachMarkViewParams.topMargin = lp.topMargin + SizeUtils.dpToPx(mContext, 20);
        }
        else {
            coachMarkViewParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM
            );
            coachMarkViewParams.leftMargin = SizeUtils.dpToPx(mContext, COACHMARK_BOX_MARGINS_DP);
            coachMarkViewParams.rightMargin = SizeUtils.dpToPx(mContext, COACHMARK_BOX_MARGINS_DP);
            coachMarkViewParams.bottomMargin = lp.bottomMargin + SizeUtils.dpToPx(mContext, POINTER_VIEW_HEIGHT_DP);
        }

        addCoachmarkViewToParentFrameLayout(parentFrameLayout, holder, type, coachMarkViewParams, lp, anchorView);
    }

    /**
     * Records the current time for the last-shown type, so needToShowCoachmark returns false until
     * a day has passed; it then hides the feed overlay.
     */
    public void resetForNextDayAndHideForNow(PostViewHolder holder) {
        setPreferenceShown(mTypeToShow, System.currentTimeMillis());
        hideAllCoachmarks(holder);
    }

    /**
     * Removes the feed overlay only when a post holder is set and its frame still holds the
     * tooltip text view; otherwise nothing changes and listeners are not told. The flag is cleared
     * on the holder passed in, while views are removed from the stored holder's frame.
     */
    public void hideAllCoachmarks(PostViewHolder holder) {
        if (mHolderForCoachmarks != null) {
            FrameLayout fl = (FrameLayout) mHolderForCoachmarks.view.findViewById(R.id.postViewHolder);
            if (fl != null && fl.findViewById(R.id.coachmark_description) != null) {
                holder.isShowingCoachMarks = false;
                fl.removeView(mTooltipView);
                fl.removeView(mCoachmarkPointerView);
                fl.removeView(mTransparentPanel);
                if (mFakeAnchorView != null) removeParentIfAny(mFakeAnchorView);
                for (CoachmarkFeedListener listener : listeners) {
                    if (listener != null) listener.markFlagDisable();
                }
            }
        }
    }

    private List<CoachmarkFeedListener> listeners;
    private TransparentPanel mTransparentPanel;
    private ImageView mCoachmarkPointerView;


    /**
     * Adds the dimming panel, then the text box, then the pointer, so each later view draws above
     * the earlier ones; both overlays fade in from 0 over 100 ms. The real anchor is then raised
     * above the panel, except for MENU and HEART, which show the fake icon instead.
     */
    private void addCoachmarkViewToParentFrameLayout(FrameLayout parentFrameLayout, PostViewHolder holder, CoachmarkType type,
                                                     FrameLayout.LayoutParams coachMarkViewParams,
                                                     FrameLayout.LayoutParams pointerViewParams, View anchorView) {

        if (mTransparentPanel.getParent() != null) {
            ((ViewGroup) mTransparentPanel.getParent()).removeView(mTransparentPanel);
        }
        parentFrameLayout.addView(mTransparentPanel, mTransParentLayoutParams);

        View coachMarkView = getCoachmarkView(type, holder);

        //Remove coachMarkView from its parent, if any
        //so as to avoid "The specified child already has a parent" exception
        if (coachMarkView.getParent() != null) {
            ((ViewGroup) coachMarkView.getParent()).removeView(coachMarkView);
        }
        coachMarkView.setAlpha(0);
        parentFrameLayout.addView(coachMarkView, coachMarkViewParams);
        coachMarkView.animate().alpha(1).setDuration(100).start();

        if (mCoachmarkPointerView.getParent() != null) {
            ((ViewGroup) mCoachmarkPointerView.getParent()).removeView(mCoachmarkPointerView);
        }
        mCoachmarkPointerView.setAlpha(0);
        parentFrameLayout.addView(mCoachmarkPointerView, pointerViewParams);
        mCoachmarkPointerView.animate().alpha(1).setDuration(100).start();

        //bring up anchor view from under transparent panel, except for MENU and HEART coachmarks
        if (!mTypeToShow.equals(CoachmarkType.MENU) && !mTypeToShow.equals(CoachmarkType.HEART)) {
            anchorView.bringToFront();
        }
        else {
            // The fake icon is added only when both it and its params exist, and the params are
            // set only in the MENU branch.
            if (mFakeAnchorView != null && mFakeAnchorLayoutParams != null) {
                removeParentIfAny(mFakeAnchorView);
                parentFrameLayout.addView(mFakeAnchorView, mFakeAnchorLayoutParams);
            }
        }
    }

    /**
     * Inflates the shared tooltip once and rewrites its text and OK listener on each call, so only
     * one tooltip is live at a time; each call replaces the previous text and click handler.
     */
    private View getCoachmarkView(final CoachmarkType type, final PostViewHolder holder) {
        if (mTooltipView == null) {
            mTooltipView = mLayoutInflater.inflate(R.layout.coachmark_wide, null);
        }
        TextView descriptionText = (TextView) mTooltipView.findViewById(R.id.coachmark_description);
        descriptionText.setText(mContext.getResources().getString(type.getStringResourceId()));
        AdvancedButton okButton = (AdvancedButton)mTooltipView.findViewById(R.id.coachmark_ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Writes -1 so that this type is never due again.
                setPreferenceShown(mTypeToShow, -1);
                if(mHolderForCoachmarks!=null){
                    hideAllCoachmarks(mHolderForCoachmarks);
                }
                else{
                    resetCommentCoachmarks();
                }

                // Confirming HEART also tells each listener to turn the like off for that row.
                if (type == CoachmarkType.HEART) {
                    if(holder!=null){
                        for (CoachmarkFeedListener listener : listeners) {
                            listener.onToggleLike(holder, false);
                        }
                    }
                }
            }
        });
        return mTooltipView;
    }
    private boolean mIsShowingCommentCoachmarks;
    /**
     * Undoes showCommentScreenCoachmarks: it re-enables the list, lets parents intercept touches
     * again, clears the flag and detaches each shared overlay view. Every removal accepts a null
     * or detached view, so a second call changes nothing more.
     */
    public void resetCommentCoachmarks(){
        if(mCommentsList!=null){
            mCommentsList.setEnabled(true);
            mCommentsList.requestDisallowInterceptTouchEvent(false);
        }
        mIsShowingCommentCoachmarks=false;
        removeParentIfAny(mTransparentPanel);
        removeParentIfAny(mCoachmarkPointerView);
        removeParentIfAny(mTooltipView);
        removeParentIfAny(mCommentsAnchorView);
    }

    /**
     * A null view or one without a parent is left as is.
     */
    private void removeParentIfAny(View view) {
        if (view != null) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
    }

    /**
     * Returns 1 when the first feed child is scrolled partly above the top, else 0; the feed must
     * have at least one child.
     */
    private int getPositionOfFirstVisibleItem() {
        int first = 0;
        if (mFeedView.getChildAt(0).getTop() < 0) {
            first++;
        }
        return first;
    }

    /**
     * Reads the stored timestamp, with 0 as the default for a key that was never written. It is
     * due when the value is 0, or when more than MILLIS_IN_A_DAY has passed since the stored time;
     * with 1000 stored and MILLIS_IN_A_DAY at 86,400,000, it becomes due from 86,401,001.
     */
    public boolean needToShowCoachmark(CoachmarkType type) {
        long time = mSharedPreferences.getLong(type.getSharedPreferenceKey(), 0);
        if (time != -1) { //coachmark hasn't been dismissed forever
            if (time == 0) { //first time showing coachmark
                return true;
            }
            else if (System.currentTimeMillis() - time > MILLIS_IN_A_DAY) { //more than 24 hrs since coachmark was last displayed
                return true;
            }
            else {
                return false;
            }
        }
        else {
            return false;
        }
    }

    /**
     * commit writes on the calling thread before it returns, so a following needToShowCoachmark
     * reads the new value.
     */
    private void setPreferenceShown(CoachmarkType type, long val) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putLong(type.getSharedPreferenceKey(), val);
        editor.commit();
    }

    private FrameLayout.LayoutParams mFeedListCoachMarkBasicParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT
    );

    /**
     * True from the moment a comment coachmark is chosen until resetCommentCoachmarks runs.
     */
    public boolean isShowingCommentCoachmarks() {
        return mIsShowingCommentCoachmarks;
    }
}
