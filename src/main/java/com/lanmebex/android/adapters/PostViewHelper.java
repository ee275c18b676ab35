package com.lanmebex.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.CursorAdapter;
import android.widget.ImageView;

import com.lanmebex.android.R;
import com.lanmebex.android.model.Post;
import com.lanmebex.android.model.SecretPost;
import com.lanmebex.android.service.AppController;
import com.lanmebex.android.utils.Animations;
import com.lanmebex.android.utils.Consts;
import com.lanmebex.android.utils.Util;

public class PostViewHelper implements Consts.AdaptersConst, Consts.UtilsConst {

    public static void setPostCommentIcon(ImageView icon, Post post) {
        icon.setImageResource(R.drawable.icon_comment_fill);
    }

    /**
     * With likes, the count is shown and the icon follows post.liked; with zero likes, the count
     * is blanked to two spaces and heartXOffset becomes a quarter of the icon width (a 48 px icon
     * gives 12). slideOutHeart and slideInHeart use that offset as the heart's resting
     * translation.
     */
    public static void setPostHeartIcon(PostViewHolder holder, Post post, Context context) {
        int icon;

        if (post.getLikeCount() != 0) {
            holder.heartXOffset = 0;
            // Concatenating with "" makes a String, so setText takes it as text rather than as an
            // int resource id.
            holder.heartCount.setText(post.getLikeCount() + "");
            icon = (post.liked) ? R.drawable.icon_like_pressed : R.drawable.icon_like;
        } else {
            holder.heartCount.setText("  ");
            icon = R.drawable.icon_like;
            holder.heartXOffset = holder.heartIcon.getWidth() / 4;
        }

         holder.heartIcon.setImageResource(icon);
    }

    /**
     * The end callback clears unpanningMenu, so panInMenu keeps rejecting drags until the
     * slide-out has finished.
     */
    public static void slideOutMenu(final PostViewHolder h, final Context context) {
        doOnDemand(h);
        // mark that menu can be interrupted at any moment
        h.item.panningMenu = false;
        h.item.unpanningMenu = true;
        h.item.menuIsLocked = false;
        h.imageBlurred.animate().setDuration(200L).alpha(0f).start();
        Animations.slideOutMenu(h.menu, h.view.getWidth(), new Runnable() {
            @Override
            public void run() {
                h.item.unpanningMenu = false;
            }
        }, context);
    }

    /**
     * Called for each move of a heart drag; it only changes the icon's scale and translation, and
     * release is handled by slideOutHeart.
     */
    public static void panInHeart(Context context, ListViewProvider listViewProvider, PostViewHolder h, int x,
                                  int originalX, AppController appController) {
        // ignore while the heart or the menu is busy
        if (h.item.heartIsLocked || h.item.unpanningHeart
                || h.item.panningMenu || h.item.unpanningMenu) return;
        // An already liked post cannot be liked again by dragging.
        if (h.item.post.liked) return;

        // Asks the list and its ancestors not to intercept the rest of this touch gesture, so the
        // horizontal drag is not taken over as a vertical scroll.
        listViewProvider.getListView().requestDisallowInterceptTouchEvent(true);

        if (!h.item.panningHeart) {
            h.item.panningHeart = true;
        }

        float distancePx = h.view.getWidth() / 2f;
        // Rightward drag as a fraction of half the row width: on a 1000 px row, a finger moving
        // from 100 to 350 gives 250 / 500 = 0.5; Util.clamp bounds it to 0..1 before it drives the
        // scale (endpoints 0.25 and 1) and the translation (endpoints minus half the width and 0).
        float deltaX = (x - originalX) / distancePx;
        deltaX = Util.clamp(deltaX, 0f, 1f);

        float scale = Animations.parametric(deltaX, 0.25f, 1f);
        float translation = Animations.parametric(deltaX, (-distancePx), 0f);
        h.heartIcon.setScaleX(scale);
        h.heartIcon.setScaleY(scale);
        h.heartIcon.setTranslationX(translation);
    }

    /**
     * Only sets the lock and panning flags. heartIsLocked is cleared only in the finalize
     * runnables of runPumpAnimation and slideInHeart.
     */
    public static void autoCompleteHeartAnimation(Context context, ListViewProvider listViewProvider, PostViewHolder h,
                                                  int originalX, AppController appController, float endVelocity) {
        if (h.item.heartIsLocked || h.item.post.liked) return;

        // Lock heart until transition completes
        h.item.heartIsLocked = true;

        listViewProvider.getListView().requestDisallowInterceptTouchEvent(true);
        if (!h.item.panningHeart) {
            h.item.panningHeart = true;
        }
    }

