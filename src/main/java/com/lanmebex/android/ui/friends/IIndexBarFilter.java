/*
 * Lets an index bar report a touch position, action and letter.
 */
package com.lanmebex.android.ui.friends;

public interface IIndexBarFilter {
	void filterList(float processY, int act, String letter);
}
