/*
 * Builds dialogs from the single custom_dialog layout. Callers set texts, colors and click
 * listeners on the Builder, then call one of two build methods: buildDefaultAquireDialog shows
 * only the message and a fixed OK button, while createDialog shows each of its three buttons only
 * when that button's text is non-empty and applies any given colors. Each shown button dismisses
 * the dialog after calling its listener, if one was set.
 */
package com.lanmebex.android.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lanmebex.android.R;

public class PaoPaoDialog extends Dialog {

    public PaoPaoDialog(Context context) {
        super(context);
    }

    public PaoPaoDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Holds plain values only; no dialog is touched until a build method runs, so setters may be
     * called in any order and one Builder can build several dialogs.
     */
    public static class Builder {
        private Context mContext;

        private String mTitle;
        private String mTitleTextColor;
        private String mMessage;
        private String mMessageTextColor;
        private String mPositiveText;
        private String mPositiveTextColor;
        private String mNegativeText;
        private String mNegativeTextColor;
        private String mCancelText;
        private String mCancelTextColor;
        /**
         * Called with the dialog and a DialogInterface button constant before the dialog is
         * dismissed; when null, the button only dismisses.
         */
        DialogInterface.OnClickListener mNegativeListener;
        DialogInterface.OnClickListener mPositiveListener;
        DialogInterface.OnClickListener mCancelListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(String title) {
            this.mTitle = title;
            return this;
        }

        /**
         * The resId overloads resolve the string immediately through the Context, so the text is
         * fixed at the time the setter is called.
         */
        public Builder setTitle(int resId) {
            this.mTitle = mContext.getString(resId);
            return this;
        }

        public Builder setTitleTextColor(String textColor) {
            this.mTitleTextColor = textColor;
            return this;
        }

        public Builder setMessage(String message) {
            this.mMessage = message;
            return this;
        }

        public Builder setMessage(int resId) {
            this.mMessage = mContext.getString(resId);
            return this;
        }

        public Builder setMessageTextColor(String textColor) {
            this.mMessageTextColor = textColor;
            return this;
        }

        public Builder setPositiveText(String text) {
            this.mPositiveText = text;
            return this;
        }

        public Builder setPositiveText(int resId) {
            this.mPositiveText = mContext.getString(resId);
            return this;
        }

        public Builder setPositiveListener(DialogInterface.OnClickListener listener) {
            this.mPositiveListener = listener;
            return this;
        }

        public Builder setPositiveTextColor(String textColor) {
            this.mPositiveTextColor = textColor;
            return this;
        }

        public Builder setNegativeText(String text) {
            this.mNegativeText = text;
            return this;
        }

        public Builder setNegativeText(int resId) {
            this.mNegativeText = mContext.getString(resId);
            return this;
        }

        public Builder setNegativeListener(DialogInterface.OnClickListener listener) {
            this.mNegativeListener = listener;
            return this;
        }

        public Builder setNegativeTextColor(String textColor) {
            this.mNegativeTextColor = textColor;
            return this;
        }

        public Builder setCancelText(String text) {
            this.mCancelText = text;
            return this;
        }

        public Builder setCancelText(int resId) {
            this.mCancelText = mContext.getString(resId);
            return this;
        }

        public Builder setCancelListener(DialogInterface.OnClickListener listener) {
            this.mCancelListener = listener;
            return this;
        }

        public Builder setCancelTextColor(String textColor) {
            this.mCancelTextColor = textColor;
            return this;
        }

