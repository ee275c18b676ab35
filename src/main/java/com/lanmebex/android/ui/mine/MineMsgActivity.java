/*
 * Shows the user's notifications, read from the local content provider by a CursorLoader into
 * NotificationsAdapter, while the app controller fetches pages from the server. onCreate sets up
 * the list, starts loader 2, asks for page 1 and registers a receiver that asks for page 1 again
 * whenever the new-notification broadcast arrives. Scrolling near the end requests mPageNum;
 * MineMsgSessionListener then advances the page and clears isPulling. Taps open the comment
 * thread, long presses delete one notification, and the menu clears all of them. Every resume
 * after the first marks everything read, both in the adapter and on the server.
 */
package com.lanmebex.android.ui.mine;

import android.app.ActionBar;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanmebex.android.AppSessionListener;
import com.lanmebex.android.R;
import com.lanmebex.android.adapters.NotificationsAdapter;
import com.lanmebex.android.api.SecretService;
import com.lanmebex.android.model.ClientNotification;
import com.lanmebex.android.provider.Sly;
import com.lanmebex.android.provider.SlyDatabaseHelper;
import com.lanmebex.android.provider.SlySQL;
import com.lanmebex.android.ui.AbstractSecretActivity;
import com.lanmebex.android.ui.CommentListActivity;
import com.lanmebex.android.utils.Consts;
import com.lanmebex.android.utils.ErrorHandlerUtil;
import com.lanmebex.android.utils.PaoPaoDialog;
import com.lanmebex.android.utils.ToastUtil;
import com.lanmebex.android.utils.UmengTrackUtil;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as the loader, click, long-click and scroll callback for its own list, so
 * NotificationsAdapter gets this activity for the click listeners its rows use.
 */
