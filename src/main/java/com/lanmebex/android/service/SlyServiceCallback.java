/*
 * Wraps a SlyServiceResponder as a Parcelable by writing it as a strong binder and reading it
 * back.
 */
package com.lanmebex.android.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries a SlyServiceResponder in a start intent ("e_callback"), so that SlyService answers it
 * directly instead of through a Messenger.
 */
public class SlyServiceCallback implements Parcelable {
    private final SlyServiceResponder mResponder;

    public static final Parcelable.Creator<SlyServiceCallback> CREATOR = new Parcelable.Creator<SlyServiceCallback>() {
        public SlyServiceCallback createFromParcel(Parcel in) {
            // The cast needs the very object that was written, which readStrongBinder returns only
            // when the parcel is read in the process that wrote it.
            return new SlyServiceCallback((SlyServiceResponder) in.readStrongBinder());
        }

        public SlyServiceCallback[] newArray(int size) {
            return new SlyServiceCallback[size];
        }
    };

    public SlyServiceCallback(SlyServiceResponder responder) {
        mResponder = responder;
    }

    public SlyServiceResponder getResponder() {
        return mResponder;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStrongBinder(mResponder);
    }
}
