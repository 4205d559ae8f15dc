package stubs.servers;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared plumbing of the HTTP stand-ins ({@link FrontProxyServer}, {@link OpenApiServer}), which
 * replace servers that can't be had here; not part of the product. Loopback binding, body
 * reading, JSON replies and keeping client-given paths inside the served folder.
 */
final class ServerSupport {

    static final String LOOPBACK = "127.0.0.1";

    private ServerSupport() {
    }

    /**
     * A client mistake: answered with the status and {"status":"error","message":...}.
     */
    static final class Refusal extends RuntimeException {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /**
     * An HTTP server on 127.0.0.1:port (0 = any free port) with a small worker pool.
     */
    static HttpServer loopbackServer(int port, ExecutorService workers) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(LOOPBACK), port), 0);
        server.setExecutor(workers);
        return server;
    }

    static ExecutorService workers() {
        return Executors.newFixedThreadPool(8);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int read;
        while ((read = in.read(chunk)) != -1) {
            out.write(chunk, 0, read);
        }
        return out.toByteArray();
    }

    static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * A JSON reply; non-ASCII characters are written as \\uXXXX escapes, so the text reads the same
     * in any ASCII-compatible charset (and survives a client's GBK-to-UTF-8 re-decoding).
     */
    static void replyJson(HttpExchange exchange, int status, Object json, Charset charset) throws IOException {
        String text = JSON.toJSONString(json, SerializerFeature.BrowserCompatible);
        reply(exchange, status, "application/json;charset=" + charset.name(), text.getBytes(charset));
    }

    static void replyError(HttpExchange exchange, int status, String message) throws IOException {
        JSONObject error = new JSONObject();
        error.put("status", "error");
        error.put("message", message);
        replyJson(exchange, status, error, StandardCharsets.UTF_8);
    }

    /**
     * root/relative, where relative is split on '/' and '\\'; a leading separator does not leave
     * the root and a ".." segment is refused.
     */
    static Path inside(Path root, String relative) {
        Path path = root;
        String text = relative == null ? "" : relative.replace('\\', '/');
        for (String segment : text.split("/")) {
            if (segment.isEmpty() || ".".equals(segment)) {
                continue;
            }
            if ("..".equals(segment)) {
                throw new Refusal(400, "path leaves the served folder: " + relative);
            }
            path = path.resolve(segment);
        }
        Path normal = path.normalize();
        if (!normal.startsWith(root)) {
            throw new Refusal(400, "path leaves the served folder: " + relative);
        }
        return normal;
    }
}
