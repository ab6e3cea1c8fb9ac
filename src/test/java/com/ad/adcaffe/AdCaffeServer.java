/*
 * Runs a JDK HttpServer on a loopback port chosen by the OS, with one handler for every path. The
 * handler records each request. It answers /bid with JSON nested as adResp, imp, ads, holding one
 * ad, and answers any other path with the text ok. Tests call start before the code under test
 * builds its requests, stop it afterwards, and then search calls for the tracker paths they
 * expect.
 */
package com.ad.adcaffe;

import com.ad.adcaffe.network.AdCaffeConstants;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in AdCaffe ad server on loopback for the tests: a bid request gets one plain HTML ad built
 * from the request's tag id and size (no fill for a tag id starting with "nofill"); tracking and
 * report calls are taken and kept in calls. start points AdCaffeConstants at it.
 */
public final class AdCaffeServer {
    private final HttpServer server;
    private final String base;
    /**
     * Each entry is "/bid " plus the request body, or the full path and query of any other
     * request. A copy-on-write list lets tests read it while the server thread appends.
     */
    public final List<String> calls = new CopyOnWriteArrayList<>();

    private AdCaffeServer() throws IOException {
        // Port 0 lets the OS pick a free port, so runs do not clash. A backlog of 0 takes the
        // system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.start();
    }

    public static AdCaffeServer start() throws IOException {
        AdCaffeServer server = new AdCaffeServer();
        // Overwrites the static endpoints, so ad requests and reports made after this call reach
        // this server.
        AdCaffeConstants.AD_REQUEST_URL = server.base + "/bid";
        AdCaffeConstants.REPORT_URL = server.base + "/report";
        return server;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        // Bid requests are recorded with their body, and others with their query string, such as
        // /track/imp?tag=x.
        calls.add(path.equals("/bid") ? "/bid " + body : exchange.getRequestURI().toString());
        byte[] reply = (path.equals("/bid") ? bid(body) : "ok").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", path.equals("/bid") ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private String bid(String body) {
        Map<?, ?> request = new Gson().fromJson(body, Map.class);
        Map<?, ?> imp = (Map<?, ?>) ((List<?>) request.get("imp")).get(0);
        String tagId = String.valueOf(imp.get("tagid"));
        if (tagId.startsWith("nofill")) {
            return "{\"adResp\":null}";
        }
        // Gson parses JSON numbers as Double, hence the Number cast: a w of 320 arrives as 320.0
        // and becomes 320.
        int w = ((Number) imp.get("w")).intValue();
        int h = ((Number) imp.get("h")).intValue();
        Map<String, Object> ad = new HashMap<>();
        ad.put("id", request.get("id"));
        ad.put("adid", tagId);
        // The markup is a box of exactly the requested size that shows the tag id, so a test can
        // see which tag was filled.
        ad.put("adm", "<html><body style=\"margin:0\"><div style=\"width:" + w + "px;height:" + h
                + "px;background:#3F51B5;color:#FFFFFF\">" + tagId + "</div></body></html>");
        ad.put("price", 1.0);
        ad.put("buyertype", 2);
        ad.put("buyerid", 2);
        ad.put("buyerplacementid", tagId);
        ad.put("isadm", 1);
        ad.put("adformat", 2);
        // Every tracker URL carries the tag id, so tests can tell which ad fired it: tag
        // fullscreen gives /track/imp?tag=fullscreen.
        ad.put("burl", base + "/track/burl?tag=" + tagId);
        ad.put("nurl", base + "/track/nurl?tag=" + tagId);
        ad.put("lurl", base + "/track/lurl?tag=" + tagId);
        ad.put("imptracers", Collections.singletonList(base + "/track/imp?tag=" + tagId));
        ad.put("clicktracers", Collections.singletonList(base + "/track/click?tag=" + tagId));
        Map<String, Object> material = new HashMap<>();
        material.put("urls", Collections.emptyList());
        material.put("ctaurl", base + "/landing?tag=" + tagId);
        ad.put("ad", material);
        return new Gson().toJson(Collections.singletonMap("adResp", Collections.singletonMap("imp",
                Collections.singletonList(Collections.singletonMap("ads", Collections.singletonList(ad))))));
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies the request body in 4 KB chunks until read returns -1 at the end of the stream.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
