/*
 * Wraps the JDK's com.sun HttpServer, bound to the loopback address on port 0 so the system picks
 * a free port. handle registers a context and returns its full URL, and serve builds a
 * fixed-response handler on top of it. close stops the server at once.
 */
package com.example.webapp;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Test helper: an HTTP server on 127.0.0.1 at a free port.
 */
public class LocalServer implements AutoCloseable {
    private final HttpServer server;

    public LocalServer() throws IOException {
        // A backlog of 0 uses the system's default queue length.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.start();
    }

    public String handle(String path, HttpHandler handler) {
        server.createContext(path, handler);
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Answers path with status and body; returns its URL. */
    public String serve(String path, int status, byte[] body) {
        return handle(path, exchange -> {
            // -1 tells HttpServer that there is no body, whereas 0 would select chunked encoding,
            // so an empty body needs -1.
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
