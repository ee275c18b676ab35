/*
 * An abstract Binder whose subclasses receive a response as request code, result, request id and
 * Bundle.
 */
package com.lanmebex.android.service;

import android.os.Binder;
import android.os.Bundle;

public abstract class SlyServiceResponder extends Binder {
    
    public abstract void onServiceResponse(int requestCode, int result, String requestId, Bundle response);
}
