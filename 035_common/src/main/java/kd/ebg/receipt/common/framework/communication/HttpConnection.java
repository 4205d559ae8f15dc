package kd.ebg.receipt.common.framework.communication;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * One HTTP or HTTPS request to a URL (HTTPS with the JVM's trust store and host-name check).
 * <p>
 * What is written to the output stream is kept and sent as the request body when the reply is
 * first read, so callers may ask for both streams in any order. A request whose output stream was
 * asked for is a POST, any other a GET; a header named "Request Method" sets the method instead of
 * being sent. A reply status of 400 or more is an IOException with the status and the reply text.
 */
class HttpConnection implements IConnection {

    private static final String METHOD_HEADER = "Request Method";

    private final String url;

    private final Map<String, String> headers;

    private final int timeoutMillis;

    private ByteArrayOutputStream body;

    private HttpURLConnection connection;

    private InputStream reply;

    HttpConnection(String url, Map<String, String> headers, int timeoutMillis) {
        this.url = url;
        this.headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        this.headers.putAll(headers);
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * Checks the URL; the request itself goes out when the reply is first read.
     */
    @Override
    public void openConnection() throws IOException {
        new URL(url);
    }

    @Override
    public synchronized OutputStream getOutputStream() {
        if (body == null) {
            body = new ByteArrayOutputStream();
        }
        return body;
    }

    @Override
    public synchronized InputStream getInputStream() {
        if (reply == null) {
            reply = lazyReply();
        }
        return reply;
    }

    private InputStream lazyReply() {
        return new FilterInputStream(null) {
            private InputStream reply() throws IOException {
                if (in == null) {
                    in = exchange();
                }
                return in;
            }

            @Override
            public int read() throws IOException {
                return reply().read();
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return reply().read(b, off, len);
            }

            @Override
            public int available() throws IOException {
                return reply().available();
            }

            @Override
            public long skip(long n) throws IOException {
                return reply().skip(n);
            }

            @Override
            public void close() throws IOException {
                if (in != null) {
                    in.close();
                }
            }
        };
    }

    @Override
    public synchronized void closeConnection() {
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }

    @Override
    public String getUrl() {
        return url;
    }

    private synchronized InputStream exchange() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        connection = conn;
        conn.setConnectTimeout(timeoutMillis);
        conn.setReadTimeout(timeoutMillis);
        conn.setUseCaches(false);
        String method = body == null ? "GET" : "POST";
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if (METHOD_HEADER.equalsIgnoreCase(header.getKey())) {
                method = header.getValue().trim().toUpperCase(Locale.ENGLISH);
            } else {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        conn.setRequestMethod(method);
        if (body != null && !"GET".equals(method)) {
            byte[] bytes = body.toByteArray();
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(bytes.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(bytes);
            }
        }
        int status = conn.getResponseCode();
        if (status >= HttpURLConnection.HTTP_BAD_REQUEST) {
            throw new IOException("HTTP " + status + " " + url + "：" + errorText(conn));
        }
        return conn.getInputStream();
    }

    private static String errorText(HttpURLConnection conn) {
        try (InputStream err = conn.getErrorStream()) {
            if (err == null) {
                return String.valueOf(conn.getResponseMessage());
            }
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int read;
            while ((read = err.read(chunk)) != -1 && text.size() < 4096) {
                text.write(chunk, 0, read);
            }
            return new String(text.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return e.getMessage();
        }
    }
}
