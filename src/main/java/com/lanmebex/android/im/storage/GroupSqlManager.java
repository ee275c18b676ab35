/*
 * Records joined groups in im_groups by their id alone.
 */
package com.lanmebex.android.im.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.speedtong.sdk.im.ECGroup;

/**
 * The IM groups the user has joined.
 */
public class GroupSqlManager extends AbstractSQLManager {

    public static ECGroup getECGroup(String groupId) {
        // Column 0 is group_id, the table's only column; null comes back for an unknown group.
        Cursor c = getDatabase().query("im_groups", null, "group_id=?", new String[]{groupId}, null, null, null);
        try {
            return c.moveToFirst() ? new ECGroup(c.getString(0)) : null;
        } finally {
            c.close();
        }
    }

    public static void insertGroup(ECGroup group) {
        ContentValues values = new ContentValues();
        values.put("group_id", group.getGroupId());
        // Replacing on conflict means storing an already stored group leaves one row instead of
        // failing.
        getDatabase().insertWithOnConflict("im_groups", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
