/*
 * Routes taps on a promo's two buttons to app actions. onClick takes the PromoViewHolder from the
 * tapped view's tag, which PromoViewHolder.setButton sets, picks the action at index 0 or 1 by
 * button id, and handleAction dispatches on the action's ButtonAction string to a dialog, an
 * activity, AppController, or the OnPromoActionListener given at construction.
 */
package com.lanmebex.android.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.lanmebex.android.R;
import com.lanmebex.android.accounts.SlyAccountManager;
import com.lanmebex.android.model.Promo;
import com.lanmebex.android.model.PromoAction;
import com.lanmebex.android.service.AppController;
import com.lanmebex.android.ui.DialogShower;
import com.lanmebex.android.utils.Consts;
import com.lanmebex.android.utils.Log;
import com.lanmebex.android.utils.Util;

public class PromoClickListener implements View.OnClickListener, Consts.ModelConst {

	private DialogShower mDialogShower;
	private WebView mWebView;
	private PromoViewHolder.OnPromoActionListener mActionListener;

	public PromoClickListener(DialogShower dialogShower, PromoViewHolder.OnPromoActionListener actionListener) {
		this.mDialogShower = dialogShower;
		this.mActionListener = actionListener;
	}

	/**
	 * The stored web view is not read by handleAction.
	 */
	public void setWebView(WebView wv) {this.mWebView = wv;}

	@Override
	public void onClick(View v) {
		// The tag must be a PromoViewHolder; a tap on a view without one fails at this cast.
		PromoViewHolder pvh = (PromoViewHolder) v.getTag();
		Promo p = pvh.promo;

		switch (v.getId()) {
		case R.id.promo_button_2:
			// setButton shows the second button only when the promo has at least two actions, so
			// index 1 exists for a visible button.
			PromoAction action = p.actions.get(1);
			handleAction(v.getContext(),p,action,pvh);
			break;

		case R.id.promo_button_1:
			action = p.actions.get(0);
			handleAction(v.getContext(),p,action,pvh);
			break;

		default:
			break;
		}
	}

	public void handleAction(Context c, Promo promo, PromoAction action, PromoViewHolder pvh) {
		Log.v("s","handling action: "+action.ButtonAction);
		switch (action.ButtonAction) {
		// Without a DialogShower this action does nothing.
		case "invite-friends":
			if (mDialogShower != null)
				mDialogShower.showInviteDialog();
			break;
		case "fb-connect":
			break;
		case "refresh-stream":
			mActionListener.onRefreshStream();
			break;
		case "manage-account":
			Util.startManageAccountActivity(c);
			break;
		// Opens the same account screen as "manage-account".
		case "add-phone":
			Util.startManageAccountActivity(c);
			break;
		case "begin-compose":
			Bundle bundle = new Bundle();
			bundle.putString("compose-color-name", action.ComposeColorName);
			bundle.putString("compose-text-prefill", action.ComposeTextPrefix);
			bundle.putString("compose-texture-name", action.ComposeTextureName);
			mActionListener.onBeginCompose(pvh, bundle);
			break;
		// The shared text is the prefix of the first "begin-compose" action, or the promo text if
		// there is none; the id joins content id and user id, e.g. content id "abc" and user 7
		// give "abc_7".
		case "begin-share":
			String text = promo.text;
			for (PromoAction pa : promo.actions) {
				if (pa.ButtonAction.equals("begin-compose")) {
					text = pa.ComposeTextPrefix;
					break;
				}
			}
			String url = promo.backgroundImageUrl;
			String id = promo.contentId;
			SlyAccountManager sam = SlyAccountManager.get(c);
			id = "" + id + "_" + sam.getUserId();
			mActionListener.onShare(text, url, id);
			break;
		case "dismiss":
			mActionListener.onDismiss(pvh);
			break;
		case "send-verification-email":
			// The action string itself is passed as the first argument.
			AppController.get(c).resendEmailVerification(action.ButtonAction, promo);
			break;
		case "send-verification-text":
			AppController.get(c).resendPhoneVerification(action.ButtonAction, promo);
			break;
		case "enable-nearby":
			// Falls through into default, which only breaks, so nothing more happens.
			mActionListener.onShowLocation();
			
		default:
			break;
		}
	}

}
