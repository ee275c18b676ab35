/*
 * Shows the user's friends, reloading them from the server on every resume. Tapping a row opens a
 * chat with that friend, and the phone-friends row opens ContactsActivity with the current list.
 * The friends list is shared by the adapter and both click handlers, so it is cleared and refilled
 * in place rather than replaced. A guide banner can be dismissed for good through a preference
 * flag, and its background image depends on whether the friend list came back empty.
 */
package com.lanmebex.android.ui.friends;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lanmebex.android.R;
import com.lanmebex.android.adapters.FriendsAdapter;
import com.lanmebex.android.api.SecretService;
import com.lanmebex.android.model.Friend;
import com.lanmebex.android.ui.AbstractSecretFragment;
import com.lanmebex.android.ui.chat.NewChatActivity;
import com.lanmebex.android.utils.Consts;
import com.lanmebex.android.utils.ErrorHandlerUtil;
import com.lanmebex.android.utils.UmengTrackUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FriendListFragment extends AbstractSecretFragment implements Consts.SlyServiceConst,
		Consts.StartActivityRequestConst, Consts.UIChatConst, Consts.UmengEventConst{
	private ListView topicList;
	private FriendsAdapter adapter;
	private RelativeLayout phoneFriendLayout;
    private List<Friend> friends;
	private ImageView noFriends,indaoBg,indaoClose;
	private RelativeLayout indaoLayout;
    private SharedPreferences mPrefs;


	/**
	 * Use this factory. The public constructor is kept for the system to recreate the fragment.
	 */
	public static FriendListFragment newInstance() {
		return new FriendListFragment();
	}

	public FriendListFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// No parent is passed, so the layout root gets no layout params from the container.
		View v = inflater.inflate(R.layout.activity_friend_list, null);
		topicList = (ListView) v.findViewById(R.id.friend_list);
		phoneFriendLayout = (RelativeLayout) v.findViewById(R.id.phone_friend_layout);
		phoneFriendLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Started from mContext, which hands it to its parent when it sits in one. The
				// cast on the next line holds because friends is the ArrayList created below.
				Intent i = new Intent(mContext,ContactsActivity.class);
				i.putParcelableArrayListExtra("Friends",(ArrayList<Friend>)friends);
				mContext.startActivity(i);

			}
		});
		// The adapter keeps this same list object, so later updates must mutate it and then notify
		// the adapter.
		friends = new ArrayList<Friend>();
		adapter = new FriendsAdapter(mContext,friends);
		topicList.setAdapter(adapter);
		topicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				UmengTrackUtil.get(mContext).trackMetric("umeng_contact_chat");
				Intent i = new Intent(mContext,NewChatActivity.class);
				Bundle b = new Bundle();
				// position indexes friends directly, the list the adapter was built on.
				b.putParcelable("chat_friend", friends.get(position));
				i.putExtras(b);
				mContext.startActivity(i);

			}
		});
		noFriends = (ImageView)v.findViewById(R.id.no_friends);
		indaoBg = (ImageView)v.findViewById(R.id.indao_bg);
        indaoClose = (ImageView)v.findViewById(R.id.indao_close);
        indaoLayout = (RelativeLayout)v.findViewById(R.id.indao_layout);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // The flag defaults to false, so the banner shows until the close button is tapped once.
        boolean isClosed = mPrefs.getBoolean("INDAO_USER_CLOSE",false);
        if(isClosed){
            indaoLayout.setVisibility(View.GONE);
        }else{
            // The close listener is only attached while the banner is visible.
            indaoClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    indaoLayout.setVisibility(View.GONE);
                    // commit writes the flag synchronously, so the banner stays hidden on later
                    // views.
                    mPrefs.edit().putBoolean("INDAO_USER_CLOSE",true).commit();
                }
            });
        }
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume starts a new request, and the list refills only when the server answers.
		getAllFriends();
	}

    private void getAllFriends(){
        mClient.getAllFriends(new Callback<SecretService.FriendResponse>() {
            @Override
            public void success(SecretService.FriendResponse response, Response response2) {
                // The list is cleared before the null check, so a null Friends leaves it empty.
                friends.clear();
                if (response.Friends != null) {
                    friends.addAll(response.Friends);
                }
                adapter.notifyDataSetChanged();
				// A null or empty result shows the empty image and indao5, and any friends show
				// indao4.
				if(response.Friends == null || response.Friends.size() == 0){
					noFriends.setVisibility(View.VISIBLE);
					indaoBg.setBackgroundResource(R.drawable.indao5);
				}else{
					noFriends.setVisibility(View.GONE);
					indaoBg.setBackgroundResource(R.drawable.indao4);

				}
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure the list and the images keep whatever they showed before.
                ErrorHandlerUtil.handleError(mContext,error.getResponse());
            }
        });
    }

	public void onBackPressed () {
		// Back ends the hosting activity rather than popping a fragment.
		getActivity().finish();
	}
}
