/*
 * Publishes content to ShareSDK platforms and reports each outcome as a toast. Each Share overload
 * (a post, a promotion, or an app invite) builds ShareParams through getShareParams, registers
 * this object as the platform listener and calls share. Posts with their own image, and all
 * promotions, first download the image, so sharing happens only inside onLoadingComplete. The
 * platform callbacks pack the outcome into a Message (arg1 1 = success, 2 = error, 3 = cancel;
 * arg2 = action) and pass it through UIHandler to handleMessage, which chooses the toast text. One
 * shared instance is kept, and its context is swapped on every getInstance call.
 */
package com.lanmebex.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;

import com.lanbeza.cdownloader.core.CDownloader;
import com.lanbeza.cdownloader.core.assist.FailReason;
import com.lanbeza.cdownloader.core.listener.ImageLoadingListener;
import com.google.gson.Gson;
import com.lanmebex.android.R;
import com.lanmebex.android.model.PromoShareData;
import com.lanmebex.android.model.RegData;
import com.lanmebex.android.model.SecretComment;
import com.lanmebex.android.model.SecretPost;
import com.lanmebex.android.model.ShareData;
import com.lanmebex.android.provider.SlyDatabaseHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShareUtils implements PlatformActionListener, Handler.Callback,
		Consts.PrefSettings, Consts.UtilsConst {

	private static final String TAG = "ShareUtils";

	private static final String INVITE_FRIEND_DOWNLOAD_URL = "http://download.sharing.example";
	private static final String SHARE_SECRET_URL = "http://www.sharing.example/shareapost/public/?Id=";
	private static final String SHARE_PROMO_URL = "http://share.sharing.example/?data=";

	private Context mContext;

	private static ShareUtils mShareUtils = null;

	/**
	 * Swapping in the latest context means toasts and string lookups use the caller that shared
	 * most recently.
	 */
	public static synchronized ShareUtils getInstance(Context context) {
		if (mShareUtils == null) {
			mShareUtils = new ShareUtils(context);
		} else {
			mShareUtils.mContext = context;
		}

		return mShareUtils;
	}

	private ShareUtils(Context context) {
		mContext = context;
	}

	/**
	 * The title is university, department and a gender word (0 gives the female string, any other
	 * value the male one). For example "A", "B", 0 gives "AB" followed by the female text. For
	 * "WechatMoments", ":" and the post message are appended.
	 */
	public void Share(final SecretPost sceretPost, RegData authorData,
			final String shareTo) {
		StringBuilder stringBuilder = new StringBuilder();
		String university = authorData.getUniversity();
		String department = authorData.getDepartment();
		int gender = authorData.getGender();
		stringBuilder.append(university).append(department);
		if (gender == 0) {
			stringBuilder
					.append(mContext.getString(R.string.share_gender_female));
		} else {
			stringBuilder.append(mContext
					.getString(R.string.share_gender_male));
		}

		if (shareTo.equals("WechatMoments")) {
			stringBuilder.append(":" + sceretPost.message);
		}

		final String title = stringBuilder.toString();

		// Posts using the built-in image are shared at once, with the app icon as bitmap and a
		// fixed logo URL.
		if (sceretPost.hasUseSysImg()) {
			Platform.ShareParams sp = getShareParams(title, sceretPost.message,
					SHARE_SECRET_URL + sceretPost.id);
			sp.setImageUrl("http://api.sharing.example/static/img/logo.png");
			Platform plat = ShareSDK.getPlatform(shareTo);
			plat.setPlatformActionListener(this);
			plat.share(sp);
		} else {
			// Otherwise the post's CDN image is loaded asynchronously and sharing waits for it.
			CDownloader.getInstance().loadImage(sceretPost.cdnImageUrl,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						// A failed or cancelled load ends the flow with no share and no toast.
						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							Platform.ShareParams sp = getShareParams(title,
									sceretPost.message, loadedImage,
									SHARE_SECRET_URL + sceretPost.id);
							// Both the downloaded bitmap and its source URL are set on the params.
							sp.setImageUrl(sceretPost.cdnImageUrl);
							Platform plat = ShareSDK.getPlatform(shareTo);
							plat.setPlatformActionListener(ShareUtils.this);
							plat.share(sp);
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {

						}
					});
		}
	}

	/**
	 * Always downloads the promotion image first, so nothing is shared if that load fails or is
	 * cancelled.
	 */
	public void Share(final PromoShareData promoShareData, final String shareTo) {
		CDownloader.getInstance().loadImage(promoShareData.imgurl,
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						Platform.ShareParams sp = getShareParams(
								mContext.getString(R.string.share_utils_share_promo_title),
								promoShareData.text, loadedImage,
								SHARE_PROMO_URL + getPostDataFormPromo(promoShareData));
						sp.setImageUrl(promoShareData.imgurl);
						// For "WechatMoments" the promotion text replaces the fixed title.
						if (shareTo.equals("WechatMoments")) {
							sp.setTitle(promoShareData.text);
						}
						Platform plat = ShareSDK.getPlatform(shareTo);
						plat.setPlatformActionListener(ShareUtils.this);
						plat.share(sp);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
	}

	/**
	 * Shares the invite text, download URL and app icon right away, with no download step.
	 */
	public void Share(final String shareTo) {
		Platform.ShareParams sp = getShareParams(
				mContext.getString(R.string.share_utils_invite_friend_title),
				mContext.getString(R.string.share_utils_invite_friend_message),
				INVITE_FRIEND_DOWNLOAD_URL);
		sp.setImageUrl("http://api.sharing.example/static/img/logo.png");
		Platform plat = ShareSDK.getPlatform(shareTo);
		plat.setPlatformActionListener(this);
		plat.share(sp);
	}

	/**
	 * Serializes the promotion to JSON, then UTF-8 bytes, then single-line Base64, then URL
	 * encoding, because Base64 output can hold '+', '/' and '=' which would break a query value (a
	 * '+' becomes "%2B"). Returns null if the byte conversion throws.
	 */
	private String getPostDataFormPromo(PromoShareData promoShareData) {
		String ret = null;
		Gson gson = new Gson();
		String jsonstring = gson.toJson(promoShareData);
		byte[] b;
		try {
			b = (jsonstring.getBytes("UTF-8"));
		} catch (Exception e) {
			return ret;
		}

		jsonstring = Base64.encodeToString(b, Base64.NO_WRAP);
		try {
			ret = URLEncoder.encode(jsonstring, "utf8");
		} catch (UnsupportedEncodingException e) {
		}
		return ret;
	}
	/**
	 * Builds a ShareData from the post (newlines turned into spaces, default image URL, like
	 * count) plus the comment texts stored locally for the post id, then encodes it in the same
	 * JSON, Base64 and URL chain.
	 */
	private String getPostDataFormSecret(SecretPost sceretPost) {
		ShareData data = new ShareData();
		data.setShareText(sceretPost.message.replaceAll("\n", " "));
		data.setImageUrl(sceretPost.imageUrls.defaultImage);
		data.setLikeCount(sceretPost.likeCount);

		List<SecretComment> comments = SlyDatabaseHelper.getDatabaseHelper(
				mContext).querComments(sceretPost.id);
		List<String> listComments = new ArrayList<String>();
		// A null comment list from the database yields an empty list and a count of 0.
		if (comments != null) {
			for (int i = 0; i < comments.size(); i++) {
				listComments.add(comments.get(i).comment);
			}
		}
		data.setComments(listComments);
		data.setCommentsCount(listComments.size());

		Gson gson = new Gson();
		String jsonstring = gson.toJson(data);

		byte[] b = new byte[1024];
		try {
			b = (jsonstring.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		jsonstring = Base64.encodeToString(b, Base64.NO_WRAP);

		String ret = null;
		try {
			ret = URLEncoder.encode(jsonstring, "utf8");
		} catch (UnsupportedEncodingException e) {

		}

		return ret;
	}

	/**
	 * The title link and site link both repeat the content URL, and the site name is the app name.
	 */
	private Platform.ShareParams getShareParams(String title, String message,
			Bitmap data, String url) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setShareType(Platform.SHARE_TEXT);
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setTitle(title);
		sp.setText(message);
		sp.setUrl(url);
		sp.setTitleUrl(sp.getUrl()); // 标题的超链接
		sp.setSite(mContext.getString(R.string.app_name));
		sp.setSiteUrl(sp.getUrl());
		sp.setImageData(data);
		return sp;
	}

	/**
	 * Same fields as the bitmap overload, but the image is decoded from the app icon drawable.
	 */
	private Platform.ShareParams getShareParams(String title, String message, String url) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setShareType(Platform.SHARE_TEXT);
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setTitle(title);
		sp.setText(message);
		sp.setUrl(url);
		sp.setTitleUrl(sp.getUrl()); // 标题的超链接
		sp.setSite(mContext.getString(R.string.app_name));
		sp.setSiteUrl(sp.getUrl());

		Bitmap logoData = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.icon);
		sp.setImageData(logoData);

		return sp;
	}

	/**
	 * The text from actionToString is overwritten in every handled case. An unknown arg1 returns
	 * without a toast. The method returns false in every case.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		String text = actionToString(msg.arg2);
		switch (msg.arg1) {
		case 1: {
			// success
			text = mContext.getString(R.string.invite_friend_dialog_success);
		}
			break;
		case 2: {
			// failed
			if ("WechatClientNotExistException".equals(msg.obj.getClass()
					.getSimpleName())) {
				text = mContext.getString(R.string.wechat_client_inavailable);
			} else if ("WechatTimelineNotSupportedException".equals(msg.obj
					.getClass().getSimpleName())) {
				text = mContext.getString(R.string.wechat_client_inavailable);
			} else {
				text = mContext.getString(R.string.invite_friend_dialog_failed);
			}
		}
			break;
		case 3: {
			// cancel
			text = mContext.getString(R.string.invite_friend_dialog_cancel);
		}
			break;
		default:
			return false;
		}
		ToastUtil.ShowToast(mContext, text);
		return false;
	}

	// 执行图文或音频分享完成的回调方法<br>
	@Override
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> res) {
		// Handing the result to UIHandler with this as callback moves the toast out of the SDK
		// callback and into handleMessage.
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	// 执行图文或音频分享已经取消的回调方法<br>
	@Override
	public void onCancel(Platform plat, int action) {
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	// 执行图文或音频分享时发生错误的回调方法<br>
	@Override
	public void onError(Platform plat, int action, Throwable t) {
		t.printStackTrace();
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		// Unlike the other callbacks, obj carries the Throwable, so handleMessage can look at its
		// class.
		msg.obj = t;
		UIHandler.sendMessage(msg, this);
	}

	/**
	 * Any action not listed maps to "UNKNOWN".
	 */
	public static String actionToString(int action) {
		switch (action) {
		case Platform.ACTION_AUTHORIZING:
			return "ACTION_AUTHORIZING";
		case Platform.ACTION_GETTING_FRIEND_LIST:
			return "ACTION_GETTING_FRIEND_LIST";
		case Platform.ACTION_FOLLOWING_USER:
			return "ACTION_FOLLOWING_USER";
		case Platform.ACTION_SENDING_DIRECT_MESSAGE:
			return "ACTION_SENDING_DIRECT_MESSAGE";
		case Platform.ACTION_TIMELINE:
			return "ACTION_TIMELINE";
		case Platform.ACTION_SHARE:
			return "ACTION_SHARE";
		case Platform.ACTION_USER_INFOR:
			return "ACTION_USER_INFOR";
		default: {
			return "UNKNOWN";
		}
		}
	}
}
