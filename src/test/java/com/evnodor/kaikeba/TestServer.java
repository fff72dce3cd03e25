package com.evnodor.kaikeba;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import stubserver.Json;

import stubserver.StubServer;

/** Starts the stand-in server once per test sandbox, on a free port, and points the app's setting at it. */
public final class TestServer {
    private static StubServer server;

    private TestServer() {
    }

    public static synchronized StubServer get() {
        if (server == null) {
            try {
                server = StubServer.start(0, new File("stubs/server/data.json"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("kaikeba.server", server.url());
        }
        return server;
    }

    /** Puts the server's store back to its seed data, so a test starts from what the data file holds. */
    @SuppressWarnings("unchecked")
    public static synchronized void reseed() {
        try {
            Object seed = Json.parse(new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()),
                    StandardCharsets.UTF_8));
            synchronized (get().store) {
                get().store.data.clear();
                get().store.data.putAll((Map<String, Object>) seed);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
