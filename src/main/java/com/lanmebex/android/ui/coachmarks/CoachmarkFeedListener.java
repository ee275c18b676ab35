/*
 * Callback for a post's like toggle and for disabling a flag.
 */
package com.lanmebex.android.ui.coachmarks;

import com.lanmebex.android.adapters.PostViewHolder;

public interface CoachmarkFeedListener {
    void onToggleLike(PostViewHolder holder, boolean liked);
    void markFlagDisable();
}
