/*
 * Carries one friend's display name, phone number and avatar URL, filled by Gson from the JSON
 * keys named in SerializedName and passed between screens as a Parcelable.
 */
package com.lanmebex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One friend as /_/friends lists them; also handed to NewChatActivity as "chat_friend".
 */
public class Friend implements Parcelable {

	@SerializedName("DisplayName")
	public String displayName;
	@SerializedName("PhoneNumber")
	public String phoneNumber;
	@SerializedName("AvatarUrl")
	public String avatarUrl;

	public static final Parcelable.Creator<Friend> CREATOR = new Parcelable.Creator<Friend>() {
		public Friend createFromParcel(Parcel in) {
			return new Friend(in);
		}

		public Friend[] newArray(int size) {
			return new Friend[size];
		}
	};

	public Friend() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes: name, phone, avatar; changing one order
	 * without the other mixes up the fields.
	 */
	public Friend(Parcel in) {
		displayName = in.readString();
		phoneNumber = in.readString();
		avatarUrl = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(displayName);
		dest.writeString(phoneNumber);
		dest.writeString(avatarUrl);
	}
}
