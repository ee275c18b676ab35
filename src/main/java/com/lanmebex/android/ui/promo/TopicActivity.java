/*
 * Hosts two topic list fragments, hot and new, in one container and switches between them with two
 * tab labels. initFragment creates them or finds them again by tag, showing hot first. The tab
 * clicks recolor the labels and swap which fragment is shown. Activity results and back presses go
 * to whichever fragment is visible, while resume and pause go to both.
 */
package com.lanmebex.android.ui.promo;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanmebex.android.R;
import com.lanmebex.android.ui.AbstractSecretActivity;
import com.lanmebex.android.utils.Consts;

public class TopicActivity extends AbstractSecretActivity implements
		Consts.SlyServiceConst {

	private TextView hotPromo;
	private TextView newPromo;
	private TopicListFragment fragmentNew;
	private TopicListFragment fragmentHot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promo);
		initFragment();
		hotPromo = (TextView) findViewById(R.id.promo_hot);
		hotPromo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hotPromo.setTextColor(getResources().getColor(
						R.color.stream_select_color));
				newPromo.setTextColor(getResources().getColor(
						R.color.stream_unselect_color));
				showHot();
			}
		});

		newPromo = (TextView) findViewById(R.id.promo_new);
		newPromo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				newPromo.setTextColor(getResources().getColor(
						R.color.stream_select_color));
				hotPromo.setTextColor(getResources().getColor(
						R.color.stream_unselect_color));
				showNew();
			}
		});

	}

	private void initFragment() {
		FragmentManager fragmentManager = getFragmentManager();
		// After recreation the fragment manager already holds both by tag, so they are reused and
		// not added twice.
		fragmentHot = (TopicListFragment) fragmentManager.findFragmentByTag("e_hot_promo");
		fragmentNew = (TopicListFragment) fragmentManager.findFragmentByTag("e_new_promo");
		if (fragmentHot != null && fragmentNew != null) {
			return;
		}
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentNew = TopicListFragment
				.newInstance("e_new_promo");
		fragmentHot = TopicListFragment
				.newInstance("e_hot_promo");
		// Both fragments go into the same container, and show and hide decide which one is seen.
		// If an add throws IllegalStateException, the new fragment replaces the container contents
		// instead.
		try {
			fragmentTransaction
					.add(R.id.fragmentContainer, fragmentHot, "e_hot_promo");
			fragmentTransaction
					.add(R.id.fragmentContainer, fragmentNew, "e_new_promo");
		} catch (IllegalStateException e) {
			fragmentTransaction
					.replace(R.id.fragmentContainer, fragmentNew, "e_new_promo");
		}
		// The transaction is put on the back stack with no name.
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.show(fragmentHot);
		fragmentTransaction.hide(fragmentNew);
		fragmentTransaction.commit();
	}

	private void showNew() {
		// Does nothing when the fragment is already visible, so repeated taps commit no
		// transaction.
		if (fragmentNew.isHidden()) {
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.show(fragmentNew);
			fragmentTransaction.hide(fragmentHot);
			fragmentTransaction.commit();
		}
	}

	private void showHot() {
		if (fragmentHot.isHidden()) {

			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.show(fragmentHot);
			fragmentTransaction.hide(fragmentNew);
			fragmentTransaction.commit();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result goes only to the visible fragment: hot when new is hidden, new otherwise.
		if (fragmentNew.isHidden()) {
			fragmentHot.onActivityResult(requestCode, resultCode, data);
		} else {
			fragmentNew.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
    public void onResume() {
        super.onResume();
		// Both fragments get resume and pause from the activity, whether shown or hidden.
		fragmentHot.onResume();
		fragmentNew.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
		fragmentHot.onPause();
		fragmentNew.onPause();
    }

	@Override
	public void onBackPressed() {
		// Back is handed entirely to the visible fragment; the activity's own back handling is not
		// called here.
		if (fragmentHot.isHidden()) {
			fragmentNew.onBackPressed();
		} else {
			fragmentHot.onBackPressed();
		}
	}
}
