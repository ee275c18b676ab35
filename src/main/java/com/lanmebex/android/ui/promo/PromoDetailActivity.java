/*
 * Shows one promo topic: a blurred header image with send and invite buttons, a paged grid of its
 * posts, and a button that opens the topic's group chat. The promo arrives as the "e_promo" extra.
 * onCreate builds the views, loads page 1, and registers a listener that reloads page 1 after a
 * post completes with status 200. Pages come from pullDetailPromoData, which shares mPageNum,
 * isPulling and mPullSeq with the scroll handler that asks for the next page when the grid settles
 * at its end. onResume fetches the group info each time and only then shows the chat button, and a
 * compose result from PostActivity is posted directly or after its image upload ends.
 */
package com.lanmebex.android.ui.promo;

import android.animation.Animator;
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
import com.lanmebex.android.model.Promo;
import com.lanmebex.android.model.PromoAction;
import com.lanmebex.android.model.RateAppCopy;
import com.lanmebex.android.model.SecretPost;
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

// 话题详情页
public class PromoDetailActivity extends AbstractSecretActivity implements
		Consts.AdaptersConst, Consts.UIChatConst, Consts.SlyServiceConst,
		Consts.ModelConst, Consts.UIConst, AbsListView.OnScrollListener,
		Consts.UmengEventConst, Consts.GroupChat {

	/**
	 * Next page to request; starts at 1, grows by one after each accepted page, and goes back to 1
	 * when a new post forces a reload.
	 */
	private int mPageNum = 1;
	/**
	 * True while a page request is in flight; the scroll handler checks it so reaching the end
	 * does not start a second request.
	 */
	private boolean isPulling;
	/**
	 * Counts page requests; each callback compares its own number with this one and drops its
	 * result if a newer request has started since.
	 */
	private int mPullSeq = 0;
	private Promo mPromo;
	/**
	 * Backing list shared with the grid adapter; grid positions are offset from it by two, as the
	 * click handler shows.
	 */
	private List<SecretPost> detailPromoList = new ArrayList<SecretPost>();
	private PromoDetailAdapter datailPromoAdapter;
	private HeaderGridView gridView;
	private LinearLayout title;
	private ImageView titleBack;
	private View mHeaderView;
	private ImageView postImage;
	/**
	 * Header height in pixels, 55% of the screen width; also the divisor for the button fade in
	 * onScroll.
	 */
	private int mHeaderHight;
	private Button promoSend;
	private Button promoInvite;
	/**
	 * Screen width in dp, used to scale the message font size.
	 */
	private int mDpWidth;
	private int mScreenWidth;
	private DisplayImageOptions options;
	private View mEmptyPromos;
    private Button gotoGroupButton;
    /**
     * Replaced with a fresh object on each onResume and filled only when the group info request
     * succeeds; gotoGroup reads it.
     */
    private Group groupInfo;


    private TextView messageText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promo_detail);
		getActionBar().hide();
		// The extra must be present, since everything below reads mPromo, including its id and
		// actions.
		mPromo = getIntent().getExtras().getParcelable("e_promo");
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon)
				.showImageOnFail(R.drawable.icon).cacheInMemory().cacheOnDisc()
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
		initView();
		initData();

        // Set after the first pull, so post completions from here on trigger a reload through
        // PostSessionListener.
        mAppSessionListener = new PostSessionListener();

        /* 进入话题详情 */
		UmengTrackUtil.get(mContext).trackMetric(
				"umeng_on_promocell_enter");
	}

	class PostSessionListener extends AppSessionListener {
        @Override
		public void onPostComplete(
				int statusCode,
				String reasonPhrase,
				PendingSecretPost post,
				boolean shouldInviteFriends,
				boolean shouldShowRateApp,
				RateAppCopy rateAppCopy) {
			// Only a 200 status triggers another pull: the list reloads from the first page, which
			// holds the new post.
			if(statusCode == 200) {
				mPageNum = 1;
				pullDetailPromoData();
			}
		}
	}

    @Override
    protected void onResume() {
        super.onResume();
        // The chat button is hidden again on each resume and shown only if this request succeeds;
        // on failure nothing happens and the button stays hidden.
        groupInfo = new Group ();
        gotoGroupButton.setVisibility(View.GONE);
        mClient.getGroupInfo(mPromo.id, "Promo",
                new Callback<SecretService.GetGroupInfoResponse>() {
                    @Override
                    public void failure(RetrofitError error) {
                    }

                    @Override
                    public void success(SecretService.GetGroupInfoResponse response, Response response2) {
                        groupInfo.groupId = response.GroupId;
                        groupInfo.name =response.Name;
                        groupInfo.description =response.Description;
                        groupInfo.backgroundUrls =response.BackgroundUrls;
                        groupInfo.memberCount =response.MemberCount;
                        groupInfo.isJoinGroup =response.IsJoinGroup;
                        groupInfo.whisperId = response.WhisperId;
                        // The label is the prefix string, then the member count, then the suffix
                        // string.
                        gotoGroupButton.setText(mContext.getString(R.string.goto_chat_button_text_prefix)+groupInfo.memberCount+mContext.getString(R.string.goto_chat_button_text_suffix));
                        gotoGroupButton.setVisibility(View.VISIBLE);
                        // The same info is also written to the local database through the helper.
                        SlyDatabaseHelper.getDatabaseHelper(mContext)
                                .insertOrUpdateGroupInfo(groupInfo);

                    }

                });
    }

	private void initView() {
		gridView = (HeaderGridView) findViewById(R.id.promogridview);
		title = (LinearLayout) findViewById(R.id.titlebar);
		mEmptyPromos = findViewById(R.id.promos_empty);
		titleBack = (ImageView) findViewById(R.id.title_back);
		titleBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(
				localDisplayMetrics);
		mScreenWidth = localDisplayMetrics.widthPixels;
		// For example, 1080 px at density 3 gives 360 dp.
		mDpWidth = Math.round(localDisplayMetrics.widthPixels
				/ localDisplayMetrics.density);
		// For example, a 1080 px wide screen gives a 594 px header.
		mHeaderHight = (int) (mScreenWidth * 0.55);
		mHeaderView = getLayoutInflater().inflate(R.layout.promo_head_view,
				gridView, false);
		// The header gets an explicit size so it spans the full width and keeps the 0.55 height
		// ratio.
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(mScreenWidth,
				mHeaderHight));
		gridView.addHeaderView(mHeaderView);

		promoSend = (Button) mHeaderView.findViewById(R.id.promo_send);
		promoInvite = (Button) mHeaderView.findViewById(R.id.promo_invite);
		postImage = (ImageView) mHeaderView.findViewById(R.id.promo_background);

		messageText = (TextView) mHeaderView.findViewById(R.id.message);
		int fontSize = (int) getResources().getInteger(
				R.integer.post_font_size);
		messageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				SizeUtils.calcIOSFontSize(fontSize, mDpWidth));
		// The message box is 80% of the screen width, e.g. 864 px on a 1080 px screen.
		messageText.getLayoutParams().width = Math
				.round(mScreenWidth * 0.8f);

		// Each action named "begin-compose" overwrites the text, so the last one wins; if none
		// matches, the layout's own text stays.
		for (PromoAction a : mPromo.actions) {
			if (a.ButtonAction
					.equals("begin-compose")) {
                messageText.setText(a.ComposeTextPrefix);
			}
		}

        //创建 跳转到聊天 按钮
        gotoGroupButton =(Button)findViewById(R.id.goto_group_chat);
        gotoGroupButton.setVisibility(View.GONE);
        gotoGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoGroup();
            }
        });
		// The options show the app icon when the URL is empty or loading fails, and cache the
		// image in memory and on disk.
		CDownloader.getInstance().displayImage(
				mPromo.backgroundImageUrl, postImage, options,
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
						// Once loading finishes, the header shows a copy blurred at radius 20
						// rather than the loaded bitmap.
						Bitmap b = ImageEffects.get(PromoDetailActivity.this)
								.blur(loadedImage, 20);
						postImage.setImageBitmap(b);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}

				});

		promoSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UmengTrackUtil.get(mContext).trackMetric(
						"umeng_on_promocell_send_post");
				Bundle bundle = new Bundle();
				// Compose settings come from the first action only, so the promo needs at least
				// one action here. They reach PostActivity as three string extras, plus promo_id
				// when the id is set.
				PromoAction action = mPromo.actions.get(0);
				bundle.putString("compose-color-name",
						action.ComposeColorName);
				bundle.putString("compose-text-prefill",
						action.ComposeTextPrefix);
				bundle.putString("compose-texture-name",
						action.ComposeTextureName);
				Intent i = new Intent(PromoDetailActivity.this,PostActivity.class);
				i.putExtras(bundle);
				if(mPromo.id != null) {
					i.putExtra("promo_id", mPromo.id);
				}
				// The result returns through onActivityResult, which does not check request code
				// 1.
				startActivityForResult(i, 1);
			}
		});
		promoInvite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UmengTrackUtil.get(mContext).trackMetric(
						"umeng_on_promocell_invite_friend");
				new InviteFriendsDialog(PromoDetailActivity.this)
						.show();
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				// Positions 0 and 1 belong to the header row, so clicks there are ignored, and a
				// post at position p is list index p - 2. For example, position 4 opens index 2
				// and counts as a hot post, while position 7 opens index 5 and counts as a recent
				// post.
				if (position > 1) {
					if (position >= 2 && position <= 5) {
						UmengTrackUtil.get(mContext).trackMetric(
								"umeng_on_promocell_hot_post");
					} else {
						UmengTrackUtil.get(mContext).trackMetric(
								"umeng_on_promocell_recently_post");
					}
					Intent i = new Intent(PromoDetailActivity.this,
							CommentListActivity.class);
					i.putExtra("secretId",
							detailPromoList.get(position - 2).id);
					startActivity(i);
				}
			}
		});

		// The adapter holds the same list object, so changing the list and calling
		// notifyDataSetChanged redraws the grid.
		datailPromoAdapter = new PromoDetailAdapter(this,
				detailPromoList);
		gridView.setAdapter(datailPromoAdapter);
		gridView.setOnScrollListener(this);

	}

	private void initData() {
		pullDetailPromoData();
	}

	private void pullDetailPromoData() {
		isPulling = true;
		// Taking a new number makes any earlier request stale. For example, if page 3 is loading
		// with seq 4 when a post completes, the reload takes seq 5 and the page-3 reply is
		// dropped, so old rows never mix into the fresh list.
		final int seq = ++mPullSeq;
		mClient.pullDetailPromo(mPromo.id, mPageNum,
				new Callback<SecretService.DetailPromoResponse>() {
					@Override
					public void failure(RetrofitError retrofitError) {
						// A stale failure is ignored and leaves isPulling to the newer request.
						if (seq != mPullSeq) {
							return;
						}
						isPulling = false;
						ErrorHandlerUtil.handleError(mContext,
								retrofitError.getResponse());
					}

					@Override
					public void success(
							SecretService.DetailPromoResponse detailPromoResponse,
							Response response) {
						if (seq != mPullSeq) {
							return;
						}
						// The first page replaces what the grid held; a post reloads it.
						if (mPageNum == 1) {
							detailPromoList.clear();
						}
						// The empty view appears only when page 1 has no posts; any later page,
						// even an empty one, hides it.
						if (mPageNum == 1
								&& (detailPromoResponse.Secrets == null || detailPromoResponse.Secrets
										.size() == 0)) {
							mEmptyPromos.setVisibility(View.VISIBLE);
						} else {
							mEmptyPromos.setVisibility(View.GONE);
						}
						// The page advances even when this page was empty, so the next scroll to
						// the end asks for the one after.
						mPageNum++;
						isPulling = false;
						if (detailPromoResponse.Secrets != null) {
							detailPromoList.addAll(detailPromoResponse.Secrets);
						}
						datailPromoAdapter.notifyDataSetChanged();

					}
				});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case SCROLL_STATE_IDLE: {
			// A next page is requested only when scrolling stops with the last position showing
			// and no request is in flight.
			if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
				if (!isPulling) {
					isPulling = true;
					pullDetailPromoData();
				}
			}
		}
			break;
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		View v = gridView.getChildAt(0);
		if (v != null) {
			int top = v.getTop();
			// Alpha is (top + H) / H: with H = 594, top 0 gives 1, top -297 gives 0.5 and top -594
			// gives 0. It measures the first visible child, which is the header while it is on
			// screen.
			float alphaValue = (top + mHeaderHight) * 1f / (mHeaderHight);
			promoSend.setAlpha(alphaValue);
			promoInvite.setAlpha(alphaValue);
		}
		if (firstVisibleItem > 0) {
			// Visibility turns VISIBLE at once, so further scroll events during the 500 ms fade to
			// 0.9 do not start it again.
			if (title.getVisibility() == View.GONE) {
				title.setVisibility(View.VISIBLE);
				title.setAlpha(0);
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

		} else if (firstVisibleItem <= 0) {
			// The bar is set GONE only when the fade to 0 ends.
			if (title.getVisibility() == View.VISIBLE) {
				title.setAlpha(0.9f);
				title.animate().alpha(0).setDuration(500)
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

	/**
	 * Counts the send and hands the post to the app controller under the circle group type. It is
	 * called for text-only posts and after an image upload ends, whatever the upload's outcome.
	 */
	public void shareSecretExt(PendingSecretPost pendingSecret) {
		UmengTrackUtil.get(mContext).trackMetric("umeng_send_post");
		mAppController.post(pendingSecret, FeedItemGroups.GROUP_TYPE_CIRCLE);
	}


    /* 跳转聊天room */
    public void gotoGroup (){
        // Reached only through the chat button, which is visible only after group info has loaded;
        // the first background URL is sent, so at least one must exist.
        Intent intent = new Intent ();
        intent.setClass(this, GroupChatActivity.class);
        intent.putExtra("is_from_promo",true);
        intent.putExtra("group_id", groupInfo.groupId);
        intent.putExtra("isJoinGruop", groupInfo.isJoinGroup);
        intent.putExtra("name", groupInfo.name);
        intent.putExtra("description", groupInfo.description);
        intent.putExtra("backgroundUrl", groupInfo.backgroundUrls.get(0));
        intent.putExtra("member_count", groupInfo.memberCount);
        intent.putExtra("whisper_id", groupInfo.whisperId);
        startActivity(intent);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //发消息页
        if (resultCode == RESULT_OK) {
            // Only RESULT_OK is handled, for any request code. The pending post comes in
            // "extra_pending" and gets a client id before it is posted.
            final PendingSecretPost pendingSecret = data.getExtras().getParcelable("extra_pending");
            pendingSecret.generateClientId();
            // Without an image URI the post goes out at once.
            if (pendingSecret.getPendingUri() == null) {
                shareSecretExt(pendingSecret);
            } else {
                // The image is decoded only to judge brightness from it and the message length. An
                // exception there is printed and ignored, and the bitmap is recycled in finally
                // either way; if decoding returns null, isBright keeps its value.
                Bitmap bitmap = BitmapFactory.decodeFile(pendingSecret.getPendingUri().getPath());
                if (bitmap != null) {
                  try {
                      pendingSecret.isBright = Util.judgeBright(mContext,bitmap,pendingSecret.message.length());
                  }
                  catch (Exception e){
                      e.printStackTrace();
                  }
                    finally {
                      bitmap.recycle();
                  }
                }
                // The post is shared whether the upload succeeds or fails; after a failure it goes
                // without a CDN URL.
                new ImageUploadTask(this, pendingSecret.getPendingUri().getPath(), "avatar", new ImageUploadTask.AliUploadListener() {
                    @Override
                    public void onSuccess(String cdnUrl) {
                        pendingSecret.setClientImageCdnUrl(cdnUrl);
                        shareSecretExt(pendingSecret);
                    }

                    @Override
                    public void onFailure() {
                        pendingSecret.setClientImageCdnUrl(null);
                        shareSecretExt(pendingSecret);
                    }
                }).execute(new Void[] { null, null, null });
            }
        }
    }
}
