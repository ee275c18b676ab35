/*
 * Opens the shared IM database, im.db, for every storage manager through one static
 * SQLiteOpenHelper. getDatabase rebuilds the helper when none exists or the caller's application
 * context differs from the stored one, closing the old helper first. The tables are created only
 * when the database file is new.
 */
package com.lanmebex.android.im.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanmebex.android.im.SDKCoreHelper;

/**
 * The IM side's own database: contacts, groups and their members, conversations and messages.
 */
abstract class AbstractSQLManager {
    private static final int VERSION = 1;
    private static SQLiteOpenHelper sHelper;
    private static Context sContext;

    /**
     * Uses the context that SDKCoreHelper holds.
     */
    static SQLiteDatabase getDatabase() {
        return getDatabase(SDKCoreHelper.getContext());
    }

    /**
     * Synchronized so two threads cannot each build and store their own helper.
     */
    static synchronized SQLiteDatabase getDatabase(Context context) {
        Context app = context.getApplicationContext();
        if (sHelper == null || sContext != app) {
            if (sHelper != null) {
                sHelper.close();
            }
            sContext = app;
            sHelper = new SQLiteOpenHelper(app, "im.db", null, VERSION) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // Runs once, when im.db does not exist yet.
                    db.execSQL("CREATE TABLE contacts (contact_id TEXT PRIMARY KEY, gender INTEGER, username TEXT,"
                            + " univ TEXT, is_friend INTEGER, sig TEXT, remark INTEGER, avatar TEXT)");
                    db.execSQL("CREATE TABLE im_groups (group_id TEXT PRIMARY KEY)");
                    // Composite key: a member appears at most once per group.
                    db.execSQL("CREATE TABLE group_members (group_id TEXT, voip TEXT, PRIMARY KEY (group_id, voip))");
                    db.execSQL("CREATE TABLE conversations (session_id TEXT PRIMARY KEY, username TEXT, content TEXT,"
                            + " date_time INTEGER, unread_count INTEGER)");
                    db.execSQL("CREATE TABLE im_messages (msg_id TEXT PRIMARY KEY, session_id TEXT, sender TEXT,"
                            + " content TEXT, date_time INTEGER, direction INTEGER)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        // The helper opens the database on the first call and returns the same open instance
        // afterwards.
        return sHelper.getWritableDatabase();
    }
}
