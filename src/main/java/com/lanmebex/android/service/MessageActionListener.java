package com.lanmebex.android.service;

/**
 * Told by MessageService when a message it sent has reached the server and taken the server's id.
 */
public interface MessageActionListener {
    void onMessageSendSuccess();
}
