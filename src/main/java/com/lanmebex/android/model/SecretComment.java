/*
 * Models one comment on a post and moves it among four forms: Gson JSON through the SerializedName
 * keys, Android Parcel, Java Externalizable streams, and database rows through Cursor and
 * ContentValues. Each pair of read and write methods must list the fields in the same order,
 * because neither Parcel nor the object stream stores field names. The three avatar colour
 * channels are boxed Shorts, so they can be null in memory and in a Parcel, while the stream and
 * cursor paths turn them into plain shorts.
 */
package com.lanmebex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class SecretComment implements Parcelable, Externalizable {
	
	/**
	 * Checked by Java serialization when loading; a stream written under a different id fails with
	 * an InvalidClassException.
	 */
	private static final long serialVersionUID = -1564304033500037527L;

	/**
	 * Android calls createFromParcel for each element when SecretPost's Parcel constructor reads
	 * its comment array.
	 */
	public static final Parcelable.Creator<SecretComment> CREATOR
    = new Parcelable.Creator<SecretComment>() {
		public SecretComment createFromParcel(Parcel in) {
			return new SecretComment(in);
		}
		
		public SecretComment[] newArray(int size) {
			return new SecretComment[size];
		}
	};
	
	@SerializedName("Message")
	public String comment;

	@SerializedName("FloorNumber")
	public int floorNumber;

	@SerializedName("ReplyLabel")
	public String replyLabel;

	@SerializedName("SentTime")
	public long sentTime;

	@SerializedName("IsOwner")
	public boolean owner;

	@SerializedName("IsAuthor")
	public boolean author;

	@SerializedName("IsLiked")
	public boolean liked;

	@SerializedName("SecretId")
	public String secretId;

	@SerializedName("ClientId")
	public String clientId;

	@SerializedName("CommentId")
	public String commentId;
	
	/**
	 * Has no SerializedName, so Gson matches it under the key uniqueUserId; fromCursor and
	 * getCursorVaules leave it out.
	 */
	public String uniqueUserId;
	
	@SerializedName("AvatarSymbolUrl")
	public String avatarSymbolUrl;
	
	/**
	 * Boxed, so a colour missing from the JSON stays null instead of becoming 0.
	 */
	@SerializedName("AvatarColorR")
	public Short avatarColorR;
	
	@SerializedName("AvatarColorG")
	public Short avatarColorG;
	
	@SerializedName("AvatarColorB")
	public Short avatarColorB;

	@SerializedName("AvatarName")
	public String avatarName;

	@SerializedName("AliasId")
	public String aliasId;
	
	@SerializedName("LikeCount")
	public int likeCount;

	@SerializedName("DeliveredLabel")
	public String deliveredLabel;
	
	/**
	 * Reads in writeToParcel's order: six strings, sentTime, three flags, three colours,
	 * likeCount, three strings, floorNumber and replyLabel.
	 */
	public SecretComment(Parcel in) {
		clientId = in.readString();
		secretId = in.readString();
		commentId = in.readString();
		uniqueUserId = in.readString();
		avatarSymbolUrl = in.readString();
		comment = in.readString();
		sentTime = in.readLong();
		// Flags travel as ints; only 1 reads as true, matching the 1 or 0 that writeToParcel
		// writes.
		owner = in.readInt() == 1;
		author = in.readInt() == 1;
		liked = in.readInt() == 1;
		// colours are written with writeValue, so they carry a type tag
		avatarColorR = (Short) in.readValue(SecretComment.class.getClassLoader());
		avatarColorG = (Short) in.readValue(SecretComment.class.getClassLoader());
		avatarColorB = (Short) in.readValue(SecretComment.class.getClassLoader());
		likeCount = in.readInt();
		deliveredLabel = in.readString();
		avatarName = in.readString();
		aliasId = in.readString();
		floorNumber = in.readInt();
		replyLabel = in.readString();
	}
	
	/**
	 * Externalizable needs this public no-arg constructor, since the object is created before
	 * readExternal fills it; Gson can use it too.
	 */
	public SecretComment() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(clientId);
		out.writeString(secretId);
		out.writeString(commentId);
		out.writeString(uniqueUserId);
		out.writeString(avatarSymbolUrl);
		out.writeString(comment);
		out.writeLong(sentTime);
		out.writeInt(owner ? 1 : 0);
		out.writeInt(author ? 1 : 0);
		out.writeInt(liked ? 1 : 0);
		// A null colour is written as a null marker and comes back as null in the Parcel
		// constructor.
		out.writeValue(avatarColorR);
		out.writeValue(avatarColorG);
		out.writeValue(avatarColorB);
		out.writeInt(likeCount);
		out.writeString(deliveredLabel);
		out.writeString(avatarName);
		out.writeString(aliasId);
		out.writeInt(floorNumber);
		out.writeString(replyLabel);
	}
	@Override
	public void readExternal(ObjectInput input) throws IOException,
			ClassNotFoundException {
		// Mirrors writeExternal field for field; a reordering on one side only would misread the
		// rest of the stream.
		clientId = (String)input.readObject();
		secretId = (String)input.readObject();
		commentId = (String)input.readObject();
		uniqueUserId = (String)input.readObject();
		avatarSymbolUrl = (String)input.readObject();
		comment = (String)input.readObject();
		sentTime = input.readLong();
		owner = input.readInt() == 1;
		author = input.readInt() == 1;
		liked = input.readInt() == 1;
		// readShort yields a primitive that autoboxing wraps into Short, so these fields are
		// non-null after this method.
		avatarColorR = input.readShort();
		avatarColorG = input.readShort();
		avatarColorB = input.readShort();
		likeCount = input.readInt();
		deliveredLabel = (String)input.readObject();
		avatarName = (String)input.readObject();
		aliasId = (String)input.readObject();
		floorNumber = input.readInt();
		replyLabel = (String)input.readObject();
	}

	@Override
	public void writeExternal(ObjectOutput output) throws IOException {
		// Strings go through writeObject so null values survive, while numbers and flags use
		// fixed-size primitive writes.
		output.writeObject(clientId);
		output.writeObject(secretId);
		output.writeObject(commentId);
		output.writeObject(uniqueUserId);
		output.writeObject(avatarSymbolUrl);
		output.writeObject(comment);
		output.writeLong(sentTime);
		output.writeInt(owner ? 1 : 0);
		output.writeInt(author ? 1 : 0);
		output.writeInt(liked ? 1 : 0);
		output.writeShort(avatarColorR);
		output.writeShort(avatarColorG);
		output.writeShort(avatarColorB);
		output.writeInt(likeCount);
		output.writeObject(deliveredLabel);
		output.writeObject(avatarName);
		output.writeObject(aliasId);
		output.writeInt(floorNumber);
		output.writeObject(replyLabel);
	}
	
	/**
	 * Looks columns up by name, so column order in the query does not matter, but every column
	 * named here must be in the cursor.
	 */
	public static SecretComment fromCursor(Cursor cursor) {
		SecretComment comment = new SecretComment();
		// The row's _id column holds commentId, the same key getCursorVaules writes it under.
		comment.commentId = cursor.getString(cursor.getColumnIndex("_id"));
		comment.secretId = cursor.getString(cursor.getColumnIndex("secret_id"));
		comment.clientId = cursor.getString(cursor.getColumnIndex("client_id"));
		comment.avatarSymbolUrl = cursor.getString(cursor.getColumnIndex("avatar_symbol_url"));
		comment.comment = cursor.getString(cursor.getColumnIndex("comment"));
		comment.sentTime = cursor.getLong(cursor.getColumnIndex("sent_time"));
		// Flags are stored as integers; 1 means true and any other value false.
		comment.owner = cursor.getInt(cursor.getColumnIndex("is_owner")) == 1;
		comment.author = cursor.getInt(cursor.getColumnIndex("is_author")) == 1;
		comment.liked = cursor.getInt(cursor.getColumnIndex("is_liked")) == 1;
		comment.deliveredLabel = cursor.getString(cursor.getColumnIndex("delivered_label"));
		// getShort returns a primitive, so after autoboxing the colour fields are non-null.
		comment.avatarColorR = cursor.getShort(cursor.getColumnIndex("avatar_color_r"));
		comment.avatarColorG = cursor.getShort(cursor.getColumnIndex("avatar_color_g"));
		comment.avatarColorB = cursor.getShort(cursor.getColumnIndex("avatar_color_b"));
		comment.likeCount = cursor.getInt(cursor.getColumnIndex("like_count"));
		comment.avatarName = cursor.getString(cursor.getColumnIndex("avatar_name"));
		comment.aliasId = cursor.getString(cursor.getColumnIndex("alias_id"));
		comment.floorNumber = cursor.getInt(cursor.getColumnIndex("floor_number"));
		comment.replyLabel = cursor.getString(cursor.getColumnIndex("reply_label"));
		return comment;
	}
	
	/**
	 * Clears cv first so a ContentValues reused across rows keeps no stale keys, then puts each
	 * field under the column name fromCursor reads back; null strings or colours are stored as
	 * null values.
	 */
	public static void getCursorVaules(SecretComment comment, ContentValues cv) {
		cv.clear();
		cv.put("_id", comment.commentId);
		cv.put("secret_id", comment.secretId);
		cv.put("client_id", comment.clientId);
		cv.put("avatar_symbol_url", comment.avatarSymbolUrl);
		cv.put("comment", comment.comment);
		cv.put("sent_time", comment.sentTime);
		// Booleans put here land in the database as 1 or 0, which fromCursor reads back with its
		// == 1 test.
		cv.put("is_owner", comment.owner);
		cv.put("is_author", comment.author);
		cv.put("is_liked", comment.liked);
		cv.put("delivered_label", comment.deliveredLabel);
		cv.put("avatar_color_r", comment.avatarColorR);
		cv.put("avatar_color_g", comment.avatarColorG);
		cv.put("avatar_color_b", comment.avatarColorB);
		cv.put("like_count", comment.likeCount);
		cv.put("avatar_name", comment.avatarName);
		cv.put("alias_id", comment.aliasId);
		cv.put("floor_number", comment.floorNumber);
		cv.put("reply_label", comment.replyLabel);
	}
}
