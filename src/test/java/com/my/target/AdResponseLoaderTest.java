/*
 * Runs a loopback HTTP server whose request path picks the status code, and sends three requests
 * through one AdResponseLoader to show that each load replaces the previous outcome. A 500
 * followed by a 200 must end as a success carrying the body. A 204 after that must end as a
 * success with no body.
 */
package com.my.target;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class AdResponseLoaderTest {

    @Test
    public void aReusedLoaderReportsOnlyItsLatestRequest() throws IOException {
        // Port 0 lets the system pick a free port; a backlog of 0 takes the default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The path after the leading slash is the status code, so /204 is answered with
                // 204.
                int code = Integer.parseInt(exchange.getRequestURI().getPath().substring(1));
                byte[] body = "ad".getBytes("UTF-8");
                if (code == 200) {
                    exchange.sendResponseHeaders(200, body.length);
                    exchange.getResponseBody().write(body);
                } else {
                    // A length of -1 sends the headers with no body.
                    exchange.sendResponseHeaders(code, -1);
                }
                exchange.close();
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            AdResponseLoader loader = new AdResponseLoader();
            // AdLoader calls load on one loader for the section and each of its services.
            loader.load(base + "500", null);
            // The earlier 500 must not leave the loader in a failed state.
            loader.load(base + "200", null);
            assertTrue(loader.isSuccess());
            assertEquals("ad", loader.getResult());
            loader.load(base + "204", null);
            assertTrue(loader.isSuccess());
            // A response without a body gives a null result, not the ad kept from the previous
            // load.
            assertNull(loader.getResult());
        } finally {
            server.stop(0);
        }
    }
}
