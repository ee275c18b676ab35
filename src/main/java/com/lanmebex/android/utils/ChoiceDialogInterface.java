/*
 * Callback pair for a two-way choice dialog, one method per answer.
 */
package com.lanmebex.android.utils;

public interface ChoiceDialogInterface
{
    void onYesClicked();
    void onNoClicked();
}
