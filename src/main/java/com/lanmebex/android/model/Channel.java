/*
 * Gson fills these public fields from a channel JSON object, matching each key named in
 * @SerializedName; the class holds values and defines no behaviour.
 */
package com.lanmebex.android.model;

import com.google.gson.annotations.SerializedName;

public class Channel {

    @SerializedName("ChannelId")
    public String channelId;

    @SerializedName("ChannelSubject")
    public String channelSubject;

    @SerializedName("ChannelPicUrl")
    public String channelPicUrl;

    @SerializedName("IsRead")
    public boolean isRead;

    @SerializedName("UpdateTime")
    public long updateTime;

    @SerializedName("AddPostCount")
    public int addPostCount;

    @SerializedName("ChannelColor")
    public String channelColor;
}
