/*
 * Stores each group's members as (group_id, voip) rows and returns them as ECGroupMember objects
 * built from the voip account. updateGroupMembers replaces a group's rows wholesale, so the list
 * read back is the last one written, in its order.
 */
package com.lanmebex.android.im.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.speedtong.sdk.im.ECGroupMember;

import java.util.ArrayList;
import java.util.List;

/**
 * The members of each group, as the IM service last listed them.
 */
public class GroupMemberSqlManager extends AbstractSQLManager {
    private static final String TABLE = "group_members";

    public static List<ECGroupMember> getGroupMembers(String groupId) {
        // rowid follows insertion order, so members come back in the order the last update listed
        // them.
        Cursor c = getDatabase().query(TABLE, new String[]{"voip"}, "group_id=?", new String[]{groupId},
                null, null, "rowid");
        List<ECGroupMember> members = new ArrayList<ECGroupMember>();
        try {
            while (c.moveToNext()) {
                members.add(new ECGroupMember(c.getString(0)));
            }
        } finally {
            c.close();
        }
        return members;
    }

    /** Replaces the stored members of the group with these. */
    public static void updateGroupMembers(String groupId, List<ECGroupMember> members) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            // The delete and the inserts share one transaction, so readers never see a
            // half-replaced group; an empty list leaves the group with no members.
            db.delete(TABLE, "group_id=?", new String[]{groupId});
            for (ECGroupMember member : members) {
                ContentValues values = new ContentValues();
                values.put("group_id", groupId);
                values.put("voip", member.getVoipAccount());
                // A voip repeated in the list breaks the primary key; insert then returns -1 and
                // only the first copy stays.
                db.insert(TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
