/*
 * Shared base for feed posts: server fields that Gson fills by their SerializedName keys, plus
 * local flags and an in-memory bitmap. Subclasses supply counts, default image, background and
 * read marking. They must chain to Post's Parcel constructor, writeToParcel, readExternal and
 * writeExternal before handling their own fields, because both formats are plain ordered sequences
 * with no field names. Equality and hashing cover identity and state fields, but not isBright,
 * isConcerned or hydrated.
 */
package com.lanmebex.android.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.UUID;

public abstract class Post implements Parcelable, Externalizable {
    private static final long serialVersionUID = 427231528L;

    @SerializedName("Id")
    public String id;
    @SerializedName("Message")
    public String message;
    @SerializedName("DeliveredLabel")
    public String deliveredLabel;
    @SerializedName("ReadTime")
    public long readTime;
    @SerializedName("IsSubscribed")
    public boolean subscribed;
    @SerializedName("IsLiked")
    public boolean liked;
    @SerializedName("IsConcerned")
    public boolean isConcerned;
    @SerializedName("CanComment")
    public boolean canComment;
    /**
     * Server-reported flag, read through hasImage(), which subclasses may override to use
     * something else.
     */
    @SerializedName("HasImage")
    private boolean hasImage;
    @SerializedName("IsBright")
    public boolean isBright;
    @SerializedName("ClientId")
    public String clientId;

    /**
     * Local flag that neither format writes; isHydrated also counts any non-null message as
     * hydrated.
     */
    public boolean hydrated;

    /**
     * Not written by either format, yet it is compared in equals and hashCode.
     */
    public Bitmap image;

    public Post() {
    }

    /**
     * Reads in the order writeToParcel writes; strings may be null, and a boolean is true only
     * when its int is 1.
     */
    public Post(Parcel in) {
        super();
        id = in.readString();
        clientId = in.readString();
        message = in.readString();
        deliveredLabel = in.readString();
        liked = in.readInt() == 1;
        subscribed = in.readInt() == 1;
        canComment = in.readInt() == 1;
        hasImage = in.readInt() == 1;
        readTime = in.readLong();
        isBright = in.readInt() == 1;
        isConcerned = in.readInt() == 1;
    }

    /**
     * True once a message has arrived or the flag was set; for example, a post with message "hi"
     * and hydrated false is still hydrated.
     */
    public boolean isHydrated() {
        return message != null || hydrated;
    }

    /**
     * Replaces any existing clientId with a fresh random UUID string, so each call gives a new
     * value.
     */
    public void generateClientId() {
        clientId = UUID.randomUUID().toString();
    }

    /**
     * A readTime of zero or less counts as unread.
     */
    public boolean isRead() {
        return readTime > 0;
    }

    public boolean hasImage() {
        return hasImage;
    }

    public abstract String getDefaultImage();

    public String getClientId() {
        return clientId;
    }

    public abstract void markRead();

    public abstract int getCommentCount();

    public abstract int getLikeCount();

    public abstract boolean hasBackground();

    /**
     * Must stay in step with writeExternal; strings go through readObject so nulls survive, while
     * primitives use fixed-width reads.
     */
    @Override
    public void readExternal(ObjectInput objectInput) throws IOException, ClassNotFoundException {
        id = (String) objectInput.readObject();
        clientId = (String) objectInput.readObject();
        message = (String) objectInput.readObject();
        deliveredLabel = (String) objectInput.readObject();
        liked = objectInput.readBoolean();
        subscribed = objectInput.readBoolean();
        canComment = objectInput.readBoolean();
        hasImage = objectInput.readBoolean();
        readTime = objectInput.readLong();
        isBright = objectInput.readBoolean();
        isConcerned = objectInput.readBoolean();
    }

    @Override
    public void writeExternal(ObjectOutput objectOutput) throws IOException {
        objectOutput.writeObject(id);
        objectOutput.writeObject(clientId);
        objectOutput.writeObject(message);
        objectOutput.writeObject(deliveredLabel);
        objectOutput.writeBoolean(liked);
        objectOutput.writeBoolean(subscribed);
        objectOutput.writeBoolean(canComment);
        objectOutput.writeBoolean(hasImage);
        objectOutput.writeLong(readTime);
        objectOutput.writeBoolean(isBright);
        objectOutput.writeBoolean(isConcerned);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This field order is the parcel contract with Post(Parcel) and with subclasses that append
     * their fields after it.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(clientId);
        out.writeString(message);
        out.writeString(deliveredLabel);
        out.writeInt(liked ? 1 : 0);
        out.writeInt(subscribed ? 1 : 0);
        out.writeInt(canComment ? 1 : 0);
        out.writeInt(hasImage ? 1 : 0);
        out.writeLong(readTime);
        out.writeInt(isBright ? 1 : 0);
        out.writeInt(isConcerned ? 1 : 0);
    }

    /**
     * Post is abstract, so createFromParcel always throws; parcels must be read through a
     * subclass's own CREATOR.
     */
    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<Post> CREATOR = new Parcelable.Creator() {
        @Override
        public Post createFromParcel(Parcel in) {
            throw new IllegalStateException("Cannot create abstract class Post");
        }

        @Override
        public Post[] newArray(int size) {
            return new Post[size];
        }
    };

    /**
     * Needs the same runtime class, so posts of two different subclasses are never equal, even
     * with matching fields.
     */
    @Override
    @SuppressWarnings("RedundantIfStatement")
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final Post post = (Post) o;

        if (canComment != post.canComment) return false;
        if (hasImage != post.hasImage) return false;
        if (liked != post.liked) return false;
        if (readTime != post.readTime) return false;
        if (subscribed != post.subscribed) return false;
        if (clientId != null ? !clientId.equals(post.clientId) : post.clientId != null)
            return false;
        if (deliveredLabel != null ? !deliveredLabel.equals(post.deliveredLabel) : post.deliveredLabel != null)
            return false;
        if (id != null ? !id.equals(post.id) : post.id != null) return false;
        if (image != null ? !image.equals(post.image) : post.image != null) return false;
        if (message != null ? !message.equals(post.message) : post.message != null) return false;

        return true;
    }

    /**
     * Uses the same fields as equals with the multiplier 31; readTime is folded by XOR of its
     * halves, so a value of 5 contributes 5.
     */
    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (clientId != null ? clientId.hashCode() : 0);
        result = 31 * result + (message != null ? message.hashCode() : 0);
        result = 31 * result + (deliveredLabel != null ? deliveredLabel.hashCode() : 0);
        result = 31 * result + (image != null ? image.hashCode() : 0);
        result = 31 * result + (liked ? 1 : 0);
        result = 31 * result + (subscribed ? 1 : 0);
        result = 31 * result + (hasImage ? 1 : 0);
        result = 31 * result + (canComment ? 1 : 0);
        result = 31 * result + (int) (readTime ^ (readTime >>> 32));
        return result;
    }
}