    /**
     * Runs in three steps on the UI thread: move the heart back to translation 0 while scaling it
     * to ICON_HEART_SCALE_FACTOR, then scale it back to 1 with overshoot, then finalize, which
     * unlocks the heart and reports the like state to AppController. Each step resolves the holder
     * again by item id, because the row may be rebound to another post while an animation is
     * running.
     */
    private static void runPumpAnimation(final Context context, final ListViewProvider listViewProvider,
                                         final AppController appController, final long itemIdWeAreAnimating,
                                         boolean runFullAnimation, final PostViewHolder holder) {
        // Re-enables the list view here, before any of the animation steps run.
        listViewProvider.getListView().setEnabled(true);

        final Interpolator overshoot = new OvershootInterpolator();

        final Runnable finalizeAnimation = new Runnable() {
            @Override
            public void run() {
                // Resolved again at the end, so the unlock and the report land on the row that
                // shows this item now, or are skipped if it is off screen.
                final PostViewHolder h = getCorrectHolder((FeedCursorAdapter) listViewProvider.getCursorAdapter(),
                        itemIdWeAreAnimating, holder);
                if (h != null) {
                    // Unlock heart:
                    h.item.heartIsLocked = false;

                    // Notify the AppController that this secret has been liked or not:
                    Post post = h.item.post;
                    if (post instanceof SecretPost) {
                        SecretPost secret = (SecretPost) post;
                        if (post.liked) {
                            appController.like(secret);
                        } else {
                            appController.unlike(secret);
                        }
                    }
                }
            }
        };

        // Moves heartIcon back into place, updates its state and pumps it
        final PostViewHolder h = getCorrectHolder((FeedCursorAdapter) listViewProvider.getCursorAdapter(),
                itemIdWeAreAnimating, holder);
        // If the item's row is no longer mapped, no animation is scheduled at all.
        if (h == null) return;

        final Runnable pumpAnimRunnable = new Runnable() {
            @Override
            public void run() {
                final PostViewHolder newholder = getCorrectHolder((FeedCursorAdapter) listViewProvider.getCursorAdapter(),
                        itemIdWeAreAnimating, holder);
                if (newholder == null) return;
                // Refreshes the icon and the count before the pump, so the pump shows the liked
                // icon.
                setPostLikeState(context, newholder, newholder.item.post);

                Runnable secondPart = new Runnable() {
                    @Override
                    public void run() {
                        final PostViewHolder newerHolder = getCorrectHolder((FeedCursorAdapter) listViewProvider.getCursorAdapter(),
                                itemIdWeAreAnimating, holder);
                        if (newerHolder != null) {
                            Util.withEndAction(newerHolder.heartIcon.animate().scaleX(1f).scaleY(1f).setDuration(200L)
                                            .setInterpolator(overshoot)
                                    , finalizeAnimation, context);
                        }
                    }
                };
                Util.withEndAction(newholder.heartIcon.animate().scaleX(ICON_HEART_SCALE_FACTOR).scaleY(ICON_HEART_SCALE_FACTOR).translationX(0f)
                                .setDuration(200L).setInterpolator(overshoot)
                        , secondPart, context);
            }
        };
        // The pump only runs when runFullAnimation is true. It is posted through an Activity, so
        // the context must be an Activity.
        if (runFullAnimation) {
            ((Activity) context).runOnUiThread(pumpAnimRunnable);
        }
    }

