/*
 * Callbacks for long presses on text, image and GIF rows and background taps.
 */
package com.lanmebex.android.ui.chat;

public interface OnChatItemActionListener {

    public void onTextViewLongClicked(int position);

    public void onImageViewLongClicked(int position);

    public void onGifViewLongClicked(int position);

    public void onBackgroundClicked();
}
