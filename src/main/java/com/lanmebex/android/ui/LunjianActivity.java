/*
 * Shows a pull-to-refresh list of Lunjian entries, loaded first from the local database and then
 * replaced or extended from the server. Pulling down reloads the first page and replaces the list.
 * Reaching the last row loads the next page using the continuation token from the previous
 * response. Tapping an entry that has not expired asks to join its group and, if accepted, opens a
 * chat with that group. While the screen is resumed, a timer redraws the rows every second.
 */
package com.lanmebex.android.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanmebex.android.R;
import com.lanmebex.android.adapters.LunjianListAdapter;
import com.lanmebex.android.api.SecretService;
import com.lanmebex.android.im.chat.ChattingActivity;
import com.lanmebex.android.im.group.GroupService;
import com.lanmebex.android.model.Lunjian;
import com.lanmebex.android.provider.SlyDatabaseHelper;
import com.lanmebex.android.utils.Consts;
import com.lanmebex.android.utils.ErrorHandlerUtil;
import com.lanmebex.android.utils.ToastUtil;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LunjianActivity extends AbstractSecretActivity implements Consts.StartActivityRequestConst, Consts.Settings {

    PullToRefreshListView lunjianListView;
    LunjianListAdapter adapter;
    /**
     * The continuation token from the latest successful response, whether it was a refresh or a
     * next page; the next page request sends it back.
     */
    protected String continuousToken;
    /**
     * Set only by the last-row listener and cleared by every response, so a next-page request
     * cannot start while another one is running.
     */
    protected boolean isPulling;

    List<Lunjian> lunjianList;
    public CountDownTimer cdt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feed_list);

        getAllTopic(true, null);
        lunjianListView = (PullToRefreshListView) findViewById(R.id.feedLayout);
        lunjianList = SlyDatabaseHelper.getDatabaseHelper(this).queryLunjianList();

        adapter = new LunjianListAdapter(this, lunjianList);
        lunjianListView.setAdapter(adapter);

        lunjianListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                getAllTopic(true, null);
            }
        });

        lunjianListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                if (!isPulling) {
                    isPulling = true;
                    getAllTopic(false, continuousToken);
                }
            }
        });

        lunjianListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                long nowTime = System.currentTimeMillis() / 1000;
                // List view positions are one ahead of lunjianList indexes, so entry i sits at
                // position i + 1. OpenTime is in seconds and an entry stays open until the end of
                // its day: OpenTime 100000 gives day 1 and a limit of 172800, and a later tap only
                // shows a toast.
                long day = lunjianList.get(position - 1).OpenTime / (24 * 60 * 60);
                long dayTime = (day + 1) * (24 * 60 * 60);
                if (nowTime > dayTime) {
                    ToastUtil.ShowToast(mContext, "已经结束啦");
                } else {
                    final String gid = lunjianList.get(position - 1).Id;
                    final String name = lunjianList.get(position - 1).Name;
                    final String declare = "declare";
                    // The chat opens only when the join request succeeds, and a failed request
                    // gives no feedback here.
                    GroupService.applyGroup(gid, declare, new GroupService.OnApplyGroupCallbackListener() {
                        @Override
                        public void onApplyGroup(boolean isSuccess) {
                            if (isSuccess) {
                                Intent intent = new Intent(LunjianActivity.this, ChattingActivity.class);
                                intent.putExtra("recipients", gid);
                                intent.putExtra("contact_user", name);
                                LunjianActivity.this.startActivity(intent);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Passing true requests the first page and clears the list on success, and passing false
     * appends to it; a response without Lunjians leaves the list unchanged but still updates the
     * token.
     */
    private void getAllTopic(final boolean isPullToRfresh, String conToken) {
        mClient.getLunjianList(isPullToRfresh, conToken, new Callback<SecretService.LunjianResponse>() {
            @Override
            public void success(SecretService.LunjianResponse lunjianResponse, Response response) {
                isPulling = false;
                continuousToken = lunjianResponse.ContinuationToken;
                if (lunjianResponse.Lunjians != null) {
                    if (isPullToRfresh) {
                        lunjianList.clear();
                    }
                    lunjianList.addAll(lunjianResponse.Lunjians);
                    adapter.notifyDataSetChanged();
                }
                // onRefreshComplete runs on both success and failure, so the pull-to-refresh
                // indicator always stops.
                lunjianListView.onRefreshComplete();
            }

            @Override
            public void failure(RetrofitError error) {
                ErrorHandlerUtil.handleError(mContext, error.getResponse());
                isPulling = false;
                lunjianListView.onRefreshComplete();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs for up to one hour (3600000 ms) and calls notifyDataSetChanged every 1000 ms, so
        // each visible row is redrawn once a second.
        cdt = new CountDownTimer(3600000, 1000) {
            @Override
            public void onTick(long l) {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish() {
                adapter.notifyDataSetChanged();
            }
        }.start();
    }


    @Override
    public void onPause() {
        super.onPause();
        // The timer is created again in each onResume, so stopping it here means only one timer
        // runs at a time.
        cdt.cancel();
    }

    /**
     * The position here is a lunjianList index, not a list view position. The entry is deleted
     * from the database by its Id before it is removed from memory, and then the view is
     * refreshed.
     */
    private void deleteMessageById(int position) {
        SlyDatabaseHelper.getDatabaseHelper(mContext).deleteLunjianById(lunjianList.get(position).Id);
        lunjianList.remove(position);
        adapter.notifyDataSetChanged();
    }

    /**
     * A title-less dialog showing the entry's name, whose delete option removes that entry and
     * then closes the dialog.
     */
    class MessageLongClickDialog extends Dialog {
        private final int position;

        public MessageLongClickDialog(Context context, int position) {
            super(context);
            this.position = position;
            getWindow().getAttributes().windowAnimations = R.style.CustomDialogAnimation;
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_message_long_click);
            TextView titleTextView = (TextView) findViewById(R.id.title);
            titleTextView.setText(lunjianList.get(position).Name);

            TextView deleTextView = (TextView) findViewById(R.id.delete);
            deleTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteMessageById(MessageLongClickDialog.this.position);
                    dismiss();
                }
            });
        }

    }

    /**
     * Only passes the result to the superclass and handles no request code itself.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
