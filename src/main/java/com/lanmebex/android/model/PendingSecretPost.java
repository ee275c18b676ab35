/*
 * Holds a post being composed or queued to send: map coordinates, the chosen image URI, the
 * uploaded image URL and a promo id, on top of the fields it inherits from Post. It can be copied
 * as a Parcelable or written to a stream as an Externalizable. Each path handles the Post fields
 * first and then appends its own, so each path's read and write methods must keep the same field
 * order. Counts, default image, background and read marking return fixed empty values, and
 * hasImage looks at the attached URI.
 */
package com.lanmebex.android.model;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class PendingSecretPost extends Post implements Parcelable, Externalizable {
    private static final long serialVersionUID = 5207324161139734965L;
    /**
     * Kept in memory only: neither the parcel nor the stream format writes it, yet equals and
     * hashCode include it.
     */
    @SerializedName("Image")
    private Bitmap mPendingImage;
    @SerializedName("Lat")
    private double mLat;
    @SerializedName("Lng")
    private double mLng;
    private boolean mVerifiedPost = false;
    /**
     * Not written by either format, so a copy rebuilt from a parcel or stream has it null.
     */
    @SerializedName("Location")
    private ClientLocation mLocation;
    @SerializedName("ClientImageCdnUrl")
    private String mClientImageCdnUrl;
    /**
     * Local URI of the attached image; whether it is null alone decides hasImage.
     */
    private Uri mPendingUri;
    private boolean mImageSelected;
    /**
     * Written on both paths with no presence flag before it.
     */
    private String mPromoId;

    public PendingSecretPost() {

    }

    /**
     * Must read in exactly the order writeToParcel writes: Post fields through super, then lat,
     * lng, the two flags as 1/0 ints, the URI, the URL, the promo id and isBright.
     */
    public PendingSecretPost(Parcel in) {
        super(in);
        mLat = in.readDouble();
        mLng = in.readDouble();
        mVerifiedPost = in.readInt() == 1;
        mImageSelected = in.readInt() == 1;
        // Uses this class's loader so the Uri can be recreated; yields null when a null URI was
        // written.
        mPendingUri = in.readParcelable(PendingSecretPost.class.getClassLoader());
        mClientImageCdnUrl = in.readString();
        mPromoId = in.readString();
        // isBright was already read by Post; it is read again because writeToParcel appends it a
        // second time, and skipping this read would leave that value unread in the parcel.
        isBright = in.readInt() == 1;
    }

    /**
     * Mirrors writeExternal: a boolean flag comes before each optional object, so the field is
     * read only when the flag says it was written, and the following reads stay aligned.
     */
    @Override
    public void readExternal(ObjectInput objectInput) throws IOException, ClassNotFoundException {
        super.readExternal(objectInput);
        mLat = objectInput.readDouble();
        mLng = objectInput.readDouble();
        mVerifiedPost = objectInput.readBoolean();
        mImageSelected = objectInput.readBoolean();
        boolean hasPendingUri = objectInput.readBoolean();
        if (hasPendingUri) {
            // The URI travels as its string form and is parsed back; when the flag is false, the
            // field keeps the null it had from the no-arg constructor.
            String path = (String) objectInput.readObject();
            mPendingUri = Uri.parse(path);
        }
        boolean hasUrl = objectInput.readBoolean();
        if (hasUrl) {
            mClientImageCdnUrl = (String) objectInput.readObject();
        }
        // Read without a flag, because writeExternal passes the promo id to writeObject directly,
        // and writeObject can carry null.
        mPromoId = (String) objectInput.readObject();
        isBright = objectInput.readBoolean();
    }

    @Override
    public void writeExternal(ObjectOutput objectOutput) throws IOException {
        super.writeExternal(objectOutput);
        objectOutput.writeDouble(mLat);
        objectOutput.writeDouble(mLng);
        objectOutput.writeBoolean(mVerifiedPost);
        objectOutput.writeBoolean(mImageSelected);

        // The Uri itself is not written as an object; its toString form is written and then parsed
        // on read.
        if (mPendingUri != null) {
            objectOutput.writeBoolean(true);
            objectOutput.writeObject(mPendingUri.toString());
        } else {
            objectOutput.writeBoolean(false);
        }

        if (mClientImageCdnUrl != null) {
            objectOutput.writeBoolean(true);
            objectOutput.writeObject(mClientImageCdnUrl);
        } else {
            objectOutput.writeBoolean(false);
        }
        objectOutput.writeObject(mPromoId);
        objectOutput.writeBoolean(isBright);
    }

    /**
     * A pending post has no background, comments, likes or default image, and marking it read does
     * nothing.
     */
    @Override
    public boolean hasBackground() {
        return false;
    }

    @Override
    public void markRead() {

    }

    @Override
    public int getCommentCount() {
        return 0;
    }

    @Override
    public int getLikeCount() {
        return 0;
    }

    @Override
    public String getDefaultImage() {
        return null;
    }

    /**
     * Overrides Post's server-set HasImage flag, which plays no part here.
     */
    @Override
    public boolean hasImage() {
        // Image here is either attached or not
        return mPendingUri != null;
    }

    public boolean isVerifiedPosted() {
        return mVerifiedPost;
    }

    public void setIsVerifiedPosted(boolean isPosted) {
        mVerifiedPost = isPosted;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setLat(double lat) {
        mLat = lat;
    }

    public void setLng(double lng) {
        mLng = lng;
    }

    public String getClientImageCdnUrl() {
        return mClientImageCdnUrl;
    }

    public void setClientImageCdnUrl(final String clientImageCdnUrl) {
        mClientImageCdnUrl = clientImageCdnUrl;
    }

    public void setPromoId(String promoId) {
        mPromoId = promoId;
    }

    public String getPromoId() {
        return mPromoId;
    }

    public double getLat() {
        return mLat;
    }

    public double getLng() {
        return mLng;
    }

    public Uri getPendingUri() {
        return mPendingUri;
    }

    public void setPendingUri(Uri uri) {
        mPendingUri = uri;
    }

    public ClientLocation getmLocation() {
        return mLocation;
    }

    public void setmLocation(ClientLocation mLocation) {
        this.mLocation = mLocation;
    }

    public void setImageSelected(boolean selected) {
        mImageSelected = selected;
    }

    public boolean getImageSelected() {
        return mImageSelected;
    }

    /**
     * Booleans go out as 1 or 0 ints, and isBright is written again after Post already wrote it;
     * the Parcel constructor reads both copies.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeDouble(mLat);
        out.writeDouble(mLng);
        out.writeInt(mVerifiedPost ? 1 : 0);
        out.writeInt(mImageSelected ? 1 : 0);
        out.writeParcelable(mPendingUri, flags);
        out.writeString(mClientImageCdnUrl);
        out.writeString(mPromoId);
        out.writeInt(isBright ? 1 : 0);
    }

    /**
     * Lets Parcel rebuild this type through the Parcel constructor, which Post's own CREATOR
     * cannot do.
     */
    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<PendingSecretPost> CREATOR = new Parcelable.Creator() {
        @Override
        public PendingSecretPost createFromParcel(Parcel in) {
            return new PendingSecretPost(in);
        }

        @Override
        public PendingSecretPost[] newArray(int size) {
            return new PendingSecretPost[size];
        }
    };

    /**
     * Requires the same runtime class and equal Post fields. It compares coordinates with
     * Double.compare, so NaN equals NaN and 0.0 differs from -0.0. It then compares the verified
     * flag, location, bitmap, URI and CDN URL; the selection flag and promo id are not compared.
     */
    @Override
    @SuppressWarnings("RedundantIfStatement")
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final PendingSecretPost that = (PendingSecretPost) o;

        if (Double.compare(that.mLat, mLat) != 0) return false;
        if (Double.compare(that.mLng, mLng) != 0) return false;
        if (mVerifiedPost != that.mVerifiedPost) return false;
        if (mLocation != null ? !mLocation.equals(that.mLocation) : that.mLocation != null)
            return false;
        if (mPendingImage != null ? !mPendingImage.equals(that.mPendingImage) : that.mPendingImage != null)
            return false;
        if (mPendingUri != null ? !mPendingUri.equals(that.mPendingUri) : that.mPendingUri != null)
            return false;
        if (mClientImageCdnUrl != null ? !mClientImageCdnUrl.equals(that.mClientImageCdnUrl) : that.mClientImageCdnUrl != null)
            return false;

        return true;
    }

    /**
     * Combines the same fields equals compares, using the multiplier 31.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (mPendingImage != null ? mPendingImage.hashCode() : 0);
        long temp;
        // Folds the 64 bits of each double into an int by XOR of its halves; for example, bits
        // 0x0000000100000002 give 1 ^ 2 = 3.
        temp = Double.doubleToLongBits(mLat);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(mLng);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (mVerifiedPost ? 1 : 0);
        result = 31 * result + (mLocation != null ? mLocation.hashCode() : 0);
        result = 31 * result + (mPendingUri != null ? mPendingUri.hashCode() : 0);
        result = 31 * result + (mClientImageCdnUrl != null ? mClientImageCdnUrl.hashCode() : 0);
        return result;
    }
}
