/*
 * Shows one group's feed. A CursorLoader on the provider's timeline view feeds the adapter, and
 * network pulls go through mAppController. The FeedSessionListener callbacks end the refresh
 * spinner, release the bottom-page guard and reload after this fragment posts. A composer result
 * enters through onActivityResult, which may upload the picture first and always ends in post().
 * Row taps and swipes come back through onInteractionEvent and onBind and turn into like, menu,
 * subscription, share, remove and report actions.
 */
package com.lanmebex.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CursorAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanmebex.android.AppSessionListener;
import com.lanmebex.android.R;
import com.lanmebex.android.adapters.BasePostViewHolder;
import com.lanmebex.android.adapters.CommentsAdapter;
import com.lanmebex.android.adapters.FeedCursorAdapter;
import com.lanmebex.android.adapters.InteractionType;
import com.lanmebex.android.adapters.ListViewProvider;
import com.lanmebex.android.adapters.OnInteractionListener;
import com.lanmebex.android.adapters.PendingPostViewHolder;
import com.lanmebex.android.adapters.PostViewHelper;
import com.lanmebex.android.adapters.PostViewHolder;
import com.lanmebex.android.api.SecretService;
import com.lanmebex.android.model.PendingSecretPost;
import com.lanmebex.android.model.Promo;
import com.lanmebex.android.model.PromoShareData;
import com.lanmebex.android.model.RateAppCopy;
import com.lanmebex.android.model.SecretPost;
import com.lanmebex.android.provider.Sly;
import com.lanmebex.android.provider.SlyDatabaseHelper;
import com.lanmebex.android.provider.SlySQL;
import com.lanmebex.android.service.ImageUploadTask;
import com.lanmebex.android.ui.coachmarks.CoachmarkFeedListener;
import com.lanmebex.android.ui.coachmarks.Coachmarks;
import com.lanmebex.android.utils.Consts;
import com.lanmebex.android.utils.ErrorHandlerUtil;
import com.lanmebex.android.utils.InviteFriendsDialog;
import com.lanmebex.android.utils.PaoPaoDialog;
import com.lanmebex.android.utils.SwipeDetector;
import com.lanmebex.android.utils.ToastUtil;
import com.lanmebex.android.utils.Util;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * One feed of StreamActivity: "e_friend" shows the friends' group of SlyProvider, "e_school" the
 * school's. The list follows the provider; pulls from the top refresh the group, reaching the
 * bottom fetches the next page, and the posts composed here are posted into the same group.
 */
