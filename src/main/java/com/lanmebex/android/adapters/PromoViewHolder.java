/*
 * Holds the views of one promo row and binds a Promo to them. The constructor finds the views,
 * creates one PromoClickListener for both buttons and builds the image options. Callers set promo
 * and then call bindData, which fills subtitle, buttons, icon, background and like text, then
 * applies per-type changes that rely on setBackground having run first. The holder is also a
 * sensor listener that stores the negated rounded first sensor value in currentRotationDegrees,
 * and OnPromoActionListener receives the actions PromoClickListener dispatches.
 */
package com.lanmebex.android.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbeza.cdownloader.core.CDownloader;
import com.lanbeza.cdownloader.core.DisplayImageOptions;
import com.lanmebex.android.R;
import com.lanmebex.android.accounts.SlyAccountManager;
import com.lanmebex.android.model.Promo;
import com.lanmebex.android.model.PromoAction;
import com.lanmebex.android.provider.Sly.FeedItems;
import com.lanmebex.android.service.PromoWebViewClient;
import com.lanmebex.android.ui.DialogShower;
import com.lanmebex.android.ui.promo.PromoDetailActivity;
import com.lanmebex.android.utils.AdvancedTextView;
import com.lanmebex.android.utils.BuildUtil;
import com.lanmebex.android.utils.Consts;
import com.lanmebex.android.utils.Log;

import org.jetbrains.annotations.NotNull;

public class PromoViewHolder implements SensorEventListener, Consts.PrefSettings, Consts.ModelConst, Consts.SlyServiceConst {

	public long itemId;
	/**
	 * Must be set before bindData; every set method reads it.
	 */
	public Promo promo;
	public LinearLayout promoButtonsLayout;
	public Button secondButton;
	public ImageView image;
	public ImageView backgroundImage;
	public WebView webView;

	public TextView promoSubTitle;
	public Button firstButton;
	public RelativeLayout promoCounterLayout;
	public ImageView circle;
	public AdvancedTextView counter;
	public ImageView heartIcon;
	public TextView heartCount;

	public View view;

	/**
	 * Shared by both buttons; it finds this holder again through each button's tag.
	 */
	private PromoClickListener mListener;
	private DisplayImageOptions options;

	/**
	 * Example: a sensor value of 45.6 rounds to 46 and is stored as -46.
	 */
	public float currentRotationDegrees = 0;

	public PromoViewHolder(View v, DialogShower dialogShower, OnPromoActionListener dismissListener) {
		promoSubTitle = (TextView) v.findViewById(R.id.fixin_subtitle);
		firstButton = (Button) v.findViewById(R.id.promo_button_1);
		secondButton = (Button) v.findViewById(R.id.promo_button_2);
		promoCounterLayout = (RelativeLayout) v.findViewById(R.id.promo_counter_layout);
		image = (ImageView) v.findViewById(R.id.promo_image_icon);
		backgroundImage = (ImageView) v.findViewById(R.id.promo_background_image);
		webView = (WebView) v.findViewById(R.id.promo_webview);

		circle = (ImageView) v.findViewById(R.id.promo_image_circle);
		counter = (AdvancedTextView) v.findViewById(R.id.promo_counter_text);

		heartIcon = (ImageView) v.findViewById(R.id.heart_icon);
		heartCount = (TextView) v.findViewById(R.id.heartCountText);

		view = v;
		mListener = new PromoClickListener(dialogShower, dismissListener);
		PreferenceManager.getDefaultSharedPreferences(v.getContext());

		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon)
				.showImageOnFail(R.drawable.icon)
				.cacheInMemory()
				.cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Order matters: the type switch below overrides the background and alpha that setBackground
	 * sets.
	 */
	public void bindData(Context c) {
		// promo subtitle text
		setText();

		// 2 promo buttons
		setButton(c, 0);
		setButton(c, 1);

		setIconOrImageUrl(c);
		setBackground(c);
		setHeart(c);

		// An action-topo promo replaces the background and dims it after setBackground has reset
		// alpha to 1.
		switch (promo.getIntegerType()) {
		case FeedItems.TYPE_PROMO_ACTION_TOPO:
			backgroundImage.setImageResource(R.drawable.promo_topo);
			backgroundImage.setAlpha(TOPO_BACKGROUND_ALPHA);
			break;
		// Invite promos show the friends drawable at full alpha in place of the background set
		// above.
		case FeedItems.TYPE_PROMO_INVITE:
			setMilestoneCounter(c);
			backgroundImage.setImageResource(R.drawable.promo_friends_bg);
			backgroundImage.setAlpha(1f);
			break;
		case FeedItems.TYPE_PROMO_WEBVIEW:
			// Only configures the web view; no page is loaded here.
			setWebView(c);
			break;
		case FeedItems.TYPE_PROMO_MILESTONE:
			setMilestoneCounter(c);
			break;
		default:
			break;
		}
	}