        /**
         * Uses only mMessage and the alert_ok string; stored colors, titles, listeners and custom
         * button texts have no effect on this dialog.
         */
        public PaoPaoDialog buildDefaultAquireDialog() {

            final PaoPaoDialog dialog = new PaoPaoDialog(mContext);
            // Setting windowAnimations on the attributes object applies the CustomDialogAnimation
            // style when the dialog appears and disappears.
            dialog.getWindow().getAttributes().windowAnimations = R.style.CustomDialogAnimation;
            // Must come before setContentView, because Android rejects window features requested
            // after content has been set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialog);

            TextView message = (TextView) dialog.findViewById(R.id.custom_dialog_message);
            TextView textOK = (TextView) dialog.findViewById(R.id.custom_dialog_positive);

            // set the dialog message content
            if (!TextUtils.isEmpty(mMessage))
                message.setText(mMessage);
            // The OK label is fixed here; text given to setPositiveText does not reach this
            // dialog.
            textOK.setText(mContext.getString(R.string.alert_ok));
            textOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Hides the negative and cancel buttons and both dividers, leaving a single OK button.
            dialog.findViewById(R.id.custom_dialog_negative).setVisibility(View.GONE);
            dialog.findViewById(R.id.custom_dialog_cancel).setVisibility(View.GONE);
            dialog.findViewById(R.id.negative_positive_divider).setVisibility(View.GONE);
            dialog.findViewById(R.id.cancel_negative_divider).setVisibility(View.GONE);

            return dialog;

        }

        /**
         * Each button follows one rule: empty or null text hides its view, otherwise its text and
         * click handler are set; colors are applied first, even to views that end up hidden.
         */
        public PaoPaoDialog createDialog() {

            final PaoPaoDialog dialog = new PaoPaoDialog(mContext);
            dialog.getWindow().getAttributes().windowAnimations = R.style.CustomDialogAnimation;
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialog);

            TextView message = (TextView) dialog.findViewById(R.id.custom_dialog_message);
            TextView textOK = (TextView) dialog.findViewById(R.id.custom_dialog_positive);
            TextView textYES = (TextView) dialog.findViewById(R.id.custom_dialog_negative);
            TextView textNO = (TextView) dialog.findViewById(R.id.custom_dialog_cancel);

            // set the dialog message content
            if (!TextUtils.isEmpty(mMessage))
                message.setText(mMessage);
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, e.g.
            // "ff0000" without the leading #, and that exception leaves this method.
            if (!TextUtils.isEmpty(mMessageTextColor))
                message.setTextColor(Color.parseColor(mMessageTextColor));
            if (!TextUtils.isEmpty(mPositiveTextColor))
                textOK.setTextColor(Color.parseColor(mPositiveTextColor));
            if (!TextUtils.isEmpty(mNegativeTextColor))
                textYES.setTextColor(Color.parseColor(mNegativeTextColor));
            if (!TextUtils.isEmpty(mCancelTextColor))
                textNO.setTextColor(Color.parseColor(mCancelTextColor));

            // textOK is the positive button; textYES and textNO below are the negative and cancel
            // buttons in the layout.
            if (!TextUtils.isEmpty(mPositiveText)) {
                textOK.setText(mPositiveText);
                if (mPositiveListener != null) {
                    textOK.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The listener runs first, so it can still read the dialog's views
                            // before dismissal.
                            mPositiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                            dialog.dismiss();
                        }
                    });
                }
                else {
                    textOK.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                }
            }
            else {
                // The divider between negative and positive goes with the positive button.
                textOK.setVisibility(View.GONE);
                dialog.findViewById(R.id.negative_positive_divider).setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(mNegativeText)) {
                textYES.setText(mNegativeText);
                if (mNegativeListener != null) {
                    textYES.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mNegativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                            dialog.dismiss();
                        }
                    });
                }
                else {
                    textYES.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                }
            }
            else {
                // Hides the same divider as a missing positive text; e.g. positive "OK", cancel
                // "Back" and no negative text hides the negative button and that divider, while
                // cancel_negative_divider stays visible.
                textYES.setVisibility(View.GONE);
                dialog.findViewById(R.id.negative_positive_divider).setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(mCancelText)) {
                textNO.setText(mCancelText);
                if (mCancelListener != null) {
                    textNO.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The cancel button reports BUTTON_NEUTRAL to its listener.
                            mCancelListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
                            dialog.dismiss();
                        }
                    });
                }
                else {
                    textNO.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                }
            }
            else {
                // Only the divider between cancel and negative is tied to the cancel button.
                textNO.setVisibility(View.GONE);
                dialog.findViewById(R.id.cancel_negative_divider).setVisibility(View.GONE);
            }

            // The dialog is returned unshown; the caller decides when to call show().
            return dialog;

        }

    }
}
