package com.lanmebex.android.im.chat.mode;

/**
 * One chat session in the conversation list: with a contact or in a group, by its id.
 */
public class Conversation {
    private final String sessionId;
    private final String username;
    private final String content;
    private final long dateTime;
    private final int unreadCount;

    public Conversation(String sessionId, String username, String content, long dateTime, int unreadCount) {
        this.sessionId = sessionId;
        this.username = username;
        this.content = content;
        this.dateTime = dateTime;
        this.unreadCount = unreadCount;
    }

    public String getSessionId() {
        return sessionId;
    }

    /** The contact's or the group's name. */
    public String getUsername() {
        return username;
    }

    /** The last message's text. */
    public String getContent() {
        return content;
    }

    public long getDateTime() {
        return dateTime;
    }

    public int getUnreadCount() {
        return unreadCount;
    }
}
