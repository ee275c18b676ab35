/*
 * Runs the compose screen for a short text post on a square background that the user styles by
 * gesture, then hands the result back to the calling screen. onCreate builds the views and,
 * through initTextInputField, the swatch and mask lists that shuffleBackground,
 * initTextureAndColor and setPostBackground index, so those lists must exist before any background
 * is drawn. Touches on the text field go through onTouchEvent: without a photo, a finished swipe
 * steps the color or texture and drawEverything repaints, while with a photo, live drags set blur
 * and dim on the chosen picture. A photo from the camera or gallery is written to mFileTemp,
 * cropped by CropImage and decoded back from that same file. postSecret packs the text and any
 * rendered background into a PendingSecretPost returned through setResult, while leaving with back
 * saves the text as a draft that the next launch can offer to restore.
 */
package com.lanmebex.android.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.rebound.SpringUtil;
import com.google.common.base.Strings;
import com.lanmebex.android.R;
import com.lanmebex.android.model.Mask;
import com.lanmebex.android.model.PendingSecretPost;
import com.lanmebex.android.model.Swatch;
import com.lanmebex.android.provider.DraftBoxManager;
import com.lanmebex.android.ui.crop.CropImage;
import com.lanmebex.android.utils.AdvancedTextView;
import com.lanmebex.android.utils.BasicTextWatcher;
import com.lanmebex.android.utils.Consts;
import com.lanmebex.android.utils.FileUtils;
import com.lanmebex.android.utils.ImageEffects;
import com.lanmebex.android.utils.KeyboardUtils;
import com.lanmebex.android.utils.Log;
import com.lanmebex.android.utils.PaoPaoDialog;
import com.lanmebex.android.utils.S;
import com.lanmebex.android.utils.SizeUtils;
import com.lanmebex.android.utils.ToastUtil;
import com.lanmebex.android.utils.UmengTrackUtil;
import com.lanmebex.android.utils.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class PostActivity extends AbstractSecretActivity implements View.OnClickListener,
                Consts.ModelConst, Consts.UIConst, Consts.UICropConst, Consts.UtilsConst, Consts.PrefSettings, Consts.UmengEventConst {

    /**
     * Reused by drawBitmapScaled for every layer; it is reset before each use, so no scale carries
     * over between draws.
     */
    private final Matrix mMatrix = new Matrix();

    /**
     * Character limit applied to the trimmed message by the text watcher; it decides both the
     * remaining-count label and whether the post button shows.
     */
    private static int MAX_LENGTH = 140;

    /**
     * Index into mSwatches. Index 0 is the white swatch and marks the plain-color state: swipes
     * never land on it, textures are not stepped while on it, and imageSet treats it as having no
     * image to send.
     */
    private int mSwatchPos = 0;
    /**
     * Index into mMasks; mask 0 has resource id 0, which drawEverything treats as no texture.
     */
    private int mMaskPos = 0;
    /**
     * Screen width in density-independent pixels, used only to scale the post font; for example
     * 1080 px at density 3 gives 360.
     */
    private int mDpWidth;
    /**
     * Coordinates of the last ACTION_DOWN; every move and up delta in onTouchEvent is measured
     * from this point, not from the previous move.
     */
    private float mX1, mY1;
    private ImageView mAddPhotoPostButton;
    private ImageView mCloseButton;
    private TextView mPostButton;
    private ImageView mShuffleButton;
    private ImageView mFaceButton;
    private EditText mPostMessage;

    /**
     * Baseline gap between root view height and visible frame, taken on the first global layout;
     * -1 means it is not yet captured. Any later gap that differs is read as the soft keyboard
     * being up.
     */
    private int mInitialHeightDiff = -1;
    private int mInitialCameraTranslationY = -1;
    private int mScreenWidth;

    private ArrayList<Swatch> mSwatches;
    private ArrayList<Mask> mMasks;
    private TextView mTextLimitView;
    private TextView mToastMesssage;

    /**
     * Axis locked for the current photo drag; null until the finger passes the 4 px threshold, and
     * cleared again on ACTION_UP.
     */
    private Direction mLastDirection;
    /**
     * Decoded cropped photo. Every blur and dim render starts from this bitmap, so effects never
     * stack on an already filtered image.
     */
    private Bitmap mSelectedPhoto;
    private PendingSecretPost mPendingPost;

    /**
     * Temp file shared by the camera output, the gallery copy and the crop input and result; its
     * path survives recreation through onSaveInstanceState.
     */
    private File mFileTemp;
    private Uri mImageCaptureUri;

    /**
     * Minimum gap in milliseconds between two photo renders in setPostBackground; drag updates
     * arriving sooner are dropped.
     */
    private int mRenderCallDelay = 200;
    private long mLastImageRender = 0;
    /**
     * Blur and dim distances in pixels, each clamped to 0..mScreenWidth; they persist between
     * drags, so changing one axis keeps the other's value.
     */
    private float mCurrentDistanceX;
    private float mCurrentDistanceY;
    private String mComposeTextPrefix = null;
    private SharedPreferences mPrefs;
    /**
     * Set by any ACTION_MOVE; on ACTION_UP with a photo it tells a finished drag apart from a tap.
     */
    private boolean mMoveFired = false;
    /**
     * Sum of the raw deltas of past photo drags, so a new drag continues from where the last one
     * stopped rather than from zero.
     */
    private float mLastMoveX = 0f;
    private float mLastMoveY = 0f;
    /**
     * Photo source, "album" or "camera"; postSecret sends the photo metrics only when this is
     * non-empty.
     */
    private String imageType = "";

    /**
     * Flags reported with the photo metrics: blur and dim become true once the user drags on that
     * axis, and rotate comes from the crop result.
     */
    private boolean hasBlur = false;
    private boolean hasDim = false;
    private boolean hasRotate = false;

    /**
     * Metric parameters filled by postSecret; the map is reused, so later posts overwrite the same
     * keys.
     */
    HashMap<String, String> parms = new HashMap<String, String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        mPendingPost = new PendingSecretPost();
        // A camera or crop screen can outlive this activity, so the temp file path is read back
        // here; the capture or crop result is then found at that path in onActivityResult.
        if (savedInstanceState != null && savedInstanceState.getString("post-file-temp") != null) {
            mFileTemp = new File(savedInstanceState.getString("post-file-temp"));
        }
        String composeColorName = null;
        String composeTextureName = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            composeColorName = extras.getString("compose-color-name", null);
            mComposeTextPrefix = extras.getString("compose-text-prefill", null);
            composeTextureName = extras.getString("compose-texture-name", null);
        }
        S.get(this).getString(R.string.app_name_small_caps);
        // Must run before setContentView, because the platform rejects window features once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mSelectedPhoto = null;

        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        mScreenWidth = displaymetrics.widthPixels;

        // Example: a 1080 px wide screen at density 3.0 gives 360 dp.
        mDpWidth = Math.round(displaymetrics.widthPixels / displaymetrics.density);

        setContentView(R.layout.activity_post);

        final RelativeLayout layout = (RelativeLayout) findViewById(R.id.postLayout);
        final View postRootView = findViewById(R.id.post_root_view);

        final int actionBarOffset = getActionBarHeight();
        // getActionBarHeight returns 0, so this leaves the layout at the top.
        layout.setY(actionBarOffset);

        // Making the layout and editor heights equal to the screen width gives a square canvas
        // that matches the square crop output.
        layout.getLayoutParams().height = displaymetrics.widthPixels;

        mPostMessage = (EditText) findViewById(R.id.postMessage);
        mPostMessage.getLayoutParams().height = displaymetrics.widthPixels;

        mPostMessage.setBackgroundColor(Color.WHITE);

        int targetedFontSize = getResources().getInteger(R.integer.post_font_size);
        // The font size is scaled from the dp width, so narrower screens get a proportionally
        // sized post font.
        float postFontSize = SizeUtils.calcIOSFontSize(targetedFontSize, mDpWidth);
        mPostMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, postFontSize);
        if (!Strings.isNullOrEmpty(mComposeTextPrefix)) {
            mPostMessage.setText(mComposeTextPrefix);
        }

        mAddPhotoPostButton = (ImageView) findViewById(R.id.addPostPhoto);
        mCloseButton = (ImageView) findViewById(R.id.close_icon);
        mShuffleButton = (ImageView) findViewById(R.id.shuffleBackground);
        mTextLimitView = (TextView) findViewById(R.id.textlimit);
        mFaceButton = (ImageView) findViewById(R.id.addFace);
        mPostButton = (AdvancedTextView) findViewById(R.id.post_button);
        mToastMesssage = (TextView) findViewById(R.id.toast_message);

        // The post button starts hidden and transparent; the text watcher reveals it once the
        // trimmed text is 1..MAX_LENGTH characters.
        mPostButton.setVisibility(View.GONE);
        mPostButton.setAlpha(0.0f);

        setPostTheme(PostActivity.Theme.DARK);

        // The bottom buttons should move with the IME

        postRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs after every layout pass, including those caused by the keyboard opening or
                // closing, and compares the visible frame with the full root height.
                Rect r = new Rect();
                postRootView.getWindowVisibleDisplayFrame(r);

                int declH = postRootView.getRootView().getHeight();
                int visH = r.bottom - r.top;

                Log.d("POST", String.format("Decl height: %d Visible: %d", declH, visH));

                int heightDiff = declH - visH;
                // The first pass records the gap with no keyboard up; later passes compare against
                // it rather than against a fixed threshold.
                if (mInitialHeightDiff < 0) {
                    mInitialHeightDiff = heightDiff;
                    mInitialCameraTranslationY = (int)(mAddPhotoPostButton).getTranslationY();
                }

                Log.d("POST", String.format("Attempting to detect soft keyboard, heightDiff: %d mInitialHeightDiff: %d initialCameraTY: %d", heightDiff, mInitialHeightDiff, mInitialCameraTranslationY));

                if (heightDiff != mInitialHeightDiff) {
                    // soft keyboard is up
                    Rect visible = new Rect();
                    layout.getWindowVisibleDisplayFrame(visible);

                    // get the camera button layout params so we can get the margin
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mAddPhotoPostButton.getLayoutParams();
                    // Moves the bottom controls to just under the visible area. Example: a visible
                    // height of 1200, a layout height of 1080, an action bar height of 0 and a
                    // bottom margin of 20 give a translation of 140.
                    float camTranslationY = (visible.bottom - visible.top) - layout.getHeight() - getActionBarHeight() + lp.bottomMargin;

                    mAddPhotoPostButton.animate().translationY(camTranslationY).setDuration(300).start();
                    mShuffleButton.animate().translationY(camTranslationY).setDuration(300).start();
                    mTextLimitView.animate().translationY(camTranslationY).setDuration(300).start();
                    mFaceButton.animate().translationY(camTranslationY).setDuration(300).start();
                } else {
                    // keyboard is down -- reset
                    mAddPhotoPostButton.animate().translationY(0.0f).setDuration(300).start();
                    mShuffleButton.animate().translationY(0.0f).setDuration(300).start();
                    mTextLimitView.animate().translationY(0.0f).setDuration(300).start();
                    mFaceButton.animate().translationY(0.0f).setDuration(300).start();
                }
            }
        });

        // Must run before shuffleBackground and initTextureAndColor below, because it fills
        // mSwatches and mMasks, which both index.
        initTextInputField();

        // focus the text input if a message was prefilled
        if (!Strings.isNullOrEmpty(mComposeTextPrefix)) {
            mPostMessage.requestFocus();
        }

        // init event handlers
        mCloseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mFaceButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        // Display tip
        showColorTip();

        // Add PromoId to the pending secret
        String promoId = getIntent().getStringExtra("promo_id");
        // A missing promo id becomes "", so the draft check below treats it as no promo.
        if (promoId == null) {
            promoId = "";
        }
        mPendingPost.setPromoId(promoId);

        // Randomly select the background first
        shuffleBackground();
        initTextureAndColor(composeColorName, composeTextureName);

        // A stored draft is offered only for a normal compose; a launch that carries a promo id
        // skips the prompt.
        if (DraftBoxManager.getManager().hasPostDraft && TextUtils.isEmpty(mPendingPost.getPromoId())) {
            showLoadingDraftDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only when a photo flow has created the temp file; onCreate restores it under the
        // same key.
        if (mFileTemp != null) {
            outState.putString("post-file-temp", mFileTemp.getPath());
        }
    }

    private void showLoadingDraftDialog() {
        PaoPaoDialog.Builder builder = new PaoPaoDialog.Builder(mContext);
        builder.setMessage(R.string.post_draft_loading_message)
                .setPositiveText(R.string.yes_text)
                .setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes copies the draft's text and promo id into both the pending post and
                        // the editor, then puts the cursor at the end of the text.
                        mPendingPost.message = DraftBoxManager.getManager().getPostDraft().message;
                        mPostMessage.setText(mPendingPost.message);
                        mPendingPost.setPromoId(DraftBoxManager.getManager().getPostDraft().getPromoId());
                        mPostMessage.requestFocus();
                        mPostMessage.setSelection(mPendingPost.message.length());

                        // The keyboard is requested 500 ms later through a Handler on the main
                        // thread, not at once inside the dialog callback.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                KeyboardUtils.getInstance(mContext).showSoftKeyboard(mPostMessage);
                            }
                        }, 500);
                    }
                })
                .setNegativeText(R.string.no_text)
                .setNegativeListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // No discards the stored draft, so the prompt does not return on the next
                        // launch.
                        DraftBoxManager.getManager().cleanPostDraft();
                    }
                });
        builder.createDialog().show();
    }

    private void showColorTip() {
        // Each tip is shown once: its preference flag is set straight after display, and later
        // calls do nothing.
        if (!mPrefs.getBoolean("pref_tip_color", false)) {
            displayToastMessage(S.get(this).getString(R.string.COMPOSE_TIP_COLOR), 4000, 700);
            mPrefs.edit().putBoolean("pref_tip_color", true).apply();
        }
    }

    private void showTextureTip() {
        if (!mPrefs.getBoolean("pref_tip_texture", false)) {
            displayToastMessage(S.get(this).getString(R.string.COMPOSE_TIP_TEXTURE), 4000, 3000);
            mPrefs.edit().putBoolean("pref_tip_texture", true).apply();
        }
    }

    private void showBlurTip() {
        if (!mPrefs.getBoolean("pref_tip_blur", false)) {
            displayToastMessage(S.get(this).getString(R.string.COMPOSE_TIP_BLUR), 4000, 400);
            mPrefs.edit().putBoolean("pref_tip_blur", true).apply();
        }
    }

    private void initTextureAndColor(String composeColorName, String composeTextureName) {
        boolean setColor = false;
        boolean setTexture = false;
        Swatch overrideSwatch = null;

        // An empty or null color name means no override; a name is matched without regard to case
        // against the localized swatch names.
        if ( !Strings.isNullOrEmpty(composeColorName) ) {
            setColor = true;
        }

        if (setColor) {
            for (Swatch swatch : mSwatches) {
                if (composeColorName.equalsIgnoreCase(swatch.name)) {
                    overrideSwatch = swatch;
                    mSwatchPos = mSwatches.indexOf(swatch);
                    break;
                }
            }

            if (overrideSwatch != null) {
                mPostMessage.setBackgroundColor(Color.parseColor(overrideSwatch.color));
            }
        }

        // an unknown color name counts as no color
        if (overrideSwatch == null) {
            setColor = false;
        }

        // Any non-empty texture name selects the LIGHT theme, even when it matches no mask and the
        // shuffled mask stays.
        if ( !Strings.isNullOrEmpty(composeTextureName) ) {
            setTexture = true;
        }

        // set the default theme first
        if(!setColor && !setTexture){
            setPostTheme(Theme.DARK);
        } else {
            setPostTheme(Theme.LIGHT);
        }

        if (setTexture) {
            for (Mask mask : mMasks) {
                if (composeTextureName.equalsIgnoreCase(mask.name)) {
                    mMaskPos = mMasks.indexOf(mask);
                    break;
                }
            }
        }

        // Redraws with the chosen positions; NOSWIPE moves neither index, and it sets the theme
        // again from mSwatchPos.
        setPostBackground(Direction.NOSWIPE, 0.0f, 0.0f);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private int getActionBarHeight() {
        // Always 0, so the layout offset and the keyboard translation math carry no action bar
        // term.
        int mActionBarHeight = 0;

        return mActionBarHeight;
    }

    private void initTextInputField() {
        // Routes the editor's touches to the activity's gesture handling first; returning true
        // blocks the EditText's own handling, so it only gets a touch through the synthetic
        // ACTION_DOWN below.
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent mv) {
                boolean eaten = false;
                // DOWN and UP go to onTouchEvent, whose result decides whether the touch was a
                // gesture. DOWN returns true, while a short UP returns false.
                if (mv.getAction() != MotionEvent.ACTION_MOVE) {
                    eaten = onTouchEvent(mv);
                } else {
                    // Moves are always consumed. An unfocused editor is made non-focusable so a
                    // drag cannot focus it and raise the keyboard.
                    eaten = true;
                    if (!mPostMessage.isFocused()) {
                        mPostMessage.setFocusableInTouchMode(false);
                        mPostMessage.setFocusable(false);
                    } else {
                        mPostMessage.requestFocus();
                    }
                    onTouchEvent(mv);
                }

                // Not eaten means a tap (an UP within 10 px of the down point): a copied event
                // recast as ACTION_DOWN is fed to the EditText to place the cursor, focusability
                // is restored and the keyboard is shown.
                if (!eaten && v.getId() == mPostMessage.getId()) {
                    MotionEvent event = MotionEvent.obtain(mv);
                    event.setAction(MotionEvent.ACTION_DOWN);
                    mPostMessage.onTouchEvent(event);

                    mPostMessage.setFocusableInTouchMode(true);
                    mPostMessage.setFocusable(true);
                    mPostMessage.requestFocus();

                    KeyboardUtils.getInstance(PostActivity.this.mContext).showSoftKeyboard(mPostMessage);
                }

                return eaten;
            }
        };

        mPostMessage.setOnTouchListener(touchListener);
        mPostMessage.addTextChangedListener(new BasicTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (mPostButton!= null) {
                    // Example: 150 trimmed characters show "-10" in red and hide the post button,
                    // while 0 characters hide it and show "140".
                    String secretMessage = mPostMessage.getText().toString().trim();
                    int totalLength = secretMessage.length();
                    mTextLimitView.setText( "" + (MAX_LENGTH - totalLength));
                    if(totalLength > 0 && totalLength <= MAX_LENGTH)
                    {
                        mPostButton.setVisibility(View.VISIBLE);
                        mPostButton.animate().alpha(1.0f);
                    }
                    else
                    {
                        mPostButton.setVisibility(View.GONE);
                        mPostButton.animate().alpha(0.0f);

                    }
                    if(totalLength > MAX_LENGTH)
                    {
                        mTextLimitView.setTextColor(Color.RED);
                    }
                    else
                    {
                        // Text Light Color
                        if (mSwatchPos == 0) {
                            mTextLimitView.setTextColor(Color.parseColor("#DDDDDD"));
                        } else {
                            mTextLimitView.setTextColor(Color.WHITE);
                        }
                    }
                }
            }
        });
        mPostMessage.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Clears the hint on both gaining and losing focus, so once the editor has been
                // focused the hint stays gone.
                mPostMessage.setHint("");
            }
        });

        // Text Light Color
        mAddPhotoPostButton.setColorFilter(Color.parseColor("#DDDDDD"));
        mCloseButton.setColorFilter(Color.parseColor("#999999"));
        mShuffleButton.setColorFilter(Color.parseColor("#DDDDDD"));


        mAddPhotoPostButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showPhotoSourceDialog();
            }
        });

        mPostButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                postSecret();
            }
        });

        mShuffleButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                shuffleBackground();
            }
        });

        // Swatch 0 must stay the white entry: imageSet, the swipe wrap rules and drawEverything's
        // plain-color branch all rely on index 0 being white.
        mSwatches = new ArrayList<Swatch>();
        mSwatches.add(new Swatch(mContext.getString(R.string.post_activity_color_name_1), "#FFFFFF"));
        mSwatches.add(new Swatch(mContext.getString(R.string.post_activity_color_name_2), "#4A5083"));
        mSwatches.add(new Swatch(mContext.getString(R.string.post_activity_color_name_3), "#4790CD"));
        mSwatches.add(new Swatch(mContext.getString(R.string.post_activity_color_name_4), "#5093A1"));
        mSwatches.add(new Swatch(mContext.getString(R.string.post_activity_color_name_5), "#959F45"));
        mSwatches.add(new Swatch(mContext.getString(R.string.post_activity_color_name_6), "#536C2E"));
        mSwatches.add(new Swatch(mContext.getString(R.string.post_activity_color_name_7), "#009586"));
        mSwatches.add(new Swatch(mContext.getString(R.string.post_activity_color_name_8), "#AE80C4"));
        mSwatches.add(new Swatch(mContext.getString(R.string.post_activity_color_name_9), "#7950A1"));
        mSwatches.add(new Swatch(mContext.getString(R.string.post_activity_color_name_10), "#DF780A"));
        mSwatches.add(new Swatch(mContext.getString(R.string.post_activity_color_name_11), "#AF3031"));
        mSwatches.add(new Swatch(mContext.getString(R.string.post_activity_color_name_12), "#E66177"));
        mSwatches.add(new Swatch(mContext.getString(R.string.post_activity_color_name_13), "#34302B"));

        mMasks = new ArrayList<Mask>();
        // Resource id 0 marks the plain mask; drawEverything skips the texture layer for it.
        mMasks.add(new Mask(mContext.getString(R.string.mask_plain), 0));
        mMasks.add(new Mask(mContext.getString(R.string.mask_orbs), R.drawable.mask_orbs));
        mMasks.add(new Mask(mContext.getString(R.string.mask_fabric), R.drawable.mask_fabric));
        mMasks.add(new Mask(mContext.getString(R.string.mask_ethereal), R.drawable.mask_ethereal));
        mMasks.add(new Mask(mContext.getString(R.string.mask_grime), R.drawable.mask_grime));
        mMasks.add(new Mask(mContext.getString(R.string.mask_tweed), R.drawable.mask_tweed));
        mMasks.add(new Mask(mContext.getString(R.string.mask_metallic), R.drawable.mask_metallic));
        mMasks.add(new Mask(mContext.getString(R.string.mask_metal), R.drawable.mask_metal));
        mMasks.add(new Mask(mContext.getString(R.string.mask_twilight), R.drawable.mask_twilight));
        mMasks.add(new Mask(mContext.getString(R.string.mask_smoke), R.drawable.mask_smoke));
        mMasks.add(new Mask(mContext.getString(R.string.mask_techno), R.drawable.mask_techno));
        mMasks.add(new Mask(mContext.getString(R.string.mask_wood), R.drawable.mask_wood));
        mMasks.add(new Mask(mContext.getString(R.string.mask_carbon), R.drawable.mask_carbon));
        mMasks.add(new Mask(mContext.getString(R.string.mask_concrete), R.drawable.mask_concrete));

        if(mPostMessage.isFocused())
        {
            mPostMessage.clearFocus();
        }
    }

    /**
     * Randomly choose the background color and background mask
     */
    private void shuffleBackground() {
        // The swatch range starts at 1, passing over the white swatch 0, while any mask index can
        // be chosen.
        mSwatchPos = Util.randIntRange(1, mSwatches.size() - 1);
        mMaskPos = Util.randIntRange(0, mMasks.size() - 1);
        // NOSWIPE keeps the new indices and selects the SHUFFLE change, so no name toast is shown.
        setPostBackground(PostActivity.Direction.NOSWIPE, 0.0f, 0.0f);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
        case R.id.action_post:

            postSecret();
            break;
        default:
            break;
        }

        // Every menu item is reported as handled, whether or not it matched action_post.
        return true;
    }

    private void postSecret() {
        mPendingPost.setMessage(mPostMessage.getText().toString());

        // An image is sent only for a non-white swatch or a photo. The plain white state can have
        // a background set by setBackgroundColor rather than a bitmap, and the BitmapDrawable cast
        // below applies to the drawn states.
        if (imageSet()) {

            // Write the current background bitmap to a temp file.
            try {
                File f = Util.getTempFile("", this);

                FileOutputStream outputStream = new FileOutputStream(f);
                Bitmap b = ((BitmapDrawable) mPostMessage.getBackground()).getBitmap();
                // The current background, whether a drawn texture or the filtered photo, is
                // compressed as JPEG at quality 80 into the temp file, and that file's path
                // becomes the pending URI.
                b.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
                outputStream.close();
                mPendingPost.setPendingUri(Uri.parse(f.toURI().getPath()));
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Photo metrics go out only when the background came from the camera or gallery;
            // color-only posts leave imageType empty.
            if(!TextUtils.isEmpty(imageType))
            {
                if(hasBlur)
                {
                    parms.put("Blur", "true");
                }
                else
                {
                    parms.put("Blur", "false");
                }

                if(hasDim)
                {
                    parms.put("Dim", "true");
                }
                else
                {
                    parms.put("Dim", "false");
                }
                if(hasRotate)
                {
                    parms.put("Rotate", "true");
                }
                else
                {
                    parms.put("Rotate", "false");
                }
                parms.put("image_type", imageType);
                UmengTrackUtil.get(mContext).trackMetric("umeng_send_post_with_pic", parms);
            }
        }

        Intent i = new Intent();
        // The caller receives the pending post as a Parcelable under extra_pending together with
        // RESULT_OK, so the upload itself happens outside this activity.
        i.putExtra("extra_pending", (Parcelable) mPendingPost);
        setResult(RESULT_OK, i);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        finish();
    }

    /**
     * Movement system.
     *
     * Without a photo, horizontal swipes change the color and vertical
     * swipes change the texture.
     *
     * With a photo, horizontal drags set the blur and vertical drags set
     * the dimming.
     */
    public boolean onTouchEvent(MotionEvent touchevent) {
        // Thresholds in pixels: an UP within 10 px on both axes counts as a tap, and a photo drag
        // locks an axis once it passes 4 px on either axis.
        final float MAX_SWIPE_DISTANCE = 10.0f;
        final float MAX_SCRUB_RESPONSE_DISTANCE = 4.f;

        switch (touchevent.getAction()) {
        // when user first touches the screen
        // we record the x and y coordinates of where the user first touched the
        // screen (x1,y1)
        case MotionEvent.ACTION_DOWN: {
            mX1 = touchevent.getX();
            mY1 = touchevent.getY();
            break;
        }
        case MotionEvent.ACTION_MOVE: {
            // get x and y magnitudes of screen action from the last swipe point
            float x2 = touchevent.getX();
            float y2 = touchevent.getY();

            float deltaX = x2 - mX1;
            float deltaY = y2 - mY1;

            mMoveFired = true;

            // Without a photo, moves only set mMoveFired; color and texture change on ACTION_UP
            // from the whole swipe.
            if (!mPendingPost.getImageSelected()) {
                break;
            }

            // Drag
            if (mLastDirection == null && (deltaX > MAX_SCRUB_RESPONSE_DISTANCE || deltaY > MAX_SCRUB_RESPONSE_DISTANCE ||
                    deltaX < -MAX_SCRUB_RESPONSE_DISTANCE || deltaY < -MAX_SCRUB_RESPONSE_DISTANCE)) {
                if (Math.abs(deltaX) > Math.abs(deltaY)) {
                    if (deltaX > 0) {
                        mLastDirection = PostActivity.Direction.RIGHT;
                    } else {
                        mLastDirection = PostActivity.Direction.LEFT;
                    }
                } else {
                    if (deltaY > 0) {
                        mLastDirection = Direction.DOWN;
                    } else {
                        mLastDirection = Direction.UP;
                    }
                }
            }

            if (mLastDirection != null) {
                switch (mLastDirection) {
                case LEFT:
                case RIGHT:
                    // Example: with a screen width of 1080, a previous total of 200 and a delta of
                    // 340, the distance is 540, shown as 50% and mapped to a blur radius of 12.
                    mCurrentDistanceX = mLastMoveX + deltaX;

                    mCurrentDistanceX = Math.max(0, Math.min(mScreenWidth, mCurrentDistanceX));

                    displayToastMessage(S.get(this)
                                    .getString(R.string.compose_brush_blur_fmt,
                                            String.valueOf(Math.round((mCurrentDistanceX / mScreenWidth * 100)))));

                    setPostBackground(mLastDirection, mCurrentDistanceX, mCurrentDistanceY);

                    hasBlur = true;
                    break;
                case UP:
                case DOWN:
                    // The sign is flipped so an upward drag increases dimming. Example: a drag of
                    // 270 px up from a total of 0 gives 270, which is 25% of 1080.
                    mCurrentDistanceY = -(mLastMoveY + deltaY);

                    mCurrentDistanceY = Math.max(0, Math.min(mScreenWidth, mCurrentDistanceY));

                    displayToastMessage(S.get(this)
                                    .getString(R.string.compose_brush_dim_fmt,
                                            String.valueOf(Math.round((mCurrentDistanceY / mScreenWidth * 100)))));

                    setPostBackground(mLastDirection, mCurrentDistanceX, mCurrentDistanceY);
                    hasDim = true;
                    break;
                }
            }

            break;
        }
        case MotionEvent.ACTION_UP:
            float x2 = touchevent.getX();
            float y2 = touchevent.getY();
            float XDiff = x2 - mX1;
            float YDiff = y2 - mY1;
            Direction direction;

            // Returning false here marks a tap, so the touch listener passes it on to the editor.
            if (Math.abs(XDiff) < MAX_SWIPE_DISTANCE && Math.abs(YDiff) < MAX_SWIPE_DISTANCE) {
                return false;
            }

            if (Math.abs(XDiff) > Math.abs(YDiff)) {
                if (XDiff > 0) {
                    direction = Direction.RIGHT;
                } else {
                    direction = Direction.LEFT;
                }
            } else {
                if (YDiff > 0) {
                    direction = Direction.DOWN;
                } else {
                    direction = Direction.UP;
                }
            }

            // Without a photo, the whole swipe steps the swatch or mask once in the dominant
            // direction.
            if (!mPendingPost.getImageSelected()) {
                setPostBackground(direction, XDiff, YDiff);
                return true;
            }

            // After a photo drag, the raw deltas are added to the running totals, while the
            // clamping happens on the next move.
            if (mMoveFired) {
                // accumulate previous to prepare for next scroll
                mLastMoveX = mLastMoveX + (x2 - mX1);
                mLastMoveY = mLastMoveY + (y2 - mY1);
                mLastDirection = null;
                mMoveFired = false;
                break;
            }

            // An UP past the tap threshold with a photo but no prior move is also reported as not
            // handled.
            return false;
        }
        return true;
    }

    private void displayToastMessage(String message) {
        displayToastMessage(message, 500, 400);
    }

    /**
     * Shows the message at full opacity, then fades it to 0 after startDelay ms over duration ms;
     * a new call replaces the text and restarts the fade.
     */
    private void displayToastMessage(String message, int duration, long startDelay) {
        String swatchName = message;
        mToastMesssage.setText(swatchName);
        mToastMesssage.setAlpha(1.0f);
        mToastMesssage.animate().setStartDelay(startDelay).setDuration(duration).alpha(0.0f);
    }

    private void setPostBackground(Direction direction, Float distanceX, Float distanceY) {
        // Two modes. With a photo, the distances set blur and brightness; without one, the
        // direction steps the swatch or mask index and the background is redrawn.
        if (mPendingPost.getImageSelected()) {
            final float MAX_BRIGHTNESS = 1.0f;
            final float MAX_BLUR_RADIUS = 24.0f;

            float radius,
                    brightness;

            // If no swipe, reset to default.
            if (direction == Direction.NOSWIPE) {
                // NOSWIPE, used after a crop, renders the unblurred photo at brightness 0.8.
                radius = 0;
                brightness = 0.8f;
            } else {
                // Linear maps over 0..mScreenWidth: X runs from radius 0 to 24, and Y runs from
                // brightness 1.0 down to 0.0. Example: Y = 540 on 1080 gives 0.5, and Y = 810
                // gives 0.25, which dimImage raises to 0.4.
                radius = (float) SpringUtil.mapValueFromRangeToRange(distanceX,
                        0.0, mScreenWidth,
                        0.0, MAX_BLUR_RADIUS);

                brightness = (float) SpringUtil.mapValueFromRangeToRange(distanceY,
                        0.0, mScreenWidth,
                        MAX_BRIGHTNESS, 0.0);
            }

            long currTime = System.currentTimeMillis();

            // throttle re-rendering of the filtered photo
            if (currTime - mLastImageRender >= mRenderCallDelay) {

                Bitmap filteredBitmap = mSelectedPhoto;
                filteredBitmap = dimImage(filteredBitmap, brightness);
                filteredBitmap = blurImage(filteredBitmap, radius);
                mLastImageRender = currTime;
                mPostMessage.setBackgroundDrawable(new BitmapDrawable(getResources(), filteredBitmap));
            }
        } else {
            BackgroundChange change = null;

            // Wrap position ranges
            switch (direction) {
            // Swiping up or down steps the texture forward or back with wraparound, but only when
            // the swatch is not the white 0.
            case UP:
                if (mSwatchPos != 0) {
                    mMaskPos = (mMaskPos >= mMasks.size() - 1) ? 0 : mMaskPos + 1;
                }
                change = BackgroundChange.BACKGROUND;
                break;
            case DOWN:
                if (mSwatchPos != 0) {
                    mMaskPos = (mMaskPos <= 0) ? mMasks.size() - 1 : mMaskPos - 1;
                }
                change = BackgroundChange.BACKGROUND;
                break;
            case LEFT:
                // Swiping left or right steps the color within 1..size-1, so index 0 is never
                // reached. Example: with 13 swatches, LEFT from 12 goes to 1, and RIGHT from 1 (or
                // 0) goes to 12.
                mSwatchPos = (mSwatchPos >= mSwatches.size() - 1) ? 1 : mSwatchPos + 1;
                change = BackgroundChange.COLOR;
                break;
            case RIGHT:
                mSwatchPos = (mSwatchPos <= 1) ? mSwatches.size() - 1 : mSwatchPos - 1;
                change = BackgroundChange.COLOR;
                break;
            case NOSWIPE:
                change = BackgroundChange.SHUFFLE;
                break;
            default:
                break;
            }

            // Set UI theme
            if (mSwatchPos > 0) {
                setPostTheme(Theme.LIGHT);
            } else {
                setPostTheme(Theme.DARK);
            }

            // A white swatch is drawn as a plain fill with no texture layer.
            boolean white = mSwatches.get(mSwatchPos).color.contentEquals("#FFFFFF");

            drawEverything(mSwatches.get(mSwatchPos).color, mMasks.get(mMaskPos).res, white);
            switch (change) {
            case BACKGROUND:
                if (mSwatchPos > 0) {
                    displayToastMessage(mMasks.get(mMaskPos).name);
                }
                break;
            case COLOR:
                // The first color change shows the one-time texture tip in place of the swatch
                // name.
                if (!mPrefs.getBoolean("pref_tip_texture", false)) {
                    showTextureTip();
                } else {
                    displayToastMessage(mSwatches.get(mSwatchPos).name);
                }
                break;
            case SHUFFLE:
                break;
            default:
                break;

            }
        }
    }

    /**
     * NOSWIPE stands for a programmatic redraw that moves neither index.
     */
    enum Direction {
        UP,
        DOWN,
        LEFT,
        RIGHT,
        NOSWIPE;
    }

    /**
     * PHOTO uses the same colors as LIGHT.
     */
    enum Theme {
        LIGHT,
        DARK,
        PHOTO;
    }

    /**
     * Decides which toast follows a redraw: the mask name, the swatch name or texture tip, or
     * nothing.
     */
    enum BackgroundChange {
        BACKGROUND,
        COLOR,
        SHUFFLE;
    }

    private void drawEverything(String bgColor, int maskTexture, boolean nonColorize) {

        // Builds the background on a fresh IMAGE_WIDTH × IMAGE_HEIGHT ARGB bitmap filled with the
        // swatch color.
        Bitmap mutableBitmap = Bitmap.createBitmap(IMAGE_WIDTH, IMAGE_HEIGHT,
                Bitmap.Config.ARGB_8888);

        Paint colorBasePaint = new Paint();
        Canvas overlay = new Canvas(mutableBitmap);

        Bitmap colorBaseBitmap;

        if (nonColorize) {

            // For white, an empty transparent layer is drawn over the fill, so the mask is ignored
            // and the result is plain white.
            colorBaseBitmap = Bitmap.createBitmap(IMAGE_WIDTH, IMAGE_HEIGHT,
                            Bitmap.Config.ARGB_8888);
            colorBasePaint.setColor(Color.parseColor(bgColor));
            overlay.drawColor(Color.parseColor(bgColor));
        } else {
            overlay.drawColor(Color.parseColor(bgColor));
            if (maskTexture != 0) {
                Drawable mask = getResources().getDrawable(maskTexture);
                Bitmap maskBitmap = ((BitmapDrawable) mask).getBitmap();


                // The mask is copied into a mutable ARGB bitmap and blended onto the color with
                // OVERLAY, using filtered scaling.
                colorBaseBitmap = maskBitmap.copy(Bitmap.Config.ARGB_8888, true);
                colorBasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
                colorBasePaint.setFilterBitmap(true);
            } else {
                // Mask 0 gives a transparent layer, so only the color fill shows.
                colorBaseBitmap = Bitmap.createBitmap(IMAGE_WIDTH, IMAGE_HEIGHT,
                                Bitmap.Config.ARGB_8888);
            }
        }
        drawBitmapScaled(overlay, colorBaseBitmap, colorBasePaint);
        mPostMessage.setBackgroundDrawable(new BitmapDrawable(getResources() , mutableBitmap));
    }

    private void drawBitmapScaled(Canvas overlay, Bitmap layer, Paint paints) {
        mMatrix.reset();
        // Scales the layer to fill the target on each axis independently. Example: a layer half
        // the target width gets an x factor of 2.
        mMatrix.preScale((float)IMAGE_WIDTH / layer.getWidth(), (float)IMAGE_HEIGHT / layer.getHeight());
        overlay.drawBitmap(layer, mMatrix, paints);
    }

    private boolean imageSet() {
        return (mSwatchPos != 0) || (mPendingPost.getImageSelected());
    }

    /**
     * Applies the text and icon colors for the given theme.
     */
    private void setPostTheme(Theme theme) {
        switch (theme) {
        case LIGHT:
        case PHOTO:
            // LIGHT and PHOTO paint text, icons and the counter white; DARK uses grays for a white
            // background. Each also swaps the toast background.
            mPostMessage.setTextColor(Color.WHITE);
            mPostMessage.setHintTextColor(Color.WHITE);

            mAddPhotoPostButton.setColorFilter(Color.WHITE);
            mCloseButton.setColorFilter(Color.WHITE);
            mPostButton.setTextColor(Color.WHITE);

            mShuffleButton.setColorFilter(Color.WHITE);
            mTextLimitView.setTextColor(Color.WHITE);
            mToastMesssage.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_light_grey_rounded));
            break;
        case DARK:
            int textLightColor = Color.parseColor("#DDDDDD");
            int textDarkColor = Color.parseColor("#999999");
            int textVeryDarkColor = Color.parseColor("#444444");

            mPostMessage.setTextColor(textVeryDarkColor);
            mPostMessage.setHintTextColor(textLightColor);

            mAddPhotoPostButton.setColorFilter(textLightColor);
            mCloseButton.setColorFilter(textDarkColor);

            mPostButton.setTextColor(textDarkColor);

            mShuffleButton.setColorFilter(textLightColor);

            mTextLimitView.setTextColor(textLightColor);
            mToastMesssage.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_grey_rounded));
            break;
        }
    }

    public Bitmap dimImage(Bitmap in, float brightness) {
        // Brightness is clamped to 0.4..1.0, so a full-length dim drag never goes below 0.4.
        if (brightness < 0.4f) {
            brightness = 0.4f;
        }

        if (brightness > 1.0f) {
            brightness = 1.0f;
        }

        return ImageEffects.get(this).dim(in, brightness);
    }

    Bitmap blurImage(Bitmap in, Float radius) {
        // The radius is clamped to 0.001..25, so a zero radius from an untouched blur axis still
        // becomes a positive value before blur is called.
        if (radius <= 0) {
            radius = 0.001f;
        }

        if (radius > 25) {
            radius = 25.0f;
        }

        return ImageEffects.get(this).blur(in, radius);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Clearing focus keeps the editor from holding focus when this screen returns from the
        // picker, camera or crop screen.
        if(mPostMessage.isFocused())
        {
            mPostMessage.clearFocus();
        }

        if (resultCode == RESULT_OK) {
            // Request codes: SELECT_PHOTO gallery pick, TAKE_PHOTO camera, CROP_PHOTO crop. Gallery
            // content is first copied into mFileTemp because the crop screen reads a file path.
            if (requestCode == SELECT_PHOTO) {
                try {
                    InputStream inputStream = getContentResolver().openInputStream(data.getData());
                    // Requires mFileTemp to have been created by showPhotoSourceDialog; the picked
                    // content is copied there byte for byte before cropping.
                    FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp);
                    Util.copyStream(inputStream, fileOutputStream);
                    fileOutputStream.close();
                    inputStream.close();
                    imageType = "album";
                    launchCropIntent();
                } catch (Exception e) {
                    Log.e("Error", "Error while creating temp file", e);
                }
            } else if (requestCode == TAKE_PHOTO) {
                // The camera was told to write straight to mFileTemp, so no copy is needed here.
                imageType = "camera";
                launchCropIntent();
            } else if (requestCode == CROP_PHOTO) {
                String path = data.getStringExtra("image-path");

                // A missing image-path extra leaves the state unchanged. Otherwise the crop result
                // is decoded from mFileTemp, the path given to the crop screen.
                if (path != null) {
                    mSelectedPhoto = BitmapFactory.decodeFile(mFileTemp.getPath());
                    mPendingPost.setImageSelected(true);
                    showBlurTip();
                    // The shuffle button is hidden while a photo is set and shown again by the
                    // remove option.
                    mShuffleButton.setVisibility(View.INVISIBLE);
                    setPostBackground(PostActivity.Direction.NOSWIPE, 0.0f, 0.0f);
                    setPostTheme(PostActivity.Theme.PHOTO);
                    hasRotate = data.getBooleanExtra("HasRotate", false);
                }
            }
        }
    }

    public void showPhotoSourceDialog() {

        final String take_photo = S.get(this).getString(R.string.take_photo);
        String select_from_library = S.get(this).getString(R.string.choose_from_library);
        String remove_photo = S.get(this).getString(R.string.remove_photo);
        String select = S.get(this).getString(R.string.select);
        final String selectPhoto = S.get(this).getString(R.string.select_photo);

        CharSequence[] items = new CharSequence[] {
                take_photo, select_from_library
        };

        // Conditionally include remove_photo
        if (mPendingPost.getImageSelected()) {
            // The remove option is added as index 2 only when a photo is set; the listener below
            // depends on the fixed indices 0, 1 and 2.
            items = Arrays.copyOf(items, items.length + 1);
            items[items.length - 1] = remove_photo;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(select)
               .setItems(items, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int item) {

                       try {
                           // On every choice, including remove, any previous temp file is deleted
                           // and a new one is created for the camera or gallery flow.
                           final String ImageName = Util.getTempFile("", PostActivity.this).toString();

                           if (mFileTemp != null) {
                               if (mFileTemp.exists()) {
                                   mFileTemp.delete();
                               }
                           }
                           mFileTemp = new File(ImageName);
                       } catch (IOException e) {
                           e.printStackTrace();
                       }

                       if (item == 0) {
                           Intent i = new Intent();

                           // The capture goes to mFileTemp through EXTRA_OUTPUT, which TAKE_PHOTO
                           // handling in onActivityResult then crops.
                           mImageCaptureUri = Uri.fromFile(mFileTemp);

                           i.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);

                           try {
                               i.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                               i.putExtra("return-data", true);
                               startActivityForResult(
                                       Intent.createChooser(i, take_photo),
                                       TAKE_PHOTO);
                           } catch (ActivityNotFoundException e) {
                               Log.e("Error", e.getLocalizedMessage());
                           }
                       }

                       if (item == 1)
                       {
                           // Select From Library
                           Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                           startActivityForResult(Intent.createChooser(i, selectPhoto), SELECT_PHOTO);
                       }
                       if (item == 2) {
                           // Removing the photo returns to the white swatch 0, the DARK theme and
                           // a plain white color background.
                           mPendingPost.setImageSelected(false);
                           mSwatchPos = 0;
                           setPostTheme(Theme.DARK);
                           mPostMessage.setBackgroundColor(Color.WHITE);
                           mSelectedPhoto = null;
                           mShuffleButton.setVisibility(View.VISIBLE);
                       }
                   }
               });
        final AlertDialog dialog = builder.create();

        dialog.getWindow().getAttributes().windowAnimations = R.style.selectPhotoAnimation;
        dialog.show();
    }

    private void launchCropIntent() {
        // a temp file is needed to crop the picture
        if (FileUtils.getTempFile(getPendingPostFileName()) == null) {
            ToastUtil.ShowToast(mContext, mContext.getString(R.string.post_secret_cannot_send_img_tip));
        } else {
            Uri tempUri = FileUtils.getTempUri(getPendingPostFileName());

            Intent cropIntent = new Intent(this, CropImage.class);
            // The crop screen is given mFileTemp as its source and asked for a 1:1 crop sized
            // IMAGE_WIDTH × IMAGE_HEIGHT.
            cropIntent.putExtra("image-path", mFileTemp.getPath());
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            cropIntent.putExtra("outputX", IMAGE_WIDTH);
            cropIntent.putExtra("outputY", IMAGE_HEIGHT);
            cropIntent.putExtra("scaleUpIfNeeded", true);
            cropIntent.putExtra("scale", true);
            cropIntent.putExtra("data", true);
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
            startActivityForResult(cropIntent, CROP_PHOTO);
        }
    }

    private String getPendingPostFileName() {
        // The client id is followed directly by "jpg" with no dot, so a client id of abc gives
        // "abcjpg".
        return new StringBuilder().append(mPendingPost.getClientId()).append("jpg").toString();
    }

    @Override
    public void onBackPressed() {
        // A draft is saved for any non-blank text unless the whole text both starts and ends with
        // '#'. For example, "#topic#" is not saved, while "#topic# hi" is.
        if (!TextUtils.isEmpty(mPostMessage.getText().toString().trim()) && (!mPostMessage.getText().toString().startsWith("#")
                || !mPostMessage.getText().toString().endsWith("#"))){
            mPendingPost.setMessage(mPostMessage.getText().toString());
            DraftBoxManager.getManager().savePostDraft(mPendingPost);
        }
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Handles action_post the same way as the menu item: postSecret sets the result and
            // finishes.
            case R.id.action_post:
                postSecret();
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                finish();
                break;
            default:
                break;
        }
    }
}
