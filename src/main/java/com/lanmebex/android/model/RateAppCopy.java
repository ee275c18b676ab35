/*
 * Carries a title, a message and yes/later/never button texts, and passes them between Android
 * components as a Parcelable. The Parcel constructor reads the five strings in the same order
 * writeToParcel writes them, and CREATOR is what Android calls to rebuild an instance.
 */
package com.lanmebex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RateAppCopy implements Parcelable {

	public String Title;
	public String Message;
	public String ButtonYes;
	public String ButtonLater;
	public String ButtonNever;

	public static final Parcelable.Creator<RateAppCopy> CREATOR = new Parcelable.Creator<RateAppCopy>() {
		public RateAppCopy createFromParcel(Parcel in) {
			return new RateAppCopy(in);
		}

		public RateAppCopy[] newArray(int size) {
			return new RateAppCopy[size];
		}
	};

	/**
	 * Empty constructor for building the object field by field, for example by Gson.
	 */
	public RateAppCopy() {
	}

	public RateAppCopy(Parcel in) {
		Title = in.readString();
		Message = in.readString();
		ButtonYes = in.readString();
		ButtonLater = in.readString();
		ButtonNever = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(Title);
		dest.writeString(Message);
		dest.writeString(ButtonYes);
		dest.writeString(ButtonLater);
		dest.writeString(ButtonNever);
	}
}
