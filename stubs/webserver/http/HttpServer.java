// Stand-in for the app's embedded web server library, which is not served: NanoHTTPD's static
// file server on 127.0.0.1.
package webserver.http;

import java.io.File;

import fi.iki.elonen.SimpleWebServer;

public class HttpServer extends SimpleWebServer {

    /** Serves the files under rootDir on 127.0.0.1:port, without logging requests. */
    public HttpServer(String rootDir, int port) {
        super("127.0.0.1", port, new File(rootDir), true);
    }
}
