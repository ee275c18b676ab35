/*
 * Runs client-requested actions against the remote API and the local database off the main thread,
 * then reports each result back to the requester. Requests arrive in two ways. One is a started
 * intent whose action is mapped to an action code, with an optional parcelled callback carrying a
 * responder. The other is a message sent to the bound Messenger, with the code in arg1 and a
 * replyTo Messenger. Either way an ExecutionRunnable runs executeAction on a cached pool, the
 * action writes its results into its input bundle, and onComplete posts a runnable to the main
 * thread that hands the bundle to the responder or messenger. Started requests are tracked in
 * mStartIds, and the service stops itself only once every tracked start id has reported
 * completion.
 */
package com.lanmebex.android.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.lanmebex.android.SecretSoul;
import com.lanmebex.android.accounts.SlyAccountManager;
import com.lanmebex.android.api.SecretClient;
import com.lanmebex.android.api.SecretService.BlockAuthorResponse;
import com.lanmebex.android.api.SecretService.CommentResponse;
import com.lanmebex.android.api.SecretService.ConnectContactsResponse;
import com.lanmebex.android.api.SecretService.DeleteCommentResponse;
import com.lanmebex.android.api.SecretService.DeleteResponse;
import com.lanmebex.android.api.SecretService.DismissResponse;
import com.lanmebex.android.api.SecretService.FeedRequest;
import com.lanmebex.android.api.SecretService.FeedResponse;
import com.lanmebex.android.api.SecretService.LikeCommentResponse;
import com.lanmebex.android.api.SecretService.LikeResponse;
import com.lanmebex.android.api.SecretService.LogoutResponse;
import com.lanmebex.android.api.SecretService.MarkNotificationsReadResponse;
import com.lanmebex.android.api.SecretService.MarkReadResponse;
import com.lanmebex.android.api.SecretService.MultiFeedRequest;
import com.lanmebex.android.api.SecretService.NotificationsResponse;
import com.lanmebex.android.api.SecretService.OpaqueContact;
import com.lanmebex.android.api.SecretService.PostResponse;
import com.lanmebex.android.api.SecretService.ReloadPromoResponse;
import com.lanmebex.android.api.SecretService.ReportCommentResponse;
import com.lanmebex.android.api.SecretService.ResendEmailVerificationResponse;
import com.lanmebex.android.api.SecretService.ResendPhoneVerificationResponse;
import com.lanmebex.android.api.SecretService.StreamReadyResponse;
import com.lanmebex.android.api.SecretService.TickleResponse;
import com.lanmebex.android.api.SecretService.UnlikeCommentResponse;
import com.lanmebex.android.api.SecretService.UnlikeResponse;
import com.lanmebex.android.api.SecretService.UnlinkAllResponse;
import com.lanmebex.android.im.SDKCoreHelper;
import com.lanmebex.android.model.ClientNotification;
import com.lanmebex.android.model.PendingSecretPost;
import com.lanmebex.android.model.Promo;
import com.lanmebex.android.model.SecretComment;
import com.lanmebex.android.model.SecretPost;
import com.lanmebex.android.model.SecretUser;
import com.lanmebex.android.provider.DraftBoxManager;
import com.lanmebex.android.provider.Sly.FeedItemGroups;
import com.lanmebex.android.provider.Sly.FeedItems;
import com.lanmebex.android.provider.SlyDatabaseHelper;
import com.lanmebex.android.provider.SlyDatabaseHelper.MergeResult;
import com.lanmebex.android.utils.Consts;
import com.lanmebex.android.utils.Log;
import com.lanmebex.android.utils.SLYPhoneUtil;
import com.lanmebex.android.utils.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedInput;

/**
 * The Consts interfaces supply the ACTION_CODE_ constants that executeAction uses unqualified.
 */
