/*
 * Callback through which adapters report data-set changes and taps on post rows or comment rows.
 */
package com.lanmebex.android.adapters;

public interface OnInteractionListener {
    public void onDataSetChanged();

    public void onInteractionEvent(BasePostViewHolder holder, InteractionType type, long itemId);

    public void onCommentInteractionEvent(CommentsAdapter.CommentsViewHolder holder, InteractionType type);
}
