package com.evnodor.kaikeba;

import java.io.File;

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
}
