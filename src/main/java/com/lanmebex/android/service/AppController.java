/*
 * Fronts a bound background service for the UI. Each public request method packs its arguments
 * into a Bundle under fixed string keys and passes it, with an action code, to
 * executeServiceAction. That method queues the request on the SlyServiceConnection and returns the
 * String the connection gives back. Replies come back through handleServiceResponse, which unpacks
 * the reply Bundle per action, stores feed continuation tokens in the default SharedPreferences
 * and passes results to every registered AppSessionListener. Read post ids are gathered in a set
 * and sent in one batch by a delayed Handler message. The single instance is created lazily by
 * get(Context), whose constructor binds the service and schedules the first flush.
 */
package com.lanmebex.android.service;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.common.base.Strings;
import com.lanmebex.android.AppSessionListener;
import com.lanmebex.android.accounts.SlyAccountManager;
import com.lanmebex.android.model.ClientNotification;
import com.lanmebex.android.model.PendingSecretPost;
import com.lanmebex.android.model.Post;
import com.lanmebex.android.model.Promo;
import com.lanmebex.android.model.RateAppCopy;
import com.lanmebex.android.model.SecretComment;
import com.lanmebex.android.model.SecretPost;
import com.lanmebex.android.model.SecretUser;
import com.lanmebex.android.ui.launch.MainActivity;
import com.lanmebex.android.utils.Consts;
import com.lanmebex.android.utils.ErrorHandlerUtil;
import com.lanmebex.android.utils.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Singleton access point to the background service. AppController must be
 * retrieved via the AppController.get(Context) method before calling any
 * other method
 */