	/**
	 * Hides the heart icon and shows a label, two spaces and the like count, e.g. "label  12".
	 */
	private void setHeart(Context c) {
		heartIcon.setVisibility(View.INVISIBLE);
		String msg = c.getResources().getString(R.string.post_view_helper_focus) + "  ";
		heartCount.setText(msg+promo.likeCount);
	}

	@SuppressLint("AddJavascriptInterface")
	private void setWebView(Context c) {
		SlyAccountManager accountManager = SlyAccountManager.get(c);
		accountManager.getSessionId();

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeSessionCookie();

		webView.setWebViewClient(new PromoWebViewClient(promo));
		
		mListener.setWebView(webView);
		
		if (BuildUtil.CanDebug()) {
			webView.setWebChromeClient(new WebChromeClient(){
				@Override
				public boolean onConsoleMessage(@NotNull ConsoleMessage consoleMessage) {
					Log.d("console", consoleMessage.message());
					// Returning true marks the console message as handled.
					return true;
				}
			});
		}
	}

	/**
	 * Tapping the background opens PromoDetailActivity with the promo under "e_promo"; the context
	 * must be an Activity because of the cast in the click handler.
	 */
	private void setBackground(final Context c) {
		// set the background image if available
		if (!TextUtils.isEmpty(promo.backgroundImageUrl)) {
			// Alpha is reset to 1 because a recycled view may still carry 0.16 from an action-topo
			// promo.
			backgroundImage.setAlpha(1);
			CDownloader.getInstance().displayImage(
					promo.backgroundImageUrl, backgroundImage, options);
		} else if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
		}
		backgroundImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(c,
						PromoDetailActivity.class);
				Bundle b = new Bundle();
				b.putParcelable("e_promo", promo);
				i.putExtras(b);
				((Activity) c).startActivity(i);
			}
		});
	}

	private void setMilestoneCounter(Context c) {
	}

	private void setText() {
		// set the subtitle
		if (promoSubTitle != null) {
			promoSubTitle.setText(promo.text);
			// A non-empty textColor goes through Color.parseColor, which throws on a string it
			// cannot parse; an empty or null value gives white.
			if (!TextUtils.isEmpty(promo.textColor))
				promoSubTitle.setTextColor(Color.parseColor(promo.textColor));
			else
				promoSubTitle.setTextColor(Color.WHITE);
		}
	}

	/**
	 * Example: with one action, button 0 is shown with its text and button 1 is set GONE; with
	 * none, button 0 is GONE. A null action list returns before any change, so the buttons keep
	 * their previous state.
	 */
	private void setButton(Context c, int button) {
		if ((button == 0 && firstButton == null)
				|| (button == 1 && secondButton == null)) {
			return;
		}
		if (promo.actions==null) {
			return;
		}
		
		if (button == 0) {
			if (promo.actions.size() < 1) {
				firstButton.setVisibility(View.GONE);
				return;
			} else {
				firstButton.setVisibility(View.VISIBLE);
			}
		}
		if (button == 1) {
			if (promo.actions.size() < 2) {
				secondButton.setVisibility(View.GONE);
				return;
			} else {
				secondButton.setVisibility(View.VISIBLE);
			}
		}
		PromoAction pa = promo.actions.get(button);

		Button b = (button == 0 ? firstButton : secondButton);
		b.setText(pa.ButtonText);
		// PromoClickListener reads this tag to recover the holder and its promo.
		b.setTag(this);
		b.setOnClickListener(mListener);
	}

	/**
	 * Only makes the icon visible; no image is loaded into it here.
	 */
	private void setIconOrImageUrl(Context c) {
		if (image != null)
			image.setVisibility(View.VISIBLE);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float degree = Math.round(event.values[0]);
		Log.v("compass", "Heading: " + degree + " degrees");
		currentRotationDegrees = -degree;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}



	/**
	 * Callback for actions triggered from the promo.
	 */
	public interface OnPromoActionListener {
		public void onDismiss(PromoViewHolder holder);

		public void onBeginCompose(PromoViewHolder holder, Bundle parms);

		public void onRefreshStream();

		/**
		 * Receives the text, background URL and id composed for "begin-share" in
		 * PromoClickListener.
		 */
		public void onShare(String text, String url, String id);

		public void onReload(PromoViewHolder holder);

		public void onShowLocation();
	}
}
