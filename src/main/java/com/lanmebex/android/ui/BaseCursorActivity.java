package com.lanmebex.android.ui;

/**
 * Base of the launch screen (MainActivity): a plain AbstractSecretActivity.
 */
public abstract class BaseCursorActivity extends AbstractSecretActivity {
}