    /**
     * Works on h directly, with no lookup by id. An unliked post glides back to heartXOffset; a
     * liked post shrinks to 0.75 and then to 0.5, and finalizeAnimation runs only after the second
     * shrink.
     */
    public static void slideInHeart(final Context context, final PostViewHolder h, boolean runFullAnimation,
                                     final AppController appController, final FeedCursorAdapter cursorAdapter) {
        float distancetoTravelPx = h.image.getWidth();
        float distancetoTravelPx2 = h.image.getLayoutParams().width;
        float sPxToTravelX = distancetoTravelPx2 / 4f;

        final Interpolator overshoot = new OvershootInterpolator();
        final Interpolator decelerate = new DecelerateInterpolator();

        final Runnable finalizeAnimation = new Runnable() {
            @Override
            public void run() {
                // Unlock heart:
                h.item.heartIsLocked = false;

                // Notify the AppController that this secret has been liked or not:
                Post post = h.item.post;
                if (post instanceof SecretPost) {
                    SecretPost secret = (SecretPost) post;
                    if (post.liked) {
                        appController.like(secret);
                    } else {
                        appController.unlike(secret);
                    }
                }
            }
        };

        // Moves heartIcon back into place, updates its state and shrinks it in two steps
        final Runnable pumpAnim = new Runnable() {
            @Override
            public void run() {
                setPostLikeState(context, h, h.item.post);
                Util.withEndAction(h.heartIcon.animate().scaleX(0.75f).scaleY(0.75f).translationX(0f)
                                .setDuration(200L).setInterpolator(overshoot)
                        , new Runnable() {
                            @Override
                            public void run() {
                                Util.withEndAction(h.heartIcon.animate().scaleX(0.5f).scaleY(0.5f).setDuration(400L)
                                                .setInterpolator(overshoot)
                                        , finalizeAnimation, context);
                            }
                        }, context);
            }
        };
        if (runFullAnimation) {
            setPostLikeState(context, h, h.item.post);
            if (!h.item.post.liked) {
                // A ViewPropertyAnimator starts on its own without a start call. finalizeAnimation
                // then runs at once, not at the end of this slide.
                h.heartIcon.animate().translationX(h.heartXOffset).setDuration(200L)
                        .setInterpolator(overshoot);
                finalizeAnimation.run();
            } else {
                pumpAnim.run();
            }
        }
    }

    /**
     * Release of a heart drag. The icon's on-screen left x is compared with the row width times
     * PERCENT_FOR_HEART_SUCCESS: past that threshold the post is liked with the full animation,
     * otherwise the heart springs back.
     */
    public static void slideOutHeart(Context c, ListViewProvider listViewProvider, PostViewHolder h,
                                     AppController appController, Context context, long itemIdWeAreAnimating) {

        // Assumes that h is the most recently touched Post (has its
        // panningHeart flag set)
        if (h.item.heartIsLocked || !h.item.panningHeart) return;
        int[] locations = new int[2];
        h.heartIcon.getLocationOnScreen(locations);
        float distancetoTravelPx = locations[0];
        float distanceToEdge = h.view.getWidth() * PERCENT_FOR_HEART_SUCCESS;
        if (distancetoTravelPx > distanceToEdge) {
            like(c, listViewProvider, h, true, appController, itemIdWeAreAnimating);
        } else {
            h.item.panningHeart = false;
            // unpanningHeart stays true until the spring-back ends, so panInHeart ignores moves in
            // the meantime.
            h.item.unpanningHeart = true;
            float distancePx = h.image.getWidth();
            final PostViewHolder unpanHolder = h;
            Util.withEndAction(h.heartIcon.animate().translationX(h.heartXOffset).scaleX(1f).scaleY(1f)
                            .setDuration(200L).setInterpolator(new DecelerateInterpolator())
                    , new Runnable() {
                        @Override
                        public void run() {
                            unpanHolder.item.unpanningHeart = false;
                        }
                    }, context);
        }
    }

    /**
     * Uses a gray pixel in place of a computed blur and marks the on-demand load as finished, so
     * doOnDemand does nothing and slideInMenu may fade the overlay in.
     */
    public static void loadWhiteBlur(Context c, PostViewHolder holder) {
        holder.onDemandNecessary = false;
        holder.onDemandFinished = true;
        holder.imageBlurred.setColorFilter(Color.GRAY);
        holder.imageBlurred.setImageResource(R.drawable.gray_pixel);
        holder.imageBlurred.setAlpha(0f);
    }
    /**
     * Only stores the task and its blur levels; nothing runs until doOnDemand. The overlay is
     * hidden at once with a 0 ms animation.
     */
    public static void onDemand(Context c, PostViewHolder holder, AsyncTask<Integer, Void, Bitmap> task,
                                Integer... blurLevels) {
        holder.onDemandInstance = task;
        holder.onDemandNecessary = true;
        holder.onDemandFinished = false;
        holder.onDemandParams = blurLevels;
        holder.imageBlurred.setBackgroundColor(Color.TRANSPARENT);
        holder.imageBlurred.animate().alpha(0f).setDuration(0).start();
    }
    /**
     * Runs on each leftward move of a drag. On the first move it sets the button labels from the
     * post; the cast requires the post to be a SecretPost, or a ClassCastException is thrown.
     */
    public static void panInMenu(Resources res, PostViewHolder holder, int x, int originalX) {
        doOnDemand(holder);
        if (holder.item.menuIsLocked || holder.item.unpanningMenu) return;
        if (!holder.item.panningMenu) {
            holder.item.panningMenu = true;
            holder.subscribeButton.setText(holder.item.post.subscribed ?
                    R.string.unsubscribe : R.string.subscribe);
            holder.remove.setText(((SecretPost) holder.item.post).owner ?
                    R.string.delete : R.string.remove);
        }

        float distancePx = (holder.view.getWidth() / 2f);
        // Translate menu from x = h.view.getWidth() towards
        // x = h.view.getWidth() / 2 and raise the blur from 0 to 25
        // as the finger moves left:
        float deltaX = (originalX - x) / (distancePx);
        float activityWidth = distancePx * 2f;
        float xTranslation = Animations.parametric(deltaX, activityWidth, distancePx);
        holder.menu.setTranslationX(xTranslation);
        // The int cast truncates the level toward zero.
        int brightness = (int) Animations.parametric(deltaX / 2f, 0, 25f);
        blurImage(holder, brightness);
    }

