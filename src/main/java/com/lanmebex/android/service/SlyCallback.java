package com.lanmebex.android.service;

import android.os.Bundle;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Retrofit callback for SlyService actions. It puts the HTTP status under "e_s_c" and the reason
 * under "e_r_p" in the action's bundle, runs onSuccess or onFailure, and then hands the bundle to
 * the OnCompleteListener when there is one. A failure without a response (no network) gives 0.
 */
public class SlyCallback<T> implements Callback<T> {
    private final Bundle mBundle;
    private final SlyService.OnCompleteListener mListener;

    public SlyCallback(Bundle bundle, SlyService.OnCompleteListener listener) {
        mBundle = bundle;
        mListener = listener;
    }

    public void onSuccess(T t, Response response) {
    }

    public void onFailure(RetrofitError error) {
    }

    @Override
    public void success(T t, Response response) {
        mBundle.putInt("e_s_c", response.getStatus());
        mBundle.putString("e_r_p", response.getReason());
        onSuccess(t, response);
        complete();
    }

    @Override
    public void failure(RetrofitError error) {
        Response response = error.getResponse();
        mBundle.putInt("e_s_c", response != null ? response.getStatus() : 0);
        mBundle.putString("e_r_p", response != null ? response.getReason() : error.getMessage());
        onFailure(error);
        complete();
    }

    private void complete() {
        if (mListener != null) {
            mListener.onComplete(mBundle);
        }
    }
}
