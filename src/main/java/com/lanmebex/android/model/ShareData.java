/*
 * Plain holder for one shared post: its text, image URL, like and comment counts, and comment
 * strings, with a getter and setter for each.
 */
package com.lanmebex.android.model;

import java.util.List;

public class ShareData {
  private String ShareText;
  private String ImageUrl;
  private int LikeCount;
  private int CommentsCount;
  private List<String> Comments;

  public ShareData() {
  }

  /**
   * CommentsCount is stored as given. Nothing checks it against the size of the comments list, so
   * the two can differ.
   */
  public ShareData(String shareText, String imageUrl, int likeCount, int commentsCount, List<String> comments) {
    ShareText = shareText;
    ImageUrl = imageUrl;
    LikeCount = likeCount;
    CommentsCount = commentsCount;
    Comments = comments;
  }

  public String getShareText() {
    return ShareText;
  }

  public void setShareText(String shareText) {
    ShareText = shareText;
  }

  public String getImageUrl() {
    return ImageUrl;
  }

  public void setImageUrl(String imageUrl) {
    ImageUrl = imageUrl;
  }

  public int getLikeCount() {
    return LikeCount;
  }

  public void setLikeCount(int likeCount) {
    LikeCount = likeCount;
  }

  public int getCommentsCount() {
    return CommentsCount;
  }

  public void setCommentsCount(int commentsCount) {
    CommentsCount = commentsCount;
  }

  /**
   * Returns the stored list itself, so a caller's changes to it show up in this object.
   */
  public List<String> getComments() {
    return Comments;
  }

  public void setComments(List<String> comments) {
    Comments = comments;
  }
}
