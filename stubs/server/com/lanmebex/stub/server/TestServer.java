/*
 * Test helper: starts the stand-in server (StandInServer) once per JVM and points the app's
 * settings at it (system properties lanmebex.server, lanmebex.sms, lanmebex.oss). Call it before
 * any app class is touched, since SecretSoul reads lanmebex.server into a static when it loads.
 * The guard is a system property, so Robolectric sandboxes with their own class loaders share one
 * server; sms() therefore reads the gateway over HTTP.
 */
package com.lanmebex.stub.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class TestServer {
    private TestServer() {
    }

    /** Starts the stand-in unless this JVM already has one; returns its base URL. */
    public static synchronized String start() {
        if (System.getProperty("lanmebex.stub.started") == null) {
            try {
                StandInServer server = StandInServer.start(0);
                System.setProperty("lanmebex.server", server.baseUrl());
                System.setProperty("lanmebex.sms", server.smsGateway());
                System.setProperty("lanmebex.oss", server.objectStore());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            System.setProperty("lanmebex.stub.started", "true");
        }
        return System.getProperty("lanmebex.server");
    }

    /** The SMS texts the gateway got for a mobile number, oldest first, as the user reads them. */
    public static List<String> sms(String mobile) {
        try (InputStream in = new URL(start() + "/webservice/sms.php?method=Query&mobile="
                + URLEncoder.encode(mobile, "UTF-8")).openStream()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return text.isEmpty() ? new ArrayList<String>() : Arrays.asList(text.split("\n"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
