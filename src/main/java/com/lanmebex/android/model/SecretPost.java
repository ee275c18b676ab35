/*
 * Extends Post with the fields of one post as JSON delivers them, plus like, image and background
 * helpers, and converts itself to and from Parcel and Externalizable streams. Every read and write
 * method handles Post's fields through super first, so this class's fields always follow Post's in
 * the same order on both sides. like and unlike keep liked and likeCount in step, and unlike never
 * takes the count below zero. equals and hashCode extend Post's versions with the same nine
 * fields.
 */
package com.lanmebex.android.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Arrays;
import java.util.List;

public class SecretPost extends Post implements Parcelable, Externalizable {
	
	/**
	 * Checked by Java serialization when loading; a stream written under a different id fails with
	 * an InvalidClassException.
	 */
	private static final long serialVersionUID = 427361285L;

	/**
	 * Android calls createFromParcel to rebuild a post through the Parcel constructor.
	 */
	public static final Parcelable.Creator<SecretPost> CREATOR
    = new Parcelable.Creator<SecretPost>() {
		public SecretPost createFromParcel(Parcel in) {
			return new SecretPost(in);
		}
		
		public SecretPost[] newArray(int size) {
			return new SecretPost[size];
		}
	};
	
	@SerializedName("SentTime")
	public long sentTime = 0l;
	
	@SerializedName("ImageUrls")
	public ImageUrls imageUrls;

	@SerializedName("CdnImageUrl")
	public String cdnImageUrl;
	
	@SerializedName("Comments")
	public List<SecretComment> comments;
	
	@SerializedName("LikeCount")
	public int likeCount;

    @SerializedName("CommentCount")
    public int commentCount;

	@SerializedName("IsOwner")
	public boolean owner;

	@SerializedName("IsSpecial")
	public boolean special;
	
	@SerializedName("DeliveredIcon")
	public String deliveredIcon;

	@SerializedName("DeliveredReason")
	public String deliveredReason;
	
	@SerializedName("AliasId")
	public String aliasId;
	
	@SerializedName("AvatarName")
	public String avatarName;
	
	@SerializedName("AvatarUrl")
	public String avatarSymbolUrl;
	
	@SerializedName("CanWhisper")
	public boolean canWhisper;
	
	@SerializedName("FromLabel")
	public String fromLabel;
	
	/**
	 * Defaults to "0" when nothing sets it; with no SerializedName, Gson matches it under the key
	 * channelId.
	 */
	public String channelId = "0";
	
	/**
	 * Written by neither the Parcel nor the stream methods, so a copy restored from either starts
	 * at false again.
	 */
	public boolean hasShownAnim = false;

	/**
	 * Post's fields are read first via super(in), then this class's fields in writeToParcel's
	 * order.
	 */
	public SecretPost(Parcel in) {
		super(in);
		imageUrls = in.readParcelable(getClass().getClassLoader());
		cdnImageUrl = in.readString();
		// the parcel hands back a Parcelable[], which cannot be cast to SecretComment[]
		Parcelable[] parcelableComments = in.readParcelableArray(getClass().getClassLoader());
		// Arrays.asList gives a fixed-size list, so adding or removing comments throws
		// UnsupportedOperationException; an empty parcel array gives an empty list, not null.
		comments = Arrays.asList(Arrays.copyOf(parcelableComments, parcelableComments.length, SecretComment[].class));
		likeCount = in.readInt();
		owner = in.readInt() == 1;
		special = in.readInt() == 1;
		deliveredLabel = in.readString();
		deliveredIcon = in.readString();
		deliveredReason = in.readString();
		sentTime = in.readLong();
		aliasId = in.readString();
		avatarName = in.readString();
		channelId = in.readString();
		avatarSymbolUrl = in.readString();
		fromLabel = in.readString();
		commentCount = in.readInt();
		canWhisper = in.readInt() == 1;
		isBright = in.readInt() == 1;
		isConcerned = in.readInt() == 1;
	}
	
	public SecretPost() {
	}

	@Override
	public String getDefaultImage() {
		if (cdnImageUrl != null && !cdnImageUrl.equals("")) {
			return cdnImageUrl;
		} else {
			return imageUrls == null ? null : imageUrls.defaultImage;
		}
	}
	/**
	 * Needs imageUrls and its defaultImage to be set; hasImage is the variant that checks both for
	 * null.
	 */
	public boolean hasBackground() {
		return !imageUrls.defaultImage.isEmpty();
	}

	/**
	 * Calls Post's hasImage, not the override below, so it answers by Post's own image rule.
	 */
	public boolean hasUseSysImg() { return !super.hasImage(); }

	/**
	 * True only for a non-null, non-empty imageUrls.defaultImage; cdnImageUrl plays no part here,
	 * unlike in getDefaultImage.
	 */
	public boolean hasImage() {
		return imageUrls != null && imageUrls.defaultImage != null
				&& !imageUrls.defaultImage.isEmpty();
	}
	
	public boolean hasDeliveredIcon() {
		return !TextUtils.isEmpty(deliveredIcon);
	}
	
	/**
	 * Floors likeCount at zero: unlike from 0 leaves 0, not -1.
	 */
	public void unlike() {
		liked = false;
		likeCount -= 1;
		if (likeCount < 0) {
			likeCount = 0;
		}
	}
	
