/*
 * Runs the new-user splash screen: a ViewPager with its page indicator and sign-up and log-in
 * buttons, plus rebound spring animations that fade in avatar pairs, pop hearts and pop avatars
 * for pages one to four. onCreateView looks up every view, creates the springs from one shared
 * spring system and builds their listeners. A page-change listener class, when attached to a
 * pager, records the settled page, calls settleUpState and startAnimation on idle and resetState
 * on drag. Once a spring comes to rest, its listener resets the animated page if the user has
 * already moved to another page.
 */
package com.lanmebex.android.ui.newuser;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.rebound.BaseSpringSystem;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;
import com.lanmebex.android.R;
import com.lanmebex.android.ui.OnActivitySelectedListener;
import com.lanmebex.android.utils.Consts;
import com.lanmebex.android.utils.SizeUtils;
import com.lanmebex.android.utils.ToastUtil;
import com.lanmebex.android.utils.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Splash screen with walkthroughs for new users.
 */
public class SplashWithWalkthroughsFragment extends Fragment
        implements View.OnClickListener,
        Consts.UINewUser, Consts.FragmentType, Consts.PrefSettings {
    /**
     * Container of the phone mock-up, public so code outside the fragment can reach it.
     */
    public View mPhoneLayout;
    /**
     * Index of the page the pager last selected; startAnimation, resetState and resetFeedScroll
     * all key off it.
     */
    int mPosition;
    /**
     * Page whose spring startAnimation last launched, so a spring that comes to rest after the
     * user has left that page can reset it.
     */
    int mPageWeAreAnimating;
    boolean mShowPhoneTranslateInAnimation;
    boolean mShowHeartAnimation;
    /**
     * Page recorded when a drag starts, compared with mPosition to tell forward swipes from
     * backward ones.
     */
    int mPreviousPosition;
    OnActivitySelectedListener mListener;
    /**
     * Feed scroll in pixels for the page settled before the latest idle state, i.e. feedToScrollUp
     * times the old mFeedOffsetIndex.
     */
    public int mCurrentFeedScroll;
    int mFeedOffsetIndex;
    private ImageView mOwl;
    private ImageView mPuzzlePiece;
    private ImageView mFan;
    private ImageView mGhost;
    private ImageView mSaturn;
    private ImageView mStar;
    private ViewPager mPager;
    RelativeLayout mSecondScreenOnwardLayout;
    /**
     * Static, so every instance shares it; set in onCreateView to one fifth of the walkthrough
     * feed size and used as the per-page feed translation.
     */
    public static int feedToScrollUp;
    /**
     * parent view
     */
    private View mParentView;

    private PagerAdapter mPagerAdapter;

    /**
     * new user animation items
     */
    private ImageView mLeftAvatarView;
    private ImageView mRightAvatarView;
    private View mLeftKnob;
    private View mRightKnob;
    private ImageView mRedHeart;
    private ImageView mTealHeart;
    private ImageView mYellowHeart;

    private ImageView mSecondLeftAvatarView;
    private ImageView mSecondRightAvatarView;
    private View mSecondLeftKnob;
    private View mSecondRightKnob;

    /**
     * splash screen item constant
     */
    private static int FEED_LAYOUT_STEPS;
    private ImageView mFeedView;
    private int mFeedBottomMargin;
    private int mFeedTopMargin;

    private ProgressBar mProgressBar;
    
    /**
     * Animation spring system
     */

    private final BaseSpringSystem mSpringSystem = SpringSystem.create();
    private Spring mAvatarSpring;
    private AvatarFadeInSpringListener mAvatarFadeInSpringListener;
    private Spring mSecondAvatarSpring;
    private AvatarFadeInSpringListener mSecondAvatarFadeInSpringListener;
    private Spring mPoppingHeartsSpring;
    private Spring mAvatarsPoppingSpring;
    private PoppingAnimationSpringListener mPoppingHeartsListener;
    private PoppingAnimationSpringListener mPoppingAvatarsListener;
    /**
     * walkthrough first screen layout - should only have one at any given time.  
     */
    private View mWalkthroughFirstScreenViewOnly;

    private Context context;

    private class HeartSwipeAwayAnimation extends SimpleSpringListener {
        @Override
        public void onSpringUpdate(Spring spring) {
            float mappedScaleValue = (float) SpringUtil.mapValueFromRangeToRange(
                    spring.getCurrentValue(), 0, 1, 1.0, 0.25);

        }

        @Override
        public void onSpringActivate(Spring spring) {
            super.onSpringActivate(spring);
        }

        @Override
        public void onSpringAtRest(Spring spring) {
            super.onSpringAtRest(spring);
        }
    }

    /**
     * spring listener for the avatars + knobs
     */
    private class AvatarFadeInSpringListener extends SimpleSpringListener {
        /**
         * Picks which avatar pair and knobs the shared listener code drives: true for page one,
         * false for page two.
         */
        private boolean mIsFirstScreen;

        private AvatarFadeInSpringListener(boolean first) {
            mIsFirstScreen = first;
        }

        @Override
        public void onSpringUpdate(Spring spring) {
            // Linear maps of the spring value: at 0 the avatars sit 400 px lower and are
            // transparent; at 0.5 they are 200 px down at alpha 0.5; at 1 they rest in place,
            // fully opaque.
            float initialYTranslation = 400.0f;
            float mappedTranslationYValue = (float) SpringUtil
                    .mapValueFromRangeToRange(spring.getCurrentValue(),
                            0, 1, initialYTranslation, 0.0);
            float mappedAlphaValue = (float) SpringUtil.mapValueFromRangeToRange(
                    spring.getCurrentValue(), 0, 1, 0.0, 1.0);

            // Knobs only fade; only the avatars also slide up.
            if (mIsFirstScreen) {
                mLeftAvatarView.setAlpha(mappedAlphaValue);
                mRightAvatarView.setAlpha(mappedAlphaValue);
                mLeftKnob.setAlpha(mappedAlphaValue);
                mRightKnob.setAlpha(mappedAlphaValue);

                mLeftAvatarView.setTranslationY(mappedTranslationYValue);
                mRightAvatarView.setTranslationY(mappedTranslationYValue);

            } else {
                mSecondLeftAvatarView.setAlpha(mappedAlphaValue);
                mSecondRightAvatarView.setAlpha(mappedAlphaValue);
                mSecondLeftKnob.setAlpha(mappedAlphaValue);
                mSecondRightKnob.setAlpha(mappedAlphaValue);

                mSecondLeftAvatarView.setTranslationY(mappedTranslationYValue);
                mSecondRightAvatarView.setTranslationY(mappedTranslationYValue);
            }
        }

        @Override
        public void onSpringActivate(Spring spring) {
            super.onSpringActivate(spring);
            // Views are hidden by resetState, so they are made visible as the spring starts or the
            // fade would have nothing to show.
            if (mIsFirstScreen) {
                mLeftKnob.setVisibility(View.VISIBLE);
                mRightKnob.setVisibility(View.VISIBLE);
                mLeftAvatarView.setVisibility(View.VISIBLE);
                mRightAvatarView.setVisibility(View.VISIBLE);

            } else {
                mSecondLeftKnob.setVisibility(View.VISIBLE);
                mSecondRightKnob.setVisibility(View.VISIBLE);
                mSecondLeftAvatarView.setVisibility(View.VISIBLE);
                mSecondRightAvatarView.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void onSpringAtRest(Spring spring) {
            super.onSpringAtRest(spring);
            // If the user left this page before the spring settled, the page is reset so that
            // returning to it replays the animation from zero.
            if (mPageWeAreAnimating != mPosition) {
                resetState(mPageWeAreAnimating);
            }
        }
    }

    /**
     * spring listener for popping animation
     * only concerned with scaling + alpha
     */
    private class PoppingAnimationSpringListener extends SimpleSpringListener {
        /**
         * Views that pop together; the same list is held for the listener's lifetime.
         */
        private List<View> mViewList;
        private PoppingAnimationSpringListener(List<View> listOfViews) {
            mViewList = listOfViews;
        }
        @Override
        public void onSpringUpdate(Spring spring) {
            // Scale and alpha both track the spring value linearly without clamping, so a spring
            // value past 1 draws the views above full size.
            float mappedScaleValue = (float) SpringUtil.mapValueFromRangeToRange(
                    spring.getCurrentValue(), 0, 1, 0.0, 1);
            
            float mappedAlphaValue = (float) SpringUtil.mapValueFromRangeToRange(
                    spring.getCurrentValue(), 0, 1, 0.0, 1.0);
            for (View v : mViewList) {
                v.setAlpha(mappedAlphaValue);
                v.setScaleY(mappedScaleValue);
                v.setScaleX(mappedScaleValue);
            }
        }

        @Override
        public void onSpringActivate(Spring spring) {
            super.onSpringActivate(spring);
            // Popping views start out invisible after resetState, so they are shown as soon as the
            // spring starts.
            for (View v : mViewList) {
                v.setVisibility(View.VISIBLE);
            }
        }
        
        @Override
        public void onSpringAtRest(Spring spring) {
            super.onSpringAtRest(spring);
            // Same rule as the avatar listener: a page left before its pop finished is reset.
            if (mPageWeAreAnimating != mPosition) {
                resetState(mPageWeAreAnimating);
            }

        }
    }
    
    /**
     * Factory method for this fragment class.
     */
    public static SplashWithWalkthroughsFragment newInstance() {
        // Takes no arguments, so nothing reaches the fragment through a Bundle.
        return new SplashWithWalkthroughsFragment();
    }

    public SplashWithWalkthroughsFragment() {
        // Required empty public constructor
    }

    /**
     * Created when the fragment is constructed, so it binds to the looper of the constructing
     * thread.
     */
    private Handler mHandler = new Handler();

    private CirclePageIndicator mPageIndicator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mParentView =  inflater.inflate(R.layout.activity_screen_slide, null);
        // The adapter gets exactly one string, so the pager holds a single page at index 0.
        List<String> data = new ArrayList<String>();
        final String firstString = "";
        data.add(firstString);
        mPager = (ViewPager) mParentView.findViewById(R.id.pager);
        mPagerAdapter = new TextViewPagerAdapter(getActivity(), data);
        mPager.setAdapter(mPagerAdapter);
        mPageIndicator = (CirclePageIndicator) mParentView.findViewById(R.id.dots);
        // The indicator is bound to the pager but starts invisible; onPageScrollStateChanged
        // updates its current item.
        mPageIndicator.setViewPager(mPager);
        mPageIndicator.setVisibility(View.INVISIBLE);
        mSecondScreenOnwardLayout = (RelativeLayout) mParentView.findViewById(R.id.new_user_parent_layout);
        mPhoneLayout = mParentView.findViewById(R.id.phone_layout);
        mRedHeart = (ImageView) mParentView.findViewById(R.id.popping_heart_red);
        mTealHeart = (ImageView) mParentView.findViewById(R.id.popping_heart_teal);
        mYellowHeart = (ImageView) mParentView.findViewById(R.id.popping_heart_yellow);
        mPuzzlePiece = (ImageView) mParentView.findViewById(R.id.avatar_purple_puzzle);
        // Spring for page four, created here among the view lookups; the springs for pages one to
        // three are created below.
        mAvatarsPoppingSpring = mSpringSystem.createSpring();
        mOwl = (ImageView) mParentView.findViewById(R.id.avatar_owl);
        mSaturn = (ImageView) mParentView.findViewById(R.id.avatar_saturn);
        mFan = (ImageView) mParentView.findViewById(R.id.avatar_fan);
        mGhost = (ImageView) mParentView.findViewById(R.id.avatar_ghost);
        mStar = (ImageView) mParentView.findViewById(R.id.avatar_star);

        /**
         * set up the first item circles
         */
        mLeftKnob = mSecondScreenOnwardLayout.findViewById(R.id.left_knob);
        mRightKnob = mSecondScreenOnwardLayout.findViewById(R.id.right_knob);
        mLeftAvatarView = (ImageView) mSecondScreenOnwardLayout.findViewById(R.id.left_avatar);
        mRightAvatarView = (ImageView) mSecondScreenOnwardLayout.findViewById(R.id.right_avatar);

        /**
         * set up the second item circles
         */
        mSecondLeftKnob = mSecondScreenOnwardLayout.findViewById(R.id.second_left_knob);
        mSecondRightKnob = mSecondScreenOnwardLayout.findViewById(R.id.second_right_knob);
        mSecondLeftAvatarView = (ImageView) mSecondScreenOnwardLayout.findViewById(R.id.second_left_avatar);
        mSecondRightAvatarView = (ImageView) mSecondScreenOnwardLayout.findViewById(R.id.second_right_avatar);

        /**
         * set up the Spring System animations of the avatar items
         */
        mAvatarSpring = mSpringSystem.createSpring();
        mAvatarFadeInSpringListener = new AvatarFadeInSpringListener(true);
        mSecondAvatarSpring = mSpringSystem.createSpring();
        mSecondAvatarFadeInSpringListener = new AvatarFadeInSpringListener(false);

        mPoppingHeartsSpring = mSpringSystem.createSpring();

        // feed image margins inside the phone, each step = 244 dp
        mFeedView = (ImageView) mSecondScreenOnwardLayout.findViewById(R.id.feed_inside_phone);
        // Starting margins of the feed image in the phone: top 0 dp and bottom -1006 dp, shifted
        // one 244 dp step per page in resetFeedScroll.
        mFeedBottomMargin = SizeUtils.dpToPx(getActivity(), -1006);
        mFeedTopMargin = SizeUtils.dpToPx(getActivity(), 0);
        FEED_LAYOUT_STEPS = SizeUtils.dpToPx(getActivity(), 244);

        // initially, we will have it as invisible
        mSecondScreenOnwardLayout.setVisibility(View.INVISIBLE);

        /**
         * Set up the popping hearts and popping avatars
         */
        List<View> heartsAnimationViews = new ArrayList<View>();
        heartsAnimationViews.add(mRedHeart);
        heartsAnimationViews.add(mYellowHeart);
        heartsAnimationViews.add(mTealHeart);
        // Red, yellow and teal hearts pop on page three; the six avatars below pop on page four.
        mPoppingHeartsListener = new PoppingAnimationSpringListener(heartsAnimationViews);

        List<View> poppingAvatarViews = new ArrayList<View>();
        poppingAvatarViews.add(mGhost);
        poppingAvatarViews.add(mPuzzlePiece);
        poppingAvatarViews.add(mFan);
        poppingAvatarViews.add(mStar);
        poppingAvatarViews.add(mOwl);
        poppingAvatarViews.add(mSaturn);
        mPoppingAvatarsListener = new PoppingAnimationSpringListener(poppingAvatarViews);

        // hook up button's listeners

        Button signUpButton = (Button) mParentView.findViewById(R.id.sign_up_button);
        Button signInButton = (Button) mParentView.findViewById(R.id.log_in_button);
        
        // Both buttons go to onClick, which tells them apart by view id.
        signUpButton.setOnClickListener(this);
        signInButton.setOnClickListener(this);

        mProgressBar = (ProgressBar) mParentView.findViewById(R.id.button_progress);
        // With five steps the feed moves one fifth of its total size per page, e.g. a 1000 px feed
        // gives 200 px per page.
        feedToScrollUp = getResources().getDimensionPixelOffset(R.dimen.walkthrough_feed_total_size) / 5;
        // Dims a feedList view found in the host activity, not in this fragment's layout, so the
        // activity must already contain that view; position 0 keeps this 0.1 alpha.
        getActivity().findViewById(R.id.feedList).setAlpha(0.1f);
        context = getActivity();
        return mParentView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the host activity has implemented the callback interface
        // If not, it throws an exception
        try {
            // The host activity receives the register and login choices, so attaching to any other
            // activity type fails at once with a ClassCastException.
            mListener = (OnActivitySelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnArticleSelectedListener");
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();

        switch (id) {
            case R.id.sign_up_button:
                // Sign-up is blocked without a network connection: a toast is shown and the
                // listener is never called.
                if (!Util.hasNetworkConnection(getActivity())) {
                    ToastUtil.ShowToast(context, context.getString(R.string.internet_connectivity_message));
                    break;
                }
                // The host activity decides what "register" and "login" open.
                mListener.onActivitySelected("register");
                break;

            case R.id.log_in_button:
                mListener.onActivitySelected("login");
                break;

            default:
                break;
        }
    }

    public int getPosition() {
        return mPosition;
    }

    /**
     * Drives the per-page feed motion and animations from pager events; select records the page,
     * idle starts its animation, dragging resets it.
     */
    private class CustomOnPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            // The activity's feed stays faintly visible behind page zero and is fully transparent
            // on every other page.
            if (position == 0) {
                getActivity().findViewById(R.id.feedList).setAlpha(0.1f);
            } else {
                getActivity().findViewById(R.id.feedList).setAlpha(0.0f);
            }

            if (position == 0) {
                mSecondScreenOnwardLayout.setVisibility(View.INVISIBLE);

            }

            mPosition = position;
            // Animates the feed image up by one feedToScrollUp per page over 400 ms, e.g. page 3
            // with a 200 px step moves it to -600 px.
            mFeedView.animate().translationY(feedToScrollUp * -1 * mPosition).setDuration(400).start();

            super.onPageSelected(position);
        }


        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                // Idle means the pager settled, so the indicator, flags and feed bookkeeping are
                // brought up to date before the page's animation starts.
                case ViewPager.SCROLL_STATE_IDLE:
                     mPageIndicator
                     .setCurrentItem(mPosition);
                    if (mPosition == 3) {
                        mShowHeartAnimation = false;
                    }
                    if (mPosition != 0) {
                        mShowPhoneTranslateInAnimation
                                = false;
                    }
                    // Order matters: the scroll is computed from the previous offset index before
                    // it is overwritten, e.g. index 1, step 200 px gives 200 px, then the index
                    // becomes mPosition.
                    mCurrentFeedScroll = feedToScrollUp * mFeedOffsetIndex;
                    mFeedOffsetIndex = mPosition;
                    // settleUpState runs first so page one's container is visible before its
                    // avatars start fading in.
                    settleUpState();
                    startAnimation();


                    break;
                case ViewPager.SCROLL_STATE_DRAGGING:
                    // Only a forward drag from page two sets the heart flag; a backward drag from
                    // page zero sets the phone flag.
                    if (mPosition == 2 && mPreviousPosition < mPosition) {
                        mShowHeartAnimation = true;

                    }
                    if (mPosition == 0 && mPreviousPosition >= mPosition) {
                        mShowPhoneTranslateInAnimation = true;
                    }
                    mPreviousPosition = mPosition;
                    // Resetting the current page when a drag starts hides its views and rests its
                    // spring at 0, so settling back on it replays the animation.
                    resetState(mPosition);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Records the animated page and runs its spring toward 1; the listener is attached only here,
     * so a spring animates views only after this call.
     */
    private void startAnimation() {
        mPageWeAreAnimating = mPosition;

        switch (mPosition) {

            // reset to original states
            case 0:
                mSecondScreenOnwardLayout.setVisibility(View.INVISIBLE);
                break;
            case 1:
                // Rebound calls onSpringActivate and then onSpringUpdate on the listener as the
                // spring moves toward 1.
                mAvatarSpring.addListener(mAvatarFadeInSpringListener);
                mAvatarSpring.setEndValue(1.0);
                break;
            case 2:
                mSecondAvatarSpring.addListener(mSecondAvatarFadeInSpringListener);
                mSecondAvatarSpring.setEndValue(1.0);
                break;
            case 3:
                mPoppingHeartsSpring.addListener(mPoppingHeartsListener);
                mPoppingHeartsSpring.setEndValue(1.0);
                break;
            case 4:
                mAvatarsPoppingSpring.addListener(mPoppingAvatarsListener);
                mAvatarsPoppingSpring.setEndValue(1.0);
                break;

            default:
                break;
        }
    }

    /**
     * Undoes startAnimation for one page: hides its views, detaches the listener and parks its
     * spring at 0; pages 0 and out-of-range values are ignored.
     */
    private void resetState(int position) {
        switch (position) {

            case 1:
                mLeftKnob.setVisibility(View.INVISIBLE);
                mRightKnob.setVisibility(View.INVISIBLE);
                mLeftAvatarView.setVisibility(View.INVISIBLE);
                mRightAvatarView.setVisibility(View.INVISIBLE);
                mAvatarSpring
                        .removeListener(mAvatarFadeInSpringListener);
                // The listener is detached before the value jumps to 0, so the views are not
                // redrawn by that jump and stay hidden until the next activation.
                mAvatarSpring.setCurrentValue(0).setAtRest();
                break;
            case 2:
                mSecondLeftKnob.setVisibility(View.INVISIBLE);
                mSecondRightKnob.setVisibility(View.INVISIBLE);
                mSecondLeftAvatarView.setVisibility(View.INVISIBLE);
                mSecondRightAvatarView.setVisibility(View.INVISIBLE);
                mSecondAvatarSpring
                        .removeListener(mSecondAvatarFadeInSpringListener);
                mSecondAvatarSpring.setCurrentValue(0).setAtRest();

                break;
            case 3:
                mPoppingHeartsSpring.removeListener(mPoppingHeartsListener);
                mPoppingHeartsSpring.setCurrentValue(0).setAtRest();
                mYellowHeart.setVisibility(View.INVISIBLE);
                mRedHeart.setVisibility(View.INVISIBLE);
                mTealHeart.setVisibility(View.INVISIBLE);

                break;
            case 4:
                mAvatarsPoppingSpring.removeListener(mPoppingAvatarsListener);
                mAvatarsPoppingSpring.setCurrentValue(0).setAtRest();
                mOwl.setVisibility(View.INVISIBLE);
                mFan.setVisibility(View.INVISIBLE);
                mSaturn.setVisibility(View.INVISIBLE);
                mGhost.setVisibility(View.INVISIBLE);
                mPuzzlePiece.setVisibility(View.INVISIBLE);
                mStar.setVisibility(View.INVISIBLE);

                break;
            default:
                break;
        }
    }

    /**
     * Places the feed image by margins instead of translation; page zero is left unchanged.
     */
    private void resetFeedScroll() {

        // only doing the movement for last few screen
        if (mPosition != 0) {
            ViewGroup.MarginLayoutParams marginParams = 
                    new ViewGroup.MarginLayoutParams(mFeedView.getLayoutParams());

            // Each page past the first moves both margins one step, e.g. page 3 gives top -488 dp
            // and bottom -1006 + 488 = -518 dp, in pixels.
            int topMargin = mFeedTopMargin - ((mPosition - 1) * FEED_LAYOUT_STEPS); 
            int bottommargin = mFeedBottomMargin + ((mPosition - 1) * FEED_LAYOUT_STEPS); 
            marginParams.setMargins(0, topMargin, 0, bottommargin);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(marginParams);

            mFeedView.setLayoutParams(layoutParams);
        }
    }


    /**
     * Makes the phone content container visible when page one settles; other pages leave its
     * visibility as it is.
     */
    private void settleUpState() {
        switch (mPosition) {
            case 0:
                break;
            case 1:
                mSecondScreenOnwardLayout.setVisibility(View.VISIBLE);

                break;
            case 2:
                break;
            case 3:
                break;
            default:
                break;
        }
    }

    /**
     * Inflates one page view per string in the data list and puts the string into its description
     * text.
     */
    private class TextViewPagerAdapter extends PagerAdapter {
        private Context ctx;
        private List<String> data;
        public TextViewPagerAdapter(Context ctx,  List<String> data) {
            this.ctx = ctx;
            this.data  = data;
        }
        @Override
        public int getCount() {
            return data.size();
        }

        @Override
       public Object instantiateItem(View collection, int position) {
            View v = LayoutInflater.from(ctx).inflate(R.layout.screen_slide_pager_item, null);
                     // Only page zero shows its first-screen-only view; any other position hides
                     // it.
                     mWalkthroughFirstScreenViewOnly =
                             v.findViewById(R.id.pager_first_screen_view_only);
            TextView text = (TextView) v.findViewById(R.id.description_text);

            if (position == 0) {
                mWalkthroughFirstScreenViewOnly.setVisibility(View.VISIBLE); 
            } else {
                mWalkthroughFirstScreenViewOnly.setVisibility(View.INVISIBLE);

            }

     
            String textString = data.get(position);
            text.setText(textString);
            
            ((ViewPager) collection).addView(v);
            return v;
        }

        @Override
        public void destroyItem(View collection, int position, Object view) {
            ((ViewPager) collection).removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Parcelable saveState() {
            return null;
        }
        
        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
          }
        
        @Override
        public void startUpdate (View container){
        }

             
        @Override
        public void finishUpdate (View arg0) {
           }   
    }

}
