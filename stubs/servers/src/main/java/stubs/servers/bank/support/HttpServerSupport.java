package stubs.servers.bank.support;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP plumbing of the bank front-machine replacements (servers that can't be had here; not part
 * of the product): an HTTP server on 127.0.0.1:port (0 = any free port) that hands every request
 * (method, path, query, headers, body) to one handler and writes the handler's reply. A handler
 * failure is answered 500 with the failure as plain text.
 */
public final class HttpServerSupport implements Closeable {

    /**
     * One request as it came.
     */
    public static final class Request {
        private final HttpExchange exchange;

        private final byte[] body;

        Request(HttpExchange exchange, byte[] body) {
            this.exchange = exchange;
            this.body = body;
        }

        public String getMethod() {
            return exchange.getRequestMethod();
        }

        public String getPath() {
            return exchange.getRequestURI().getPath();
        }

        /**
         * Header value, null when not sent.
         */
        public String getHeader(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public byte[] getBody() {
            return body;
        }

        public String getBody(Charset charset) {
            return new String(body, charset);
        }

        /**
         * The query parameters, percent-decoded in the given charset (the last of repeated names).
         */
        public Map<String, String> getQuery(Charset charset) {
            Map<String, String> query = new LinkedHashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw == null) {
                return query;
            }
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(decode(name, charset), decode(value, charset));
            }
            return query;
        }

        private static String decode(String text, Charset charset) {
            // A malformed percent escape yields the raw text here, where URLDecoder alone would
            // throw IllegalArgumentException.
            try {
                return URLDecoder.decode(text, charset.name());
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                return text;
            }
        }
    }

    /**
     * The reply: status, content type and body.
     */
    public static final class Reply {
        final int status;

        final String contentType;

        final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        /**
         * 200 with the text in the charset, content type type;charset=...
         */
        public static Reply text(String type, String text, Charset charset) {
            return new Reply(200, type + ";charset=" + charset.name(), text.getBytes(charset));
        }
    }

    /**
     * Answers one request.
     */
    public interface Handler {
        Reply answer(Request request) throws Exception;
    }

    private final HttpServer server;

    private final ExecutorService workers = Executors.newFixedThreadPool(8);

    public HttpServerSupport(int port, Handler handler) throws IOException {
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        this.server.setExecutor(workers);
        this.server.createContext("/", exchange -> handle(exchange, handler));
    }

    public void start() {
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
        workers.shutdownNow();
    }

    @Override
    public String toString() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    private static void handle(HttpExchange exchange, Handler handler) throws IOException {
        try {
            Reply reply;
            try {
                reply = handler.answer(new Request(exchange, readAll(exchange.getRequestBody())));
            } catch (Exception e) {
                reply = new Reply(500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        } finally {
            exchange.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int read;
        while ((read = in.read(chunk)) != -1) {
            out.write(chunk, 0, read);
        }
        return out.toByteArray();
    }
}
