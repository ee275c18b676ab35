/*
 * Single instance that tracks the soft keyboard's height in the "Account" preferences under
 * "keyboard_height", and shows, hides or detects the keyboard. The constructor seeds that key with
 * an estimate. setOnKeyBoardStatusListener watches layout changes on a root view, replaces the
 * estimate with a measured height when the keyboard appears, and notifies the listener.
 * getKeyboardHeight reads whatever was stored last.
 */
package com.lanmebex.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils
{
    private static KeyboardUtils instance;
    private int defaultHeight = 0;
    private SharedPreferences sp;

    private KeyboardUtils(Context context)
    {
        sp = context.getSharedPreferences("Account", Context.MODE_PRIVATE);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Estimate from the screen height, e.g. (1920 - 70) / 2 = 925 pixels.
        defaultHeight = (dm.heightPixels - 70) / 2;
        // Written unconditionally, so a height measured in an earlier process is replaced by the
        // estimate until the listener measures again.
        sp.edit().putInt("keyboard_height", defaultHeight).commit();
    }

    public static KeyboardUtils getInstance(Context context)
    {
        if (instance == null)
            instance = new KeyboardUtils(context);
        return instance;
    }

    public int getKeyboardHeight()
    {
        // The default only matters if the key is missing, which the constructor prevents.
        return sp.getInt("keyboard_height", defaultHeight);
    }

    public void hideSoftKeyboard(View v)
    {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public void showSoftKeyboard(View v)
    {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
    }

    public boolean isKeyboardShow(View rootView)
    {
        boolean mIsShowing = false;
        final View rView = rootView;

        Rect r = new Rect();
        rView.getWindowVisibleDisplayFrame(r);
        int declaredHeight = rView.getRootView()
                .getHeight();
        int visibleHeight = r.bottom - r.top;

        // Example: a 1920 px root with a 1100 px visible frame differs by 820, above the 100 px
        // threshold, so the keyboard counts as shown; smaller gaps count as hidden.
        if (declaredHeight - visibleHeight > 100)
        {
            mIsShowing = true;
        }

        return mIsShowing;
    }

    /**
     * 通过可见区域高度的变化检测键盘的显示与隐藏，显示时记录键盘高度
     **/
    public void setOnKeyBoardStatusListener(View rootView, final KeyboardStatusListener listener)
    {
        final View rView = rootView;
        // Each call adds another layout listener; none is removed here.
        rView.getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener()
                        {
                            int mInitialHeightDiff = -1;
                            boolean isShowing = false;

                            @Override
                            public void onGlobalLayout()
                            {
                                Rect r = new Rect();
                                rView.getWindowVisibleDisplayFrame(r);
                                int declaredHeight = rView.getRootView().getHeight();
                                int visibleHeight = r.bottom - r.top;
                                int heightDiff = declaredHeight - visibleHeight;
                                // The gap seen at the first layout becomes the baseline for the
                                // no-keyboard state.
                                if (mInitialHeightDiff < 0)
                                {
                                    mInitialHeightDiff = heightDiff;
                                }
                                if (heightDiff != mInitialHeightDiff)
                                {
                                    // isShowing makes show fire once per appearance, and the
                                    // height is stored only on that first changed layout.
                                    if (!isShowing)
                                    {
                                        // Example: root 1920, visible frame top 60 and bottom 1100
                                        // gives a gap of 880, stored as 880 - 60 = 820.
                                        sp.edit().putInt("keyboard_height", heightDiff - r.top).commit();
                                        Log.e("Keyboard", "onKeyboardShow");
                                        isShowing = true;
                                        listener.onKeyboardShow();
                                    }
                                }
                                else if (isShowing)
                                {
                                    Log.e("Keyboard", "onKeyboardHide");
                                    isShowing = false;
                                    listener.onKeyboardHide();
                                }
                            }
                        });

    }

    public interface KeyboardStatusListener
    {
        void onKeyboardShow();

        void onKeyboardHide();
    }
}
