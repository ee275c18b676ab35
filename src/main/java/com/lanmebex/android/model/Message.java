/*
 * One chat message, filled by Gson from JSON, from a local table by fromCursor, or rebuilt from a
 * Parcel or an object stream. The parcel and stream formats carry the same six fields in the same
 * order, but neither carries avatarUrl or avatarName, so those two survive only the JSON and
 * cursor routes. Changing the field order in one writer needs the same change in its reader.
 */
package com.lanmebex.android.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class Message implements Parcelable, Externalizable {

	@SerializedName("MessageId")
	public String messageId;

	/**
	 * Defaults to an empty string so a message built by the no-arg constructor has non-null
	 * content until a source overwrites it.
	 */
	@SerializedName("Content")
	public String content = "";

	@SerializedName("IsOwner")
	public boolean isOwner;

	@SerializedName("SentTime")
	public long sentTime;

	@SerializedName("Type")
	public int type = 0;
	
	@SerializedName("AvatarUrl")
	public String avatarUrl;
	
	@SerializedName("AvatarName")
	public String avatarName;

	/**
	 * Has no JSON key, so it is filled only by the cursor, parcel and stream paths.
	 */
	public String whisperId;

	public Message() {
	}

	/**
	 * Mirrors writeToParcel field by field; avatar fields are left null.
	 */
	public Message(Parcel in) {
		this.content = in.readString();
		this.isOwner = (in.readInt() == 1);
		this.sentTime = in.readLong();
		this.messageId = in.readString();
		this.type = in.readInt();
		this.whisperId = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeString(this.content);
		dest.writeInt(this.isOwner ? 1 : 0);
		dest.writeLong(this.sentTime);
		dest.writeString(this.messageId);
		dest.writeInt(this.type);
		dest.writeString(this.whisperId);
	}

	/**
	 * Reads the six fields in the order writeExternal wrote them; objects and primitives must
	 * match in kind or the stream read fails.
	 */
	@Override
	public void readExternal(ObjectInput input) throws IOException,
			ClassNotFoundException {
		content = (String) input.readObject();
		isOwner = input.readBoolean();
		sentTime = input.readLong();
		messageId = (String) input.readObject();
		type = input.readInt();
		whisperId = (String) input.readObject();
	}

	@Override
	public void writeExternal(ObjectOutput output) throws IOException {
		output.writeObject(content);
		output.writeBoolean(isOwner);
		output.writeLong(sentTime);
		output.writeObject(messageId);
		output.writeInt(type);
		output.writeObject(whisperId);
	}

	/**
	 * The cursor must be on a row; each column is found by name, so a missing column makes
	 * getColumnIndex return -1 and the read fail.
	 */
	public static Message fromCursor(Cursor cursor) {
		Message message = new Message();

		message.messageId = cursor.getString(cursor.getColumnIndex("_id"));
		message.whisperId = cursor.getString(cursor.getColumnIndex("whisper_id"));
		message.content = cursor.getString(cursor.getColumnIndex("content"));
		// Only a stored 1 marks the current user as sender.
		message.isOwner = cursor.getInt(cursor.getColumnIndex("owner")) == 1;
		// time is read as a long, so stored millisecond values reach sentTime intact.
		message.sentTime = cursor.getLong(cursor.getColumnIndex("time"));
		message.type = cursor.getInt(cursor.getColumnIndex("type"));
        message.avatarName = cursor.getString(cursor.getColumnIndex("owner_name"));
        message.avatarUrl = cursor.getString(cursor.getColumnIndex("owner_avatarurl"));
		return message;
	}

	/**
	 * Rebuilds messages from a Parcel by calling the Parcel constructor.
	 */
	public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
		@Override
		public Message createFromParcel(Parcel in) {
			return new Message(in);
		}

		@Override
		public Message[] newArray(int size) {
			return new Message[size];
		}

	};
}
