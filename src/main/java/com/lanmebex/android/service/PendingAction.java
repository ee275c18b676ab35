package com.lanmebex.android.service;

import android.os.Bundle;

/**
 * A service request waiting for its answer: the action code and the bundle sent with it.
 */
public class PendingAction {
    public final int actionCode;
    public final Bundle bundle;

    public PendingAction(int actionCode, Bundle bundle) {
        this.actionCode = actionCode;
        this.bundle = bundle;
    }
}
