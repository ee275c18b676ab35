/*
 * An empty class: it declares no fields or methods.
 */
package com.lanmebex.android.utils;

public class DialogUtil
{
}