public class SlyService extends Service implements
        Consts.SlyServiceConst, Consts.PageConst, Consts.UIConst, Consts.Settings, Consts.UtilsConst,
        Consts.PrefSettings {

    private static final String TAG = "SlyService";

    /**
     * Callback an action invokes when its result bundle is ready. ExecutionRunnable is the
     * implementation in this class, and it forwards the bundle to the main thread.
     */
    interface OnCompleteListener {
        void onComplete(Bundle bundle);
    }

    /**
     * Maps an intent action string to an action code for onStartCommand. An action absent from the
     * map is logged and dropped without scheduling anything or recording its start id.
     */
    private static final HashMap<String, Integer> sActionMap = new HashMap<String, Integer>();

    /**
     * Created in onCreate as a cached pool, so concurrent actions each get a thread and idle
     * threads are reused.
     */
    private ExecutorService mExecutor;

    private SecretClient mClient;
    /**
     * Held only to obtain the shared API client once, in onCreate.
     */
    private SecretSoul mSoul;

    /**
     * Maps each start id to a completion flag for intent-started actions: false while running,
     * true once its reply has been delivered. It is touched only on the main thread
     * (onStartCommand and runnables posted to mMainHandler), so no locking is needed.
     */
    private HashMap<Integer, Boolean> mStartIds = new HashMap<>();

    /**
     * Moves every reply from executor threads back onto the main thread before the responder is
     * called, the Messenger reply is sent, or mStartIds is touched.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * SlyServiceHandler uses the no-argument Handler constructor during service construction, so
     * it is bound to the main looper; it only hands work on to the executor.
     */
    private final Messenger mMessenger = new Messenger(new SlyServiceHandler());

    @Override
    public IBinder onBind(Intent intent) {
        // Bound clients reach the service only through this Messenger. Requests go to
        // SlyServiceHandler and replies go to each message's replyTo.
        return mMessenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The extras become the action's in-out bundle: most actions read their inputs from it and
        // write their results back into the same object.
        Bundle extras = intent.getExtras();
        // The callback is optional. Without it, responder stays null, and because no Messenger is
        // passed either, ExecutionRunnable posts no reply for this request.
        SlyServiceCallback callback = intent.getParcelableExtra("e_callback");
        SlyServiceResponder responder = null;
        if (callback != null) {
            responder = callback.getResponder();
        }

        Integer actionCode = sActionMap.get(intent.getAction());
        if (actionCode == null) {
            Log.d(TAG, "Unknown action: " +intent.getAction());
        } else {
            // Extras are checked only for known actions, so an unknown action with no extras is
            // logged rather than thrown.
            if (extras == null) {
                throw new IllegalArgumentException("Intent must contain extras: " + intent);
            }

            mExecutor.execute(new ExecutionRunnable(startId, actionCode, extras, responder, null));
            // The start id is recorded after scheduling. This still happens before any completion
            // can call attemptStop for it, because this method runs on the main thread and
            // completions are posted to the main looper behind it.
            mStartIds.put(startId, false);
        }
        // With START_NOT_STICKY, the system does not recreate the service to redeliver this work
        // if the process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Both onStartCommand and the bound handler use mExecutor immediately, so the pool and
        // client must be created here, before either entry point can run.
        mExecutor = Executors.newCachedThreadPool();
        mSoul = SecretSoul.get(getApplicationContext());
        mClient = mSoul.getClient();
    }

    /**
     * Builds the base feed request. A null or empty token leaves ContinuationToken at its default.
     * For example, PULL_FEED passes null and sends no token, while PULL_BOTTOM_FEED passes the
     * stored e_friend_cont_token or e_beyond_cont_token.
     */
    private FeedRequest newStreamRequest(boolean isRefreshing, String token) {
        FeedRequest request = new FeedRequest();
        request.PullToRefresh = isRefreshing;
        request.HasLocationEnabled = Util.areLocationServicesEnabled(this);
        if (!TextUtils.isEmpty(token)) {
            request.ContinuationToken = token;
        }
        return request;
    }

    /**
     * Pairs two base requests that share the refresh flag but carry separate tokens, one for
     * Explore and one for Friends.
     */
    private MultiFeedRequest newMultiStreamRequest(boolean isRefreshing, String token_all, String token_friends) {
        MultiFeedRequest request = new MultiFeedRequest();
        request.Explore = newStreamRequest(isRefreshing, token_all);
        request.Friends = newStreamRequest(isRefreshing, token_friends);
        return request;
    }

    /**
     * The base request with Type set to the school stream.
     */
    private FeedRequest newSchoolStreamRequest(boolean isRefreshing, String token) {
        FeedRequest request = newStreamRequest(isRefreshing, token);
        request.Type = FeedRequest.STREAM_TYPE_SCHOOL;
        return request;
    }

    /**
     * The friend variant. PULL_FEED and PULL_BOTTOM_FEED also fall back to it for unrecognised
     * feed types.
     */
    private FeedRequest newFriendStreamRequest(boolean isRefreshing, String token) {
        FeedRequest request = newStreamRequest(isRefreshing, token);
        request.Type = FeedRequest.STREAM_TYPE_FRIENDS;
        return request;
    }

    /**
     * Runs on an executor thread. Most cases write their results into the same bundle they read
     * from, and that bundle is later delivered to the caller. ACTION_CODE_DELETE_ALL_DATA,
     * ACTION_CODE_DELETE_PROMOS, ACTION_CODE_DELETE_POST, ACTION_CODE_DELETE_POST_FROM_GROUP and
     * ACTION_CODE_MARK_NOTIFICATION_READ_DB call no listener, so they post no response.
     */
    void executeAction(int actionCode, final Bundle bundle, final OnCompleteListener l) {
        // Captured by the anonymous callbacks below, which do their database writes once the
        // server replies.
        final SlyDatabaseHelper db = SlyDatabaseHelper.getDatabaseHelper(this);
        // A code with no matching case does nothing and never calls the listener.
        switch (actionCode) {

            case ACTION_CODE_PULL_FEED: {
                Log.v(TAG, "action_code_pull_feed");
                boolean isRefreshing = bundle.getBoolean("e_pull_to_refresh");
                // A missing type defaults to e_friend. Any other unrecognised type still sends the
                // friend request, but onSuccess matches only e_friend and e_school, so that
                // response is neither merged nor written to the bundle. For example, e_f_t =
                // "e_all" sends a friend request and returns the bundle without e_posts.
                final String feedType = bundle.getString("e_f_t", "e_friend");
                FeedRequest request;
                if (feedType.equals("e_friend")) {
                    request = newFriendStreamRequest(isRefreshing, null);
                } else if (feedType.equals("e_school")) {
                    request = newSchoolStreamRequest(isRefreshing, null);
                } else {
                    request = newFriendStreamRequest(isRefreshing, null);
                }
                mClient.stream(request, new SlyCallback<FeedResponse>(bundle, l) {
                    @Override
                    public void onSuccess(FeedResponse feedResponse, Response response) {
                        if (feedType.equals("e_friend")) {
                            // GROUP_TYPE_CIRCLE holds the friend feed and GROUP_TYPE_BEYOND the school
                            // feed. The final false marks newest posts, while the bottom-of-feed pull
                            // and ACTION_CODE_SAVE_POSTS's "e_older" pass true.
                            MergeResult circleResult = db.mergePostGroups(FeedItemGroups.GROUP_TYPE_CIRCLE,
                                    feedResponse.getPosts(), feedResponse.promos, false);
                            // The continuation token is returned per feed, so a later
                            // PULL_BOTTOM_FEED can be given it back in its bundle to fetch the
                            // next page.
                            bundle.putString("e_friend_cont_token", feedResponse.continuationToken);
                            bundle.putInt("e_circle_new_posts_count", circleResult.getNewPostsCount());
                            bundle.putParcelableArrayList("e_posts", (ArrayList<SecretPost>) feedResponse.getPosts());
                        } else if (feedType.equals("e_school")) {
                            MergeResult outsideCircleResult = db.mergePostGroups(FeedItemGroups.GROUP_TYPE_BEYOND,
                                    feedResponse.getPosts(), feedResponse.promos, false);
                            bundle.putString("e_beyond_cont_token", feedResponse.continuationToken);
                            bundle.putInt("e_beyond_new_posts_count", outsideCircleResult.getNewPostsCount());
                            bundle.putParcelableArrayList("e_posts", (ArrayList<SecretPost>) feedResponse.getPosts());
                        }

                    }
                });
            }break;

            case ACTION_CODE_SAVE_POSTS: {
                Log.v(TAG, "action_code_save_posts");
                // Here the target group comes from the caller, and olderPosts supplies the same
                // older/newer merge flag that the feed pulls pass.
                int group = bundle.getInt("e_group");
                boolean olderPosts = bundle.getBoolean("e_older");
                ArrayList<SecretPost> posts = bundle.getParcelableArrayList("e_posts");
                ArrayList<Promo> adGroups = bundle.getParcelableArrayList("e_promos");
                db.mergePostGroups(group, posts, adGroups, olderPosts);
                // This action is local only, so the listener is called directly on this executor
                // thread. The bundle has no e_s_c or e_r_p unless the caller put them, so the
                // reply reports status 0 and a null reason.
                l.onComplete(bundle);
            } break;

            case ACTION_CODE_LIKE: {
                Log.v(TAG, "action_code_like");
                final SecretPost post = bundle.getParcelable("e_post");
                mClient.like(post.id, new SlyCallback<LikeResponse>(bundle, l) {
                    @Override
                    public void onSuccess(LikeResponse likeResponse, Response response) {
                        // Writes back the caller's parcelled post, not anything from LikeResponse,
                        // so the stored like fields are whatever the caller set before sending.
                        db.savePost(post, true);
                    }
                });
            }break;

            case ACTION_CODE_UNLIKE: {
                Log.v(TAG, "action_code_unlike");
                final SecretPost post = bundle.getParcelable("e_post");
                mClient.unlike(post.id, new SlyCallback<UnlikeResponse>(bundle, l) {
                    @Override
                    public void onSuccess(UnlikeResponse likeResponse, Response response) {
                        // As with like, the caller's post is stored and the response body is
                        // ignored.
                        db.savePost(post, true);
                    }
                });
            }break;

            case ACTION_CODE_LIKE_COMMENT: {
                Log.v(TAG, "action_code_like_comment");
                final SecretComment comment = bundle.getParcelable("e_comment");
                mClient.like_comment(comment.secretId, comment.commentId, new SlyCallback<LikeCommentResponse>(bundle, l) {
                    @Override
                    public void onSuccess(LikeCommentResponse likeCommentResponse, Response response) {
                        // Stores the liked flag and count taken from the caller's comment; the
                        // response body is not consulted.
                        db.updateComment(comment.commentId, comment.liked, comment.likeCount);
                    }
                });
            }break;

            case ACTION_CODE_UNLIKE_COMMENT: {
                Log.v(TAG, "action_code_unlike_comment");
                final SecretComment comment = bundle.getParcelable("e_comment");
                mClient.unlike_comment(comment.secretId, comment.commentId, new SlyCallback<UnlikeCommentResponse>(bundle, l) {
                    @Override
                    public void onSuccess(UnlikeCommentResponse unlikeCommentResponse, Response response) {
                        // Same as liking: the caller's liked flag and count are written, not
                        // server values.
                        db.updateComment(comment.commentId, comment.liked, comment.likeCount);
                    }
                });
            }break;

            case ACTION_CODE_DELETE_COMMENT: {
                Log.v(TAG, "action_code_delete_comment");
                final SecretComment comment = bundle.getParcelable("e_comment");
                mClient.delete_comment(comment.secretId, comment.commentId, new SlyCallback<DeleteCommentResponse>(bundle, l) {
                    @Override
                    public void onSuccess(DeleteCommentResponse deleteCommentResponse, Response response) {
                        // The local row is removed only after the server confirms, so a failed
                        // request leaves the comment in place.
                        db.deleteSingleComment(comment.commentId);
                    }
                });
            }break;

            case ACTION_CODE_PULL_BOTTOM_FEED: {
                Log.v(TAG, "action_code_pull_bottom_feed");
                // Unlike PULL_FEED, there is no default here. The caller must supply e_f_t because
                // it is dereferenced straight away.
                final String feedType = bundle.getString("e_f_t");
                String token;
                FeedRequest request;
                // For example, e_f_t = e_school reads e_beyond_cont_token and asks the school
                // stream for the page after that token.
                if (feedType.equals("e_friend")) {
                    token = bundle.getString("e_friend_cont_token");
                    request = newFriendStreamRequest(false, token);
                } else if (feedType.equals("e_school")){
                    token = bundle.getString("e_beyond_cont_token");
                    request = newSchoolStreamRequest(false, token);
                } else {
                    token = bundle.getString("e_friend_cont_token");
                    request = newFriendStreamRequest(false, token);
                }
                mClient.stream(request, new SlyCallback<FeedResponse>(bundle, l) {
                    @Override
                    public void onSuccess(FeedResponse feedResponse, Response response) {
                        if (feedType.equals("e_friend")) {
                            MergeResult circleResult = db.mergePostGroups(FeedItemGroups.GROUP_TYPE_CIRCLE,
                                    feedResponse.getPosts(), feedResponse.promos, true);
                            // The feed type is written back along with the new token, so the
                            // result bundle names which feed it extends.
                            bundle.putString("e_f_t", "e_friend");
                            bundle.putString("e_friend_cont_token", feedResponse.continuationToken);
                            bundle.putInt("e_circle_new_posts_count", circleResult.getNewPostsCount());
                            bundle.putParcelableArrayList("e_posts", (ArrayList<SecretPost>) feedResponse.getPosts());
                        } else if (feedType.equals("e_school")) {
                            MergeResult outsideCircleResult = db.mergePostGroups(FeedItemGroups.GROUP_TYPE_BEYOND,
                                    feedResponse.getPosts(), feedResponse.promos, true);
                            bundle.putString("e_f_t", "e_school");
                            bundle.putString("e_beyond_cont_token", feedResponse.continuationToken);
                            bundle.putInt("e_beyond_new_posts_count", outsideCircleResult.getNewPostsCount());
                            bundle.putParcelableArrayList("e_posts", (ArrayList<SecretPost>) feedResponse.getPosts());
                        }

                    }
                });
            }break;

            case ACTION_CODE_COMMENT: {
                Log.v(TAG, "action_code_comment");
                final SecretPost post = bundle.getParcelable("e_post");
                String message = bundle.getString("e_message");
                // Defaults to an empty string when the caller names no comment to reply to.
                String toCommentId = bundle.getString("e_comment_id", "");
                mClient.comment(post.id, message, toCommentId, new SlyCallback<CommentResponse>(bundle, l) {
                    @Override
                    public void onFailure(RetrofitError error) {

                    }

                    @Override
                    public void onSuccess(CommentResponse commentResponse, Response response) {
                        // A null Comment stores nothing and adds no e_comment to the bundle.
                        if (commentResponse.Comment != null) {
                            bundle.putParcelable("e_comment", commentResponse.Comment);
                            db.insertSingleComment(commentResponse.Comment);
                        }
                    }
                });
            }break;

            // Submit a new post; it is stored as pending (2) and marked failed (3) on error.
            case ACTION_CODE_POST: {
                final PendingSecretPost secret = bundle.getParcelable("e_post");
                final int group = bundle.getInt("e_group");
                // The channel is fixed at "0" and used for the pending row, the request and the
                // failed row alike.
                String channelId = "0";
                // Stored locally before the request is sent, so a pending row exists even if the
                // request never returns.
                db.savePendingSecret(secret, channelId, FeedItems.TYPE_PENDING_SECRET, group);
                final String cid = channelId;
                mClient.post(secret, channelId, new SlyCallback<PostResponse>(bundle, l) {

                    @Override
                    public void onFailure(RetrofitError error) {
                        // Re-saves the same post with the same channel and group, switching only
                        // its type to the failed marker. It does not call super.onFailure.
                        db.savePendingSecret(secret, cid, FeedItems.TYPE_PENDING_SECRET_FAILED, group);
                    }

                    @Override
                    public void onSuccess(PostResponse postResponse, Response response) {
                        // The server's follow-up prompts go back through the bundle. The saved
                        // draft is cleared only here on success, so a failed post keeps its draft.
                        bundle.putBoolean("e_should_invite_friends", postResponse.shouldInviteFriends);
                        bundle.putBoolean("e_should_show_rate_dialog", postResponse.shouldRateApp);
                        bundle.putParcelable("e_rate_copy", postResponse.rateAppCopy);
                        DraftBoxManager.getManager().cleanPostDraft();
                    }
                });
            }break;

            // Pull notifications
            case ACTION_CODE_PULL_NOTIFICATIONS: {
                // Page numbers default to 1 when the caller gives none.
                int pageNum = bundle.getInt("e_page_num", 1);
                mClient.notifications(pageNum, new SlyCallback<NotificationsResponse>(bundle, l) {
                    @Override
                    public void onSuccess(NotificationsResponse notificationsResponse, Response response) {
                        ArrayList<ClientNotification> list = new ArrayList<>();
                        Collections.addAll(list, notificationsResponse.Notifications);
                        bundle.putParcelableArrayList("e_notifs", list);
                        // The page number the server returned, not the one requested, is saved
                        // under mine_msg_page_num; apply() writes it asynchronously.
                        PreferenceManager.getDefaultSharedPreferences(SlyService.this)
                                .edit()
                                .putInt("mine_msg_page_num", notificationsResponse.PageNumber)
                                .apply();

                        // Stored after being copied into the bundle, so the reply carries the same
                        // list that was saved.
                        db.insertOrUpdateNotifications(list);
                    }
                });
            }break;

            // Open a single post
            case ACTION_CODE_GET_POST: {
                final String id = bundle.getString("e_post_id");
                bundle.getBoolean("e_mark_read");
                // For example, group 3 merges the single post into group 3 as a newest post, while
                // a missing or non-positive group (default -1) stores it through savePost instead.
                final int group = bundle.getInt("e_group", -1);
                mClient.open(id, new SlyCallback<SecretPost>(bundle, l) {
                    @Override
                    public void onSuccess(SecretPost secretPost, Response response) {
                        if (group > 0) {
                            ArrayList<SecretPost> posts = new ArrayList<SecretPost>(1);
                            posts.add(secretPost);
                            db.mergePostGroups(group, posts, null, false);
                        } else {
                            db.savePost(secretPost, true);
                        }
                        // The fetched post is returned to the caller under e_post.
                        bundle.putParcelable("e_post", secretPost);
                    }
                });
            }break;

            // Local logout
            case ACTION_CODE_DELETE_ALL_DATA: {
                // Local rows are wiped before the IM SDK session is logged out.
                db.deleteAllData();
                SDKCoreHelper.getInstance(getApplicationContext()).logout();
            }break;

            // Auth
            case ACTION_CODE_AUTH: {
                mClient.auth(new SlyCallback<SecretUser>(bundle, null) {
                    @Override
                    public void onSuccess(SecretUser secretUser, Response response) {
                        SlyAccountManager sam = SlyAccountManager.get(getApplicationContext());
                        bundle.putParcelable("e_user", secretUser);
                        // The server's user replaces the current account after being placed in the
                        // bundle.
                        sam.setAccount(secretUser);
                    }
                });
            } break;

            // Delete promo
            case ACTION_CODE_DELETE_PROMOS: {
                db.deletePromo(bundle.getString("e_promo_id"));
            } break;

            // Tickle with the push registration id
            case ACTION_CODE_TICKLE: {
                // Without a push registration id, no request is made and the listener is never
                // called, so no reply is posted.
                String mRegistrationToken = JPushInterface.getRegistrationID(getApplicationContext());
                if (mRegistrationToken != null && !mRegistrationToken.equals("")) {
                    mClient.tickle(mRegistrationToken, new SlyCallback<TickleResponse>(bundle, l) {

                        @Override
                        public void onSuccess(TickleResponse tickleResponse, Response response) {
                            SlyAccountManager sam = SlyAccountManager.get(SlyService.this);
                            SecretUser user = tickleResponse.getCurrentUser();
                            // Local updates happen only for a non-null current user. The phone
                            // region is set from the user's number before the account is replaced.
                            if (user != null) {
                                SharedPreferences prefs = getSharedPreferences("com.lanmebex.android.account",
                                        MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.apply();
                                String phone = user.getPhoneNumber();
                                if (phone != null) {
                                    SLYPhoneUtil.setSelectedPhoneRegionFromUserNumber(getApplicationContext(), phone);
                                }
                                if (sam != null) {
                                    sam.setAccount(user);
                                }
                            }
                        }

                        @Override
                        public void onFailure(RetrofitError error) {
                        }
                    });
                }
            } break;

            case ACTION_CODE_REPORT_COMMENT: {
                Log.v(TAG, "action_code_report_comment");
                final SecretComment comment = bundle.getParcelable("e_comment");
                mClient.report_comment(comment.secretId, comment.commentId, new SlyCallback<ReportCommentResponse>(bundle, l) {
                    @Override
                    public void onSuccess(ReportCommentResponse deleteCommentResponse, Response response) {
                        // A reported comment is also removed from the local database once the
                        // server accepts the report.
                        db.deleteSingleComment(comment.commentId);
                    }
                });
            } break;

            // Delete post locally
            case ACTION_CODE_DELETE_POST: {
                String id = bundle.getString("e_post_id");
                db.deletePost(id);
            } break;

            // Mark all notifications read
            case ACTION_CODE_MARK_NOTIFICATIONS_READ: {
                // The local flags are cleared before the request, so they stay cleared even if the
                // server call fails.
                db.markAllNotificationsRead();
                mClient.mark_notifications_read(new SlyCallback<MarkNotificationsReadResponse>(bundle, l) {
                    @Override
                    public void onSuccess(MarkNotificationsReadResponse markNotificationsReadResponse, Response response) {
                        //OK, dont do anything.
                    }
                });
            } break;

            case ACTION_CODE_MARK_POSTS_READ: {
                Log.v(TAG, "action_code_mark_posts_read");
                final String[] idsToMark = bundle.getStringArray("e_post_ids");
                mClient.mark_read(idsToMark, new SlyCallback<MarkReadResponse>(bundle, l) {
                    @Override
                    public void onSuccess(MarkReadResponse markReadResponse, Response response) {
                        // The opposite order to marking notifications: posts are marked read
                        // locally only after the server accepts.
                        db.markPostsRead(idsToMark);
                    }
                });
            } break;

            // Delete own post or dismiss someone else's
            case ACTION_CODE_DELETE_POST_REMOTELY: {
                final String id = bundle.getString("e_post_id");
                boolean isMine = bundle.getBoolean("e_is_owner");
                // Owners delete the post and others dismiss it. Either way the local copy is
                // removed only on success, and a failure leaves it untouched.
                if (isMine) {
                    mClient.delete(id, new SlyCallback<DeleteResponse>(bundle, l) {
                        @Override
                        public void onFailure(RetrofitError error) {
                            //Nothing to do.
                        }

                        @Override
                        public void onSuccess(DeleteResponse deleteResponse, Response response) {
                            db.deletePost(id);
                        }
                    });
                } else {
                    mClient.dismiss(id, new SlyCallback<DismissResponse>(bundle, l) {
                        @Override
                        public void onFailure(RetrofitError error) {
                            //nothing to do.
                        }

                        @Override
                        public void onSuccess(DismissResponse dismissResponse, Response response) {
                            db.deletePost(id);
                        }
                    });
                }
            } break;

            case ACTION_CODE_DISMISS_PROMO: {
                Log.v(TAG, "action_code_dismiss_promo");
                // Here "e_promos" holds a single Promo. ACTION_CODE_SAVE_POSTS reads the same key as a list.
                Promo promo = bundle.getParcelable("e_promos");
                mClient.dismiss_promo(promo.id, new SlyCallback<DismissResponse>(bundle, l) {
                    @Override
                    public void onSuccess(DismissResponse dismissResponse, Response response) {
                        //Nothing to do.
                    }
                });
            } break;

            case ACTION_CODE_RELOAD_PROMO: {
                Log.v(TAG, "action_code_reload_promo");
                Promo promo = bundle.getParcelable("e_promos");
                // Reload sends promo.contentId, whereas dismiss above sends promo.id.
                mClient.reload_promo(promo.contentId, new SlyCallback<ReloadPromoResponse>(bundle, l) {
                    @Override
                    public void onSuccess(ReloadPromoResponse reloadPromoResponse, Response response) {
                        //Nothing to do.
                    }
                });
            } break;

            // Block comment author
            case ACTION_CODE_BLOCK_AUTHOR: {
                SecretComment comment = bundle.getParcelable("e_comment");
                mClient.block_author(comment.secretId, comment.commentId, new SlyCallback<BlockAuthorResponse>(bundle, l) {
                    @Override
                    public void onSuccess(BlockAuthorResponse blockAuthorResponse, Response response) {
                        //Nothing to do.
                    }
                });
            } break;

            // Remove post from a group
            case ACTION_CODE_DELETE_POST_FROM_GROUP: {
                 String id = bundle.getString("e_post_id");
                 // Reads the group from e_post_group, not from the e_group key that the other
                 // actions use.
                 int group = bundle.getInt("e_post_group");
                 db.deleteFromPostGroup(id, group);
            } break;

            // Unlink all
            case ACTION_CODE_UNLINK: {
                mClient.unlink_all(new SlyCallback<UnlinkAllResponse>(bundle, l) {
                    @Override
                    public void onSuccess(UnlinkAllResponse unlinkAllResponse, Response response) {
                        // The server's UnlinkCount is returned under e_count.
                        bundle.putInt("e_count", unlinkAllResponse.UnlinkCount);
                    }
                });
            } break;

            // Logout on the server
            case ACTION_CODE_LOGOUT: {
                // The token to log out is taken from the caller's bundle under e_token.
                String mToken = bundle.getString("e_token");
                mClient.logout(mToken, new SlyCallback<LogoutResponse>(bundle, l) {
                    @Override
                    public void onSuccess(LogoutResponse logoutResponse, Response response) {
                        super.onSuccess(logoutResponse, response);
                    }
                });
            } break;

            case ACTION_CODE_COLLECT_AND_SEND_CONTACTS: {
                Log.v(TAG, "ACTION_CODE_COLLECT_AND_SEND_CONTACTS");
                // Contacts are gathered synchronously on this executor thread before the upload
                // starts.
                final List<OpaqueContact> Contacts = Util.getContactsForSync(this);
                final long startTime = bundle.getLong("e_start_time");
                bundle.getBoolean("e_sign_up", false);
                //Send all the contact info up to the server.
                mClient.connect_contacts(Contacts, new SlyCallback<ConnectContactsResponse>(bundle, l) {
                    @Override
                    public void onFailure(RetrofitError error) {
                    }

                    @Override
                    public void onSuccess(ConnectContactsResponse connectContactsResponse, Response response) {
                        final long endTime = System.currentTimeMillis();
                        final float elapsedSecs = (endTime - startTime) / 1000.0f;
                        // Contacts may be null, so the count is logged only when a list exists.
                        if (Contacts != null) {
                            Log.d(TAG, "Done syncing: " + Contacts.size() + " contacts");
                        }
                        try {
                            // The raw body is read in full before the status id is taken from the
                            // parsed response. An IOException while reading skips storing
                            // e_status_id, leaving the bundle without it.
                            TypedInput body = response.getBody();
                            Util.convertStreamToString(body.in());
                            final String statusId = connectContactsResponse.getStatusId();
                            Log.d(TAG, "Connect contacts success. status-id was " + statusId);

                            // ACTION_CODE_STREAM_READY reads this status id back from "e_status_id".
                            bundle.putString("e_status_id", statusId);

                        } catch (IOException e) {
                            Log.d(TAG, "Exception occurred", e);
                        }
                    }
                });
            } break;

            case ACTION_CODE_STREAM_READY: {
                Log.v(TAG, "ACTION_CODE_STREAM_READY");
                // Expects the status id that ACTION_CODE_COLLECT_AND_SEND_CONTACTS put into its result bundle.
                String statusId = bundle.getString("e_status_id");

                mClient.stream_ready(statusId, new SlyCallback<StreamReadyResponse>(bundle, l) {

                    @Override
                    public void onSuccess(final StreamReadyResponse streamReadyResponse, Response response) {
                        // A null response leaves all three result keys absent from the bundle.
                        if (streamReadyResponse != null) {
                            bundle.putBoolean("e_count_complete", streamReadyResponse.isCountComplete());
                            bundle.putBoolean("e_stream_ready", streamReadyResponse.isReady());
                            bundle.putInt("e_num_friends", streamReadyResponse.getNumFriends());
                        }
                    }
                });

            } break;

            // Resend phone verification code
            case ACTION_CODE_RESEND_PHONE_VERIFICATION: {

                // These overrides only delegate to super, so the behaviour is SlyCallback's
                // default handling.
                mClient.resendPhoneVerification(new SlyCallback<ResendPhoneVerificationResponse>(bundle, l) {

                    @Override
                    public void onFailure(RetrofitError error) {
                        super.onFailure(error);
                    }

                    @Override
                    public void onSuccess(ResendPhoneVerificationResponse resendPhoneVerificationResponse, Response response) {
                        super.onSuccess(resendPhoneVerificationResponse, response);
                    }
                });

            } break;

            // Resend email verification
            case ACTION_CODE_RESEND_EMAIL_VERIFICATION: {
                mClient.resendEmailVerification(new SlyCallback<ResendEmailVerificationResponse>(bundle, l) {
                    @Override
                    public void onFailure(RetrofitError error) {
                        super.onFailure(error);
                    }

                    @Override
                    public void onSuccess(ResendEmailVerificationResponse resendEmailVerificationResponse, Response response) {
                        super.onSuccess(resendEmailVerificationResponse, response);
                    }
                });
            } break;

            // Mark a single notification read
            case ACTION_CODE_MARK_NOTIFICATION_READ_DB: {
                String id = bundle.getString("e_notif_id");
                // Marks one notification read in the local database only; there is no server call.
                db.markNotificationRead(id);
            } break;
        }
    }

    /**
     * Called on the main thread after a started action's reply is delivered. It marks that start
     * id done and stops the service only when every recorded id is done. For example, with ids 4
     * and 5 running, 4 finishing gives {4:true,5:false} and the method returns. When 5 finishes,
     * both are true, so stopSelf(4) and stopSelf(5) run and the map is cleared.
     */
    void attemptStop(int startId) {
        mStartIds.put(startId, true);
        for (Map.Entry<Integer, Boolean> entry : mStartIds.entrySet()) {
            if (!entry.getValue()) {
                // Some action hasnt completed yet...
                // so we return.
                return;
            }
        }

        // stopSelf(int) stops the service only when the id matches the most recent start, so a
        // newer start that arrived meanwhile keeps the service running.
        for (Integer key : this.mStartIds.keySet()) {
            stopSelf(key);
        }
        // Clearing lets the next batch of starts be tracked from an empty map.
        this.mStartIds.clear();
    }

    /**
     * Runs one action and also serves as its completion listener, so the result comes back here
     * together with the start id, action code and reply target this runnable was created with.
     */
    private class ExecutionRunnable implements Runnable, OnCompleteListener {
        private final int mStartId;
        private final int mActionCode;
        private final Bundle mBundle;
        private final SlyServiceResponder mResponder;
        private final Messenger mMyMessenger;

        public ExecutionRunnable(int startId, int actionCode, Bundle bundle, SlyServiceResponder responder, Messenger messenger) {
            this.mStartId = startId;
            this.mActionCode = actionCode;
            this.mBundle = bundle;
            this.mResponder = responder;
            this.mMyMessenger = messenger;
        }

        @Override
        public void run() {
            // Background priority keeps network and database work from competing with the UI
            // thread.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            executeAction(this.mActionCode, this.mBundle, this);
        }

        @Override
        public void onComplete(Bundle bundle) {
            bundle.getInt("e_c");
            // Status code and reason are read from the bundle the action completed with, and
            // default to 0 and null when absent.
            int statusCode = bundle.getInt("e_s_c");
            String reasonPhrase = bundle.getString("e_r_p");

            Runnable mainThreadRunnable = null;
            // A responder from the intent callback takes precedence over a Messenger; with
            // neither, nothing is posted.
            if (mResponder != null) {
                mainThreadRunnable = new ResponderRunnable(mResponder, mActionCode,
                        statusCode, reasonPhrase, mBundle, mStartId);
            } else if (mMyMessenger != null) {
                mainThreadRunnable = new MessengerResponderRunnable(mMyMessenger,
                        mActionCode, statusCode, reasonPhrase, mBundle, mStartId);
            }

            if (mainThreadRunnable != null) {
                // Posting, rather than calling directly, runs the responder call and attemptStop
                // on the main thread, the only thread that accesses mStartIds.
                mMainHandler.post(mainThreadRunnable);
            }
        }
    }

    /**
     * Delivers a result to an in-process responder on the main thread, then releases the start id.
     */
    private class ResponderRunnable implements Runnable {
        private final SlyServiceResponder mResponder;
        private final int mActionCode;
        private final int mStatusCode;
        private final String mReasonPhrase;
        private final Bundle mBundle;
        private final int mStartId;

        public ResponderRunnable(SlyServiceResponder responder, int actionCode,
                                 int statusCode, String reasonPhrase, Bundle bundle, int startId) {
            this.mResponder = responder;
            this.mActionCode = actionCode;
            this.mStatusCode = statusCode;
            this.mReasonPhrase = reasonPhrase;
            this.mBundle = bundle;
            this.mStartId = startId;
        }

        @Override
        public void run() {
            if (mResponder != null) {
                mResponder.onServiceResponse(mActionCode, mStatusCode, mReasonPhrase, mBundle);
            }
            // Start id 0 marks a Messenger request, which was never recorded in mStartIds, so it
            // must skip attemptStop.
            if (mStartId > 0) {
                attemptStop(mStartId);
            }
        }
    }

    /**
     * Delivers a result to a bound client as a Message: what is the action code, arg1 is the
     * status code, and the data bundle carries the reason plus every result key.
     */
    private class MessengerResponderRunnable implements Runnable {
        private final Messenger mResponder;
        private final int mActionCode;
        private final int mStatusCode;
        private final String mReasonPhrase;
        private final Bundle mBundle;
        private final int mStartId;

        public MessengerResponderRunnable(Messenger responder, int actionCode,
                                          int statusCode, String reasonPhrase, Bundle bundle, int startId) {
            this.mResponder = responder;
            this.mActionCode = actionCode;
            this.mStatusCode = statusCode;
            this.mReasonPhrase = reasonPhrase;
            this.mBundle = bundle;
            this.mStartId = startId;
        }

        @Override
        public void run() {
            if (mResponder != null) {
                Message msg = new Message();
                msg.what = mActionCode;
                msg.arg1 = mStatusCode;

                Bundle bundle = msg.getData();
                bundle.putString("e_r_p", mReasonPhrase);
                // putAll runs after the reason is set, so an e_r_p already in the result bundle
                // overwrites it.
                bundle.putAll(mBundle);

                try {
                    // Sending can fail, for instance if the client's process has gone away. The
                    // error is logged and the start-id handling below still runs.
                    mResponder.send(msg);
                } catch (Exception ex) {
                    Log.e(TAG, "Unable to send message");
                }
            }

            if (mStartId > 0) {
                attemptStop(mStartId);
            }
        }
    }

    /**
     * Entry point for bound clients: each message becomes an ExecutionRunnable with start id 0 and
     * msg.replyTo as the reply target.
     */
    class SlyServiceHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                Bundle data = msg.getData();
                if (data != null) {
                    // The bundle arrived through a Binder, so it needs the app's class loader
                    // before any Parcelable, such as SecretPost, is read from it.
                    data.setClassLoader(getClassLoader());
                    // Requests carry the action code in arg1, while replies put it in what.
                    mExecutor.execute(new ExecutionRunnable(0,
                            msg.arg1, msg.getData(), null, msg.replyTo));
                }
            }
        }
    }
}
