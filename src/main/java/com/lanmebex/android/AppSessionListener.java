/*
 * Base class of empty callbacks for the results of server calls such as feed pulls, comments,
 * posts, notifications, auth and logout; each callback gets a status code and most also get an
 * error message. Because every method has an empty body, a subclass overrides only the callbacks
 * it needs, and the rest do nothing.
 */
package com.lanmebex.android;

import com.lanmebex.android.model.ClientNotification;
import com.lanmebex.android.model.PendingSecretPost;
import com.lanmebex.android.model.Promo;
import com.lanmebex.android.model.RateAppCopy;
import com.lanmebex.android.model.SecretComment;
import com.lanmebex.android.model.SecretPost;
import com.lanmebex.android.model.SecretUser;

import java.util.List;

public class AppSessionListener {

  /**
   * Delivers one feed pull: the friend posts, the promos, and a presence flag plus a count for
   * each of the beyond and circle sections.
   */
  public void onPullFeedComplete(int statusCode, String errMsg, List<SecretPost> friendPosts, List<Promo> promos,
      boolean hasBeyond, boolean hasCircle, int beyondCount, int circleCount) {
  }

  /**
   * Carries only the beyond and circle counts with the status; no posts are passed here.
   */
  public void onPullBottomComplete(int statusCode, String errMsg, int beyondCount, int circleCount) {
  }

  public void onLikeCommentComplete(int statusCode, String errMsg, SecretComment comment) {
  }

  public void onUnLikeCommentComplete(int statusCode, String errMsg, SecretComment comment) {
  }

  public void onDeleteCommentComplete(int statusCode, String errMsg, SecretComment comment) {
  }

  /**
   * Passes the parent SecretPost along with the new comment, so a listener can attach the comment
   * to its post.
   */
  public void onCommentComplete(int statusCode, String errMsg, SecretComment comment, SecretPost parent) {
  }

  /**
   * Besides the pending post, passes two booleans, maybeInviteFriends and shouldShowRateApp, plus
   * the RateAppCopy that goes with the rate-app case.
   */
  public void onPostComplete(int statusCode, String errMsg, PendingSecretPost post,
                             boolean maybeInviteFriends, boolean shouldShowRateApp, RateAppCopy copy) {
  }

  public void onPullNotificationsComplete(int statusCode, String errMsg, List<ClientNotification> notifs) {
  }

  /**
   * The id comes alongside the post, so a listener can still match the request when the post
   * object is absent.
   */
  public void onGetPostComplete(int statusCode, String errMsg, SecretPost p, String id) {
  }

  public void onAuthComplete(int statusCode, String errMsg, SecretUser user) {
  }

  /**
   * Gets only a status code and no error text, as does the block callback below.
   */
  public void onCommentReportedSuccessfully(int statusCode) {
  }

  public void onAuthorBlockedSuccessfully(int statusCode) {
  }

  public void onMarkAllNotificationsRead(int code, String errMsg) {
  }

  public void onDeletePostRemotelyComplete(int statusCode, String errMsg, String postServerId) {
  }

  public void onTickleComplete(int statusCode) {
  }

  public void onPromoReloaded(int statusCode, String errMsg, Promo promo) {
  }

  /**
   * Reports the unlink count together with the status code; no error message is passed.
   */
  public void onUnlinkComplete(int statusCode, int unlinkCount) {
  }

  public void onLogoutComplete(int statusCode) {
  }

  public void onCollectAndSendComplete(int statusCode, String statusId) {
  }

  /**
   * Two independent flags, countComplete and streamReady, come with the friend count, so a
   * listener must check both.
   */
  public void onStreamReady(
      int statusCode, boolean countComplete, boolean streamReady, int numFriends) {
  }

  /**
   * Returns a Promo, like the email variant below.
   */
  public void onResendPhoneVerfiicationComplete(int statusCode, String errMsg, Promo promo) {
  }

  public void onResendEmailVerfiicationComplete(int statusCode, String errMsg, Promo promo) {
  }
}
