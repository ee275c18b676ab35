/*
 * Kinds of user actions on feed rows that adapters report to an interaction listener.
 */
package com.lanmebex.android.adapters;

public enum InteractionType {
    Heart,
    HeartPan,
    Subscription,
    Remove,
    Details,
    ScrollDetails,
    MenuPan,
    StoppedAnimation, Comment, Flag, Share, ShareIcon, CommentReported, RetryPendingPost, RemovePendingPost, Chat, Concern
}