	/**
	 * Adds one even when liked is already true, so callers check liked first to avoid counting a
	 * like twice.
	 */
	public void like() {
		liked = true;
		likeCount += 1;
	}

	@Override
	public void markRead() {
		// Stores the current wall-clock time in milliseconds in Post's readTime.
		readTime = System.currentTimeMillis();
	}

	/**
	 * Returns the CommentCount total from JSON, not comments.size(); the two fields are set
	 * independently.
	 */
	@Override
	public int getCommentCount() {
		return commentCount;
	}

	@Override
	public int getLikeCount() {
		return likeCount;
	}

	@Override
	public void readExternal(ObjectInput objectInput) throws IOException, ClassNotFoundException {
		// Post's fields come off the stream first, then this class's fields in writeExternal's
		// order.
		super.readExternal(objectInput);
		imageUrls = (ImageUrls) objectInput.readObject();
		cdnImageUrl = (String)objectInput.readObject();
		likeCount = objectInput.readInt();
		owner = objectInput.readBoolean();
		special = objectInput.readBoolean();
		deliveredIcon = (String)objectInput.readObject();
		deliveredReason = (String)objectInput.readObject();
		sentTime = objectInput.readLong();
		aliasId = (String)objectInput.readObject();
		avatarName = (String)objectInput.readObject();
		channelId = (String)objectInput.readObject();
		avatarSymbolUrl = (String)objectInput.readObject();
		fromLabel = (String)objectInput.readObject();
		commentCount = objectInput.readInt();
		canWhisper = objectInput.readBoolean();
		isBright = objectInput.readBoolean();
		isConcerned = objectInput.readBoolean();
	}

	@Override
	public void writeExternal(ObjectOutput objectOutput) throws IOException {
		// Must stay in step with readExternal: super first, then the same fields with the same
		// primitive or object writes.
		super.writeExternal(objectOutput);
		objectOutput.writeObject(imageUrls);
		objectOutput.writeObject(cdnImageUrl);
		objectOutput.writeInt(likeCount);
		objectOutput.writeBoolean(owner);
		objectOutput.writeBoolean(special);
		objectOutput.writeObject(deliveredIcon);
		objectOutput.writeObject(deliveredReason);
		objectOutput.writeLong(sentTime);
		objectOutput.writeObject(aliasId);
		objectOutput.writeObject(avatarName);
		objectOutput.writeObject(channelId);
		objectOutput.writeObject(avatarSymbolUrl);
		objectOutput.writeObject(fromLabel);
		objectOutput.writeInt(commentCount);
		objectOutput.writeBoolean(canWhisper);
		objectOutput.writeBoolean(isBright);
		objectOutput.writeBoolean(isConcerned);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		// The Parcel constructor reads in this same order, so a new field must go into both
		// methods at the same position.
		out.writeParcelable(imageUrls, flags);
		out.writeString(cdnImageUrl);
		// null or empty comments write an empty array.
		out.writeParcelableArray(comments == null ? new SecretComment[0] : comments.toArray(new SecretComment[0]), flags);
		out.writeInt(likeCount);
		out.writeInt(owner ? 1 : 0);
		out.writeInt(special ? 1 : 0);
		out.writeString(deliveredLabel);
		out.writeString(deliveredIcon);
		out.writeString(deliveredReason);
		out.writeLong(sentTime);
		out.writeString(aliasId);
		out.writeString(avatarName);
		out.writeString(channelId);
		out.writeString(avatarSymbolUrl);
		out.writeString(fromLabel);
		out.writeInt(commentCount);
		out.writeInt(canWhisper ? 1 : 0);
		out.writeInt(isBright ? 1:0);
		out.writeInt(isConcerned ? 1:0);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		SecretPost that = (SecretPost) o;

		if (likeCount != that.likeCount) return false;
		if (owner != that.owner) return false;
		if (sentTime != that.sentTime) return false;
		if (special != that.special) return false;
		if (comments != null ? !comments.equals(that.comments) : that.comments != null) return false;
		if (deliveredIcon != null ? !deliveredIcon.equals(that.deliveredIcon) : that.deliveredIcon != null)
			return false;
		if (deliveredReason != null ? !deliveredReason.equals(that.deliveredReason) : that.deliveredReason != null)
			return false;
		if (imageUrls != null ? !imageUrls.equals(that.imageUrls) : that.imageUrls != null)
			return false;
		if (cdnImageUrl != null ? !cdnImageUrl.equals(that.cdnImageUrl) : that.cdnImageUrl != null)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (imageUrls != null ? imageUrls.hashCode() : 0);
		result = 31 * result + (cdnImageUrl != null ? cdnImageUrl.hashCode() : 0);
		result = 31 * result + (comments != null ? comments.hashCode() : 0);
		result = 31 * result + likeCount;
		result = 31 * result + (owner ? 1 : 0);
		result = 31 * result + (special ? 1 : 0);
		result = 31 * result + (deliveredIcon != null ? deliveredIcon.hashCode() : 0);
		result = 31 * result + (deliveredReason != null ? deliveredReason.hashCode() : 0);
		result = 31 * result + (int) (sentTime ^ (sentTime >>> 32));
		return result;
	}
}
