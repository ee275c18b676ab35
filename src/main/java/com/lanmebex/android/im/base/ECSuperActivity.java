package com.lanmebex.android.im.base;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the IM screens: shows the layout the screen names.
 */
public abstract class ECSuperActivity extends Activity {

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
    }
}
