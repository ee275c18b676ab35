/*
 * Hosts two FeedFragment instances, tagged "e_friend" and "e_school", in one container and
 * switches between them with show and hide rather than replace. Two tab labels recolour themselves
 * and call showFriend or showSchool, and the friends feed starts out visible. Activity results,
 * scroll-to-top and back presses go to whichever fragment is visible, judged only by whether the
 * friends fragment is hidden. Resume and pause are forwarded to both fragments. A two-step hint
 * overlay is shown on first launch, tracked by a flag in the default shared preferences.
 */
package com.lanmebex.android.ui;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmebex.android.R;
import com.lanmebex.android.utils.Consts;

public class StreamActivity extends AbstractSecretActivity implements
		Consts.SlyServiceConst {
	private FeedFragment fragmentFriends;
	private FeedFragment fragmentSchool;
	private TextView friend;
	private TextView school;
	private SharedPreferences mPrefs;
	private ImageView indicateView1;
	private ImageView indicateView2;
	private RelativeLayout indicateLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stream);

		// The fragments must exist before the tab listeners or any routing method run, since those
		// dereference both fields.
		initFragment();

		friend = (TextView) findViewById(R.id.stream_friend);
		friend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				friend.setTextColor(getResources().getColor(
						R.color.stream_select_color));
				school.setTextColor(getResources().getColor(
						R.color.stream_unselect_color));
				showFriend();
			}
		});

		school = (TextView) findViewById(R.id.stream_school);
		school.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				school.setTextColor(getResources().getColor(
						R.color.stream_select_color));
				friend.setTextColor(getResources().getColor(
						R.color.stream_unselect_color));
				showSchool();
			}
		});
		initIndicator();
	}

	private void initIndicator() {
		indicateLayout = (RelativeLayout) findViewById(R.id.indicate1_layout);
		indicateView1 = (ImageView) findViewById(R.id.indicate1_image);
		indicateView2 = (ImageView) findViewById(R.id.indicate2_image);
		// The flag is written as soon as the overlay is first shown, not when it is dismissed, so
		// leaving partway through the hint still counts as seen.
		mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		if (!mPrefs.getBoolean("HasIndicated", false)) {
			mPrefs.edit().putBoolean("HasIndicated", true).commit();
			// Tapping the first hint image swaps it for the second; tapping the second hides the
			// whole overlay.
			indicateView1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					indicateView1.setVisibility(View.GONE);
					indicateView2.setVisibility(View.VISIBLE);

				}
			});
			indicateView2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					indicateLayout.setVisibility(View.GONE);
					indicateView2.setVisibility(View.GONE);
				}
			});
		} else {
			indicateLayout.setVisibility(View.GONE);
		}
	}

	private void initFragment() {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentFriends = (FeedFragment) fragmentManager.findFragmentByTag("e_friend");
		fragmentSchool = (FeedFragment) fragmentManager.findFragmentByTag("e_school");
		// Both fragments already exist in the manager after recreation, so they are reused and the
		// new transaction is left uncommitted. If only one is found, both are created afresh
		// below.
		if (fragmentFriends != null && fragmentSchool != null) {
			return;
		}
		fragmentFriends = FeedFragment.newInstance("e_friend");
		fragmentSchool = FeedFragment.newInstance("e_school");

		/*
		 * Prevent IllegalStateException: Fragment already added.
		 */
		try {
			fragmentTransaction.add(R.id.fragmentContainer, fragmentFriends, "e_friend");
			fragmentTransaction.add(R.id.fragmentContainer, fragmentSchool, "e_school");
		} catch (IllegalStateException ex) {
			fragmentTransaction.replace(R.id.fragmentContainer, fragmentFriends);
		}

		// Puts the initial add on the back stack; the friends feed is then shown and the school
		// feed hidden so only one is visible at a time.
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.show(fragmentFriends);
		fragmentTransaction.hide(fragmentSchool);
		fragmentTransaction.commit();
	}

	private void showFriend() {
		// Commits only when the friends feed is hidden, so tapping the tab that is already
		// selected does nothing.
		if (fragmentFriends.isHidden()) {
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.show(fragmentFriends);
			fragmentTransaction.hide(fragmentSchool);
			fragmentTransaction.commit();
		}
	}

	private void showSchool() {
		if (fragmentSchool.isHidden()) {
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.show(fragmentSchool);
			fragmentTransaction.hide(fragmentFriends);
			fragmentTransaction.commit();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The visible fragment is inferred from the friends fragment alone: if friends is hidden,
		// school is treated as showing.
		if (fragmentFriends.isHidden()) {
			fragmentSchool.onActivityResult(requestCode, resultCode, data);
		} else {
			fragmentFriends.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void scrollToTop() {
		if (fragmentFriends.isHidden()) {
			fragmentSchool.scrollToTop();
		} else {
			fragmentFriends.scrollToTop();
		}
	}

	@Override
	public void onBackPressed() {
		// super is not called, so the activity does not handle back itself; the visible fragment
		// decides what happens.
		if (fragmentFriends.isHidden()) {
			fragmentSchool.onBackPressed();
		} else {
			fragmentFriends.onBackPressed();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Both fragments get the lifecycle call directly, including the hidden one.
		fragmentSchool.onResume();
		fragmentFriends.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		fragmentSchool.onPause();
		fragmentFriends.onPause();
	}

}
