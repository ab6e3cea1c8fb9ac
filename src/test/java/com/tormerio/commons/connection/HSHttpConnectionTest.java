/*
 * Runs HSHttpConnection synchronously against a loopback JDK HttpServer that echoes each request's
 * method, URI and body, then checks query encoding, multipart bodies, HTTP error codes, malformed
 * URLs and the parsed content length. Each test starts its own server on a free port and stops it
 * in a finally block, so a failed assertion still frees the port.
 */
package com.tormerio.commons.connection;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tormerio.commons.connection.httplib.HttpRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HSHttpConnectionTest {

    @Test
    public void sendsParamsAndMultipartPartsAndReportsFailures() throws IOException {
        // A loopback server that answers with the request line and body it got.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                InputStream in = exchange.getRequestBody();
                // Reads the whole request body byte by byte until end of stream, so the echo holds
                // the multipart text exactly as it was sent.
                for (int b; (b = in.read()) != -1; ) {
                    body.write(b);
                }
                byte[] reply = (exchange.getRequestMethod() + " " + exchange.getRequestURI() + "\n" + body).getBytes("UTF-8");
                // Only the path /missing answers 404, so the failure case needs no second server.
                exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, reply.length);
                OutputStream out = exchange.getResponseBody();
                out.write(reply);
                out.close();
            }
        });
        server.start();
        // Binding port 0 lets the system pick a free port; getAddress gives the one actually
        // bound.
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            HSHttpConnection get = new HSHttpConnection(base + "/locale").setRequestParams(Collections.singletonMap("app", "a b"));
            get.startSync();
            assertTrue(get.isSucceeded());
            // The parameter goes into the query string with its space form-encoded, so "a b"
            // arrives as app=a+b.
            assertTrue(get.getBodyString(), get.getBodyString().startsWith("GET /locale?app=a+b"));

            HSHttpConnection post = new HSHttpConnection(base + "/upload", HttpRequest.Method.POST)
                    .setMultiParts(Arrays.asList(new HSHttpMultiPart("name", "flash"), new HSHttpMultiPart("level", "3")));
            post.startSync();
            String echoed = post.getBodyString();
            // Each part shows as its name header, a blank line, its value, then CRLF and the next
            // boundary marker.
            assertTrue(echoed, echoed.contains("name=\"name\"\r\n\r\nflash\r\n--") && echoed.contains("name=\"level\"\r\n\r\n3\r\n--"));

            HSHttpConnection missing = new HSHttpConnection(base + "/missing");
            missing.startSync();
            // A 404 still returns a body but counts as not succeeded, and the status code stays
            // readable.
            assertFalse(missing.isSucceeded());
            assertEquals(404, missing.getResponseCode());

            HSHttpConnection invalid = new HSHttpConnection("not a url");
            invalid.startSync();
            // A string that is no URL fails before any request is made, with error code -103.
            assertEquals(-103, invalid.getError().getCode());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void readsContentLengthWhateverTheHeaderCase() throws IOException {
        // The JDK server names the header "Content-length".
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(200, 5);
                OutputStream out = exchange.getResponseBody();
                out.write("flash".getBytes("UTF-8"));
                out.close();
            }
        });
        server.start();
        try {
            HSHttpConnection get = new HSHttpConnection("http://127.0.0.1:" + server.getAddress().getPort() + "/");
            get.startSync();
            assertEquals(5, get.getContentLength());
        } finally {
            server.stop(0);
        }
    }
}
