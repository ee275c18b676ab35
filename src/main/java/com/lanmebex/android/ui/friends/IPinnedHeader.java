/*
 * Reports a pinned header's state for a position, one of three codes, and configures its view.
 */
package com.lanmebex.android.ui.friends;

import android.view.View;

public interface IPinnedHeader {
	int PINNED_HEADER_GONE = 0;
	int PINNED_HEADER_VISIBLE = 1;
	int PINNED_HEADER_PUSHED_UP = 2;
	void configurePinnedHeader(View view, int position);
	int getPinnedHeaderState(int position);
}
