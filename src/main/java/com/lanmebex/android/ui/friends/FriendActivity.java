/*
 * Hosts one FriendListFragment in R.id.fragmentContainer and forwards activity results, resume,
 * pause and back presses to it. fragmentHot is set in onCreate, so every forwarding callback
 * relies on onCreate having run first.
 */
package com.lanmebex.android.ui.friends;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.lanmebex.android.R;
import com.lanmebex.android.ui.AbstractSecretActivity;
import com.lanmebex.android.utils.Consts;

public class FriendActivity extends AbstractSecretActivity implements Consts.SlyServiceConst {
	private FriendListFragment fragmentHot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend);
		initFragment();
	}



	private void initFragment() {
		final FragmentManager fragmentManager = this.getFragmentManager();
		final FragmentTransaction fragmentTransaction = fragmentManager.
				beginTransaction();
		fragmentHot = FriendListFragment.newInstance();
		try {
			fragmentTransaction.add(R.id.fragmentContainer, fragmentHot);
		} catch (IllegalStateException e) {
		}
		// The transaction goes on the back stack, but onBackPressed below never pops it.
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.show(fragmentHot);
		fragmentTransaction.commit();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The fragment gets the same request code and data the activity received.
		fragmentHot.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The fragment's onResume reloads the friend list from the server.
		fragmentHot.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		fragmentHot.onPause();
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, and the fragment's handler finishes the activity
		// instead.
		fragmentHot.onBackPressed();
	}
}
