/*
 * Rebuilds one expression group from a database row, looking each column up by name; the index
 * list is read from a blob through Util.fromByteArray.
 */
package com.lanmebex.android.model;

import android.database.Cursor;

import com.lanmebex.android.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class ExpressionKind {
    public String name = "";
    public String rootPath = "";
    public List<String> index = new ArrayList<String>();
    public String iconPath = "";

    /**
     * Returns null for a null cursor; otherwise the cursor must already sit on a row that has all
     * four columns.
     */
    public static ExpressionKind fromCursor(Cursor cn) {
        ExpressionKind e = new ExpressionKind();
        if (cn != null) {
            e.name = cn.getString(cn.getColumnIndex("name"));
            e.rootPath = cn.getString(cn.getColumnIndex("root_path"));
            // The index list is stored as a serialized blob
            e.index = (List<String>) Util.fromByteArray(cn.getBlob(cn.getColumnIndex("index_data")));
            e.iconPath = cn.getString(cn.getColumnIndex("icon_path"));
        } else {
            e = null;
        }
        return e;
    }
}
