/*
 * Finishes the signup flow by starting the contact upload and moving the user on to
 * MainPageActivity. onCreate records a start time and passes it to the controller's contact
 * collection. It then launches the main page and finishes the host activity straight away. A
 * session listener is registered in onResume and removed in onPause, and it waits for a feed pull
 * to complete. On that callback it cancels any pending fallback runnable, measures the seconds
 * elapsed since the start time and opens the main page.
 */
package com.lanmebex.android.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanmebex.android.AppSessionListener;
import com.lanmebex.android.R;
import com.lanmebex.android.model.Promo;
import com.lanmebex.android.model.SecretPost;
import com.lanmebex.android.service.AppController;
import com.lanmebex.android.utils.Consts;

import java.util.HashMap;
import java.util.List;

public class SignupCompleteFragment extends Fragment implements Consts.UIConst {
	/**
	 * Handler bound to the thread that constructed the fragment; the feed callback removes
	 * mMaximumWaitRunnable from its queue.
	 */
	private Handler mHandler = new Handler();
	private Runnable mMaximumWaitRunnable;
	private AppController mAppController = AppController.get(getActivity());
	private AppSessionListener mAppSessionListener = new SignupCompleteListener();
	/**
	 * Wall-clock start in milliseconds, set in onCreate and read by both the fallback runnable and
	 * the listener to compute elapsed seconds.
	 */
	private long mStart;

	public static SignupCompleteFragment newInstance() {
		SignupCompleteFragment fragment = new SignupCompleteFragment();
		return fragment;
	}

	public SignupCompleteFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.complete_signup, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same timestamp goes to the contact upload and is kept here, so the upload and the
		// duration measurements share one start point.
		mStart = java.lang.System.currentTimeMillis();
		mAppController.collectAndSendAllContacts(mStart, true);

		Intent i = new Intent(getActivity(), MainPageActivity.class);
		getActivity().startActivity(i);
		getActivity().finish();

		// Fallback route to the main page; it checks getActivity() because by the time it runs the
		// fragment may no longer have an activity.
		mMaximumWaitRunnable = new Runnable() {
			@Override
			public void run() {
				// Converts milliseconds to seconds as a float, e.g. 2500 ms elapsed gives 2.5.
				float deltaTime = (java.lang.System.currentTimeMillis() - mStart) / 1000f;
				HashMap<String, Float> map = new HashMap<String, Float>();
				map.put("TotalDuration", deltaTime);

				Activity activity = getActivity();
				if (activity != null) {
					Intent i = new Intent(activity, MainPageActivity.class);
					activity.startActivity(i);
					activity.finish();
				}
			}
		};
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mAppController != null) {
			// The listener is registered only while the fragment is resumed, so feed results that
			// arrive while it is paused are not delivered here.
			mAppController.registerAppSessionListener(mAppSessionListener);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mAppController != null) {
			mAppController.unregisterAppSessionListener(mAppSessionListener);
		}
	}

	class SignupCompleteListener extends AppSessionListener {
		@Override
		public void onPullFeedComplete(int statusCode, String reasonPhrase,
				List<SecretPost> friendPosts, List<Promo> promos,
				boolean hasNewBeyondPosts, boolean hasNewCirclePosts,
				int newBeyondCount, int newCircleCount) {
			// Cancels the fallback so the main page is not opened a second time once the feed
			// result has arrived.
			mHandler.removeCallbacks(mMaximumWaitRunnable);

			float deltaTime = (java.lang.System.currentTimeMillis() - mStart) / 1000f;
			HashMap<String, Float> map = new HashMap<String, Float>();
			map.put("TotalDuration", deltaTime);

			// No null check here; the listener is registered only between onResume and onPause,
			// while the fragment is attached to an activity.
			Activity activity = getActivity();
			Intent i = new Intent(activity, MainPageActivity.class);
			activity.startActivity(i);
			activity.finish();
		}

	}
}
