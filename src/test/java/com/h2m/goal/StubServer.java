package com.h2m.goal;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;

/**
 * Runs the server stand-in stubs/server/GoalServer.java as its own process on a free port of this
 * machine, and points the app's server_url setting at it.
 */
public final class StubServer {

    private static Process server;
    private static int port;

    private StubServer() {}

    /** Starts the stand-in with its own data; returns its base URL. */
    public static String start() throws Exception {
        return start(new File("."));
    }

    /** Starts the stand-in in workDir, which holds the data under stubs/server/; returns its base URL. */
    public static String start(File workDir) throws Exception {
        port = freePort();
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", new File("stubs/server/GoalServer.java").getAbsolutePath(), String.valueOf(port))
                .directory(workDir).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return url();
            } catch (Exception e) {
                assertTrue("server stub did not start", server.isAlive() && System.currentTimeMillis() < end);
                Thread.sleep(100);
            }
        }
    }

    public static String url() {
        return "http://127.0.0.1:" + port + "/";
    }

    public static void stop() throws Exception {
        if (server != null) {
            server.destroy();
            server.waitFor(10, TimeUnit.SECONDS);
        }
    }

    /** Points the app at the given base URL. */
    public static void use(String url) {
        MApp.getMAppContext().getDataManager().setPrefString("server_url", url);
    }

    public static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
