package stubs.servers;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the host platform's open API (app token, login, attachment upload), which can't be
 * had here; not part of the product. HTTP on 127.0.0.1:port; the paths are matched by their end, so
 * any prefix (the cosmic_api_url setting, e.g. http://127.0.0.1:port/ierp) works.
 * <ul>
 * <li>POST .../api/getAppToken.do {"appId","appSecuret","accountId"} → {"status":"success",
 * "data":{"app_token":t}}. appId and appSecuret must be those of the system properties
 * {@value #APP_ID_PROPERTY} / {@value #APP_SECRET_PROPERTY}; accountId must equal
 * {@value #ACCOUNT_ID_PROPERTY} when that is set (any when not).</li>
 * <li>POST .../api/login.do {"user","apptoken","accountId"} → {"status":"success",
 * "data":{"access_token":a}}. The app token must be one this server issued, for the same accountId;
 * user must be {@value #USER_PROPERTY}.</li>
 * <li>POST .../attachment/upload.do?access_token=a&amp;&amp;appId=..&amp;&amp;fId=.. with a multipart body
 * (part "file" = the file, text part "url") → {"status":"success","url":u}. The access token must
 * be one this server issued to that appId, fId must be given. The file is stored under
 * folder/&lt;url field&gt; (separators kept, "..", "." and ':' dropped; the part's file name when
 * the field is missing), replacing an earlier one; u = http://127.0.0.1:port/files/&lt;that path&gt;.</li>
 * <li>GET /files/&lt;path&gt; serves a stored file back.</li>
 * </ul>
 * A refusal is answered with a 4xx status and {"status":"error","message":...} (no "data"), which
 * the clients report as a failed call. Tokens live as long as the server.
 */
public final class OpenApiServer implements Closeable {

    public static final String APP_ID_PROPERTY = "stub.openapi.appId";

    public static final String APP_SECRET_PROPERTY = "stub.openapi.appSecret";

    public static final String USER_PROPERTY = "stub.openapi.user";

    public static final String ACCOUNT_ID_PROPERTY = "stub.openapi.accountId";

    /**
     * The defaults are the defaults of the receipt system settings (cosmic_app_id,
     * cosmic_app_securet, cosmic_user_name).
     */
    public static final String DEFAULT_APP_ID = "app_id_placeholder";

    public static final String DEFAULT_APP_SECRET = "app_secret_placeholder";

    public static final String DEFAULT_USER = "13800000000";

    private static final String FILES_PATH = "/files/";

    private static final Pattern PART_NAME = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"");

    private static final Pattern PART_FILE_NAME = Pattern.compile("(?i);\\s*filename=\"([^\"]*)\"");

    private static final Pattern CHARSET = Pattern.compile("(?i)charset=\"?([^\";\\s]+)");

    private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=\"?([^\";]+)");

    private final Path root;

    private final String appId = System.getProperty(APP_ID_PROPERTY, DEFAULT_APP_ID);

    private final String appSecret = System.getProperty(APP_SECRET_PROPERTY, DEFAULT_APP_SECRET);

    private final String user = System.getProperty(USER_PROPERTY, DEFAULT_USER);

    private final String accountId = System.getProperty(ACCOUNT_ID_PROPERTY, "");

    /**
     * app token → the accountId it was issued for.
     */
    private final Map<String, String> appTokens = new ConcurrentHashMap<>();

    /**
     * access token → the appId it was issued for.
     */
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();

    private final ExecutorService workers = ServerSupport.workers();

    private final HttpServer server;

    public OpenApiServer(int port, Path folder) throws IOException {
        this.root = folder.toRealPath();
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
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String rawPath = exchange.getRequestURI().getRawPath();
            if ("GET".equals(method) && rawPath.startsWith(FILES_PATH)) {
                serve(exchange, rawPath.substring(FILES_PATH.length()));
                return;
            }
            if (!"POST".equals(method)) {
                throw new ServerSupport.Refusal(405, method + " " + path + " is not served");
            }
            JSONObject reply;
            if (path.endsWith("/api/getAppToken.do")) {
                reply = appToken(jsonBody(exchange));
            } else if (path.endsWith("/api/login.do")) {
                reply = login(jsonBody(exchange));
            } else if (path.endsWith("/attachment/upload.do")) {
                reply = upload(exchange);
            } else {
                throw new ServerSupport.Refusal(404, "no service at " + path);
            }
            ServerSupport.replyJson(exchange, 200, reply, StandardCharsets.UTF_8);
        } catch (ServerSupport.Refusal e) {
            ServerSupport.replyError(exchange, e.status, e.getMessage());
        } catch (IOException | RuntimeException e) {
            ServerSupport.replyError(exchange, 500, String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private JSONObject appToken(JSONObject request) {
        if (!appId.equals(request.getString("appId")) || !appSecret.equals(request.getString("appSecuret"))) {
            throw new ServerSupport.Refusal(401, "unknown appId or wrong appSecuret");
        }
        String account = nullToEmpty(request.getString("accountId"));
        if (!accountId.isEmpty() && !accountId.equals(account)) {
            throw new ServerSupport.Refusal(401, "unknown accountId: " + account);
        }
        String token = UUID.randomUUID().toString();
        appTokens.put(token, account);
        return success("app_token", token);
    }

    private JSONObject login(JSONObject request) {
        String token = nullToEmpty(request.getString("apptoken"));
        String account = appTokens.get(token);
        if (account == null) {
            throw new ServerSupport.Refusal(401, "unknown app token: " + token);
        }
        if (!account.equals(nullToEmpty(request.getString("accountId")))) {
            throw new ServerSupport.Refusal(401, "the app token was issued for another accountId");
        }
        if (!user.equals(request.getString("user"))) {
            throw new ServerSupport.Refusal(401, "unknown user: " + request.getString("user"));
        }
        String accessToken = UUID.randomUUID().toString();
        accessTokens.put(accessToken, appId);
        return success("access_token", accessToken);
    }

    private JSONObject upload(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String token = nullToEmpty(query.get("access_token"));
        String tokenAppId = accessTokens.get(token);
        if (tokenAppId == null) {
            throw new ServerSupport.Refusal(401, "unknown access token: " + token);
        }
        if (!tokenAppId.equals(query.get("appId"))) {
            throw new ServerSupport.Refusal(401, "the access token was issued to another appId");
        }
        if (nullToEmpty(query.get("fId")).isEmpty()) {
            throw new ServerSupport.Refusal(400, "no fId");
        }
        Map<String, Part> parts = multipart(exchange);
        Part file = parts.get("file");
        if (file == null) {
            throw new ServerSupport.Refusal(400, "no \"file\" part");
        }
        Part url = parts.get("url");
        String relative = safeRelative(url == null ? null : url.text());
        if (relative.isEmpty()) {
            relative = safeRelative(file.fileName);
        }
        if (relative.isEmpty()) {
            throw new ServerSupport.Refusal(400, "neither a \"url\" field nor a file name");
        }
        Path target = ServerSupport.inside(root, relative);
        Files.createDirectories(target.getParent());
        Files.write(target, file.data);
        JSONObject reply = new JSONObject();
        reply.put("status", "success");
        reply.put("url", "http://" + ServerSupport.LOOPBACK + ":" + getPort() + FILES_PATH + encodePath(relative));
        return reply;
    }

    private void serve(HttpExchange exchange, String rawPath) throws IOException {
        StringBuilder relative = new StringBuilder();
        for (String segment : rawPath.split("/")) {
            relative.append('/').append(URLDecoder.decode(segment, "UTF-8"));
        }
        Path file = ServerSupport.inside(root, relative.toString());
        if (!Files.isRegularFile(file)) {
            throw new ServerSupport.Refusal(404, "no such file: " + relative);
        }
        String type = Files.probeContentType(file);
        ServerSupport.reply(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
    }

    private static JSONObject success(String key, String token) {
        JSONObject data = new JSONObject();
        data.put(key, token);
        JSONObject reply = new JSONObject();
        reply.put("status", "success");
        reply.put("data", data);
        return reply;
    }

    private static JSONObject jsonBody(HttpExchange exchange) throws IOException {
        String text = new String(ServerSupport.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        try {
            JSONObject json = JSON.parseObject(text);
            if (json == null) {
                throw new ServerSupport.Refusal(400, "empty request");
            }
            return json;
        } catch (JSONException e) {
            throw new ServerSupport.Refusal(400, "not a JSON object: " + text);
        }
    }

    /**
     * name=value pairs split on '&', empty pairs (the clients write "&&") skipped.
     */
    private static Map<String, String> query(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> values = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                if (!pair.isEmpty()) {
                    int eq = pair.indexOf('=');
                    String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                    values.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return values;
    }

    /**
     * One part of a multipart/form-data body.
     */
    private static final class Part {
        final String fileName;
        final byte[] data;
        final Charset charset;

        Part(String fileName, byte[] data, Charset charset) {
            this.fileName = fileName;
            this.data = data;
            this.charset = charset;
        }

        String text() {
            return new String(data, charset);
        }
    }

    private static Map<String, Part> multipart(HttpExchange exchange) throws IOException {
        String contentType = nullToEmpty(exchange.getRequestHeaders().getFirst("Content-Type"));
        Matcher boundaryMatch = BOUNDARY.matcher(contentType);
        if (!contentType.toLowerCase().startsWith("multipart/form-data") || !boundaryMatch.find()) {
            throw new ServerSupport.Refusal(400, "not a multipart/form-data body: " + contentType);
        }
        byte[] body = ServerSupport.readAll(exchange.getRequestBody());
        byte[] delimiter = ("--" + boundaryMatch.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] nextDelimiter = ("\r\n--" + boundaryMatch.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, Part> parts = new HashMap<>();
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            pos += delimiter.length;
            if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') {
                return parts;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
            int end = headersEnd < 0 ? -1 : indexOf(body, nextDelimiter, headersEnd + 4);
            if (end < 0) {
                break;
            }
            String headers = new String(body, pos, headersEnd - pos, StandardCharsets.UTF_8);
            Matcher name = PART_NAME.matcher(headers);
            if (name.find()) {
                Matcher fileName = PART_FILE_NAME.matcher(headers);
                Matcher charset = CHARSET.matcher(headers);
                parts.put(name.group(1), new Part(fileName.find() ? fileName.group(1) : null,
                        Arrays.copyOfRange(body, headersEnd + 4, end),
                        charset.find() ? Charset.forName(charset.group(1)) : StandardCharsets.UTF_8));
            }
            pos = end + 2;
        }
        throw new ServerSupport.Refusal(400, "a malformed multipart body");
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = Math.max(from, 0); i + pattern.length <= data.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The given path with '/' separators, without empty, "." and ".." segments and ':'.
     */
    private static String safeRelative(String path) {
        StringBuilder safe = new StringBuilder();
        if (path != null) {
            for (String segment : path.replace('\\', '/').replace(":", "").split("/")) {
                if (!segment.isEmpty() && !".".equals(segment) && !"..".equals(segment)) {
                    safe.append(safe.length() == 0 ? "" : "/").append(segment);
                }
            }
        }
        return safe.toString();
    }

    private static String encodePath(String relative) throws UnsupportedEncodingException {
        StringBuilder encoded = new StringBuilder();
        for (String segment : relative.split("/")) {
            encoded.append(encoded.length() == 0 ? "" : "/").append(URLEncoder.encode(segment, "UTF-8").replace("+", "%20"));
        }
        return encoded.toString();
    }

    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }
}
