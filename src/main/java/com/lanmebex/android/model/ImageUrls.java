/*
 * Wraps a single image URL stored under the JSON key "default" and passes it through Parcelable
 * and Externalizable, each writing just that one string. equals and hashCode both depend on that
 * string alone.
 */
package com.lanmebex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

@SuppressWarnings("serial")
public class ImageUrls implements Parcelable,Externalizable {

	private static final long serialVersionUID = 7885365882977392985L;

	@SerializedName("default")
	public String defaultImage;
	
	/**
	 * Externalizable deserialization needs this public no-arg constructor, and readExternal then
	 * fills the field.
	 */
	public ImageUrls() {
		
	}
	
	public ImageUrls(Parcel in) {
		this.defaultImage = in.readString();
	}
	
	public ImageUrls(String url) {
		this.defaultImage = url;
	}
	
	/**
	 * Rebuilds instances from a Parcel through the Parcel constructor.
	 */
	public static final Parcelable.Creator<ImageUrls> CREATOR = new Parcelable.Creator<ImageUrls>()
	{
		@Override
		public ImageUrls createFromParcel(Parcel in) {
			return new ImageUrls(in);
		}

		@Override
		public ImageUrls[] newArray(int size) {
			return new ImageUrls[size];
		}
		
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(this.defaultImage);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ImageUrls imageUrls = (ImageUrls) o;

		// Null-safe comparison: two null URLs are equal, and a null never equals a non-null URL.
		if (defaultImage != null ? !defaultImage.equals(imageUrls.defaultImage) : imageUrls.defaultImage != null)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		// A null URL hashes to 0, consistent with equals treating two nulls as equal.
		return defaultImage != null ? defaultImage.hashCode() : 0;
	}

	@Override
	public void readExternal(ObjectInput input) throws IOException,
			ClassNotFoundException {
		defaultImage = (String) input.readObject();
	}

	@Override
	public void writeExternal(ObjectOutput output) throws IOException {
		output.writeObject(defaultImage);
	}
}
