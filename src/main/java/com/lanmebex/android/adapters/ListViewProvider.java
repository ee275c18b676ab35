/*
 * Gives access to a list view and its cursor adapter.
 */
package com.lanmebex.android.adapters;

import android.widget.CursorAdapter;
import android.widget.ListView;

public interface ListViewProvider {
    ListView getListView();

    CursorAdapter getCursorAdapter();
}
