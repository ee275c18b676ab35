/*
 * Shows one post in full above its comment list and lets the user like it, comment on it or reply
 * to a single commenter, with share, subscribe, remove and report in a menu. onCreate reads the
 * post id and extras, initView binds the views and listeners, and initLoader then asks
 * mAppController for the post over the network while a CursorLoader reads the cached copy. Both
 * paths end in fillView, which stores mPost and rebuilds the header and adapter, and server
 * results come back through SingleCommentSessionListener. The comment box's handlers for focus,
 * keyboard, face panel and send share the fields toCommenterId, isToCommenter, clickPosition and
 * toShowFaceLayout, and unsent text is kept as a per-post draft between visits.
 */
package com.lanmebex.android.ui;

import android.animation.Animator;
import android.app.Dialog;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbeza.cdownloader.core.CDownloader;
import com.lanbeza.cdownloader.core.DisplayImageOptions;
import com.lanbeza.cdownloader.core.assist.FailReason;
import com.lanbeza.cdownloader.core.listener.ImageLoadingListener;
import com.lanmebex.android.AppSessionListener;
import com.lanmebex.android.R;
import com.lanmebex.android.accounts.SlyAccountManager;
import com.lanmebex.android.adapters.CommentsAdapter;
import com.lanmebex.android.api.SecretService;
import com.lanmebex.android.customview.pullzoom.PullToZoomBase;
import com.lanmebex.android.customview.pullzoom.PullToZoomListViewEx;
import com.lanmebex.android.customview.supertext.BaseFaceRelativeLayout;
import com.lanmebex.android.model.Post;
import com.lanmebex.android.model.SecretComment;
import com.lanmebex.android.model.SecretPost;
import com.lanmebex.android.provider.DraftBoxManager;
import com.lanmebex.android.provider.Sly;
import com.lanmebex.android.provider.SlyDatabaseHelper;
import com.lanmebex.android.provider.SlySQL;
import com.lanmebex.android.ui.chat.ChatActivity;
import com.lanmebex.android.ui.coachmarks.Coachmarks;
import com.lanmebex.android.utils.Consts;
import com.lanmebex.android.utils.ErrorHandlerUtil;
import com.lanmebex.android.utils.InviteFriendsDialog;
import com.lanmebex.android.utils.KeyboardUtils;
import com.lanmebex.android.utils.PaoPaoDialog;
import com.lanmebex.android.utils.SizeUtils;
import com.lanmebex.android.utils.TimeUtil;
import com.lanmebex.android.utils.ToastUtil;
import com.lanmebex.android.utils.UmengTrackUtil;
import com.lanmebex.android.utils.Util;

import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Receives cursor callbacks for the cached post through LoaderCallbacks and title-bar show/hide
 * events through ScrollEndListener; the Consts interfaces only bring in constants.
 */