public class AppController implements SlyServiceConnection.ServiceResponseHandler, Consts.PrefSettings,
        Consts.SlyServiceConst, Consts.UIConst {
    private final static String TAG = "AppController";

    /**
     * Shared instance created on the first get call; later calls return it whatever Context they
     * pass.
     */
    private static AppController sInstance;

    /**
     * Guarded by its own monitor in register, unregister and handleServiceResponse, so listener
     * changes never interleave with a dispatch loop.
     */
    private final ArrayList<AppSessionListener> mListeners = new ArrayList<AppSessionListener>();

    /**
     * Post ids marked read but not yet acknowledged by the service; being a set, marking the same
     * post twice sends its id once.
     */
    private HashSet<String> mReadPostIds = new HashSet<String>();

    /**
     * Built when the controller is constructed, so flush messages are handled on the Looper of the
     * thread that first called get.
     */
    private Handler mReadPostsHandler = new MarkReadPostHandler();

    /**
     * The Context from the first get call, used for binding, preferences, notifications and
     * starting services.
     */
    private Context mContext;

    private SlyServiceConnection mServiceConnection;

    /**
     * Set as soon as bindService is called, not when the connection completes; doUnbindService
     * checks it so a second unbind does nothing.
     */
    private boolean mIsBound;

    /**
     * Binds the service, then starts the flush cycle that markPostRead later restarts.
     */
    private AppController(Context c) {
        mContext = c;
        mServiceConnection = new SlyServiceConnection(c, this);

        doBindService();
        // Schedule the first flush of read posts
        mReadPostsHandler.sendMessageDelayed(
                Message.obtain(mReadPostsHandler, MESSAGE_TYPE_MARK_POST_READ),
                MARK_POST_READ_INTERVAL);
    }

    @SuppressWarnings("unused")
    void doUnbindService() {
        // Unbinds only when a bind was issued, then clears the flag so repeated calls are no-ops.
        if (mIsBound) {
            // Detach our existing connection.
            mContext.unbindService(mServiceConnection);
            mIsBound = false;
        }
    }

    void doBindService() {
        // BIND_AUTO_CREATE makes Android create SlyService if it is not running; replies then
        // reach this class through the connection passed here.
        mContext.bindService(new Intent(mContext, SlyService.class),
                mServiceConnection, Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }

    /**
     * Later calls ignore their Context argument and return the existing instance.
     */
    public static AppController get(Context c) {

        if (sInstance == null)
            sInstance = new AppController(c);

        return sInstance;
    }

    // --- Callback Interfaces --- //

    public void registerAppSessionListener(
            AppSessionListener appSessionListener) {
        synchronized (mListeners) {
            // The contains check keeps a listener from being added twice, so it receives each
            // callback once.
            if (!mListeners.contains(appSessionListener))
                mListeners.add(appSessionListener);
        }
    }

    public void unregisterAppSessionListener(
            AppSessionListener appSessionListener) {
        synchronized (mListeners) {
            // Removing a listener that was never registered is a no-op.
            if (mListeners.contains(appSessionListener))
                mListeners.remove(appSessionListener);
        }
    }

    public void registerGcm() {

        Log.d(TAG, "Starting GCM service.");
        Intent i = new Intent(mContext, MainActivity.class);
        mContext.startService(i);
    }

    public void clearStreamNotifs(int groupType) {
    }

    /**
     * Cancels the notification whose id is the post id's hashCode, then asks the service to drop
     * the post from group 3. A null id throws NullPointerException at hashCode.
     */
    public String clearShowSecretNotif(String secretPostId) {
        NotificationManager nm = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);

        nm.cancel(secretPostId.hashCode());
        Bundle b = new Bundle();
        b.putInt("e_post_group", 3);
        b.putString("e_post_id", secretPostId);

        return executeServiceAction(ACTION_CODE_DELETE_POST_FROM_GROUP, b);
    }

    // --- Feed actions --- //

    public void markPostRead(String postId) {
        // Each call pushes the flush back by a full MARK_POST_READ_INTERVAL, so a burst of reads
        // is sent only once reading pauses. For example, three posts marked within one interval
        // produce a single flush carrying all three ids.
        mReadPostIds.add(postId);
        // Restart the delay so read ids are flushed in one batch
        mReadPostsHandler.removeMessages(MESSAGE_TYPE_MARK_POST_READ);
        mReadPostsHandler.sendMessageDelayed(
                Message.obtain(mReadPostsHandler, MESSAGE_TYPE_MARK_POST_READ),
                MARK_POST_READ_INTERVAL);
    }

    /**
     * The flag travels as e_pull_to_refresh; the reply is handled in the ACTION_CODE_PULL_FEED
     * branch of handleServiceResponse, which stores the returned continuation tokens.
     */
    public String pullFeed(boolean autoPull) {

        Bundle b = new Bundle();
        b.putBoolean("e_pull_to_refresh", autoPull);

        return executeServiceAction(ACTION_CODE_PULL_FEED, b);
    }

    public String pullFeedChannel(boolean autoPull, String channelId) {

        Bundle b = new Bundle();
        b.putBoolean("e_pull_to_refresh", autoPull);

        return executeServiceAction(ACTION_CODE_PULL_FEED, b);
    }

    /**
     * Same pull action as pullFeed, with the feed type added under e_f_t.
     */
    public String pullFeedByType(boolean autoPull, String feed) {

        Bundle b = new Bundle();
        b.putBoolean("e_pull_to_refresh", autoPull);
        b.putString("e_f_t", feed);

        return executeServiceAction(ACTION_CODE_PULL_FEED, b);
    }

    /**
     * Reports whether a non-empty friend continuation token is stored. The token is written by
     * handleServiceResponse after feed pulls, and a missing or empty token gives false.
     */
    public boolean hasMore() {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(mContext);

        String contToken = prefs.getString("FRIEND_CONTINUATION",
                null);
        return !Strings.isNullOrEmpty(contToken);
    }

    /**
     * Picks the continuation token that matches the feed. For e_friend it sends the friend token
     * under e_friend_cont_token; any other value sends the school token under e_beyond_cont_token.
     * A null feed throws at equals.
     */
    public String pullBottomFeedByType(String feed) {

        Bundle b = new Bundle();
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        if (feed.equals("e_friend")) {
            String continuationToken = prefs.getString(
                    "FRIEND_CONTINUATION", null);
            b.putString("e_friend_cont_token", continuationToken);
        } else {
            String continuationToken = prefs.getString(
                    "SCHOOL_CONTINUATION", null);
            b.putString("e_beyond_cont_token", continuationToken);
        }

        // The reply echoes e_f_t, which the PULL_BOTTOM_FEED branch of handleServiceResponse
        // switches on to decide which token to store.
        b.putString("e_f_t", feed);

        return executeServiceAction(ACTION_CODE_PULL_BOTTOM_FEED, b);
    }

    /**
     * Requests the next page with the stored friend continuation token, which is null if none was
     * saved yet.
     */
    public String pullBottomFeed(String s) {
        Bundle b = new Bundle();
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        String continuationToken = prefs.getString(
                "FRIEND_CONTINUATION", null);
        b.putString("e_friend_cont_token", continuationToken);

        return executeServiceAction(ACTION_CODE_PULL_BOTTOM_FEED, b);
    }

    /**
     * Hands a page of posts and promos to the service to store under the given group type; e_older
     * marks a page loaded from the bottom of the list.
     */
    public String savePosts(int type, ArrayList<SecretPost> posts,
            ArrayList<Promo> promos, boolean fromBottom) {
        Bundle b = new Bundle();
        b.putInt("e_group", type);
        b.putParcelableArrayList("e_posts", posts);
        b.putParcelableArrayList("e_promos", promos);
        b.putBoolean("e_older", fromBottom);

        return executeServiceAction(ACTION_CODE_SAVE_POSTS, b);
    }

    public String like(SecretPost post) {
        Bundle b = new Bundle();
        b.putParcelable("e_post", post);

        return executeServiceAction(ACTION_CODE_LIKE, b);
    }

    public String unlike(SecretPost post) {
        Bundle b = new Bundle();
        b.putParcelable("e_post", post);

        return executeServiceAction(ACTION_CODE_UNLIKE, b);
    }

    public String likeComment(SecretComment comment) {
        Bundle b = new Bundle();
        b.putParcelable("e_comment", comment);

        return executeServiceAction(ACTION_CODE_LIKE_COMMENT, b);
    }

    public String unlikeComment(SecretComment comment) {
        Bundle b = new Bundle();
        b.putParcelable("e_comment", comment);

        return executeServiceAction(ACTION_CODE_UNLIKE_COMMENT, b);
    }

    public String deleteComment(SecretComment comment) {
        Bundle b = new Bundle();
        b.putParcelable("e_comment", comment);

        return executeServiceAction(ACTION_CODE_DELETE_COMMENT, b);
    }

    public String reportComment(SecretComment comment) {
        Bundle b = new Bundle();
        b.putParcelable("e_comment", comment);

        return executeServiceAction(ACTION_CODE_REPORT_COMMENT, b);
    }

    /**
     * Dismiss and reload both send the promo under the plural e_promos key. The reload reply reads
     * the promo back under that same key.
     */
    public String dismissPromo(Promo promo) {
        Bundle b = new Bundle();
        b.putParcelable("e_promos", promo);

        return executeServiceAction(ACTION_CODE_DISMISS_PROMO, b);
    }

    public String reloadPromo(Promo promo) {
        Bundle b = new Bundle();
        b.putParcelable("e_promos", promo);

        return executeServiceAction(ACTION_CODE_RELOAD_PROMO, b);
    }

    public String blockAuthor(SecretComment comment) {
        Bundle b = new Bundle();
        b.putParcelable("e_comment", comment);

        return executeServiceAction(ACTION_CODE_BLOCK_AUTHOR, b);
    }

    /**
     * The target comment id goes under e_comment_id. The reply delivers the saved comment and the
     * post to onCommentComplete.
     */
    public String postComment(Post p, String comment, String toCommentId) {
        Bundle b = new Bundle();
        b.putParcelable("e_post", p);
        b.putString("e_message", comment);
        b.putString("e_comment_id", toCommentId);

        return executeServiceAction(ACTION_CODE_COMMENT, b);
    }

    /**
     * The reply passes the post, invite and rate-dialog flags, and rate-dialog copy to
     * onPostComplete.
     */
    public String post(PendingSecretPost post, int type) {

        Bundle b = new Bundle();
        b.putParcelable("e_post", post);
        b.putInt("e_group", type);

        return executeServiceAction(ACTION_CODE_POST, b);
    }

    public String pullNotifications(int pageNum) {

        Bundle b = new Bundle();
        b.putInt("e_page_num", pageNum);

        return executeServiceAction(ACTION_CODE_PULL_NOTIFICATIONS, b);
    }

    /**
     * launched is sent as e_mark_read.
     */
    public String getPost(String postId, boolean launched, int groupType) {

        Bundle b = new Bundle();
        b.putString("e_post_id", postId);
        b.putBoolean("e_mark_read", launched);
        b.putInt("e_group", groupType);

        return executeServiceAction(ACTION_CODE_GET_POST, b);
    }

    public String deletePromo(String promoId) {

        Bundle b = new Bundle();
        b.putString("e_promo_id", promoId);

        return executeServiceAction(ACTION_CODE_DELETE_PROMOS, b);
    }

    public String deletePostLocally(String postId) {

        Bundle b = new Bundle();
        b.putString("e_post_id", postId);

        return executeServiceAction(ACTION_CODE_DELETE_POST, b);
    }

    /**
     * showDialog is sent as e_is_owner.
     */
    public String deletePostRemotely(String postId, boolean showDialog) {

        Bundle b = new Bundle();
        b.putString("e_post_id", postId);
        b.putBoolean("e_is_owner", showDialog);

        return executeServiceAction(ACTION_CODE_DELETE_POST_REMOTELY, b);
    }

    public String auth() {
        Bundle b = new Bundle();

        return executeServiceAction(ACTION_CODE_AUTH, b);
    }

    /**
     * Also issued from the logout branch of handleServiceResponse.
     */
    public String deleteAllData() {
        Bundle b = new Bundle();

        return executeServiceAction(ACTION_CODE_DELETE_ALL_DATA, b);
    }

    public String tickle(String apns, String matchedLangId,
            String chosenLangId, String deviceId) {
        Bundle b = new Bundle();
        b.putString("e_apns", apns);
        b.putString("e_matched_lang", matchedLangId);
        b.putString("e_preferred_lang", chosenLangId);
        b.putString("e_device_id", deviceId);

        return executeServiceAction(ACTION_CODE_TICKLE, b);
    }

    public String unlinkPosts() {
        Bundle b = new Bundle();

        return executeServiceAction(ACTION_CODE_UNLINK, b);
    }

    public String markAllNotificationsRead() {
        Bundle b = new Bundle();

        return executeServiceAction(ACTION_CODE_MARK_NOTIFICATIONS_READ, b);

    }

    public String markNotificationReadInDB(String secretNotificationId) {
        Bundle b = new Bundle();
        b.putString("e_notif_id", secretNotificationId);

        return executeServiceAction(ACTION_CODE_MARK_NOTIFICATION_READ_DB, b);
    }

    /**
     * Sends a snapshot array of the pending ids and returns the connection's String, or null when
     * nothing is pending. The set is not cleared here; ids leave it only when a MARK_POSTS_READ
     * reply lists them, so ids whose reply is filtered out by the error check are sent again on
     * the next flush.
     */
    public String flushReadPostsToServer() {
        String requestId = null;
        if (mReadPostIds.size() > 0) {
            Bundle b = new Bundle();
            b.putStringArray("e_post_ids",
                    mReadPostIds.toArray(new String[mReadPostIds.size()]));
            requestId = executeServiceAction(ACTION_CODE_MARK_POSTS_READ, b);
        }
        return requestId;
    }

    /**
     * The reply's status id reaches listeners through onCollectAndSendComplete.
     */
    public String collectAndSendAllContacts(long startTime, boolean isSignUp) {
        Bundle b = new Bundle();
        b.putLong("e_start_time", startTime);
        b.putBoolean("e_sign_up", isSignUp);

        return executeServiceAction(ACTION_CODE_COLLECT_AND_SEND_CONTACTS, b);
    }

    public String streamReady(String statusId) {
        Bundle b = new Bundle();
        b.putString("e_status_id", statusId);
        return executeServiceAction(ACTION_CODE_STREAM_READY, b);

    }

    public String resendPhoneVerification(String actionType, Promo promo) {
        Bundle b = new Bundle();
        b.putString("e_action_type", actionType);
        b.putParcelable("e_promo", promo);
        return executeServiceAction(ACTION_CODE_RESEND_PHONE_VERIFICATION, b);
    }

    public String resendEmailVerification(String actionType, Promo promo) {
        Bundle b = new Bundle();
        b.putString("e_action_type", actionType);
        b.putParcelable("e_promo", promo);
        return executeServiceAction(ACTION_CODE_RESEND_EMAIL_VERIFICATION, b);
    }

    /**
     * Local sign-out happens in the LOGOUT branch of handleServiceResponse once the reply arrives,
     * not here.
     */
    public String logout(String userToken) {
        Bundle b = new Bundle();
        b.putString("e_token", userToken);
        return executeServiceAction(ACTION_CODE_LOGOUT, b);
    }

    // --- Internal calls --- //

    public String executeServiceAction(int action, Bundle b) {

        // A null Bundle is replaced by an empty one, so the connection always receives a Bundle.
        if (b == null)
            b = new Bundle();

        return mServiceConnection.queueAndExecute(action, b);
    }

    /**
     * Nothing is dispatched, and no state changes, unless ErrorHandlerUtil.handleError returns
     * true for the result code. The action's branch then runs while holding the listener lock, so
     * register and unregister calls wait until every listener has been called.
     */
    @Override
    public void handleServiceResponse(int action, int resultCode,
            String message, Bundle b) {

        if (ErrorHandlerUtil.handleError(mContext, resultCode, false)) {

            Log.d(TAG, "Handling response for " + action);

            // client-specific handling.
            synchronized (mListeners) {
                switch (action) {
                case ACTION_CODE_AUTH: {
                    SecretUser user = b.getParcelable("e_user");
                    for (AppSessionListener currentListener : mListeners)
                        currentListener.onAuthComplete(resultCode, message,
                                user);
                    break;
                }
                case ACTION_CODE_PULL_FEED: {
                    ArrayList<SecretPost> posts = b
                            .getParcelableArrayList("e_posts");
                    // Each token is stored only when non-empty, so a reply without a token keeps
                    // the previous one and hasMore keeps its earlier answer.
                    SharedPreferences.Editor editor = PreferenceManager
                            .getDefaultSharedPreferences(mContext).edit();

                    String feedContinuationToken = b.getString(
                            "e_friend_cont_token", null);
                    String beyondContinuationToken = b.getString(
                            "e_beyond_cont_token", null);
                    ArrayList<Promo> promos = b.getParcelableArrayList("e_promos");

                    if (!TextUtils.isEmpty(beyondContinuationToken)) {
                        editor.putString("SCHOOL_CONTINUATION",
                                beyondContinuationToken);
                    }
                    if (!TextUtils.isEmpty(feedContinuationToken)) {
                        editor.putString("FRIEND_CONTINUATION",
                                feedContinuationToken);
                    }
                    editor.apply();

                    // Counts default to 0 when absent. Listeners get a flag (count > 0) and the
                    // count itself; for example, 3 beyond posts and 0 circle posts give true,
                    // false, 3, 0.
                    int beyondNewPosts = b.getInt(
                            "e_beyond_new_posts_count", 0);
                    int circleNewPosts = b.getInt(
                            "e_circle_new_posts_count", 0);

                    for (AppSessionListener currentListener : mListeners) {
                        currentListener.onPullFeedComplete(resultCode, message,
                                posts, promos, beyondNewPosts > 0,
                                circleNewPosts > 0, beyondNewPosts,
                                circleNewPosts);
                    }
                    break;
                }
                case ACTION_CODE_PULL_BOTTOM_FEED: {
                    String type = b.getString("e_f_t");
                    SharedPreferences.Editor editor = PreferenceManager
                            .getDefaultSharedPreferences(mContext).edit();

                    // A type other than e_friend or e_school stores no token, but listeners are
                    // still notified below.
                    switch (type) {
                    case "e_friend": {
                        String contToken = b.getString("e_friend_cont_token",
                                null);
                        if (!TextUtils.isEmpty(contToken)) {
                            editor.putString("FRIEND_CONTINUATION",
                                    contToken);
                        }
                        editor.apply();
                        break;
                    }
                    case "e_school": {
                        String contToken = b.getString("e_beyond_cont_token",
                                null);
                        if (!TextUtils.isEmpty(contToken)) {
                            editor.putString("SCHOOL_CONTINUATION",
                                    contToken);
                            editor.apply();
                        }
                        break;
                    }
                    }
                    int beyondNewPosts = b.getInt(
                            "e_beyond_new_posts_count", 0);
                    int circleNewPosts = b.getInt(
                            "e_circle_new_posts_count", 0);

                    for (AppSessionListener currentListener : mListeners)
                        currentListener.onPullBottomComplete(resultCode,
                                message, beyondNewPosts, circleNewPosts);

                    break;
                }

                case ACTION_CODE_PULL_NOTIFICATIONS: {
                    List<ClientNotification> notifs = b
                            .getParcelableArrayList("e_notifs");
                    for (AppSessionListener currentListener : mListeners)
                        currentListener.onPullNotificationsComplete(resultCode,
                                message, notifs);
                    break;
                }
                case ACTION_CODE_GET_POST: {
                    String postId = b.getString("e_post_id");
                    SecretPost post = b.getParcelable("e_post");
                    for (AppSessionListener currentListener : mListeners)
                        currentListener.onGetPostComplete(resultCode, message,
                                post, postId);
                    break;
                }
                case ACTION_CODE_POST: {
                    PendingSecretPost post = b.getParcelable("e_post");
                    boolean showFbInviteFriendsD = b
                            .getBoolean("e_should_invite_friends");
                    boolean rateAppPromo = b
                            .getBoolean("e_should_show_rate_dialog");
                    RateAppCopy rateCopy = b.getParcelable("e_rate_copy");

                    for (AppSessionListener currentListener : mListeners)
                        currentListener.onPostComplete(resultCode, message,
                                post, showFbInviteFriendsD, rateAppPromo,
                                rateCopy);

                    break;
                }
                case ACTION_CODE_LIKE_COMMENT: {
                    SecretComment comment = b
                            .getParcelable("e_comment");
                    for (AppSessionListener currentListener : mListeners)
                        currentListener.onLikeCommentComplete(resultCode,
                                message, comment);

                    break;
                }
                case ACTION_CODE_UNLIKE_COMMENT: {
                    SecretComment comment = b
                            .getParcelable("e_comment");
                    for (AppSessionListener currentListener : mListeners)
                        currentListener.onUnLikeCommentComplete(resultCode,
                                message, comment);

                    break;
                }
                case ACTION_CODE_COMMENT: {
                    SecretComment comment = b
                            .getParcelable("e_comment");
                    SecretPost post = b.getParcelable("e_post");
                    for (AppSessionListener currentListener : mListeners)
                        currentListener.onCommentComplete(resultCode, message,
                                comment, post);

                    break;
                }
                case ACTION_CODE_BLOCK_AUTHOR: {

                    for (AppSessionListener currentListener : mListeners)
                        currentListener
                                .onAuthorBlockedSuccessfully(resultCode);

                    break;
                }
                case ACTION_CODE_RELOAD_PROMO: {
                    Promo promo = b.getParcelable("e_promos");
                    for (AppSessionListener currentListener : mListeners)
                        currentListener.onPromoReloaded(resultCode, message, promo);
                    break;
                }
                case ACTION_CODE_REPORT_COMMENT: {
                    for (AppSessionListener currentListener : mListeners)
                        currentListener
                                .onCommentReportedSuccessfully(resultCode);

                    break;
                }
                case ACTION_CODE_TICKLE: {
                    for (AppSessionListener currentListener : mListeners)
                        currentListener.onTickleComplete(resultCode);

                    break;
                }
                case ACTION_CODE_DELETE_POST_REMOTELY: {
                    String postId = b.getString("e_post_id");
                    for (AppSessionListener currentListener : mListeners)
                        currentListener.onDeletePostRemotelyComplete(
                                resultCode, message, postId);
                    break;
                }
                case ACTION_CODE_UNLINK: {
                    for (AppSessionListener currentListener : mListeners) {
                        currentListener.onUnlinkComplete(resultCode,
                                b.getInt("e_count"));
                    }
                    break;
                }
                case ACTION_CODE_MARK_NOTIFICATIONS_READ: {

                    for (AppSessionListener currentListener : mListeners)
                        currentListener.onMarkAllNotificationsRead(resultCode,
                                message);

                    break;
                }
                case ACTION_CODE_MARK_POSTS_READ: {
                    // Forget the ids the server has acknowledged as read
                    String[] ids = b.getStringArray("e_post_ids");
                    // Only ids listed in the reply are removed, so ids marked after this batch was
                    // sent stay pending for the next flush.
                    for (String id : ids) {
                        if (mReadPostIds.contains(id))
                            mReadPostIds.remove(id);
                    }

                    break;
                }
                case ACTION_CODE_LOGOUT: {
                    // Clears the account and queues a delete of all local data. It then wipes
                    // every default preference synchronously with commit, which also drops both
                    // continuation tokens, before notifying listeners.
                    SlyAccountManager sam = SlyAccountManager.get(mContext);
                    sam.clearUser();

                    deleteAllData();
                    PreferenceManager
                            .getDefaultSharedPreferences(mContext).edit()
                            .clear().commit();
                    for (AppSessionListener currentListener : mListeners)
                        currentListener.onLogoutComplete(resultCode);
                    break;
                }
                case ACTION_CODE_COLLECT_AND_SEND_CONTACTS: {
                    String statusId = b.getString("e_status_id");
                    for (AppSessionListener currentListener : mListeners) {
                        currentListener.onCollectAndSendComplete(resultCode,
                                statusId);
                    }
                    break;
                }
                case ACTION_CODE_STREAM_READY: {
                    boolean countComplete = b
                            .getBoolean("e_count_complete");
                    boolean streamReady = b.getBoolean("e_stream_ready");
                    int numFriends = b.getInt("e_num_friends");
                    for (AppSessionListener currentListener : mListeners) {
                        currentListener.onStreamReady(resultCode,
                                countComplete, streamReady, numFriends);
                    }
                    break;
                }
                case ACTION_CODE_RESEND_PHONE_VERIFICATION: {
                    String type = b.getString("e_action_type");
                    Promo p = b.getParcelable("e_promo");
                    for (AppSessionListener currentListener : mListeners) {
                        currentListener
                                .onResendPhoneVerfiicationComplete(resultCode,
                                        type, p);
                    }
                    break;
                }
                case ACTION_CODE_RESEND_EMAIL_VERIFICATION: {
                    String type = b.getString("e_action_type");
                    Promo p = b.getParcelable("e_promo");
                    for (AppSessionListener currentListener : mListeners) {
                        currentListener
                                .onResendEmailVerfiicationComplete(resultCode,
                                        type, p);
                    }
                    break;
                }
                // Actions without a branch here, such as like, unlike and save posts, produce no
                // listener callback.
                default: {
                    break;
                }
                }
            }
        }
    }

    /**
     * Each flush message sends the pending ids but does not reschedule itself, so later flushes
     * happen only when markPostRead posts a new message.
     */
    private class MarkReadPostHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            int action = msg.what;

            switch (action) {
            case MESSAGE_TYPE_MARK_POST_READ: {
                flushReadPostsToServer();
                break;
            }
            }
        }
    }
}
