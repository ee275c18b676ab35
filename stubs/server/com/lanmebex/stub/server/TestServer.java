/*
 * Test helper: starts the stand-in server (StandInServer) once and points the app's settings at
 * it (system properties lanmebex.server, lanmebex.sms, lanmebex.oss). Call it before any app
 * class is touched, since SecretSoul reads lanmebex.server into a static when it loads.
 */
package com.lanmebex.stub.server;

import java.io.IOException;
import java.io.UncheckedIOException;

public final class TestServer {
    private static StandInServer server;

    private TestServer() {
    }

    public static synchronized StandInServer start() {
        if (server == null) {
            try {
                server = StandInServer.start(0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            System.setProperty("lanmebex.server", server.baseUrl());
            System.setProperty("lanmebex.sms", server.smsGateway());
            System.setProperty("lanmebex.oss", server.objectStore());
        }
        return server;
    }
}
