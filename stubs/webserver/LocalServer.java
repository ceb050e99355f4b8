// Stand-in for the app's embedded web server library, which is not served: starts the one
// static file server the lyrics pages and their songs are loaded from.
package webserver;

import java.io.IOException;

import webserver.http.HttpServer;

public class LocalServer {

    public static HttpServer server;

    /** Starts serving rootDir on 127.0.0.1:port, unless the server is already running. */
    public static void start(String rootDir, int port) {
        if (server != null && server.isAlive())
            return;
        server = new HttpServer(rootDir, port);
        try {
            server.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
