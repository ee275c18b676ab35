/*
 * Declares what a promo control offers: dismissing, reloading, a button click listener, handling
 * one action of a promo, and reporting its height.
 */
package com.lanmebex.android.adapters;

import android.view.View;

import com.lanmebex.android.model.Promo;
import com.lanmebex.android.model.PromoAction;

public interface PromoControl {

	void dismiss();
	void reload();
	View.OnClickListener getButtonListener();
	void handleAction(PromoAction action, Promo promo);
	int getHeight();

}
