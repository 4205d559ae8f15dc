package stubs.servers;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Stands in for a bank's front-proxy file service (the agent on the machine a bank delivers receipt
 * files to), which can't be had here; not part of the product. It serves the files of one folder.
 * <p>
 * Wire form, as the receipt module's front-proxy connection sends it: an HTTP POST to
 * http://127.0.0.1:port/ whose body is a JSON object in the bank login's charset (system property
 * {@value #CHARSET_PROPERTY}, UTF-8 by default); the reply is JSON in the same charset with
 * non-ASCII characters escaped.
 * <ul>
 * <li>{"type":"list","path":P,"name":N[,"fileType":S]} → {"files":[...],"size":n}: the names of the
 * regular files directly in folder/P whose name contains N (and ends with S when given), sorted,
 * and the sum of their sizes in bytes. A missing directory lists nothing.</li>
 * <li>{"type":"content","path":P,"name":F} → {"data":"&lt;base64 of folder/P/F&gt;"}; 404 when there
 * is no such file.</li>
 * </ul>
 * P is taken relative to the folder ("/a/b" = folder/a/b) and may not leave it. A malformed request
 * is answered 400, another method than POST 405, each with {"status":"error","message":...}.
 */
public final class FrontProxyServer implements Closeable {

    public static final String CHARSET_PROPERTY = "stub.frontproxy.charset";

    private final Path root;

    private final Charset charset;

    private final ExecutorService workers = ServerSupport.workers();

    private final HttpServer server;

    public FrontProxyServer(int port, Path folder) throws IOException {
        this.root = folder.toRealPath();
        this.charset = Charset.forName(System.getProperty(CHARSET_PROPERTY, "UTF-8"));
        this.server = ServerSupport.loopbackServer(port, workers);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public Path getRoot() {
        return root;
    }

    @Override
    public void close() {
        server.stop(0);
        workers.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                throw new ServerSupport.Refusal(405, "POST a JSON request");
            }
            String text = new String(ServerSupport.readAll(exchange.getRequestBody()), charset);
            JSONObject request;
            try {
                request = JSON.parseObject(text);
            } catch (JSONException e) {
                throw new ServerSupport.Refusal(400, "not a JSON object: " + text);
            }
            if (request == null) {
                throw new ServerSupport.Refusal(400, "empty request");
            }
            String type = request.getString("type");
            if ("list".equals(type)) {
                ServerSupport.replyJson(exchange, 200, list(request), charset);
            } else if ("content".equals(type)) {
                ServerSupport.replyJson(exchange, 200, content(request), charset);
            } else {
                throw new ServerSupport.Refusal(400, "unknown type: " + type);
            }
        } catch (ServerSupport.Refusal e) {
            ServerSupport.replyError(exchange, e.status, e.getMessage());
        } catch (IOException | RuntimeException e) {
            ServerSupport.replyError(exchange, 500, String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private JSONObject list(JSONObject request) throws IOException {
        Path directory = ServerSupport.inside(root, request.getString("path"));
        String name = request.getString("name");
        String fileType = request.getString("fileType");
        List<String> files = new ArrayList<>();
        long size = 0;
        if (Files.isDirectory(directory)) {
            try (DirectoryStream<Path> entries = Files.newDirectoryStream(directory)) {
                for (Path entry : entries) {
                    String fileName = entry.getFileName().toString();
                    if (Files.isRegularFile(entry)
                            && (name == null || fileName.contains(name))
                            && (fileType == null || fileType.isEmpty() || fileName.endsWith(fileType))) {
                        files.add(fileName);
                        size += Files.size(entry);
                    }
                }
            }
        }
        Collections.sort(files);
        JSONObject reply = new JSONObject();
        reply.put("files", files);
        reply.put("size", size);
        return reply;
    }

    private JSONObject content(JSONObject request) throws IOException {
        String name = request.getString("name");
        if (name == null || name.trim().isEmpty()) {
            throw new ServerSupport.Refusal(400, "no file name");
        }
        Path directory = ServerSupport.inside(root, request.getString("path"));
        Path file = ServerSupport.inside(directory, name);
        if (!Files.isRegularFile(file)) {
            throw new ServerSupport.Refusal(404, "no such file: " + root.relativize(file));
        }
        JSONObject reply = new JSONObject();
        reply.put("data", Base64.getEncoder().encodeToString(Files.readAllBytes(file)));
        return reply;
    }
}
