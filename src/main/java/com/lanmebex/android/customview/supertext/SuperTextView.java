/*
 * A TextView that shows text passed to setSuperText as is, or hands it to a
 * SuperTextConversionUtil helper, picking the helper method by which of usingUrl and usingFace
 * were called first.
 */
package com.lanmebex.android.customview.supertext;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class SuperTextView extends TextView {

	private Context mContext;
	/**
	 * Both flags start false and are only ever set to true, so a mode stays on for this view once
	 * enabled.
	 */
	private boolean urlUsed = false;
	private boolean faceUsed = false;

	public SuperTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public SuperTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public SuperTextView(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * 使用Url识别功能
	 * */
	public void usingUrl() {
		urlUsed = true;
	}

	/**
	 * 使用表情识别功能
	 * */
	public void usingFace() {
		faceUsed = true;
	}

	public void setSuperText(String text) {
		// The combined case is tested first, since each single-flag branch would also match it.
		if (urlUsed && faceUsed) {
			SuperTextConversionUtil.getInstace(mContext).usingUrlFaceString(
					this, text);
		} else if (faceUsed) {
			SuperTextConversionUtil.getInstace(mContext).usingFaceString(this,
					text);
		} else if (urlUsed) {
			SuperTextConversionUtil.getInstace(mContext).usingUrlString(this,
					text);
		} else {
			setText(text);
		}

	}

}
