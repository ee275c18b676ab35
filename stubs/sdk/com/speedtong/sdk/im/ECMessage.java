// Stand-in for the speedtong (Yuntongxun) IM SDK's ECMessage (com.speedtong.sdk.im), which no
// registry serves: one text message of a chat session (a contact's or a group's id).
package com.speedtong.sdk.im;

public class ECMessage {
    public enum Direction { SEND, RECEIVE }

    private String msgId;
    private String from;
    private String to;
    private String body;
    private long msgTime;
    private Direction direction = Direction.SEND;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public Direction getDirection() {
        return direction;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }
}