public class MineMsgActivity extends AbstractSecretActivity implements
        LoaderManager.LoaderCallbacks<Cursor>,
        View.OnClickListener,
        Consts.UIConst,
        Consts.PageConst,
        Consts.UIChatConst,
        AbsListView.OnScrollListener,
        View.OnLongClickListener,
        Consts.UmengEventConst {
    NotificationsAdapter mAdapter;

    ListView notificationList;
    Boolean hasPulled = false;
    /**
     * Next page to request while scrolling; starts at 1 because onCreate requests page 1 itself.
     */
    int mPageNum = 1;
    private NotificationReceiver mNotificationReceiver;
    private SharedPreferences pref;
    private ImageView noMessageView;
    /**
     * True while a scroll-triggered page request is outstanding; set in onScroll and cleared only
     * by MineMsgSessionListener, so at most one such request runs at a time.
     */
    private boolean isPulling = false;
    /**
     * Lets onResume tell the resume that follows onCreate apart from later ones.
     */
    private boolean isOnCreate = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_msg);

        //initialize actionbar
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(mContext.getString(R.string.mine_msg_activity_title));

        Resources res = this.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        int widthPixels = dm.widthPixels;
        float density = dm.density;
        Math.round(widthPixels / density);
        notificationList = (ListView) findViewById(R.id.mine_message_list);
        mAdapter = new NotificationsAdapter(this, this, this);
        notificationList.setAdapter(mAdapter);

        noMessageView = (ImageView) findViewById(R.id.no_message_bg);
        noMessageView.setVisibility(View.GONE);
        pref = PreferenceManager
                .getDefaultSharedPreferences(MineMsgActivity.this);
        pref.edit().putInt("mine_msg_page_num", mPageNum);
        // Installed before the first pull so that completions of pullNotifications update the
        // paging state.
        mAppSessionListener = new MineMsgSessionListener();
        notificationList.setOnScrollListener(this);
        initLoader();
        pullNotifications(1);

        registerNotificationReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first resume only clears the flag, so opening the screen does not mark anything
        // read; coming back later, for example from CommentListActivity, marks all notifications
        // read.
        if (!isOnCreate) {
            markAllRead();
        } else
            isOnCreate = false;
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerNotificationReceiver in onCreate; the receiver is registered once per
        // activity instance.
        unregisterReceiver(mNotificationReceiver);
        super.onDestroy();
    }

    private void initLoader() {
        // Loader id 2 must match the case in onCreateLoader and onLoadFinished; any other id gets
        // no loader there.
        getLoaderManager().initLoader(2, null, this);
    }

    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader;

        switch (id) {
            case 2:
                // Queries the notifications URI with the notifications projection and no selection
                // or sort order, so every stored notification row is loaded in provider order.
                loader = new CursorLoader(this,
                        Sly.FeedItemGroupsView.CONTENT_URI_NOTIFICATIONS,
                        SlySQL.NotificationsQuery.PROJECTION, null, null, null);
                break;
            default:
                loader = null;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case 2:
                // The adapter takes the new cursor, and its row count decides the empty state:
                // zero rows shows the no-message image and any rows hide it.
                mAdapter.changeCursor(cursor);
                if (mAdapter.getCount() > 0)
                    noMessageView.setVisibility(View.GONE);
                else
                    noMessageView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.clear_message_menu, menu);        // 添加MENU项
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;

        switch (item.getItemId()) {
            // The up button closes this screen and reports the item as handled.
            case android.R.id.home:
                finish();
                ret = true;
                break;
            case R.id.menu_clear_message:       // 点击删除按钮, 删除MESSAGE LIST
                // The clear item shows a confirmation dialog; the actual clearing happens in
                // clearNotifications only after the user confirms.
                clearDialog();
            default:
                break;
        }

        return ret;
    }

    private void pullNotifications(int pageNum) {
        mAppController.pullNotifications(pageNum);
    }

    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor when the loader is reset, so the list stops reading a cursor
        // the loader no longer owns.
        mAdapter.swapCursor(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.post_notification:
                UmengTrackUtil.get(mContext).trackMetric("umeng_on_click_notification");
                NotificationsAdapter.NotificationsViewHolder viewHolder =
                        (NotificationsAdapter.NotificationsViewHolder) v.getTag();
                Intent i = new Intent(this, CommentListActivity.class);
                i.putExtra("secretId", viewHolder.notification.secretId);
                i.putExtra("commentId", viewHolder.notification.commentId);
                i.putExtra("notifyId", viewHolder.notification.notifyId);
                // The secret, comment and notification ids, plus this flag, tell
                // CommentListActivity which thread to open and that the user came from a
                // notification.
                i.putExtra("isFromNotif", true);
                startActivity(i);
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returns true only for notification rows, consuming the long press; any other view
        // returns false so normal handling goes on.
        boolean ret = true;
        switch (v.getId()) {
            case R.id.post_notification:
                UmengTrackUtil.get(mContext).trackMetric("umeng_on_delete_notification");
                NotificationsAdapter.NotificationsViewHolder viewHolder = (NotificationsAdapter.NotificationsViewHolder) v.getTag();
                showDeleteDialog(viewHolder.notification);
                break;
            default:
                ret = false;
                break;
        }

        return ret;
    }

    public void showDeleteDialog(final ClientNotification notification) {
        PaoPaoDialog.Builder builder = new PaoPaoDialog.Builder(mContext);
        builder.setMessage("您确定要删除这条通知么？")
                .setPositiveText(R.string.yes_text)
                .setPositiveListener(new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // On confirm, the server delete is sent and the local row is removed at
                        // once without waiting for the reply, so the list changes even if the
                        // request later fails.
                        mClient.deleteSingleNotif(notification.notifyId, new Callback<SecretService.EmptyReadResponse>() {
                            @Override
                            public void success(SecretService.EmptyReadResponse readResponse, Response response) {
                                ToastUtil.ShowToast(mContext, "删除成功");
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                //TODO show some error message
                            }
                        });

                        SlyDatabaseHelper slyDbHelper = SlyDatabaseHelper
                                .getDatabaseHelper(mContext);
                        slyDbHelper.deleteSingleNotif(notification.notifyId);

                    }
                }).setCancelText(R.string.no_text);
        builder.createDialog().show();
    }

    public void markAllRead() {
        // The adapter state and redraw change first, then the server is told; a failed request
        // goes to ErrorHandlerUtil and does not undo the local change.
        mAdapter.markAllRead();
        mAdapter.notifyDataSetChanged();
        mClient.notifyRead(new Callback<SecretService.EmptyReadResponse>() {
            @Override
            public void success(SecretService.EmptyReadResponse readResponse, Response response) {

            }

            @Override
            public void failure(RetrofitError error) {
                ErrorHandlerUtil.handleError(mContext, error.getResponse());
            }
        });
    }

    // 确认后清空全部通知
    private void clearDialog() {
        PaoPaoDialog.Builder builder = new PaoPaoDialog.Builder(this)
                .setMessage(R.string.mine_clear_confirm_message)
                .setPositiveText(android.R.string.yes)
                .setNegativeText(android.R.string.no)
                .setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        clearNotifications();
                    }
                });
        builder.createDialog().show();
    }

    private void clearNotifications() {
        // Local notifications are deleted only after the server confirms; on failure the error is
        // handled and the stored rows stay as they were.
        mClient.notifyDelete(new Callback<SecretService.EmptyReadResponse>() {
            @Override
            public void success(SecretService.EmptyReadResponse readResponse, Response response) {
                SlyDatabaseHelper helper = SlyDatabaseHelper.getDatabaseHelper(MineMsgActivity.this);
                helper.deleteAllNotifications();
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void failure(RetrofitError error) {
                ErrorHandlerUtil.handleError(mContext, error.getResponse());

            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Paging starts only once at least 10 rows exist and fires exactly when the last visible
        // row is the sixth from the end: with 20 rows, first visible 10 and 5 visible, the last
        // index is 14, which equals 20 - 6, so mPageNum is requested.
        if (totalItemCount >= 10) {
            int temp = firstVisibleItem + visibleItemCount - 1;
            if (temp == totalItemCount - 6) {
                if (!isPulling) {
                    isPulling = true;
                    pullNotifications(mPageNum);
                }
            }

        }
    }

    class MineMsgSessionListener extends AppSessionListener {
        @Override
        public void onPullNotificationsComplete(int statusCode, String message, List<ClientNotification> notifications) {
            // The next page becomes the stored page number (default 1) plus one, so a stored 1
            // gives 2; clearing isPulling lets the next scroll trigger request it.
            mPageNum = pref.getInt("mine_msg_page_num", 1);
            mPageNum++;
            isPulling = false;
        }
    }

    public class NotificationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts only to the app's new-notification action by fetching page 1 again. Because
            // it aborts the broadcast, receivers of an ordered broadcast with lower priority do
            // not get it.
            if ("com.lanmebex.android.NOTIFICATION_RECEIVERD_ACTION".equals(intent.getAction())) {
                pullNotifications(1);
                abortBroadcast();
            }
        }
    }

    private void registerNotificationReceiver() {
        mNotificationReceiver = new NotificationReceiver();
        IntentFilter filter = new IntentFilter();
        // The priority of 1000 places this receiver ahead of lower-priority receivers of the same
        // ordered broadcast, which is what lets abortBroadcast stop them.
        filter.setPriority(1000);
        filter.addAction("com.lanmebex.android.NOTIFICATION_RECEIVERD_ACTION");
        registerReceiver(mNotificationReceiver, filter);
    }


}
