/*
 * Lets a caller ask its host to show a dialog fragment or the invite dialog.
 */
package com.lanmebex.android.ui;

import android.app.DialogFragment;

public interface DialogShower {
    void showDialog(DialogFragment dialog);
    void showInviteDialog();
}
