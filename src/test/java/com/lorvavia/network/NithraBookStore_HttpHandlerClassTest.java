/*
 * Runs a JDK HttpServer on a free loopback port and calls makeServiceCall against it. The server's
 * handler records the raw query, the Content-Type and each decoded form field of the request body.
 * It replies with a UTF-8 JSON body, using status 500 for /fail and 200 otherwise. One test checks
 * how the POST is encoded and that the body comes back unchanged. The other checks that an error
 * status and a refused connection both give null.
 */
package com.lorvavia.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NithraBookStore_HttpHandlerClassTest {
    /**
     * Non-ASCII text checks that the reply is read as UTF-8; its byte length differs from its
     * character count.
     */
    private static final String REPLY = "[{\"title\":\"தமிழ்\"}]";
    private HttpServer server;
    private String base;
    private String query;
    private String contentType;
    private final Map<String, String> fields = new HashMap<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into base below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            query = exchange.getRequestURI().getRawQuery();
            contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Each pair is split at its first '=' and both parts are form-decoded, so %26 becomes
            // '&' again; a pair without '=' would throw inside the handler.
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                fields.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
            byte[] reply = REPLY.getBytes(StandardCharsets.UTF_8);
            // The Content-Length is the byte count of the UTF-8 reply, and sendResponseHeaders
            // must come before the body is written.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/fail") ? 500 : 200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void postsUtf8FormAndReturnsBody() throws Exception {
        // The key has brackets and the value has a space and '&'; the nested JSONObject is
        // expected to arrive as its JSON text.
        JSONObject params = new JSONObject().put("addressid[0]", "தமிழ் 1&2").put("from_link", new JSONObject().put("a", 1));
        String reply = new NithraBookStore_HttpHandlerClass().makeServiceCall(base + "/data.php?source=app", params);
        assertEquals(REPLY, reply);
        assertEquals("source=app", query);
        assertEquals("application/x-www-form-urlencoded; charset=UTF-8", contentType);
        // 1&2 comes back whole only if the '&' was percent-encoded in the request body.
        assertEquals("தமிழ் 1&2", fields.get("addressid[0]"));
        assertEquals("{\"a\":1}", fields.get("from_link"));
    }

    @Test
    public void returnsNullOnFailure() throws Exception {
        int closedPort;
        // Opens and then closes a socket on a free port, leaving a port where nothing listens, so
        // the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        NithraBookStore_HttpHandlerClass handler = new NithraBookStore_HttpHandlerClass();
        assertNull(handler.makeServiceCall(base + "/fail", new JSONObject().put("a", "b")));
        assertNull(handler.makeServiceCall("http://127.0.0.1:" + closedPort + "/", new JSONObject()));
    }
}
