/*
 * Declares an empty class with no fields, methods or superclass.
 */
package com.lanmebex.android.ui.expshop;

public class ExpConfigActivity {
}
