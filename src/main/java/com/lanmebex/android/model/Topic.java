/*
 * Describes one feed topic, filled by Gson through the SerializedName keys and passed between
 * components as a Parcelable. getIntegerType turns the string type into a small integer code. The
 * Parcel constructor and writeToParcel must keep one field order, and CREATOR connects them for
 * the platform.
 */
package com.lanmebex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.lanmebex.android.utils.Consts;

import java.util.ArrayList;
import java.util.List;

public class Topic implements Parcelable, Consts.ModelConst {
  @SerializedName("Id")
  public String id;

  /**
   * Type of topic
   */
  @SerializedName("Type")
  public String type;

  /**
   * Background image url of topic
   */
  @SerializedName("BackgroundImageUrl")
  public String backgroundImageUrl;

  /**
   * Text of topic
   */
  @SerializedName("Text")
  public String text;

  /**
   * Number of new posts
   */
  @SerializedName("NewPostCount")
  public int newPostCount;

  /**
   * Hot count of topic
   */
  @SerializedName("HotCount")
  public int likeCount;

  @SerializedName("CreatedTime")
  public long createdTime;

  /**
   * Starts as an empty list, so the Parcel constructor can append into it directly.
   */
  @SerializedName("Actions")
  public List<PromoAction> actions = new ArrayList<>();

  public Topic() {
  }

  /**
   * Reads in the same order writeToParcel writes: four strings, likeCount, then newPostCount,
   * createdTime, then the action list. Swapping the two ints on one side only would silently
   * exchange the counts.
   */
  public Topic(Parcel src) {
    id = src.readString();
    type = src.readString();
    backgroundImageUrl = src.readString();
    text = src.readString();
    likeCount = src.readInt();
    newPostCount = src.readInt();
    createdTime = src.readLong();
    src.readTypedList(actions, PromoAction.CREATOR);
  }

  /**
   * Maps each known type string to a fixed code: for example "action-topo" gives 6 and "milestone"
   * gives 11. Both "unknown" and any unlisted string, such as "foo", fall through to 13. A null
   * type throws NullPointerException from the String switch, so type must be set first.
   */
  public int getIntegerType() {
    final int type_unknown = 13;
    switch (type) {
      case "unknown":
        return type_unknown;
      case "invite":
        return 7;
      case "webview":
        return 8;
      case "action":
        return 4;
      case "action-blocks":
        return 5;
      case "action-topo":
        return 6;
      case "announcement":
        return 9;
      case "announcement-flag":
        return 10;
      case "icebreaker":
        return 12;
      case "milestone":
        return 11;
      default:
        return type_unknown;
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeString(id);
    out.writeString(type);
    out.writeString(backgroundImageUrl);
    out.writeString(text);
    out.writeInt(likeCount);
    out.writeInt(newPostCount);
    out.writeLong(createdTime);
    // Written last so the list is the final item in the parcel, where the constructor expects it.
    out.writeTypedList(actions);
  }

  /**
   * The platform uses this to rebuild Topic objects and to allocate Topic arrays.
   */
  public static final Creator<Topic> CREATOR = new Creator<Topic>() {
    @Override
    public Topic createFromParcel(Parcel in) {
      return new Topic(in);
    }

    @Override
    public Topic[] newArray(int size) {
      return new Topic[size];
    }
  };

}
