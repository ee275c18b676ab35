/*
 * Lists the expression packs in the shop and opens a pack's detail screen when a row is tapped.
 * The list and its adapter share one ArrayList, which the server response clears and refills
 * before the adapter is notified. hasDownload becomes true when a download started from a list row
 * finishes, or when the detail screen returns RESULT_OK for request code 1. Leaving by Back or the
 * up arrow passes that on to this activity's caller as RESULT_OK, and otherwise as
 * RESULT_CANCELED.
 */
package com.lanmebex.android.ui.expshop;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanmebex.android.R;
import com.lanmebex.android.api.SecretService;
import com.lanmebex.android.model.ExpressionShopItem;
import com.lanmebex.android.ui.AbstractSecretActivity;
import com.lanmebex.android.utils.Consts;
import com.lanmebex.android.utils.ErrorHandlerUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ExpShopListActivity extends AbstractSecretActivity implements Consts.UIConst, Consts.ExpConst {

    private List<ExpressionShopItem> expList;
    private ExpShopListAdapter adapter;
    private ListView expShopList;
    private boolean hasDownload = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expshoplist);

        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle("表情");

        // The list is created before the adapter so that the adapter holds this same instance; the
        // response callback must change it in place rather than replace it.
        expList = new ArrayList<ExpressionShopItem>();
        expShopList = (ListView) findViewById(R.id.expshop_list);
        adapter = new ExpShopListAdapter(this, expList);
        expShopList.setAdapter(adapter);

        mClient.getExpShopList(new Callback<SecretService.ExpShopListResponse>() {
            @Override
            public void success(SecretService.ExpShopListResponse expShopListResponse, Response response) {
                expList.clear();
                expList.addAll(expShopListResponse.Emotions);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void failure(RetrofitError error) {
                ErrorHandlerUtil.handleError(mContext, error.getResponse());
            }
        });

        expShopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(mContext, ExpDetailActivity.class);
                // position indexes expList directly, the same list the adapter renders.
                i.putExtra("exp_emotion_id", expList.get(position).emotionId);
                // onActivityResult checks for request code 1 to recognize the detail screen's
                // result.
                startActivityForResult(i, 1);
            }
        });

        adapter.setExpShopDownloadListener(new ExpShopListAdapter.ExpShopDownloadListener() {
            @Override
            public void onSuccess() {
                // A finished download from any row marks this session as having downloaded.
                hasDownload = true;
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK from the detail screen sets the flag; a cancel never clears a flag that
        // is already set.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            hasDownload = true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                ret = true;
                break;
            default:
                break;
        }
        return ret;
    }

    @Override
    public void onBackPressed() {
        if (hasDownload) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        super.onBackPressed();
    }
}
