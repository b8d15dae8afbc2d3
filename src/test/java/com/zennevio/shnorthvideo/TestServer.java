package com.zennevio.shnorthvideo;

import stubserver.StubServer;

/**
 * One stub server per test JVM, started on a free port on first use. url() also points the app at
 * it through the system property that BuildConfig.SERVER reads; Api's URLs are fixed when Api is
 * first loaded, so call url() before any app class touches Api (e.g. in @BeforeClass).
 */
public final class TestServer {
    private static StubServer server;

    private TestServer() {
    }

    public static synchronized String url() {
        if (server == null) {
            try {
                server = StubServer.start(0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("shnorthvideo.server", "http://127.0.0.1:" + server.port() + "/");
        }
        return System.getProperty("shnorthvideo.server");
    }

    public static StubServer server() {
        url();
        return server;
    }
}
