/*
 * Shows the user's own posts in a grid, page by page from the server. pullMySendsData appends each
 * page to mySendsList, the same list MySendsAdapter was built on, and then refreshes the adapter.
 * When scrolling stops with the last item visible, the next page is requested, and isPulling keeps
 * these requests from overlapping. Tapping an item opens CommentListActivity for that post's id.
 */
package com.lanmebex.android.ui.mine;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lanmebex.android.R;
import com.lanmebex.android.adapters.MySendsAdapter;
import com.lanmebex.android.api.SecretService;
import com.lanmebex.android.model.SecretPost;
import com.lanmebex.android.ui.AbstractSecretActivity;
import com.lanmebex.android.ui.CommentListActivity;
import com.lanmebex.android.utils.ErrorHandlerUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MineSendActivity extends AbstractSecretActivity implements
        AbsListView.OnScrollListener {
    private GridView mySendsView;
    private MySendsAdapter mySendsAdapter;
    /**
     * Shared with MySendsAdapter, so each change here must be followed by notifyDataSetChanged.
     */
    private List<SecretPost> mySendsList = new ArrayList<SecretPost>();
    /**
     * Next page to request; after each successful load it is the server's page number plus one.
     */
    private int mPageNum = 1;
    /**
     * Id of the post just tapped, set right before showSingleSecret reads it.
     */
    private String mShowId;
    private boolean isPulling = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_send);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(mContext.getString(R.string.mine_send_activity_title));

        Resources res = this.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        int widthPixels = dm.widthPixels;
        float density = dm.density;
        Math.round(widthPixels / density);

        mySendsView = (GridView) findViewById(R.id.mine_my_send_message);
        mySendsAdapter = new MySendsAdapter(this, mySendsList);
        mySendsView.setAdapter(mySendsAdapter);
        mySendsView.setOnScrollListener(this);
        pullMySendsData(mPageNum);

        mySendsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions index mySendsList directly because the adapter shows that same
                // list in order.
                mShowId = mySendsList.get(position).id;
                showSingleSecret();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The up button acts like back, returning to whatever screen opened this one.
                onBackPressed();
                ret = true;
                break;
            default:
                break;
        }
        return ret;
    }

    private void pullMySendsData(int pageNum) {
        mClient.pullMySends(pageNum, new Callback<SecretService.MySendsResponse>() {
            @Override
            public void success(SecretService.MySendsResponse mySendsResponse, Response response) {
                // New posts are appended, never replacing earlier pages, so the grid grows with
                // each page.
                mySendsList.addAll(mySendsResponse.Secrets);
                mySendsAdapter.notifyDataSetChanged();
                // Paging follows the server's reported page rather than a local counter: a reply
                // for page 3 sets the next request to page 4.
                mPageNum = mySendsResponse.PageNumber + 1;
                isPulling = false;
            }

            @Override
            public void failure(RetrofitError error) {
                ErrorHandlerUtil.handleError(mContext, error.getResponse());
                // Clearing the flag on failure too lets a later scroll retry the same page, since
                // mPageNum is left unchanged.
                isPulling = false;
            }
        });
    }

    private void showSingleSecret() {
        Intent i = new Intent(this, CommentListActivity.class);
        i.putExtra("secretId", mShowId);
        startActivity(i);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case SCROLL_STATE_FLING:

                break;
            case SCROLL_STATE_IDLE:
                // Only when scrolling comes to rest with the last item showing: with 20 items, the
                // last visible position must be 19. A request already in flight skips this
                // trigger.
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (isPulling)
                        break;
                    isPulling = true;
                    pullMySendsData(mPageNum);
                }
                break;
            case SCROLL_STATE_TOUCH_SCROLL:

                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

}
