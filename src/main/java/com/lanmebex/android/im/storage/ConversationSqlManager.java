/*
 * Keeps the conversation list, one row per session with its name, last message text and time, and
 * unread count. IMessageSqlManager calls updateSession inside its insert transaction, so a message
 * and its session row change together. markAtRead clears the count and has the message observers
 * notified.
 */
package com.lanmebex.android.im.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmebex.android.im.chat.mode.Conversation;
import com.speedtong.sdk.im.ECMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per chat session: its name, last message and count of unread received messages.
 */
public class ConversationSqlManager extends AbstractSQLManager {

    /** Newest first. */
    public static List<Conversation> getConversations() {
        // This column order fixes the indices 0 to 4 read below.
        Cursor c = getDatabase().query("conversations",
                new String[]{"session_id", "username", "content", "date_time", "unread_count"},
                null, null, null, null, "date_time DESC");
        List<Conversation> conversations = new ArrayList<Conversation>();
        try {
            while (c.moveToNext()) {
                conversations.add(new Conversation(c.getString(0), c.getString(1), c.getString(2), c.getLong(3),
                        c.getInt(4)));
            }
        } finally {
            c.close();
        }
        return conversations;
    }

    public static void markAtRead(String sessionId) {
        getDatabase().execSQL("UPDATE conversations SET unread_count=0 WHERE session_id=?", new Object[]{sessionId});
        IMessageSqlManager.notifyMsgChanged();
    }

    /** Makes the message the session's last; a received one also counts as unread. */
    static void updateSession(SQLiteDatabase db, String sessionId, String username, ECMessage message) {
        // Creates the row with zero unread only for a new session, so the UPDATE below always
        // finds a row and an existing count is kept.
        db.execSQL("INSERT OR IGNORE INTO conversations (session_id, unread_count) VALUES (?, 0)",
                new Object[]{sessionId});
        // Example: a session with 2 unread gets a received message and goes to 3; a sent one
        // leaves it at 2 while still replacing the text and time.
        db.execSQL("UPDATE conversations SET username=?, content=?, date_time=?, unread_count=unread_count+?"
                + " WHERE session_id=?", new Object[]{username, message.getBody(), message.getMsgTime(),
                message.getDirection() == ECMessage.Direction.RECEIVE ? 1 : 0, sessionId});
    }
}
