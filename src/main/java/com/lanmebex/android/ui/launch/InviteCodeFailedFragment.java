/*
 * Shows an invite-code-failed screen whose back control hands off to the activity's onBackPressed;
 * in MainActivity that returns to the splash screen, or finishes the activity if the splash is
 * already visible.
 */
package com.lanmebex.android.ui.launch;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanmebex.android.R;
import com.lanmebex.android.ui.OnActivitySelectedListener;

public class InviteCodeFailedFragment extends Fragment {

	public static InviteCodeFailedFragment newInstance() {
		InviteCodeFailedFragment fragment = new InviteCodeFailedFragment();
		return fragment;
	}

	Context mContext;
	private View view;

	OnActivitySelectedListener mListener;

	/**
	 * A host that does not implement OnActivitySelectedListener makes attach fail with a
	 * ClassCastException.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (OnActivitySelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnArticleSelectedListener");
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_invite_code_failed, container,
				false);
		mContext = getActivity();
		view.findViewById(R.id.invite_code_failed_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back is routed through the activity rather than the fragment back stack, because
				// MainActivity.onBackPressed decides where to go.
				getActivity().onBackPressed();
			}
		});
		return view;
	}

}
