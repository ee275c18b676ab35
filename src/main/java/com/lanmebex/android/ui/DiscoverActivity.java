/*
 * A Discover screen with a single entry, which asks the server whether random chat is currently
 * allowed before opening it. The row is a map of an image resource and a text, bound to the row
 * layout through the parallel from and to arrays. A tap logs an analytics event. Depending on the
 * server's reply, it then starts RandomChatActivity, shows when the feature opens, or hands the
 * error to ErrorHandlerUtil.
 */
package com.lanmebex.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.lanmebex.android.R;
import com.lanmebex.android.api.SecretService;
import com.lanmebex.android.utils.Consts;
import com.lanmebex.android.utils.ErrorHandlerUtil;
import com.lanmebex.android.utils.ToastUtil;
import com.lanmebex.android.utils.UmengTrackUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DiscoverActivity extends AbstractSecretActivity implements Consts.UIConst, Consts.UmengEventConst {
	private ListView discoverList;
	
	/**
	 * Keys and view ids pair up by index: "Image" fills R.id.img_discover and "Text" fills
	 * R.id.text_discover.
	 */
	private final String[] from = new String[] {"Image", "Text"};
    private final int[] to = new int[] {R.id.img_discover, R.id.text_discover};
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover);
    
        List<Map<String, ?>> list = new ArrayList<Map<String, ?>>();
        // The loop runs once, so the list holds exactly one row.
        for (int i = 0; i < 1; ++i) {
             Map<String, Object> m = new HashMap<String, Object>();
             m.put("Image", R.drawable.icon_shake);
             m.put("Text", getResources().getString(R.string.shake_shake));
             list.add(m);
        }
        discoverList = (ListView)findViewById(R.id.discover_list);
        SimpleAdapter adapter = new SimpleAdapter(DiscoverActivity.this,list,R.layout.discover_list_item,from,to);
        discoverList.setAdapter(adapter);
        discoverList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
              // The tapped position is not checked; any row starts the same request.
              public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            	  UmengTrackUtil.get(mContext).trackMetric("umeng_on_random_whisper_clicked");
            	  mClient.randomWhiperRestrict(new Callback<SecretService.RandomWhisperRestrictResponse>() {
                      @Override
                      public void success(
                              SecretService.RandomWhisperRestrictResponse data,
                              Response response) {
                          // When chat is restricted, the toast gives the allowed window from
                          // StartTime to EndTime and asks the user to come back then.
                          if(!data.IsRestrict) {
                              Intent i = new Intent(DiscoverActivity.this, RandomChatActivity.class);
                              startActivity(i);
                          } else {
                              ToastUtil.ShowToast(DiscoverActivity.this, "摇一摇开启的时间是" + data.StartTime + "到" + data.EndTime + "，到时候再来和小伙伴一起聊天吧");
                          }
                      }
                      @Override
                      public void failure(RetrofitError error) {
                          // Only the HTTP response from the error is passed on.
                          ErrorHandlerUtil.handleError(mContext, error.getResponse());
                      }              
                  });
            	  
              }
       
        });   
    }
}
