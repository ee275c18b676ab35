/*
 * Collects an invite code and checks it with the server through MainActivity's client. An empty
 * code or a missing network connection only shows a dialog and sends nothing. If the server says
 * the code is valid, the code is stored in the activity's RegData and the listener switches to
 * "register". Otherwise the listener switches to "invite_code_failed". Both back controls defer to
 * the activity's onBackPressed.
 */
package com.lanmebex.android.ui.launch;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.lanmebex.android.R;
import com.lanmebex.android.api.SecretService;
import com.lanmebex.android.ui.OnActivitySelectedListener;
import com.lanmebex.android.utils.Consts;
import com.lanmebex.android.utils.ErrorHandlerUtil;
import com.lanmebex.android.utils.KeyboardUtils;
import com.lanmebex.android.utils.PaoPaoDialog;
import com.lanmebex.android.utils.Util;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class InviteCodeFragment extends Fragment implements Consts.FragmentType{

	public static InviteCodeFragment newInstance() {
		InviteCodeFragment fragment = new InviteCodeFragment();
		return fragment;
	}

	Context mContext;
	private View view;

	OnActivitySelectedListener mListener;

	/**
	 * Casting here means a host without OnActivitySelectedListener fails on attach, not later in
	 * the server callback.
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
		view = inflater.inflate(R.layout.activity_invite_code, container,
				false);
		
		mContext = getActivity();
		initView();
		return view;
	}

	private EditText inviteCodeText;
	private Button nextStepButton;
	/**
	 * This must run after the layout is inflated, since every lookup goes through view.
	 */
	private void initView(){
		inviteCodeText = (EditText) view.findViewById(R.id.invite_code_edit);
		nextStepButton = (Button) view.findViewById(R.id.invite_code_next_step);
		// Both back controls call the activity's onBackPressed, which in MainActivity replaces
		// this screen with the splash.
		view.findViewById(R.id.invite_code_back_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();				
			}
		});
		
		view.findViewById(R.id.invite_code_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();				
			}
		});
		
		nextStepButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The input is trimmed, so a code of only spaces counts as empty and gets the
				// empty-code dialog.
				final String inviteCode = inviteCodeText.getText().toString().trim();
				if(TextUtils.isEmpty(inviteCode)){
					PaoPaoDialog.Builder builder = new PaoPaoDialog.Builder(mContext).setTitle(R.string.activity_invite_code_empty_invite_code_title)
							.setMessage(R.string.activity_invite_code_empty_invite_code_message);
					builder.buildDefaultAquireDialog().show();
				}else{
					
					// The keyboard is hidden before the network check, so it is also out of the
					// way when the no-network dialog appears.
					KeyboardUtils.getInstance(mContext).hideSoftKeyboard(inviteCodeText);
					
					if (!Util.hasNetworkConnection(mContext)) {
						PaoPaoDialog.Builder builder = new PaoPaoDialog.Builder(
								mContext)
								.setTitle(R.string.no_network_connect_title)
								.setMessage(R.string.no_network_connect_message);
						builder.buildDefaultAquireDialog().show();
						// Returning here keeps the request from being sent while offline.
						return;
					}
					((MainActivity)getActivity()).getClient().inviteCode(inviteCode, new Callback<SecretService.InviteCodeResponse>() {

						@Override
						public void failure(RetrofitError error) {
							// On a failed request the error handler deals with the HTTP response
							// and the user stays on this screen to try again.
							ErrorHandlerUtil.handleError(mContext, error.getResponse());
						}

						@Override
						public void success(SecretService.InviteCodeResponse result,Response response) {
							// The code is written to RegData only when it is valid, and before the
							// screen switch, so the register screen is shown with the code already
							// stored.
							if(result.Valid){
								((MainActivity)mContext).getRegData().setInviteCode(inviteCode);
								mListener.onActivitySelected("register");
							}else{
								mListener.onActivitySelected("invite_code_failed");
							}
						}
					});
				}
			}
		});
	}
}