public class CommentListActivity extends AbstractSecretActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        Consts.AdaptersConst, Consts.UIChatConst, Consts.UIConst, PullToZoomListViewEx.ScrollEndListener,
        Consts.UmengEventConst {
    /**
     * Pull-to-zoom list of comments; its header is sized to a square in initView, and its pull
     * distance fades the message and detail views.
     */
    private PullToZoomListViewEx listView;
    private RelativeLayout rootView;

    private TextView messageText;

    private ImageView postImage;

    private TextView deliverLabelText;
    private TextView heartCount;
    private ImageView moreIcon;

    private EditText mCommentEditText;
    private EditText mCommentDisabled;

    private ImageView faceIcon;
    private ImageView heartIcon;

    private TextView commentCount;
    private TextView fromLabel;
    private TextView timeLabel;

    private View commentDetail;

    private TextView mPostCommentButton;

    /**
     * Placeholder shown by updateCommentLayout when no comment rows are loaded, holding a progress
     * view and a text line.
     */
    private View mEmptyComments;

    /**
     * Set only by fillView and only from a non-null post; until then the send, menu and like
     * handlers have no post to act on.
     */
    private SecretPost mPost;
    /**
     * Rebuilt on every fillView call, so the cached fill and the server fill each install a new
     * adapter.
     */
    private CommentsAdapter mCommentsAdapter;

    /**
     * Post id from the "secretId" extra; it keys the network request, the cursor URI and the
     * comment draft.
     */
    private String mShowId;
    private ImageView mCloseButton;

    private LinearLayout title;
    private ProgressBar mPostCommentsProgressBar;
    private ImageView mPostCommentDisabledImage;

    private BaseFaceRelativeLayout frLayout;

    private Coachmarks mCoachmarks;

    /**
     * Real pixel size of the display, read in initView and used for the square header, the message
     * width and the empty-state margin.
     */
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Width in density-independent units, e.g. 1080 px at density 3 gives 360; it scales the
     * message font size.
     */
    private int mDpWidth;

    private InviteFriendsDialog dialog;

    /**
     * Id of the comment being answered; an empty string means the new comment goes to the post
     * itself. It is sent with postComment and cleared after a successful send or when reply mode
     * ends.
     */
    private String toCommenterId;
    /**
     * Set when the face icon is tapped while the keyboard is up: the keyboard is hidden first and
     * onKeyboardHide then opens the face panel, so the two are never shown together.
     */
    private boolean toShowFaceLayout = false;
    /**
     * True while a reply to a commenter is pending; it only adds an extra tracking metric when the
     * comment is sent.
     */
    private boolean isToCommenter = false;
    /**
     * List position to scroll to when the keyboard appears, so the comment being answered stays in
     * view; -1 when no comment was picked.
     */
    private int clickPosition = -1;
    /**
     * Notification id from the "notifyId" extra; remove() deletes this notification when
     * isFromNotif is true.
     */
    private String notifId;
    /**
     * Comment id from the "commentId" extra; onGetPostComplete scrolls to the matching comment
     * when it is not empty.
     */
    private String toShowCommentId;
    private boolean isFromNotif;
    private boolean isFromPush;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pull_to_zoom_list_view);

        getActionBar().hide();
        // The keyboard starts hidden and the window resizes when it opens, so the input row stays
        // above the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mShowId = getIntent().getStringExtra("secretId");
        toCommenterId = "";
        HashMap<String, String> parms = new HashMap<>();
        // The single metric parameter joins the user id and the post id with "&".
        parms.put("uid&secretId", SlyAccountManager.get(mContext).getUserId() +"&"+ mShowId);
        UmengTrackUtil.get(mContext).trackMetric("umeng_on_open_secret", parms);
        isFromPush = getIntent().getBooleanExtra("isFromPush", false);
        // Missing "commentId" and "notifyId" extras default to empty strings rather than null.
        toShowCommentId = getIntent().getExtras().getString("commentId", "");
        isFromNotif = getIntent().getBooleanExtra("isFromNotif", false);
        notifId = getIntent().getExtras().getString("notifyId", "");
        dialog = new InviteFriendsDialog(this);
        mCoachmarks = Coachmarks.getInstance(); 
        // initView must run before initLoader, because the loader and network callbacks write into
        // views and rely on the listener that initView assigns.
        initView();
        initLoader();
    }

    private void startChat() {
        // Chat is refused with a toast when the post does not allow comments.
        if (!mPost.canComment) {
            ToastUtil.ShowToast(mContext, mContext.getString(R.string.not_friend_chat_message_toast));
        } else {
            SecretPost post = mPost;
            String phone = SlyAccountManager.get(this).getPhone();
            // The chat id is an MD5 over a string built from the post id, the user's alias (a hash
            // of the phone number) and the poster's alias, so the same user and post always give
            // the same chat id.
            String aliasId = Util.sha1HashBase64MD5(phone);
            String chatId = Util.MD5("SecretId=" + post.id + "&MyAliasId=" + aliasId + "&WhisperAliasId=" + post.aliasId);
            Intent i = new Intent(this, ChatActivity.class);
            Bundle chatb = new Bundle();
            chatb.putString("chat_secret_id", post.id);
            chatb.putString("chat_secret_image", post.cdnImageUrl);
            chatb.putString("chat_secret_message", post.message);
            chatb.putString("sender_id", post.aliasId);
            chatb.putString("sender_name", post.avatarName);
            chatb.putString("chat_id", chatId);
            i.putExtras(chatb);
            startActivity(i);
        }
    }

    private void toggleLike() {
        if (mPost == null) {
            return;
        }
        // The local post is flipped before the server call and the icon is refreshed at the end,
        // so the heart and count change at once without waiting for the server.
        if (mPost.liked) {
            UmengTrackUtil.get(mContext).trackMetric("umeng_cancel_like");
            mPost.unlike();
            mAppController.unlike(mPost);
        } else {
            UmengTrackUtil.get(mContext).trackMetric("umeng_send_like");
            mPost.like();
            mAppController.like(mPost);
        }
        setPostHeartIcon(mPost);
    }

    private void setupHeader(SecretPost post) {
        // Returns the send button and progress bar to their idle state, the same state
        // onCommentComplete restores after a send.
        mPostCommentsProgressBar.setVisibility(View.INVISIBLE);
        mPostCommentButton.animate().alpha(1);
        mPostCommentsProgressBar.setVisibility(View.INVISIBLE);
        mPostCommentsProgressBar.animate().alpha(0);
        // A draft saved by onBackPressed for this post is put back into the box.
        if (DraftBoxManager.getManager().hasCommentDraft(mShowId)) {
            mCommentEditText.setText(DraftBoxManager.getManager().getCommentDraft(mShowId));
        }
        // Black text undoes the grey that the send handler applies while a comment is in flight.
        mCommentEditText.setTextColor(Color.BLACK);

        // canComment chooses between the live input row (box, send button, face icon) and the
        // disabled row with a grey-tinted icon.
        if (post != null && post.canComment) {
            mPostCommentDisabledImage.setVisibility(View.GONE);
            mPostCommentButton.setVisibility(View.VISIBLE);
            mCommentEditText.setHint(R.string.comment_hint);
            mCommentEditText.setVisibility(View.VISIBLE);
            faceIcon.setVisibility(View.VISIBLE);
            mCommentDisabled.setVisibility(View.GONE);
        } else {
            mPostCommentDisabledImage.setVisibility(View.VISIBLE);
            mPostCommentDisabledImage.setColorFilter(getResources().getColor(R.color.grey), PorterDuff.Mode.SRC_ATOP);
            mPostCommentButton.setVisibility(View.GONE);
            mCommentEditText.setVisibility(View.GONE);
            faceIcon.setVisibility(View.GONE);
            mCommentDisabled.setVisibility(View.VISIBLE);
        }

        fromLabel.setText(post.fromLabel);
        timeLabel.setText(TimeUtil.createTimestamp(mContext, post.sentTime));

    }

    private void initLoader() {
        // Two sources feed the view: the network fetch reported to onGetPostComplete, and loader 3
        // reading the cached row. Each ends in fillView, so the screen can be built from the cache
        // and rebuilt from the server result.
        mAppController.getPost(mShowId, true, -1);
        // restartLoader drops any existing loader with id 3 and starts a fresh query.
        getLoaderManager().restartLoader(3, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        switch (id) {
            case 3:
                Uri feed = Sly.FeedItemGroupsView.CONTENT_URI_SINGLE;
                // The post id is appended to the single-item URI; any id other than 3 gets a null
                // loader.
                feed = Uri.withAppendedPath(feed, mShowId);
                String[] projection = SlySQL.FeedItemGroupsQuery.PROJECTION;
                loader = new CursorLoader(this, feed, projection, null, null, null);
                break;
            default:
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case 3:
                SecretPost post = null;
                if (cursor != null && cursor.moveToFirst()) {
                    // The post is stored serialized in column 6 of the projection, and its
                    // comments live in a separate table, so they are attached again through
                    // querComments.
                    post = (SecretPost) Util.fromByteArray(cursor.getBlob(6));
                    post.comments = SlyDatabaseHelper.getDatabaseHelper(mContext)
                            .querComments(post.id);
                }

                // A null or empty cursor leaves the view as it is.
                if (post != null) {
                    fillView(post, true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    private void updateCommentLayout(SecretPost post) {
        // Three cases: no comments and a count of zero shows the empty text (a locked variant when
        // commenting is off), a positive count with no loaded comments shows the loading text, and
        // otherwise the placeholder is hidden.
        if (post != null && (post.comments == null || post.comments.isEmpty())
                && post.commentCount == 0) {
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mEmptyComments.getLayoutParams();
            // The bottom margin is half the height left under the square header, e.g. a 1080 by
            // 1920 screen gives (1920 - 1080) / 2 = 420.
            p.bottomMargin = (mScreenHeight - mScreenWidth) / 2;
            mEmptyComments.setLayoutParams(p);
            TextView emptyCommentText = (TextView) mEmptyComments.findViewById(R.id.txt_empty);
            View progress = mEmptyComments.findViewById(R.id.progress);
            if (post.canComment) {
                progress.setVisibility(View.GONE);
                emptyCommentText.setVisibility(View.VISIBLE);
                emptyCommentText.setText(R.string.comment_empty);
            } else {
                progress.setVisibility(View.GONE);
                emptyCommentText.setVisibility(View.VISIBLE);
                emptyCommentText.setText(R.string.comment_empty_locked);
            }
            mEmptyComments.setVisibility(View.VISIBLE);
        } else if (post != null && post.commentCount > 0 &&
                (post.comments == null || post.comments.isEmpty())) {
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mEmptyComments.getLayoutParams();
            p.bottomMargin = (mScreenHeight - mScreenWidth) / 2;
            mEmptyComments.setLayoutParams(p);

            TextView emptyCommentText = (TextView) mEmptyComments.findViewById(R.id.txt_empty);
            View progress = mEmptyComments.findViewById(R.id.progress);
            progress.setVisibility(View.GONE);
            emptyCommentText.setVisibility(View.VISIBLE);
            emptyCommentText.setText(R.string.comment_loading);
            mEmptyComments.setVisibility(View.VISIBLE);

        } else {
            mEmptyComments.setVisibility(View.GONE);
        }

        // The count label shows the number after the fixed prefix only when it is above zero.
        if (post.commentCount > 0) {
            commentCount.setText(" · 评论"+" " + post.commentCount);
            commentCount.setVisibility(View.VISIBLE);
        } else {
            commentCount.setVisibility(View.GONE);
        }

    }

    private void initView() {
        rootView = (RelativeLayout) findViewById(R.id.comment_rootview);
        frLayout = (BaseFaceRelativeLayout) findViewById(R.id.FaceRelativeLayout);
        listView = (PullToZoomListViewEx) findViewById(R.id.listview);
        title = (LinearLayout) findViewById(R.id.titlebar);

        postImage=(ImageView) findViewById(R.id.postBackgroundImage);
        messageText=(TextView) findViewById(R.id.message);
        deliverLabelText=(TextView) findViewById(R.id.deliveredLabelText);

        mEmptyComments = findViewById(R.id.comments_empty);
        mPostCommentButton = (TextView) findViewById(R.id.comment_post_button);
        mCommentEditText = (EditText) findViewById(R.id.et_sendmessage);
        mCommentDisabled = (EditText) findViewById(R.id.comment_content_disabled);
        mPostCommentDisabledImage = (ImageView) findViewById(R.id.comment_post_disabled);
        mPostCommentsProgressBar = (ProgressBar) findViewById(R.id.post_comment_progress);

        heartIcon = (ImageView) findViewById(R.id.heart_icon);
        moreIcon = (ImageView) findViewById(R.id.title_more);
        faceIcon = (ImageView) findViewById(R.id.btn_face);

        heartCount = (TextView) findViewById(R.id.heartCountText);
        commentCount = (TextView) findViewById(R.id.commentCountText);

        fromLabel = (TextView) findViewById(R.id.title_fromLabel);
        timeLabel = (TextView) findViewById(R.id.sendTimeText);

        commentDetail = (View) findViewById(R.id.comment_detail_info_layout);

        // Assigned here, before initLoader issues getPost, so that server results for this screen
        // reach the inner listener.
        mAppSessionListener = new SingleCommentSessionListener();

        faceIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Tapping the face icon closes an open face panel; otherwise, if the keyboard is
                // up, it hides the keyboard and lets onKeyboardHide open the panel, and if not, it
                // opens the panel directly.
                mCommentEditText.clearFocus();
                if (frLayout.isFaceViewShown()) {
                    toShowFaceLayout = false;
                    frLayout.toggleFaceView();
                } else {
                    if (KeyboardUtils.getInstance(mContext).isKeyboardShow(rootView)) {
                        toShowFaceLayout = true;
                        KeyboardUtils.getInstance(mContext).hideSoftKeyboard(mCommentEditText);
                    } else {
                        frLayout.toggleFaceView();
                    }
                }
            }
        });

        mCloseButton = (ImageView) findViewById(R.id.title_back);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        heartIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleLike();
            }
        });

        moreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenuDialog();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping row 0 leaves reply mode: the default hint comes back, the keyboard
                // closes and the reply target is cleared.
                if (position == 0) {
                    mCommentEditText.setHint(R.string.comment_hint);
                    KeyboardUtils.getInstance(mContext).hideSoftKeyboard(mCommentEditText);
                    toCommenterId = "";
                    mCommentEditText.clearFocus();
                }
            }
        });

        listView.setOnPullZoomListener(new PullToZoomBase.OnPullZoomListener() {
            @Override
            public void onPullZooming(int newScrollValue) {
                Log.e("newScrollValue", "" + newScrollValue);
                // Alpha is value / 300 + 1, so 0 gives 1, -150 gives 0.5 and -300 gives 0;
                // onPullZoomEnd sets both views back to full opacity.
                messageText.setAlpha((float) (newScrollValue * 1.0 / 300 + 1.0));
                commentDetail.setAlpha((float) (newScrollValue * 1.0 / 300 + 1.0));
            }

            @Override
            public void onPullZoomEnd() {
                messageText.setAlpha(1.0f);
                commentDetail.setAlpha(1.0f);
            }
        });
        // onScrollToTitle and onScrollAwayTitle below fade the title bar in and out.
        listView.setScrollEndListener(this);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        mScreenWidth = displayMetrics.widthPixels;
        mScreenHeight = displayMetrics.heightPixels;
        // The list header is a square as wide as the screen.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(mScreenWidth, mScreenWidth);
        mDpWidth = Math.round(displayMetrics.widthPixels / displayMetrics.density);
        listView.setHeaderLayoutParams(layoutParams);

        int fontSize = getResources().getInteger(R.integer.post_font_size);
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SizeUtils.calcIOSFontSize(fontSize, mDpWidth));
        // The message takes 80% of the screen width, e.g. 864 px on a 1080 px screen.
        messageText.getLayoutParams().width = Math.round(mScreenWidth * 0.8F);

        mPostCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is trimmed before the check, so a box holding only spaces gets the
                // empty-message toast.
                String message = mCommentEditText.getText().toString().trim();
                if (message.length() > 0) {
                    // A null mPost means no post has been loaded yet from either source.
                    if (mPost == null) {
                        ToastUtil.ShowToast(mContext, mContext.getString(R.string.on_open_secret_failed_message));
                    } else {
                        // Puts the UI into its sending state (button faded, progress shown, text
                        // greyed, hint cleared) until onCommentComplete undoes it.
                        mPostCommentButton.animate().alpha(0);
                        mPostCommentsProgressBar.setVisibility(View.VISIBLE);
                        mPostCommentsProgressBar.animate().alpha(1);
                        showProgressBar(true);

                        if(isToCommenter)
                        {
                            UmengTrackUtil.get(mContext).trackMetric("umeng_on_comment_to_commenter");
                        }
                        UmengTrackUtil.get(mContext).trackMetric("umeng_send_comment");
                        if (mPost.owner) {
                            UmengTrackUtil.get(mContext).trackMetric("umeng_on_owner_comment");
                        }
                        // toCommenterId is empty for a plain comment and holds a comment id for a
                        // reply.
                        mAppController.postComment(mPost, message, toCommenterId);
                        mCommentEditText.setTextColor(getResources().getColor(R.color.grey_strong_alpha));
                        mCommentEditText.clearFocus();
                        mCommentEditText.setHint("");
                        KeyboardUtils.getInstance(mContext).hideSoftKeyboard(mCommentEditText);
                    }
                }else {
                    ToastUtil.ShowToast(mContext, mContext.getString(R.string.single_comment_activity_empty_message));
                }
            }
        });

        mCommentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // While the box has focus, the back button first leaves reply mode and only then
                // falls back to onBackPressed; losing focus puts the plain back handler back.
                if (hasFocus) {
                    mCloseButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mCommentEditText.setHint(R.string.comment_hint);
                            KeyboardUtils.getInstance(mContext).hideSoftKeyboard(mCommentEditText);
                            mCommentEditText.clearFocus();
                            toCommenterId = "";
                            mCloseButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    onBackPressed();
                                }
                            });
                        }
                    });
                    // Every focus gain resets the hint, clickPosition and isToCommenter; a reply
                    // started by commentToCommenter sets its own values after this runs.
                    commentToCommenter(null, -1);

                } else {

                    mCloseButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onBackPressed();
                        }
                    });


                }
            }
        });

        KeyboardUtils.getInstance(mContext).setOnKeyBoardStatusListener(rootView, new KeyboardUtils.KeyboardStatusListener() {
            @Override
            public void onKeyboardShow() {
                // When the keyboard opens, an open face panel is closed; otherwise the list
                // scrolls to the comment being answered (clickPosition).
                if (frLayout.isFaceViewShown()) {
                    frLayout.hideFaceView();
                } else {
                    listView.setSelection(clickPosition);
                }
            }

            @Override
            public void onKeyboardHide() {
                // Finishes the keyboard-to-face-panel switch that the face icon started.
                if (toShowFaceLayout) {
                    frLayout.showFaceView();
                    toShowFaceLayout = false;
                }
            }
        });
    }


    private void fillView(final SecretPost post, boolean isLocal) {
        if (post != null) {
            this.mPost = post;
            messageText.setText(post.message);

            // Bright posts get black text and all others white text.
            messageText.setTextColor(post.isBright? Color.BLACK : Color.WHITE);
            messageText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press copies the full message text.
                    Util.WordsCopy(mContext, post.message);
                    return true;
                }
            });
            deliverLabelText.setText(post.deliveredLabel);

            // With an image, the picture is loaded through CDownloader as RGB_565 with memory and
            // disk caching, faded in over 1000 ms once loaded, and the close arrow uses its image
            // variant; without an image, the background is white and a grey arrow is used.
            if (post.hasImage()) {
                deliverLabelText.setTextColor(Color.WHITE);
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageForEmptyUri(R.drawable.icon)
                        .showImageOnFail(R.drawable.icon)
                        .cacheInMemory()
                        .cacheOnDisc()
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build();
                CDownloader.getInstance().displayImage(post.getDefaultImage(), postImage, options,
                        new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {
                                postImage.setAlpha(0f);
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                postImage.animate().alpha(1f).setDuration(1000).start();
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {

                            }
                        });

                mCloseButton.setImageResource(R.drawable.setting_back_arow);

            } else {
                postImage.setImageDrawable(null);
                postImage.setBackgroundColor(Color.WHITE);
                deliverLabelText.setTextColor(Color.BLACK);
                mCloseButton.setImageResource(R.drawable.back_arrow_grey);

            }

            // A new adapter replaces the old one on every fill, and updateCommentLayout and
            // setupHeader then refresh the empty state and the input row for the same post.
            mCommentsAdapter = new CommentsAdapter(this, post, mAppController);
            listView.setAdapter(mCommentsAdapter);
            updateCommentLayout(post);
            setupHeader(post);

            setPostHeartIcon(post);

            // Clearing focus also triggers the focus listener, which restores the plain back
            // handler.
            mCommentEditText.clearFocus();
        }
    }

    private void setPostHeartIcon(Post post) {
        int drawable;
        // The heart image and count are both read from the post, so callers update the post first
        // and then call this.
        if (post.liked) {
            drawable = R.drawable.icon_like_pressed;
        } else {
            drawable = R.drawable.icon_like;
        }
        heartIcon.setImageResource(drawable);
        heartCount.setText(Util.formatInteger(Integer.valueOf(post.getLikeCount())));
    }


    public void commentToCommenter(SecretComment sc, int position) {
        if (sc != null) {
            // Stored one higher than the given position, e.g. position 2 gives 3, for the list
            // selection made in onKeyboardShow.
            clickPosition = position + 1;
            mEmptyComments.setVisibility(View.GONE);
            // Focus is requested before the hint and flags are set, because gaining focus runs the
            // focus listener, which resets them through this method with null.
            mCommentEditText.requestFocus();
            KeyboardUtils.getInstance(mContext).showSoftKeyboard(mCommentEditText);
            // The hint names the commenter being answered.
            mCommentEditText.setHint(mContext.getString(R.string.single_comment_activity_to_commenter) + sc.avatarName + ":" + "  ");
            toCommenterId = sc.commentId;
            isToCommenter = true;
        } else {
            mCommentEditText.setHint(R.string.comment_hint);
            clickPosition = -1;
            isToCommenter = false;
        }
    }

    // Index of the first comment whose id ends with commentId, or -1.
    private int getPositionToShow(List<SecretComment> comments, String commentId){
        int position = -1;
        if(comments != null){
            for (SecretComment comment : comments) {
                // Matching uses endsWith, so an id from the intent that is a suffix of a comment's
                // full id still matches.
                if(comment.commentId.endsWith(commentId)){
                    return comments.indexOf(comment);
                }
            }
        }
        return position;
    }


    @Override
    public void onScrollToTitle() {
        // The visibility check stops repeated calls from restarting the fade; the bar fades from 0
        // to 0.8 over 500 ms.
        if (title.getVisibility() == View.GONE) {
            title.setVisibility(View.VISIBLE);
            title.setAlpha(0.0f);
            title.animate().alpha(0.8f).setDuration(500).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    title.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            }).start();
        }
    }

    @Override
    public void onScrollAwayTitle() {
        // The bar fades to 0 over 500 ms and becomes GONE only when the animation ends, so it
        // stays laid out during the fade.
        if (title.getVisibility() == View.VISIBLE) {
            title.setAlpha(0.8f);
            title.animate().alpha(0.0f).setDuration(500).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    title.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            }).start();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }


    /**
     * Receives server results for this screen and updates the views; it is assigned in initView.
     */
    class SingleCommentSessionListener extends AppSessionListener {
        @Override
        public void onCommentComplete(int statusCode, String reasonPhrase,
                                      SecretComment comment, SecretPost post) {
            // The idle UI is restored whatever the status, so after a failed send the text stays
            // in the box and can be sent again.
            showProgressBar(false);

            mPostCommentButton.animate().alpha(1);
            mPostCommentsProgressBar.setVisibility(View.INVISIBLE);
            mPostCommentsProgressBar.animate().alpha(0);
            mCommentEditText.setTextColor(Color.BLACK);
            mCommentEditText.setHint(R.string.comment_hint);
            // Only a 200 for this same post adds the comment to the adapter, scrolls to the last
            // row, refreshes the empty state and count, and clears the text and reply target.
            if (statusCode == 200 && comment.secretId.equals(post.id)) {
                if (listView != null && mCommentsAdapter != null) {
                    mCommentsAdapter.notifyNewComment(comment);
                    listView.setSelection(listView.getCount()-1);
                    updateCommentLayout(post);

                    mCommentEditText.setText("");
                    mCommentEditText.setSelection(0);
                    toCommenterId = "";
                }

            }
        }

        @Override
        public void onGetPostComplete(int statusCode, String reasonPhrase, SecretPost post, String id) {
            // On 200 the view is refilled and the fetched comments are stored locally, so the
            // cursor path in onLoadFinished can attach them on a later load.
            if (statusCode == 200) {
                fillView(post, false);
                SlyDatabaseHelper.getDatabaseHelper(mContext)
                        .insertComments(post.comments);
                if (!TextUtils.isEmpty(toShowCommentId)) {
                    int position = getPositionToShow(post.comments, toShowCommentId);
                    // Only positions above 0 scroll, and the selection is one lower, e.g. index 3
                    // selects row 2.
                    if(position > 0){
                        listView.setSelection(position - 1);
                    }
                }
            } else if (statusCode == 812) {
                ToastUtil.ShowToast(mContext, mContext.getString(R.string.on_open_secret_delete_message));
            }
        }

        // The list's adapter takes back a like or unlike that the server refused.
        @Override
        public void onLikeCommentComplete(int statusCode, String reasonPhrase, SecretComment comment) {
            mCommentsAdapter.getListener().onLikeCommentComplete(statusCode, reasonPhrase, comment);
        }

        @Override
        public void onUnLikeCommentComplete(int statusCode, String reasonPhrase, SecretComment comment) {
            mCommentsAdapter.getListener().onUnLikeCommentComplete(statusCode, reasonPhrase, comment);
        }

        @Override
        public void onDeletePostRemotelyComplete(int statusCode, String reasonPhrase, String id) {
            // Once the server confirms the delete started by remove(), the activity closes.
            if (statusCode == 200) {
                finish();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Any exception thrown while dispatching a touch is caught, and the event is then reported
        // as not handled.
        boolean b = false;
        try {
            b = super.dispatchTouchEvent(event);
        } catch (Exception e) {
        }
        return b;
    }

    @Override
    public void onBackPressed() {
        // A trimmed non-empty message is saved as a draft in its untrimmed form; an empty one
        // clears the draft so setupHeader will not restore stale text.
        if (mCommentEditText != null) {
            String message = mCommentEditText.getText().toString();
            if (!TextUtils.isEmpty(message.trim())) {
                DraftBoxManager.getManager().saveCommentDraft(mShowId, message);
            } else {
                DraftBoxManager.getManager().cleanCommentDraft(mShowId);
            }
        }
        super.onBackPressed();
    }

    private void showMenuDialog() {
        // A new dialog is built each time the menu opens.
        final Dialog menuDialog = new Dialog(mContext);
        menuDialog.getWindow().getAttributes().windowAnimations = R.style.CustomDialogAnimation;
        menuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        menuDialog.setContentView(R.layout.comment_post_preference);
        menuDialog.show();
        TextView share = (TextView) menuDialog.findViewById(R.id.share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPost != null) {
                    dialog.show(mPost, mPost.id);
                }
                menuDialog.dismiss();
            }
        });
        TextView subscribe = (TextView) menuDialog.findViewById(R.id.subscribe);
        // The subscribe label reflects mPost.subscribed when the menu opens.
        if (mPost!=null) {
            if (mPost.subscribed){
                subscribe.setText(mContext.getString(R.string.unsubscribe));
            }else {
                subscribe.setText(mContext.getString(R.string.subscribe));
            }
        }

        subscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPost == null) {
                    menuDialog.dismiss();
                    return;
                }
                // mPost.subscribed flips only in the success callback, so a failed request leaves
                // the state and the next label unchanged; the menu closes without waiting for the
                // reply.
                if (!mPost.subscribed) {
                    HashMap<String, String> parms = new HashMap<>();
                    parms.put("content", mPost.message);
                    UmengTrackUtil.get(mContext).trackMetric("umeng_on_subscription",parms);
                    mClient.subscribe(mPost.id, new Callback<SecretService.SubscribeResponse>() {
                        @Override
                        public void success(SecretService.SubscribeResponse subscribeResponse, Response response) {
                            ToastUtil.ShowToast(mContext, mContext.getString(R.string.subscript_succeed));
                            mPost.subscribed = true;
                        }

                        @Override
                        public void failure(RetrofitError retrofitError) {                            
                        }
                    });
                }else {
                    HashMap<String, String> parms = new HashMap<>();
                    parms.put("content", mPost.message);
                    UmengTrackUtil.get(mContext).trackMetric("umeng_on_cancel_subscription",parms);
                    mClient.unsubscribe(mPost.id, new Callback<SecretService.UnsubscribeResponse>() {
                        @Override
                        public void success(SecretService.UnsubscribeResponse unsubscribeResponse, Response response) {
                            ToastUtil.ShowToast(mContext, mContext.getString(R.string.unsubscript_succeed));
                            mPost.subscribed = false;
                        }

                        @Override
                        public void failure(RetrofitError retrofitError) {

                        }
                    });
                }
                menuDialog.dismiss();
            }
        });

        TextView remove = (TextView) menuDialog.findViewById(R.id.remove);
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeContentDialog();
                menuDialog.dismiss();
            }
        });

        TextView flag = (TextView) menuDialog.findViewById(R.id.flag);
        flag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportContentDialog();
                menuDialog.dismiss();
            }
        });
    }

    private void removeContentDialog() {

        PaoPaoDialog.Builder builder = new PaoPaoDialog.Builder(mContext);
        builder.setMessage(R.string.dialog_remove_text)
                .setPositiveText(R.string.yes_text)
                .setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        remove();
                    }
                })
                .setCancelText(R.string.no_text);
        builder.createDialog().show();
    }

    private void remove() {
        HashMap<String, String> parms = new HashMap<>();
        // Tracks the removal and asks the server to delete the post; finish() follows in
        // onDeletePostRemotelyComplete on 200.
        parms.put("content", mPost.message);
        UmengTrackUtil.get(mContext).trackMetric("umeng_on_remove",parms);
        mAppController.deletePostRemotely(mPost.id, mPost.owner);
        // When the screen was opened from a notification, that notification is also deleted on the
        // server and in the local database; the local delete does not wait for the server's reply.
        if (isFromNotif) {
            mClient.deleteSingleNotif(notifId, new Callback<SecretService.EmptyReadResponse>() {
                @Override
                public void failure(RetrofitError retrofitError) {

                }

                @Override
                public void success(SecretService.EmptyReadResponse emptyReadResponse, Response response) {

                }
            });
            SlyDatabaseHelper.getDatabaseHelper(mContext).deleteSingleNotif(notifId);
        }
    }

    private void reportContentDialog() {

        final Dialog dialog = new Dialog(mContext);
        dialog.getWindow().getAttributes().windowAnimations = R.style.CustomDialogAnimation;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_report);

        TextView reportCancel = (TextView) dialog.findViewById(R.id.report_cancel);
        TextView report = (TextView) dialog.findViewById(R.id.report);

        reportCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Report tracks the post's message, sends the report and closes the dialog; Cancel only
        // closes it.
        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> parms = new HashMap<>();
                parms.put("content", mPost.message);
                UmengTrackUtil.get(mContext).trackMetric("umeng_on_report",parms);
                reportContent(mPost.id);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void reportContent(final String id) {
        mClient.report_content(id, "", new Callback<SecretService.ReportContentResponse>() {
            @Override
            public void success(SecretService.ReportContentResponse reportContentResponse, Response response) {
                ToastUtil.ShowToast(mContext, mContext.getString(R.string.content_reported_message));
                // On success the post is also deleted from the local database; on failure the HTTP
                // response goes to ErrorHandlerUtil.
                SlyDatabaseHelper.getDatabaseHelper(mContext).deletePost(id);
            }

            @Override
            public void failure(RetrofitError error) {
                ErrorHandlerUtil.handleError(mContext, error.getResponse());
            }
        });
    }
}
