/*
 * Carries one notification in three forms: Gson fills the annotated fields from JSON,
 * getCursorVaules and fromCursor move a flattened copy to and from a local table, and Parcelable
 * and Externalizable pass it between components. Each route carries a different subset of fields,
 * so an object rebuilt one way lacks fields another way filled. For example, fromCursor sets
 * secretId but not secret, while the parcel keeps secret but not secretId.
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

@SuppressWarnings("serial")
public class ClientNotification implements Parcelable, Externalizable {

	private static final long serialVersionUID = 7956226946365535028L;
	
	@SerializedName("NotifyId")
	public String notifyId;

	@SerializedName("Secret")
	public SecretPost secret;
	
	@SerializedName("IsRead")
	public boolean isRead;

	@SerializedName("NumHearts")
	public int numHearts;
	
	@SerializedName("NumComments")
	public int numComments;
	
	@SerializedName("UpdateTime")
	public long updateTime;
	
	@SerializedName("NumCommentHearts")
	public int numCmtHearts;
	
	@SerializedName("Type")
	public String type;
	
	@SerializedName("NumSubscribes")
	public int numSubscribes;

	public String comment;
	
	public String avatarName;
	
	public String commentId;
	
	public String secretId;
	
	public String secretMessage;
	
	public String imgUrl;
	
	public ClientNotification() {
		
	}
	
	/**
	 * Columns are read by position, so the query's projection must list exactly these thirteen
	 * columns in this order, from _id at 0 to comment_id at 12.
	 */
	public static ClientNotification fromCursor(Cursor cursor) {
		ClientNotification ret = new ClientNotification();
		ret.notifyId = cursor.getString(0);
		ret.numHearts = cursor.getInt(1);
		// updateTime is read back with getInt, the same width getCursorVaules uses when storing
		// it.
		ret.updateTime = cursor.getInt(2);
		ret.isRead = cursor.getInt(3) != 0;
		ret.secretId = cursor.getString(4);
		ret.numCmtHearts = cursor.getInt(5);
		ret.avatarName = cursor.getString(6);
		ret.comment = cursor.getString(7);
		ret.imgUrl = cursor.getString(8);
		ret.secretMessage = cursor.getString(9);
		ret.type = cursor.getString(10);
		ret.numSubscribes = cursor.getInt(11);
		ret.commentId = cursor.getString(12);
		return ret;
	}
	
	/**
	 * Flattens the nested secret into column values: clearing cv first lets one ContentValues be
	 * reused per row, and notif.secret and notif.type must be non-null or the calls below throw.
	 */
	public static void getCursorVaules(ClientNotification notif, ContentValues cv) {
		cv.clear();
        cv.put("_id", notif.notifyId);
        cv.put("numHearts", notif.numHearts);
        cv.put("updateTime", (int) notif.updateTime);
        cv.put("isRead", notif.isRead);
        cv.put("secret_id", notif.secret.id);
        cv.put("numCmtHearts", notif.numCmtHearts);
        // Comment notifications also store the first comment of the secret
        if ((notif.type.equals("Comment") ||
        		notif.type.equals("CommentHeart")) &&
        		notif.secret.comments != null && notif.secret.comments.size() > 0) {
        	// Only the comment at index 0 is kept, so later comments in the list never reach the
        	// table.
        	cv.put("avatarName", notif.secret.comments.get(0).avatarName);
        	cv.put("comment", notif.secret.comments.get(0).comment);
        	cv.put("comment_id", notif.secret.comments.get(0).commentId);
        }
        // These columns come from the nested secret, which is why fromCursor can fill imgUrl and
        // secretMessage without rebuilding a SecretPost.
        cv.put("imgUrl", notif.secret.cdnImageUrl);
        cv.put("secret_message", notif.secret.message);
        cv.put("type", notif.type);
        cv.put("numSubscribes", notif.numSubscribes);
	}
	
	
	/**
	 * notifyId is not set here and stays null until assigned.
	 */
	public ClientNotification(int numHearts, long updateTime, Boolean isRead, SecretPost secret, int numCmtHearts, String type) {
		this.secret = secret;
		this.isRead = isRead;
		this.numCmtHearts = numCmtHearts;
		this.numHearts = numHearts;
		this.type = type;
		this.updateTime = updateTime;
	}
	
	/**
	 * Fields are read in the same order writeToParcel writes them, secret first; changing either
	 * method alone shifts every later value.
	 */
	public ClientNotification(Parcel in) {
		this.secret = in.readParcelable(getClass().getClassLoader());
		this.notifyId = in.readString();
		this.isRead = (in.readInt() == 1);
		this.numHearts = in.readInt();
		this.numComments = in.readInt();
		this.updateTime = in.readLong();
		this.numCmtHearts = in.readInt();
		this.type = in.readString();
	}
	/**
	 * Restores only the seven primitive and string fields written by writeExternal, in that order;
	 * secret and the cursor-only strings stay null.
	 */
	@Override
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		this.isRead = in.readBoolean();
		this.numHearts = in.readInt();
		this.numComments = in.readInt();
		this.updateTime = in.readLong();
		this.numCmtHearts = in.readInt();
		this.type = (String) in.readObject();
		this.notifyId = (String) in.readObject();
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeBoolean(isRead);
		out.writeInt(numHearts);
		out.writeInt(numComments);
		out.writeLong(updateTime);
		out.writeInt(numCmtHearts);
		out.writeObject(type);
		out.writeObject(notifyId);
	}
	
	/**
	 * Android uses this creator to rebuild instances and arrays from a Parcel through the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<ClientNotification> CREATOR = new Parcelable.Creator<ClientNotification>()
	{
		@Override
		public ClientNotification createFromParcel(Parcel in) {
			return new ClientNotification(in);
		}

		@Override
		public ClientNotification[] newArray(int size) {
			return new ClientNotification[size];
		}
		
	};
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeParcelable(this.secret, arg1);
		dest.writeString(this.notifyId);
		dest.writeInt(this.isRead?1:0);
		dest.writeInt(this.numHearts);
		dest.writeInt(this.numComments);
		dest.writeLong(this.updateTime);
		dest.writeInt(this.numCmtHearts);
		dest.writeString(this.type);
	}
	/**
	 * Equality ignores notifyId, type and secret, so two notifications with the same read flag,
	 * counts and update time are equal even with different ids.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ClientNotification that = (ClientNotification) o;

		if (isRead != that.isRead) return false;
		if (numComments != that.numComments) return false;
		if (numHearts != that.numHearts) return false;
		if (updateTime != that.updateTime) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Combines exactly the four fields equals compares, keeping equal objects on equal hashes;
		// the high and low halves of updateTime are XORed into one int.
		int result = (isRead ? 1 : 0);
		result = 31 * result + numHearts;
		result = 31 * result + numComments;
		result = 31 * result + (int) (updateTime ^ (updateTime >>> 32));
		return result;
	}
}
