/*
 * Lets the user name a new topic, posts it through the shared client, and hands the created topic
 * back to the caller as the activity result. A tap on the create view sends the text field's
 * content. On success the server's reply is copied into a Topic, returned with RESULT_OK, and the
 * activity finishes. The up button finishes with RESULT_CANCELED instead.
 */
package com.lanmebex.android.ui.promo;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmebex.android.R;
import com.lanmebex.android.api.SecretService;
import com.lanmebex.android.model.Topic;
import com.lanmebex.android.ui.AbstractSecretActivity;
import com.lanmebex.android.utils.Consts;
import com.lanmebex.android.utils.ErrorHandlerUtil;
import com.lanmebex.android.utils.ToastUtil;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CreateTopicActivity extends AbstractSecretActivity implements
		Consts.SlyServiceConst {
	EditText topicName;
	TextView createTopic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_topic);
		// Keeps the keyboard hidden when the screen opens, so it appears only once the user taps
		// the field.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("创建话题");

		topicName = (EditText) findViewById(R.id.topic_text);
		createTopic = (TextView) findViewById(R.id.topic_create);
		createTopic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = topicName.getText().toString();
				// The name is wrapped in hash marks before sending, so "travel" goes out as
				// "#travel#"; an empty field still sends "##".
				String toSend = "#" + name + "#";
				mClient.postPromo(toSend,
						new Callback<SecretService.PostTopicResponse>() {
							@Override
							public void success(
									SecretService.PostTopicResponse response,
									Response response2) {
                                ToastUtil.ShowToast(mContext,"创建话题成功");
								// The caller reads the result from the "TOPIC" extra; each field
								// is copied one by one from the response.
								Topic t = new Topic();
								t.id = response.id;
								t.type = response.type;
								t.text = response.text;
								t.likeCount = response.likeCount;
								t.newPostCount = response.newPostCount;
								t.createdTime = response.createdTime;
								t.backgroundImageUrl = response.backgroundImageUrl;
								t.actions = response.actions;

								Intent i = new Intent();
								i.putExtra("TOPIC", t);
								setResult(RESULT_OK, i);
								finish();
							}

							@Override
							public void failure(RetrofitError error) {
								// The shared handler runs first, then a fixed message is shown
								// whatever the error was, and the screen stays open so the user
								// can try again.
								ErrorHandlerUtil.handleError(mContext,
										error.getResponse());
                                ToastUtil.ShowToast(mContext,"该话题已存在");
							}
						});
			}
		});
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home item is consumed; for any other item false is returned so default menu
		// handling goes on.
		boolean result = false;

		switch (item.getItemId()) {
		case (android.R.id.home): {
			setResult(RESULT_CANCELED);
			finish();
            result = true;
			break;
		}
		default:
			break;
		}
		return result;
	}
}
