/*
 * Reads and writes contacts in the contacts table, one row per contact_id. Every write goes
 * through save, which updates only the columns a caller names and inserts the whole contact when
 * no row exists yet, so profile writes and flag writes don't overwrite each other. The "remark"
 * column carries the block flag and "is_friend" the friend flag; read turns any non-zero value of
 * either into true.
 */
package com.lanmebex.android.im.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmebex.android.im.model.ECContacts;

import java.util.ArrayList;
import java.util.List;

/**
 * Contacts as ECContacts.buildContentValues stores them; "remark" holds the block flag. A stored
 * contact's block flag is the user's own: it changes only through insertBlockContact and
 * updataBlock, and insertContact keeps it.
 */
public class ContactSqlManager extends AbstractSQLManager {
    private static final String TABLE = "contacts";

    /**
     * Null when no contact has this id.
     */
    public static ECContacts getContact(String id) {
        Cursor c = getDatabase().query(TABLE, null, "contact_id=?", new String[]{id}, null, null, null);
        try {
            return c.moveToFirst() ? read(c) : null;
        } finally {
            c.close();
        }
    }

    /** Stores a profile, keeping the block flag of a contact already stored. */
    public static void insertContact(ECContacts contact) {
        ContentValues profile = contact.buildContentValues();
        // With remark removed, an existing row's block flag survives; a new row still gets the
        // flag from buildContentValues through save's insert.
        profile.remove("remark");
        save(getDatabase(), contact, profile);
    }

    /** Marks each contact blocked, keeping the profile of one already stored. */
    public static void insertBlockContact(List<ECContacts> contacts) {
        SQLiteDatabase db = getDatabase();
        // One transaction for the whole list: either every contact is marked or, on an exception,
        // none is.
        db.beginTransaction();
        try {
            for (ECContacts contact : contacts) {
                ContentValues block = new ContentValues();
                block.put("remark", 1);
                // Existing rows get only remark=1; absent ones are inserted whole with remark=1.
                save(db, contact, block);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Unknown ids count as not blocked.
     */
    public static boolean isBlock(String id) {
        ECContacts contact = getContact(id);
        return contact != null && contact.getIsBlock();
    }

    public static void updataBlock(String id, boolean isBlock) {
        // A bare contact holding only the id and flag is what save inserts when the id is not
        // stored yet.
        ECContacts contact = new ECContacts(id);
        contact.setIsBlock(isBlock);
        ContentValues block = new ContentValues();
        block.put("remark", isBlock ? 1 : 0);
        save(getDatabase(), contact, block);
    }

    public static List<ECContacts> getFriendContacts(Context context) {
        // Friends only, sorted by username; uses the caller's context rather than SDKCoreHelper's,
        // so a different application context makes getDatabase rebuild the helper.
        Cursor c = getDatabase(context).query(TABLE, null, "is_friend=1", null, null, null, "username");
        List<ECContacts> friends = new ArrayList<ECContacts>();
        try {
            while (c.moveToNext()) {
                friends.add(read(c));
            }
        } finally {
            c.close();
        }
        return friends;
    }

    public static void updataFriend(String voip, boolean isFriend) {
        ECContacts contact = new ECContacts(voip);
        contact.setIsFriend(isFriend);
        ContentValues friend = new ContentValues();
        friend.put("is_friend", isFriend ? 1 : 0);
        save(getDatabase(), contact, friend);
    }

    /** Updates the given columns of the stored contact, or stores the whole contact when absent. */
    private static void save(SQLiteDatabase db, ECContacts contact, ContentValues changed) {
        String[] id = {contact.getContactid()};
        // update returns the count of rows changed, and 0 means the id is not stored yet. Example:
        // updataFriend("x", true) on an unknown id inserts x's default values, with is_friend set
        // to 1 by putAll.
        if (db.update(TABLE, changed, "contact_id=?", id) == 0) {
            ContentValues values = contact.buildContentValues();
            values.putAll(changed);
            db.insert(TABLE, null, values);
        }
    }

    private static ECContacts read(Cursor c) {
        ECContacts contact = new ECContacts(c.getString(c.getColumnIndexOrThrow("contact_id")));
        contact.setGender(c.getInt(c.getColumnIndexOrThrow("gender")));
        contact.setNickname(c.getString(c.getColumnIndexOrThrow("username")));
        contact.setUniversity(c.getString(c.getColumnIndexOrThrow("univ")));
        contact.setIsFriend(c.getInt(c.getColumnIndexOrThrow("is_friend")) != 0);
        contact.setSig(c.getString(c.getColumnIndexOrThrow("sig")));
        contact.setIsBlock(c.getInt(c.getColumnIndexOrThrow("remark")) != 0);
        contact.setAvatarUrl(c.getString(c.getColumnIndexOrThrow("avatar")));
        return contact;
    }
}
