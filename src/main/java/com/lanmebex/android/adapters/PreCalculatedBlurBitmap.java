/*
 * Blurs a post's default image through AbstractBlurBitmap, with a null source when the post has no
 * image, and shows the result in the holder's blurred image view. On completion it drops the
 * result if the holder has since been cleared or rebound to another post; otherwise it shows the
 * bitmap at full alpha, marks the holder finished, notifies its listener and then runs the base
 * class step.
 */
package com.lanmebex.android.adapters;

import android.content.Context;
import android.graphics.Bitmap;

import com.lanmebex.android.model.Post;

public class PreCalculatedBlurBitmap extends AbstractBlurBitmap
{
    private final Post mPost;
    private final PostViewHolder mHolder;

    public PreCalculatedBlurBitmap(Context context, Post post, PostViewHolder holder)
    {
        super(context, post.hasImage() ? post.getDefaultImage() : null);
        mPost = post;
        mHolder = holder;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // The reference check catches recycled rows: a holder now showing a different post must
        // not receive this post's blur.
        if (mHolder.item == null || mHolder.item.post != mPost) {
            return;
        }

        // Removes any tint left on the view so the blurred bitmap shows unchanged.
        mHolder.imageBlurred.setColorFilter(null);
        mHolder.imageBlurred.setImageBitmap(bitmap);
        float alphaValueToset = 1f;
        // A duration of 0 makes the alpha jump straight to 1.
        mHolder.imageBlurred.animate()
                .alpha(alphaValueToset)
                .setDuration(0)
                .start();
        mHolder.onDemandFinished = true;
        if (mHolder.imageBlurredInterface != null) {
            mHolder.imageBlurredInterface.onImageBlurred();
        }

        // Reached only when the result was applied; stale results return before the base class
        // step.
        super.onPostExecute(bitmap);
    }
}
