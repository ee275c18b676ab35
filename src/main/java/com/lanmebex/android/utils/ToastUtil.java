/*
 * Shows a message string as a short-duration Android toast.
 */
package com.lanmebex.android.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void ShowToast(Context context, String showMsg) {
        Toast.makeText(context, showMsg, Toast.LENGTH_SHORT).show();
    }

}
