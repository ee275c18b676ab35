/*
 * Stores chat messages in im_messages, keyed by msg_id, and loads a session's messages back as
 * ECMessage objects. insertIMessage writes the message and updates its conversation row in one
 * transaction, then notifies each registered adapter through notifyMsgChanged;
 * ConversationSqlManager.markAtRead uses the same notification. The observer list is static, so an
 * adapter stays in it until it is unregistered.
 */
package com.lanmebex.android.im.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmebex.android.im.base.CCPListAdapter;
import com.speedtong.sdk.im.ECMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of every chat session. Registered adapters reload whenever messages or sessions
 * change.
 */
public class IMessageSqlManager extends AbstractSQLManager {
    private static final List<CCPListAdapter<?>> sObservers = new ArrayList<CCPListAdapter<?>>();

    public static void registerMsgObserver(CCPListAdapter<?> observer) {
        // Registering the same adapter twice keeps one entry, so it is notified once.
        if (!sObservers.contains(observer)) {
            sObservers.add(observer);
        }
    }

    public static void unregisterMsgObserver(CCPListAdapter<?> observer) {
        sObservers.remove(observer);
    }

    static void notifyMsgChanged() {
        // The copy lets an observer unregister itself, or others, while being notified.
        for (CCPListAdapter<?> observer : new ArrayList<CCPListAdapter<?>>(sObservers)) {
            observer.notifyChange();
        }
    }

    /** Stores the message in the session named username, which it then leads. */
    public static void insertIMessage(String sessionId, String username, ECMessage message) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("msg_id", message.getMsgId());
            values.put("session_id", sessionId);
            values.put("sender", message.getFrom());
            values.put("content", message.getBody());
            values.put("date_time", message.getMsgTime());
            // Direction is stored as its enum ordinal and turned back with values() on load, so
            // both depend on the enum's order staying the same.
            values.put("direction", message.getDirection().ordinal());
            // A message id already stored is overwritten rather than duplicated.
            db.insertWithOnConflict("im_messages", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            ConversationSqlManager.updateSession(db, sessionId, username, message);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Reached only when the transaction ended without an exception, after the commit, so
        // observers read the new data.
        notifyMsgChanged();
    }

    /** Oldest first. */
    public static List<ECMessage> queryIMessages(String sessionId) {
        Cursor c = getDatabase().query("im_messages",
                new String[]{"msg_id", "sender", "content", "date_time", "direction"},
                "session_id=?", new String[]{sessionId}, null, null, "date_time, rowid");
        List<ECMessage> messages = new ArrayList<ECMessage>();
        try {
            while (c.moveToNext()) {
                ECMessage message = new ECMessage();
                message.setMsgId(c.getString(0));
                message.setFrom(c.getString(1));
                message.setBody(c.getString(2));
                message.setMsgTime(c.getLong(3));
                message.setDirection(ECMessage.Direction.values()[c.getInt(4)]);
                messages.add(message);
            }
        } finally {
            c.close();
        }
        return messages;
    }
}