    /**
     * The level is mapped to alpha through Util.parametrize over 0..25, with level 0 forced to
     * exactly 0. The 0 ms duration applies the alpha at once.
     */
    public static void blurImage(PostViewHolder holder, int blurLevel) {
        float alpha = Util.parametrize(blurLevel, 0, 25f);
        alpha = (blurLevel == 0) ? 0f : alpha;
        holder.imageBlurred.animate().alpha(alpha).setDuration(0).start();
    }

    /**
     * Marks the model liked before the animation, so the pump's setPostLikeState shows the liked
     * icon; AppController is told only in the pump's final step.
     */
    public static void like(Context c, ListViewProvider listViewProvider, PostViewHolder holder, boolean runFullAnimation,
                             AppController appController, long itemIdWeAreAnimating) {
        PostViewHolder h = getCorrectHolder(listViewProvider.getCursorAdapter(), itemIdWeAreAnimating, holder);
        if (h == null) return;

        // Like the post:
        Post post = h.item.post;

        if (post instanceof SecretPost) {
            SecretPost secret = (SecretPost) post;
            secret.like();
        }
        // Passes the original holder rather than h, so the pump resolves the row again on its own.
        runPumpAnimation(c, listViewProvider, appController, itemIdWeAreAnimating, runFullAnimation, holder);
    }

    /**
     * An id of 0 means the caller's holder is used as it is. Otherwise the adapter's id-to-view
     * map gives the row currently showing that item, and its tag is the holder. The result is null
     * when the id is not mapped or the adapter is not a FeedCursorAdapter.
     */
    public static PostViewHolder getCorrectHolder(CursorAdapter cursorAdapter, long itemIdWeAreAnimating, PostViewHolder holder) {
        if (cursorAdapter instanceof FeedCursorAdapter) {
            FeedCursorAdapter cAdapter = (FeedCursorAdapter) cursorAdapter;
            if (itemIdWeAreAnimating == 0) {
                return holder;
            }

            View v = cAdapter.getIdToViewMap().get(itemIdWeAreAnimating);

            if (v == null) return null;


            PostViewHolder h = (PostViewHolder) cAdapter.getIdToViewMap().get(itemIdWeAreAnimating).getTag();
            return h;
        }
        return null;
    }

    /**
     * Immediate variant with no animation and no lock: it changes the model, refreshes the icon
     * and notifies AppController in one pass. A post that is not a SecretPost is left untouched.
     */
    public static void unlike(Context c, PostViewHolder holder, AppController appController) {
        PostViewHolder h = holder;

        // Unlike the post:
        Post post = h.item.post;

        if (post instanceof SecretPost) {
            SecretPost secret = (SecretPost) post;
            secret.unlike();

            setPostLikeState(c, h, h.item.post);

            appController.unlike(secret);
        }
    }

    /**
     * Immediate counterpart of unlike: the model, icon and AppController are updated at once.
     */
    public static void like(Context c, PostViewHolder holder, AppController appController) {
        PostViewHolder h = holder;

        // Like the post:
        Post post = h.item.post;

        if (post instanceof SecretPost) {
            SecretPost secret = (SecretPost) post;
            secret.like();

            setPostLikeState(c, h, holder.item.post);

            appController.like(secret);
        }
    }

