/*
 * Models one private conversation thread, filled either by Gson from the JSON keys or, through
 * fromCursor, from a local database row. A database row stores the last message as a byte blob and
 * stores flags as integers; fromCursor decodes both back into fields. clone gives a shallow copy
 * that shares the Message and Group objects with the source.
 */
package com.lanmebex.android.model;

import android.database.Cursor;

import com.google.gson.annotations.SerializedName;
import com.lanmebex.android.utils.Util;

public class Whisper implements Cloneable {
  @SerializedName("WhisperId")
  public String whisperId;
  @SerializedName("LastMessage")
  public Message lastMessage;
  @SerializedName("SenderAliasId")
  public String senderAliasId;
  @SerializedName("ReceiverName")
  public String senderName;
  @SerializedName("BackgroundColor")
  public String backgroundColor;
  @SerializedName("ReceiverAvatarUrl")
  public String senderAvatarUrl;
  @SerializedName("NewMessageCount")
  public int newMessageCount;
  @SerializedName("UpdateTime")
  public long updateTime;
  @SerializedName("Type")
  public String type;
  @SerializedName("StickyNo")
  public int topId;
  /**
   * These three fields have no SerializedName, so Gson matches them by their own names; fromCursor
   * fills them from the group_secret_* columns.
   */
  public String infoId;
  public String infoUrl;
  public String infoMessage;
  @SerializedName("OwnerName")
  public String ownerName;
  @SerializedName("OwnerAvatarUrl")
  public String ownerAvatarUrl;

  @SerializedName("IsConcerned")
  public boolean isConcerned;

  @SerializedName("IsShowText")
  public boolean isShowText;

  @SerializedName("IsRead")
  public boolean isRead;

  @SerializedName("Group")
  public Group group;

  /**
   * Builds a Whisper from a database cursor row
   *
   * @return Whisper instance
   */
  public static Whisper fromCursor(Cursor c) {
    Whisper w = new Whisper();
    w.whisperId = c.getString(c.getColumnIndex("_id"));
    // The last message is stored as a blob; Util.fromByteArray decodes it and the result is cast
    // to Message, so a blob that decodes to another type throws ClassCastException.
    w.lastMessage = (Message) Util.fromByteArray(c.getBlob(c
            .getColumnIndex("last_message")));
    w.senderName = c.getString(c
            .getColumnIndex("sender_name"));
    w.senderAliasId = c.getString(c
            .getColumnIndex("sender_aid"));
    w.backgroundColor = c.getString(c
            .getColumnIndex("background_color"));
    w.senderAvatarUrl = c.getString(c
            .getColumnIndex("avatar_url"));
    w.type = c.getString(c
            .getColumnIndex("type"));
    w.newMessageCount = c.getInt(c
            .getColumnIndex("new_message_count"));
    w.updateTime = c.getLong(c
            .getColumnIndex("time"));
    w.topId = c.getInt(c
            .getColumnIndex("top_id"));

    w.infoId = c.getString(c
            .getColumnIndex("group_secret_id"));
    w.infoUrl = c.getString(c
            .getColumnIndex("group_secret_url"));
    w.infoMessage = c.getString(c
            .getColumnIndex("group_secret_message"));
    w.ownerName = c.getString(c
            .getColumnIndex("owner_name"));
    w.ownerAvatarUrl = c.getString(c
            .getColumnIndex("owner_avatarurl"));

    // Flags are stored as integers: any nonzero value gives true, and 0 gives false.
    w.isConcerned = c.getInt(c
            .getColumnIndex("is_concerned")) != 0;
    w.isShowText = c.getInt(c
            .getColumnIndex("is_show_text")) != 0;
    return w;
  }

  @Override
  public Object clone() {
    Whisper clone = null;
    try {
      clone = (Whisper) super.clone();
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
    }
    return clone;
  }
}
