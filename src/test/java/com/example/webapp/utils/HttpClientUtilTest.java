/*
 * Runs HttpClientUtil.sendGet against a local HTTP server to check that only a 200 reply yields
 * its body, that error statuses and an unreachable port yield an empty string, and that a cookie
 * set by one response is sent with the next request.
 */
package com.example.webapp.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.example.webapp.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class HttpClientUtilTest {

    @Test
    public void sendGetAnswersTheBodyOnlyForOkAndKeepsCookies() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (LocalServer server = new LocalServer()) {
            // Answers 200 with no body (length -1) but sets a session cookie.
            String login = server.handle("/login", exchange -> {
                exchange.getResponseHeaders().add("Set-Cookie", "sid=42; Path=/");
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            });
            String whoami = server.handle("/whoami", exchange -> {
                // Echoes the request's Cookie header; String.valueOf turns a missing header into
                // "null", so a lost cookie fails the last assertion.
                byte[] body = String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            // 404, 500 and 403 all must give "" even though each reply has a body.
            assertEquals("", HttpClientUtil.sendGet(server.serve("/missing", 404, "not found".getBytes()), context));
            assertEquals("", HttpClientUtil.sendGet(server.serve("/broken", 500, "error".getBytes()), context));
            assertEquals("", HttpClientUtil.sendGet(server.serve("/other", 403, "forbidden".getBytes()), context));
            assertEquals("hello", HttpClientUtil.sendGet(server.serve("/hello", 200, "hello".getBytes()), context));
            // Must run before the /whoami request so that sid=42 is stored and then sent back.
            assertEquals("", HttpClientUtil.sendGet(login, context));
            assertEquals("sid=42", HttpClientUtil.sendGet(whoami, context));
        }
        int closedPort;
        // Port 0 binds a free port, and closing the socket leaves nothing listening there, so the
        // request fails to connect and must still give "".
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertEquals("", HttpClientUtil.sendGet("http://127.0.0.1:" + closedPort + "/", context));
    }
}