public class FeedFragment extends AbstractSecretFragment implements OnInteractionListener, OnPostReadListener,
        DialogShower, FeedCursorAdapter.OnBindListener, ListViewProvider, CoachmarkFeedListener,
        LoaderManager.LoaderCallbacks<Cursor>, Consts.UIConst {

    /**
     * newInstance stores the feed type under this key and onCreate reads it back.
     */
    private static final String ARG_FEED_TYPE = "e_f_t";

    /**
     * Only "e_friend" selects the circle group and timeline; any other value, null included,
     * selects beyond.
     */
    private String mFeedType;
    private PullToRefreshListView mPullList;
    private ListView mListView;
    private FeedCursorAdapter mAdapter;
    /**
     * Set when a bottom page is requested and cleared only in onPullBottomComplete; while it is
     * set, further last-item events are ignored, so one page is requested at a time.
     */
    private boolean mIsPullingBottom;
    /**
     * Set by post() and consumed by onPostComplete, so only the fragment that posted reacts to the
     * result.
     */
    private boolean mIsPosting;

    /**
     * The feed type travels in the arguments, which the framework restores when it recreates the
     * fragment.
     */
    public static FeedFragment newInstance(String feedType) {
        FeedFragment fragment = new FeedFragment();
        Bundle args = new Bundle();
        args.putString(ARG_FEED_TYPE, feedType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFeedType = getArguments().getString(ARG_FEED_TYPE);
        // The inherited listener field gets this feed's listener, whose callbacks below end pulls
        // and react to posts.
        mAppSessionListener = new FeedSessionListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.feed_list, container, false);
        mPullList = (PullToRefreshListView) v.findViewById(R.id.feedLayout);
        mListView = mPullList.getRefreshableView();
        mAdapter = new FeedCursorAdapter(this, this, this, this, this, false, mFeedType);
        mPullList.setAdapter(mAdapter);
        mPullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull from the top asks for a refresh; the spinner stops in onPullFeedComplete.
                pullFeed(true);
            }
        });
        mPullList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Reaching the end repeatedly while a page is in flight does nothing.
                if (!mIsPullingBottom) {
                    mIsPullingBottom = true;
                    mAppController.pullBottomFeedByType(mFeedType);
                }
            }
        });
        v.findViewById(R.id.feed_post).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The post button opens the composer with no extras and no promo id.
                startPostActivity(new Bundle(), null);
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The coach marks get the list and adapter; markFlagDisable turns the list back on when
        // they end, and onDestroy releases them for the same activity.
        Coachmarks.getInstance(getActivity(), mListView, mAdapter).addListener(this);
        // The loader's cursors reach the adapter through onLoadFinished.
        getLoaderManager().initLoader(LOADER_ID_FEED, null, this);
        // An initial non-pull refresh runs at once, while the loader shows what the provider
        // already holds.
        pullFeed(false);
    }

    @Override
    public void onDestroy() {
        Coachmarks.release(getActivity());
        super.onDestroy();
    }

    /** The friends' group (circle) or the school's (beyond). */
    private int group() {
        // Uses the same "e_friend" test as onCreateLoader, so new posts go into the group this
        // list shows.
        return "e_friend".equals(mFeedType) ? Sly.FeedItemGroups.GROUP_TYPE_CIRCLE
                : Sly.FeedItemGroups.GROUP_TYPE_BEYOND;
    }

    public void pullFeed(boolean isPullToRefresh) {
        mAppController.pullFeedByType(isPullToRefresh, mFeedType);
    }

    public void scrollToTop() {
        mListView.setSelection(0);
    }

    public void onBackPressed() {
        // Closes the whole hosting activity instead of only this fragment.
        getActivity().finish();
    }

    @Override
    public ListView getListView() {
        return mListView;
    }

    @Override
    public CursorAdapter getCursorAdapter() {
        return mAdapter;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Chosen by the same rule as group(), so posts, the pending rows and the list all use one
        // group.
        Uri feed = "e_friend".equals(mFeedType) ? Sly.FeedItemGroupsView.CONTENT_URI_TIMELINE_CIRCLE
                : Sly.FeedItemGroupsView.CONTENT_URI_TIMELINE_BEYOND;
        // Posts, promos and pending posts of the main stream are all stored under channel "0".
        return new CursorLoader(getActivity(), Uri.withAppendedPath(feed, "0"),
                SlySQL.FeedItemGroupsQuery.PROJECTION, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // CursorAdapter.changeCursor closes the cursor it replaces.
        mAdapter.changeCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the cursor when the loader resets so the adapter holds none that the loader may
        // close.
        mAdapter.changeCursor(null);
    }

    /** Opens the composer for the post button (no promo) or a promo's "begin-compose" action. */
    public void startPostActivity(Bundle b, String promoId) {
        Intent i = new Intent(getActivity(), PostActivity.class);
        // The caller's extras are copied first; the promo id is added only when one is given.
        i.putExtras(b);
        if (promoId != null) {
            i.putExtra(POST_PROMOID, promoId);
        }
        // The result comes back through StreamActivity, which hands it to the visible feed.
        getActivity().startActivityForResult(i, REQUEST_CODE_NEW_POST);
    }

    /** Shares a promo: its text, picture and "<content id>_<user id>". */
    public void share(String text, String url, String id) {
        new InviteFriendsDialog(getActivity()).show(new PromoShareData(text, url, id));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result, or one without extras, is ignored.
        if (resultCode != Activity.RESULT_OK || data == null || data.getExtras() == null) {
            return;
        }
        final PendingSecretPost pendingSecret = data.getExtras().getParcelable(EXTRA_PENDING_POST);
        if (pendingSecret == null) {
            return;
        }
        // The client id is made before either path, because a pending row is later retried or
        // removed by it.
        pendingSecret.generateClientId();
        // Without a picture the post goes out at once.
        if (pendingSecret.getPendingUri() == null) {
            post(pendingSecret);
            return;
        }
        // The picture is decoded only to judge brightness against the message length; if decoding
        // gives null, isBright stays as it came.
        Bitmap bitmap = BitmapFactory.decodeFile(pendingSecret.getPendingUri().getPath());
        if (bitmap != null) {
            try {
                // A failure in judging is logged and skipped, and the finally block recycles the
                // bitmap in either case.
                pendingSecret.isBright = Util.judgeBright(mContext, bitmap, pendingSecret.message.length());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                bitmap.recycle();
            }
        }
        // The post is sent after the upload whether it succeeds or not; a failed upload posts with
        // a null CDN URL instead of blocking the post.
        new ImageUploadTask(mContext, pendingSecret.getPendingUri().getPath(), "avatar",
                new ImageUploadTask.AliUploadListener() {
                    @Override
                    public void onSuccess(String cdnUrl) {
                        pendingSecret.setClientImageCdnUrl(cdnUrl);
                        post(pendingSecret);
                    }

                    @Override
                    public void onFailure() {
                        pendingSecret.setClientImageCdnUrl(null);
                        post(pendingSecret);
                    }
                }).execute();
    }

    private void post(PendingSecretPost pendingSecret) {
        // Marks this feed as the poster before the request, so the later onPostComplete is claimed
        // here.
        mIsPosting = true;
        mAppController.post(pendingSecret, group());
    }

    @Override
    public void onRead(String id) {
        mAppController.markPostRead(id);
    }

    @Override
    public void showDialog(DialogFragment dialog) {
        dialog.show(getFragmentManager(), "dialog");
    }

    @Override
    public void showInviteDialog() {
        new InviteFriendsDialog(getActivity()).show();
    }

    @Override
    public void onDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCommentInteractionEvent(CommentsAdapter.CommentsViewHolder holder, InteractionType type) {
        // The feed shows no comments.
    }

    @Override
    public void onInteractionEvent(BasePostViewHolder baseHolder, InteractionType type, long itemId) {
        // Pending rows handle only retry and remove; every other interaction on them is dropped.
        if (baseHolder instanceof PendingPostViewHolder) {
            PendingSecretPost pending = (PendingSecretPost) ((PendingPostViewHolder) baseHolder).item.post;
            if (type == InteractionType.RetryPendingPost) {
                post(pending);
            } else if (type == InteractionType.RemovePendingPost) {
                // Removed by client id, the id set in onActivityResult.
                mAppController.deletePostLocally(pending.clientId);
            }
            return;
        }
        PostViewHolder holder = (PostViewHolder) baseHolder;
        SecretPost post = (SecretPost) holder.item.post;
        switch (type) {
            case Heart:
                // Asks for the opposite of the current state; onToggleLike skips calls that match
                // it.
                onToggleLike(holder, !post.liked);
                break;
            case Details:
                // With the menu locked open, the tap goes to slideInMenu, as closeMenu does,
                // instead of opening the comments screen.
                if (holder.item.menuIsLocked) {
                    PostViewHelper.slideInMenu(holder, mContext);
                } else {
                    Intent i = new Intent(mContext, CommentListActivity.class);
                    i.putExtra(SECRET_ID, post.id);
                    startActivity(i);
                }
                break;
            case MenuPan:
                PostViewHelper.slideInMenu(holder, mContext);
                break;
            case Subscription:
                // Each menu action first closes a locked menu, then acts.
                closeMenu(holder);
                subscribe(holder, post);
                break;
            case Share:
                closeMenu(holder);
                new InviteFriendsDialog(getActivity()).show(post, post.id);
                break;
            case Remove:
                closeMenu(holder);
                confirmRemove(post);
                break;
            case Flag:
                closeMenu(holder);
                confirmReport(post);
                break;
            default:
                break;
        }
    }

    private void closeMenu(PostViewHolder holder) {
        if (holder.item.menuIsLocked) {
            PostViewHelper.slideInMenu(holder, mContext);
        }
    }

    private void subscribe(final PostViewHolder holder, SecretPost post) {
        // The post's current subscribed flag picks the call; only the row's view is changed, and
        // only on success, while errors go to ErrorHandlerUtil.
        if (!post.subscribed) {
            mClient.subscribe(post.id, new Callback<SecretService.SubscribeResponse>() {
                @Override
                public void success(SecretService.SubscribeResponse r, Response response) {
                    PostViewHelper.setSubscribed(holder, true);
                    ToastUtil.ShowToast(mContext, mContext.getString(R.string.subscript_succeed));
                }

                @Override
                public void failure(RetrofitError error) {
                    ErrorHandlerUtil.handleError(mContext, error.getResponse());
                }
            });
        } else {
            mClient.unsubscribe(post.id, new Callback<SecretService.UnsubscribeResponse>() {
                @Override
                public void success(SecretService.UnsubscribeResponse r, Response response) {
                    PostViewHelper.setSubscribed(holder, false);
                    ToastUtil.ShowToast(mContext, mContext.getString(R.string.unsubscript_succeed));
                }

                @Override
                public void failure(RetrofitError error) {
                    ErrorHandlerUtil.handleError(mContext, error.getResponse());
                }
            });
        }
    }

    /** Deletes one's own post, or dismisses another's from the feed. */
    private void confirmRemove(final SecretPost post) {
        new PaoPaoDialog.Builder(mContext)
                .setMessage(R.string.dialog_remove_text)
                .setPositiveText(R.string.yes_text)
                .setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mAppController.deletePostRemotely(post.id, post.owner);
                    }
                })
                .setCancelText(R.string.no_text)
                .createDialog().show();
    }

    private void confirmReport(final SecretPost post) {
        final Dialog dialog = new Dialog(mContext);
        // The window animation is set on the dialog's window before it is shown.
        dialog.getWindow().getAttributes().windowAnimations = R.style.CustomDialogAnimation;
        // requestWindowFeature must come before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_report);
        dialog.findViewById(R.id.report_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The report is sent with an empty reason string.
                mClient.report_content(post.id, "", new Callback<SecretService.ReportContentResponse>() {
                    @Override
                    public void success(SecretService.ReportContentResponse r, Response response) {
                        ToastUtil.ShowToast(mContext, mContext.getString(R.string.content_reported_message));
                        // The local copy is deleted only after the server accepts the report.
                        SlyDatabaseHelper.getDatabaseHelper(mContext).deletePost(post.id);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        ErrorHandlerUtil.handleError(mContext, error.getResponse());
                    }
                });
            }
        });
        dialog.show();
    }

    /** Sets the post's like to liked, when it differs. */
    @Override
    public void onToggleLike(PostViewHolder holder, boolean liked) {
        // Nothing is sent when the post is already in the requested state.
        if (holder.item.post.liked == liked) {
            return;
        }
        if (liked) {
            PostViewHelper.like(mContext, holder, mAppController);
        } else {
            PostViewHelper.unlike(mContext, holder, mAppController);
        }
    }

    /** The coach marks are gone: the list takes touches again. */
    @Override
    public void markFlagDisable() {
        // Re-enables touches on the list when the coach marks are gone.
        mListView.setEnabled(true);
    }

    /** A swipe from the right over a post's picture draws its menu out; one from the left closes it. */
    @Override
    public void onBind(final PostViewHolder holder) {
        // The three distances scale with screen density; at density 2.0 they become 20, 200 and
        // 400 pixels.
        final float density = getResources().getDisplayMetrics().density;
        SwipeDetector swipe = new SwipeDetector(mContext, 10 * density, 100 * density, 200 * density) {
            @Override
            protected boolean handlePanRightToLeft() {
                // Returning false leaves the gesture unhandled when the menu is already locked
                // open.
                if (holder.item.menuIsLocked) {
                    return false;
                }
                PostViewHelper.panInMenu(getResources(), holder, (int) e2.getX(), (int) e1.getX());
                return true;
            }

            @Override
            protected boolean handlePanLeftToRight() {
                // A left-to-right pan acts only on a locked menu.
                if (!holder.item.menuIsLocked) {
                    return false;
                }
                PostViewHelper.slideOutMenu(holder, mContext);
                return true;
            }

            @Override
            protected void handleMenuPanResume() {
                // Acts only while a menu pan is in progress.
                if (holder.item.panningMenu) {
                    PostViewHelper.slideInMenu(holder, mContext);
                }
            }

            @Override
            protected void handlePanHorizontalCancelled() {
                // A cancelled horizontal pan undoes a menu pan in progress.
                if (holder.item.panningMenu) {
                    PostViewHelper.slideOutMenu(holder, mContext);
                }
            }
        };
        // Uses the screen width and the row height as measured at bind time.
        swipe.setDimensions(getResources().getDisplayMetrics().widthPixels, holder.view.getHeight());
        // Only the post's picture listens for the swipes.
        holder.image.setOnTouchListener(swipe);
    }

    class FeedSessionListener extends AppSessionListener {
        @Override
        public void onPullFeedComplete(int statusCode, String errMsg, List<SecretPost> posts,
                                       List<Promo> promos, boolean hasBeyond, boolean hasCircle,
                                       int beyondCount, int circleCount) {
            // The spinner stops whatever the status, for pull-to-refresh and initial pulls alike.
            mPullList.onRefreshComplete();
        }

        @Override
        public void onPullBottomComplete(int statusCode, String errMsg, int beyondCount, int circleCount) {
            // The guard is cleared even on failure, so the next last-item event can ask for the
            // page again.
            mIsPullingBottom = false;
        }

        @Override
        public void onPostComplete(int statusCode, String errMsg, PendingSecretPost post,
                                   boolean maybeInviteFriends, boolean shouldShowRateApp, RateAppCopy copy) {
            // Only the feed that posted refreshes; the fresh page replaces the pending row.
            if (mIsPosting) {
                mIsPosting = false;
                // A non-200 result skips the reload but clears the flag all the same.
                if (statusCode == 200) {
                    pullFeed(false);
                }
            }
        }

        @Override
        public void onPromoReloaded(int statusCode, String errMsg, Promo promo) {
            // A null promo leaves the adapter unchanged.
            if (promo != null) {
                mAdapter.updatePromoInPlace(promo);
            }
        }
    }
}
