/*
 * Shows a list of channels, first filled from the local database and then refreshed by a network
 * call whose result is saved to the database before the list is redrawn. Tapping a row has the
 * parent activity start a request with code 3. When a result for that request returns a channel
 * id, that channel's added-post count is reset to zero.
 */
package com.lanmebex.android.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanmebex.android.R;
import com.lanmebex.android.adapters.ChannelAdapter;
import com.lanmebex.android.api.SecretService;
import com.lanmebex.android.model.Channel;
import com.lanmebex.android.provider.SlyDatabaseHelper;
import com.lanmebex.android.utils.Consts;
import com.lanmebex.android.utils.ErrorHandlerUtil;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChannelActivity extends AbstractSecretActivity implements Consts.UIConst {

    private SharedPreferences sp;
    private SharedPreferences.Editor edit;
    ListView channelList;


    List<Channel> channels;
    ChannelAdapter adapter;

    private Intent intentFeed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel);
        channelList = (ListView) findViewById(R.id.channel_list);
        // Cached channels appear at once; this list object is the one handed to the adapter below.
        channels = SlyDatabaseHelper.getDatabaseHelper(mContext).queryChannelList();
        adapter = new ChannelAdapter(this, channels);
        channelList.setAdapter(adapter);

        sp = getSharedPreferences("paopao", MODE_PRIVATE);
        edit = sp.edit();


        mClient.getChannelList(new Callback<SecretService.ChannelListResponse>() {

            @Override
            public void success(SecretService.ChannelListResponse result, Response response) {
                // The rows the database returns replace this list's contents in place rather than
                // replacing the field, then the adapter is told to redraw; on failure the cached
                // rows stay.
                List<Channel> tmpList = SlyDatabaseHelper.getDatabaseHelper(mContext).insertOrUpdateChannelList(result.Channels);
                channels.clear();
                channels.addAll(tmpList);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                ErrorHandlerUtil.handleError(mContext, retrofitError.getResponse());
            }
        });

        channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Request code 3 must match the check in onActivityResult; the tapped position is
                // not used.
                getParent().startActivityForResult(intentFeed, 3);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other requests, or with no data, are ignored.
        if (requestCode != 3 || data == null) {
            return;
        }

        String id = data.getStringExtra("extra_channel_id");
        // Only the first channel with a matching id is reset; if none matches, nothing changes.
        for (Channel channel : channels) {
            if (id.equals(channel.channelId)) {
                channel.addPostCount = 0;
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }
}
