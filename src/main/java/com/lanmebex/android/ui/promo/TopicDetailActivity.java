/*
 * Shows one promo topic: a header with a blurred background image, the compose placeholder text
 * and send/invite buttons, above a paged grid of the topic's posts. The topic comes in as the
 * "e_promo" parcelable extra, and page 1 is requested as soon as the views are built. Each page
 * request carries a sequence number, so only the newest response changes the list, the page
 * counter and the pulling flag. A post written in PostActivity comes back through
 * onActivityResult, is uploaded and submitted, and a successful post makes PostSessionListener
 * reload from page 1. Each resume also fetches the topic's chat group, and the button that opens
 * it appears only once that group has loaded.
 */
package com.lanmebex.android.ui.promo;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbeza.cdownloader.core.CDownloader;
import com.lanbeza.cdownloader.core.DisplayImageOptions;
import com.lanbeza.cdownloader.core.assist.FailReason;
import com.lanbeza.cdownloader.core.listener.ImageLoadingListener;
import com.lanmebex.android.AppSessionListener;
import com.lanmebex.android.R;
import com.lanmebex.android.adapters.PromoDetailAdapter;
import com.lanmebex.android.api.SecretService;
import com.lanmebex.android.customview.HeaderGridView;
import com.lanmebex.android.model.Group;
import com.lanmebex.android.model.PendingSecretPost;
import com.lanmebex.android.model.PromoAction;
import com.lanmebex.android.model.RateAppCopy;
import com.lanmebex.android.model.SecretPost;
import com.lanmebex.android.model.Topic;
import com.lanmebex.android.provider.Sly.FeedItemGroups;
import com.lanmebex.android.provider.SlyDatabaseHelper;
import com.lanmebex.android.service.ImageUploadTask;
import com.lanmebex.android.ui.AbstractSecretActivity;
import com.lanmebex.android.ui.CommentListActivity;
import com.lanmebex.android.ui.PostActivity;
import com.lanmebex.android.ui.chat.GroupChatActivity;
import com.lanmebex.android.utils.Consts;
import com.lanmebex.android.utils.ErrorHandlerUtil;
import com.lanmebex.android.utils.ImageEffects;
import com.lanmebex.android.utils.InviteFriendsDialog;
import com.lanmebex.android.utils.SizeUtils;
import com.lanmebex.android.utils.UmengTrackUtil;
import com.lanmebex.android.utils.Util;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TopicDetailActivity extends AbstractSecretActivity implements
		Consts.AdaptersConst, Consts.UIChatConst, Consts.SlyServiceConst,
		Consts.ModelConst, Consts.UIConst, AbsListView.OnScrollListener,
		Consts.UmengEventConst, Consts.GroupChat {

	/**
	 * Next page to request: starts at 1, goes up by one after each accepted success, and is set
	 * back to 1 after a successful post so the next pull replaces the list.
	 */
	private int mPageNum = 1;
	/**
	 * Header height in pixels, 55% of the screen width; also the divisor for the header button
	 * fade in onScroll.
	 */
	private int mHeaderHight;

	private boolean isPulling = false;
	/**
	 * Counter for page requests; a response is applied only if its captured number still equals
	 * this field.
	 */
	private int mPullSeq = 0;
	private View mHeaderView;
	private HeaderGridView gridView;
	private View mEmptyPromos;
	private PromoDetailAdapter datailPromoAdapter;
	/**
	 * Backs the grid adapter; the grid's positions 0 and 1 are taken by the header, so grid
	 * position p shows list index p - 2.
	 */
	private List<SecretPost> detailPromoList = new ArrayList<SecretPost>();
	private Topic mTopic;

	private ImageView postImage;
	private TextView messageText;
	private Button promoSend;
	private Button promoInvite;
	private LinearLayout title;

	private int mScreenWidth;
	private int mDpWidth;
	private DisplayImageOptions options;
	private ImageView titleBack;
	private Button gotoGroupButton;
	/**
	 * Replaced on every resume and filled by the group-info callback; gotoGroup reads it.
	 */
	private Group groupInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promo_detail);
		getActionBar().hide();

		mTopic = getIntent().getExtras().getParcelable("e_promo");

		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon)
				.showImageOnFail(R.drawable.icon).cacheInMemory().cacheOnDisc()
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
		initView();
		initData();
		// Receives post completion events; a status of 200 triggers the reload from page 1.
		mAppSessionListener = new PostSessionListener();
		UmengTrackUtil.get(mContext).trackMetric("umeng_on_promocell_enter");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A fresh Group with the button hidden means the chat button can only be tapped after the
		// current request has filled this object; on failure the button stays hidden.
		groupInfo = new Group();
		gotoGroupButton.setVisibility(View.GONE);
		mClient.getGroupInfo(mTopic.id, "Promo",
				new Callback<SecretService.GetGroupInfoResponse>() {

					@Override
					public void success(
							SecretService.GetGroupInfoResponse result,
							Response arg1) {
						groupInfo.groupId = result.GroupId;
						groupInfo.name = result.Name;
						groupInfo.description = result.Description;
						groupInfo.backgroundUrls = result.BackgroundUrls;
						groupInfo.memberCount = result.MemberCount;
						groupInfo.isJoinGroup = result.IsJoinGroup;
						groupInfo.whisperId = result.WhisperId;
						// The label is the prefix string, the member count and the suffix string
						// joined together.
						gotoGroupButton.setText(mContext
								.getString(R.string.goto_chat_button_text_prefix)
								+ groupInfo.memberCount
								+ mContext
										.getString(R.string.goto_chat_button_text_suffix));
						gotoGroupButton.setVisibility(View.VISIBLE);
						// 将数据插入数据库
						SlyDatabaseHelper.getDatabaseHelper(mContext)
								.insertOrUpdateGroupInfo(groupInfo);
					}

					@Override
					public void failure(RetrofitError arg0) {

					}
				});
	}

	private void initView() {
		gridView = (HeaderGridView) findViewById(R.id.promogridview);
		title = (LinearLayout) findViewById(R.id.titlebar);
		mEmptyPromos = findViewById(R.id.promos_empty);
		titleBack = (ImageView) findViewById(R.id.title_back);
		titleBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay()
				.getMetrics(localDisplayMetrics);
		mScreenWidth = localDisplayMetrics.widthPixels;
		// Width in dp, used to scale the message font; for example 1080 px at density 3.0 gives
		// 360.
		mDpWidth = Math.round(localDisplayMetrics.widthPixels
				/ localDisplayMetrics.density);

		// For example, a 1080 px wide screen gives a 594 px header.
		mHeaderHight = (int) (mScreenWidth * 0.55);
		mHeaderView = getLayoutInflater().inflate(R.layout.promo_head_view,
				gridView, false);
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(mScreenWidth,
				mHeaderHight));
		gridView.addHeaderView(mHeaderView);
		promoSend = (Button) mHeaderView.findViewById(R.id.promo_send);
		promoInvite = (Button) mHeaderView.findViewById(R.id.promo_invite);
		postImage = (ImageView) mHeaderView.findViewById(R.id.promo_background);
		messageText = (TextView) mHeaderView.findViewById(R.id.message);
		int fontSize = getResources().getInteger(R.integer.post_font_size);
		messageText.setTextSize(
				TypedValue.COMPLEX_UNIT_DIP,
				SizeUtils.calcIOSFontSize(fontSize, mDpWidth));
		messageText.getLayoutParams().width = Math.round(mScreenWidth * 0.8f);

		// 设置placeholder
		for (PromoAction promoAction : mTopic.actions) {
			if (promoAction.ButtonAction.equals("begin-compose")) {
				messageText.setText(promoAction.ComposeTextPrefix);
			}
		}
		
		gotoGroupButton = (Button) findViewById(R.id.goto_group_chat);
		gotoGroupButton.setVisibility(View.GONE);
		gotoGroupButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				gotoGroup();
			}
		});

		CDownloader.getInstance().displayImage(mTopic.backgroundImageUrl,
				postImage, options, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {
					}

					@Override
					public void onLoadingComplete(String arg0, View arg1,
							Bitmap loadedImage) {
						// The loaded bitmap is replaced by a copy blurred with radius 20; an empty
						// or failed URL leaves the icon set in options.
						Bitmap b = ImageEffects.get(TopicDetailActivity.this)
								.blur(loadedImage, 20f);
						postImage.setImageBitmap(b);
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
					}
				});

		promoSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UmengTrackUtil.get(mContext).trackMetric(
						"umeng_on_promocell_send_post");
				Bundle bundle = new Bundle();
				// The compose colour, prefill text and texture always come from the first action
				// in the topic's list.
				PromoAction action = mTopic.actions.get(0);
				bundle.putString("compose-color-name", action.ComposeColorName);
				bundle.putString("compose-text-prefill",
						action.ComposeTextPrefix);
				bundle.putString("compose-texture-name",
						action.ComposeTextureName);

				Intent i = new Intent(TopicDetailActivity.this,
						PostActivity.class);
				i.putExtras(bundle);
				if (mTopic.id != null) {
					i.putExtra("promo_id", mTopic.id);
				}
				// Request code 1; the result is handled in onActivityResult, which submits the
				// post.
				startActivityForResult(i, 1);
			}
		});

		promoInvite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UmengTrackUtil.get(mContext).trackMetric(
						"umeng_on_promocell_invite_friend");
				new InviteFriendsDialog(TopicDetailActivity.this).show();
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions 0 and 1 belong to the header and are ignored; positions 2 to 5, the
				// first four posts, count as hot posts and later ones as recent.
				if (position > 1) {
					if (2 <= position && position <= 5) {
						UmengTrackUtil.get(mContext).trackMetric(
								"umeng_on_promocell_hot_post");
					} else {
						UmengTrackUtil.get(mContext).trackMetric(
								"umeng_on_promocell_recently_post");
					}
					Intent i = new Intent(TopicDetailActivity.this,
							CommentListActivity.class);
					i.putExtra("secretId", detailPromoList.get(position - 2).id);
					startActivity(i);
				}

			}
		});

		datailPromoAdapter = new PromoDetailAdapter(this, detailPromoList);
		gridView.setAdapter(datailPromoAdapter);
		gridView.setOnScrollListener(this);
	}

	private void initData() {
		pullDetailTopicData();
	}

	private void pullDetailTopicData() {
		isPulling = true;
		// Capturing the number here lets a late reply from an older request be told apart. For
		// example, page 2 is in flight as number 3 when a post completes and page 1 is requested
		// as number 4; the page-2 reply sees 3 != 4 and is dropped.
		final int seq = ++mPullSeq;
		mClient.pullDetailPromo(mTopic.id, mPageNum,
				new Callback<SecretService.DetailPromoResponse>() {

					@Override
					public void success(
							SecretService.DetailPromoResponse result,
							Response httpResponse) {
						if (seq != mPullSeq) {
							return;
						}
						// The first page replaces what the grid held; a post reloads it.
						if (mPageNum == 1) {
							detailPromoList.clear();
						}
						// The empty view shows only when the first page has no posts; a short
						// later page keeps it hidden.
						if (mPageNum == 1
								&& (result.Secrets == null || result.Secrets
										.size() == 0)) {
							mEmptyPromos.setVisibility(View.VISIBLE);
						} else {
							mEmptyPromos.setVisibility(View.GONE);
						}
						// The page advances even when the reply has no posts, so the next scroll
						// to the bottom asks for the page after it.
						mPageNum++;
						isPulling = false;
						if (result.Secrets != null) {
							detailPromoList.addAll(result.Secrets);
						}
						datailPromoAdapter.notifyDataSetChanged();
					}

					@Override
					public void failure(RetrofitError error) {
						if (seq != mPullSeq) {
							return;
						}
						isPulling = false;
						ErrorHandlerUtil.handleError(mContext,
								error.getResponse());
					}
				});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// Loads the next page once scrolling stops with the last item in view; isPulling
			// prevents a second request while one is running.
			if (view.getLastVisiblePosition() == view.getCount() - 1
					&& !isPulling) {
				isPulling = true;
				pullDetailTopicData();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		View v = gridView.getChildAt(0);
		if (v != null) {
			int top = v.getTop();
			// Alpha is the share of the header still on screen, using the first visible child's
			// top; with a 594 px header and top = -297, alpha is 0.5, and at top = 0 it is 1.
			float alphaValue = (mHeaderHight + top) * 1.0f / mHeaderHight;
			promoSend.setAlpha(alphaValue);
			promoInvite.setAlpha(alphaValue);
		}
		// Once the first row has scrolled away, the title bar fades in to 0.9 over 500 ms; it
		// becomes VISIBLE first, so further scroll events do not start the fade again.
		if (firstVisibleItem > 0) {
			if (title.getVisibility() == View.GONE) {
				title.setVisibility(View.VISIBLE);
				title.setAlpha(0f);
				title.animate().alpha(0.9f).setDuration(500)
						.setListener(new Animator.AnimatorListener() {

							@Override
							public void onAnimationStart(Animator arg0) {

							}

							@Override
							public void onAnimationRepeat(Animator arg0) {
							}

							@Override
							public void onAnimationEnd(Animator arg0) {
								title.setVisibility(View.VISIBLE);
							}

							@Override
							public void onAnimationCancel(Animator arg0) {
							}
						}).start();
			}
		} else {
			if (firstVisibleItem <= 0 && title.getVisibility() == View.VISIBLE) {
				title.setAlpha(0.9f);
				// Back at the top, the title bar fades to 0 and is set GONE only when the
				// animation ends.
				title.animate().alpha(0f).setDuration(500)
						.setListener(new Animator.AnimatorListener() {

							@Override
							public void onAnimationStart(Animator arg0) {

							}

							@Override
							public void onAnimationRepeat(Animator arg0) {
							}

							@Override
							public void onAnimationEnd(Animator arg0) {
								title.setVisibility(View.GONE);
							}

							@Override
							public void onAnimationCancel(Animator arg0) {
							}
						}).start();
			}
		}
	}

	public void shareSecretExt(PendingSecretPost pendingSecret) {
		UmengTrackUtil.get(mContext).trackMetric("umeng_send_post");
		// Submits the post in the circle group type; the outcome arrives at
		// PostSessionListener.onPostComplete.
		mAppController.post(pendingSecret, FeedItemGroups.GROUP_TYPE_CIRCLE);
	}
	
	public void gotoGroup(){
		Intent intent = new Intent(this, GroupChatActivity.class);
		intent.putExtra("is_from_promo", true);
		intent.putExtra("group_id", groupInfo.groupId);
		intent.putExtra("isJoinGruop", groupInfo.isJoinGroup);
		intent.putExtra("name", groupInfo.name);
		intent.putExtra("description", groupInfo.description);
		// Only the first background URL is passed to the chat screen.
		intent.putExtra("backgroundUrl",
				groupInfo.backgroundUrls.get(0));
		intent.putExtra("member_count", groupInfo.memberCount);
		intent.putExtra("whisper_id", groupInfo.whisperId);
		startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any OK result is read as a pending post from PostActivity under "extra_pending".
		if (Activity.RESULT_OK == resultCode) {
			final PendingSecretPost pendingSecret = data.getExtras()
					.getParcelable("extra_pending");
			// The client id is created before the upload so the post keeps one id whichever path
			// submits it.
			pendingSecret.generateClientId();
			if (pendingSecret.getPendingUri() != null) {
				Bitmap bitmap = BitmapFactory.decodeFile(pendingSecret
						.getPendingUri().getPath());
				if (bitmap != null) {
					try {
						// The brightness flag is worked out from the decoded image and the message
						// length; if this throws, isBright keeps its parcelled value, and the
						// bitmap is recycled either way.
						pendingSecret.isBright = Util.judgeBright(mContext,
								bitmap, pendingSecret.message.length());
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (bitmap != null)
							bitmap.recycle();
					}
				}

				// The post is submitted whether the upload succeeds or fails; on failure it goes
				// without a CDN image URL.
				new ImageUploadTask(this, pendingSecret.getPendingUri()
						.getPath(), "avatar",
						new ImageUploadTask.AliUploadListener() {
							@Override
							public void onSuccess(String CdnUrl) {
								pendingSecret.setClientImageCdnUrl(CdnUrl);
								shareSecretExt(pendingSecret);
							}

							@Override
							public void onFailure() {
								pendingSecret.setClientImageCdnUrl(null);
								shareSecretExt(pendingSecret);
							}
						}).execute(null, null, null);
			} else {
				shareSecretExt(pendingSecret);
			}
		}
	}

	class PostSessionListener extends AppSessionListener {
		@Override
		public void onPostComplete(final int statusCode,
				final String clientErrorReason,
				final PendingSecretPost pendingSecretPost,
				final boolean shouldInviteFriends,
				final boolean shouldShowRateApp, final RateAppCopy rateAppCopy) {
			// On success the grid reloads from the first page, which holds the new post.
			if (statusCode == 200) {
				mPageNum = 1;
				pullDetailTopicData();
			}
		}
	}

}
