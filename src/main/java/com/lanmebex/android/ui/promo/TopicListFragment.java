/*
 * Shows a paged list of promo topics of one kind, hot or new, and opens TopicDetailActivity for a
 * tapped topic. The kind is kept in the fragment arguments so a recreated fragment still knows it.
 * It selects the "New" or "Hot" query and decides whether the create-topic button appears. Pages
 * load on creation and whenever scrolling stops at the last row. A topic created elsewhere comes
 * back through onActivityResult and is put at the top of the list.
 */
package com.lanmebex.android.ui.promo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanmebex.android.R;
import com.lanmebex.android.adapters.TopicAdapter;
import com.lanmebex.android.api.SecretService;
import com.lanmebex.android.model.Topic;
import com.lanmebex.android.ui.AbstractSecretFragment;
import com.lanmebex.android.utils.Consts;
import com.lanmebex.android.utils.ErrorHandlerUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TopicListFragment extends AbstractSecretFragment implements
		Consts.SlyServiceConst, Consts.StartActivityRequestConst {

	/**
	 * Used when no "topic_type" argument is present.
	 */
	private String topicType = "e_hot_promo";
	private ListView topicList;
	private TopicAdapter adapter;
	private List<Topic> topics;
	private ImageView postTopic;
	private int mPageNum;
	private boolean isPulling;

	public TopicListFragment() {
	}

	private TopicListFragment(String topicType) {
		this.topicType = topicType;
	}

	/**
	 * The type goes into the arguments as well as the field, because a fragment recreated by the
	 * system uses the public constructor and gets it back from the arguments in onCreateView.
	 */
	public static TopicListFragment newInstance(String topicType) {
		TopicListFragment topicListFragment = new TopicListFragment(topicType);
		Bundle args = new Bundle();
		args.putString("topic_type", topicType);
		topicListFragment.setArguments(args);
		return topicListFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle args = getArguments();
		if (args != null && args.getString("topic_type") != null) {
			topicType = args.getString("topic_type");
		}
		// Every new view starts paging again from page 1.
		mPageNum = 1;
		getAllTopic();

		View v = inflater.inflate(R.layout.activity_promo_list, null);
		topicList = (ListView) v.findViewById(R.id.promo_list);
		topics = new ArrayList<Topic>();
		adapter = new TopicAdapter(mContext, topicType, topics);
		topicList.setAdapter(adapter);
		topicList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// Clears the topic's new-post count before opening it, so the list stops
						// showing it.
						topics.get(arg2).newPostCount = 0;
						adapter.notifyDataSetChanged();
						Intent i = new Intent(mContext,
								TopicDetailActivity.class);
						Bundle b = new Bundle();
						b.putParcelable("e_promo", topics.get(arg2));
						i.putExtras(b);
						((Activity) mContext).getParent().startActivityForResult(i, 102);
					}
				});
		topicList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// Requests the next page once scrolling stops on the last row, unless a
					// request is already running.
					if (view.getLastVisiblePosition() == view.getCount() - 1
							&& !isPulling) {
						isPulling = true;
						getAllTopic();
					}
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

		});
		postTopic = (ImageView) v.findViewById(R.id.post_topic);
		// Only the "e_new_promo" list shows the create-topic button.
		if (topicType.equals("e_new_promo")) {
			postTopic.setVisibility(View.VISIBLE);
		} else {
			postTopic.setVisibility(View.GONE);
		}
		postTopic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, CreateTopicActivity.class);
				// Started from the parent activity with request code 2.
				getActivity().getParent().startActivityForResult(i, 2);
			}
		});
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void getAllTopic() {
		// Any type other than "e_new_promo" requests "Hot".
		String s = topicType.equals("e_new_promo") ? "New" : "Hot";
		mClient.getAllPromo(s, mPageNum,
				new Callback<SecretService.TopicResponse>() {

					@Override
					public void success(SecretService.TopicResponse result,
							Response httpResponse) {
						topics.addAll(result.Promos);
						adapter.notifyDataSetChanged();
						isPulling = false;
						// The next page is taken from the page number the server returned, plus
						// one, not counted locally.
						mPageNum = result.PageNumber + 1;
					}

					@Override
					public void failure(RetrofitError error) {
						ErrorHandlerUtil.handleError(mContext,
								error.getResponse());
						isPulling = false;
					}
				});
	}

	public void onBackPressed() {
		getActivity().finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result is read as a new topic under "TOPIC" and put first in the list, whatever
		// the request code.
		switch (resultCode) {
		case Activity.RESULT_OK:
			Topic t = data.getParcelableExtra("TOPIC");
			topics.add(0, t);
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}

	}
}