    public static void unlike(Context c, PostViewHolder holder, boolean runFullAnimation,
                            AppController appController, long itemIdWeAreAnimating, ListViewProvider provider) {
        // Unlikes right away on the row currently showing the item, with no animation.
        PostViewHolder h = getCorrectHolder(provider.getCursorAdapter(), itemIdWeAreAnimating, holder);
        if (h == null) return;

        // Unlike the post:
        Post post = h.item.post;

        if (post instanceof SecretPost) {
            SecretPost secret = (SecretPost) post;
            secret.unlike();

            setPostLikeState(c, h, h.item.post);

            appController.unlike(secret);
        }
    }

    /**
     * Changes only the SecretPost model; no view is refreshed here.
     */
    public static void setConcerned(PostViewHolder holder, boolean is) {
        Post post = holder.item.post;
        if (post instanceof SecretPost) {
            SecretPost secret = (SecretPost) post;
            secret.isConcerned = is;
        }
    }

    /**
     * No view is refreshed here; panInMenu and slideInMenu read subscribed for the button label
     * the next time the menu opens.
     */
    public static void setSubscribed(PostViewHolder holder, boolean isSub) {
        Post post = holder.item.post;
        if (post instanceof SecretPost) {
            SecretPost secret = (SecretPost) post;
            secret.subscribed = isSub;
        }
    }
    /**
     * Uses the same translation formula as panInMenu, shifted left by the full width, and sets
     * panningMenu without checking any locks. On a 1000 px row, a finger moving from 500 to 750
     * gives deltaX = -0.5, and the blur uses -deltaX / 2 with endpoints 25 and 0.
     */
    public static void panOutMenu(PostViewHolder holder, int x, int originalX) {
        float distancePx = (holder.view.getWidth() / 2f);
        // Slide the menu back out, shifted left by the view width, and
        // lower the blur from 25 towards 0 as the finger moves right:

        float deltaX = (originalX - x) / (distancePx);
        float activityWidth = distancePx * 2f;
        float xTranslation = Animations.parametric(deltaX, activityWidth, distancePx);
        holder.menu.setTranslationX(xTranslation - holder.view.getWidth());

        int brightness = (int) Animations.parametric(-deltaX / 2f, 25f, 0f);
        blurImage(holder, brightness);

        holder.item.panningMenu = true;
    }
    /**
     * Toggles the menu. Once locked open, it slides to translation 0; once unlocked, it slides
     * back to the full width. The labels are refreshed on every call.
     */
    public static void slideInMenu(PostViewHolder holder, Context context) {
        doOnDemand(holder);

        holder.subscribeButton.setText(holder.item.post.subscribed ?
                R.string.unsubscribe : R.string.subscribe);
        holder.remove.setText(((SecretPost) holder.item.post).owner ?
                R.string.delete : R.string.remove);

        holder.item.menuIsLocked = !holder.item.menuIsLocked;

        Interpolator interpolator = new OvershootInterpolator(0.5f);
        if (holder.item.menuIsLocked) {
            holder.item.panningMenu = false;
            holder.item.unpanningMenu = false;
            // The overlay fades in only once a blurred image is ready, either from loadWhiteBlur
            // or from a finished on-demand load.
            if (!holder.onDemandNecessary && holder.onDemandFinished)
                holder.imageBlurred.animate().setDuration(200L).alpha(1f).start();
            Util.withEndAction(holder.menu.animate().setDuration(200L).setInterpolator(interpolator)
                            .translationX(0f),
                    new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, context);

        } else {
            // unlock menu before closing:
            holder.item.unpanningMenu = false;
            holder.item.panningMenu = false;

            holder.imageBlurred.animate().setDuration(200L).alpha(0f).start();
            Util.withEndAction(holder.menu.animate().setDuration(200L).translationX(holder.view.getWidth())
                    , new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, context);
        }
    }

    /**
     * Clearing onDemandNecessary before execute means the task runs at most once per onDemand
     * call; an AsyncTask executed twice throws IllegalStateException. SERIAL_EXECUTOR runs these
     * tasks one at a time.
     */
    public static void doOnDemand(PostViewHolder holder) {
        if (holder.onDemandInstance != null && holder.onDemandNecessary && !holder.onDemandFinished) {
            holder.onDemandNecessary = false;
            holder.onDemandInstance.executeOnExecutor(android.os.AsyncTask.SERIAL_EXECUTOR,
                    holder.onDemandParams);
        }
    }

    /**
     * Like state is shown only by the heart icon and count, so this delegates to setPostHeartIcon.
     */
    public static void setPostLikeState(Context context, PostViewHolder holder, Post post) {
        setPostHeartIcon(holder, post, context);
    }
}
