package stubs.servers.bank;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import stubs.servers.bank.support.HttpServerSupport;
import stubs.servers.bank.support.ReceiptFolderSupport;

/**
 * Stands in for the HFB_DC bank's receipt server, which can't be had here; not part of the
 * product. HTTP on 127.0.0.1, UTF-8 JSON.
 * <p>
 * Wire form:
 * <ul>
 * <li>POST to any path but /receipt/ (the client's RECEIPT_URI, /api/electronReceipt/search by
 * default) with {"timeStamp":ms,"sign":s,"data":{"accountNo":a,"startTime":"yyyyMMddHHmmss",
 * "endTime":"yyyyMMddHHmmss"}} → {"code":"200","message":...,"data":{"fileList":[{"hostSeqNo":n,
 * "url":u}]}}: one entry per file of folder/&lt;accountNo&gt;/&lt;yyyyMMdd&gt;/ for each day from
 * startTime to endTime, hostSeqNo the file name without extension, u this server's
 * /receipt/&lt;accountNo&gt;/&lt;yyyyMMdd&gt;/&lt;file&gt;. A request without accountNo or times is
 * answered code "400".</li>
 * <li>GET /receipt/&lt;accountNo&gt;/&lt;yyyyMMdd&gt;/&lt;file&gt; → the file's bytes; 404 when none.</li>
 * </ul>
 * When the system property {@value #SIGN_KEY_PROPERTY} is set, sign must be the base64 of
 * AES/ECB/PKCS5Padding of data's JSON text under that key (UTF-8), else the reply is code "401".
 */
public final class HfbDcServer implements Closeable {

    public static final String SIGN_KEY_PROPERTY = "stub.hfb.signKey";

    private static final Charset UTF8 = StandardCharsets.UTF_8;

    private static final String FILES = "/receipt/";

    private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;

    private final Path root;

    private final HttpServerSupport server;

    public HfbDcServer(int port, Path folder) throws IOException {
        this.root = folder.toRealPath();
        this.server = new HttpServerSupport(port, this::answer);
    }

    public void start() {
        server.start();
    }

    public int getPort() {
        return server.getPort();
    }

    @Override
    public void close() {
        server.close();
    }

    @Override
    public String toString() {
        return server + " answering from " + root;
    }

    private HttpServerSupport.Reply answer(HttpServerSupport.Request request) throws Exception {
        if (request.getPath().startsWith(FILES)) {
            String[] parts = request.getPath().substring(FILES.length()).split("/");
            Path file = parts.length == 3 ? ReceiptFolderSupport.file(root, parts[0], parts[1], parts[2]) : null;
            if (file == null) {
                return new HttpServerSupport.Reply(404, "text/plain;charset=UTF-8", "no such receipt".getBytes(UTF8));
            }
            return new HttpServerSupport.Reply(200, "application/pdf", Files.readAllBytes(file));
        }
        JSONObject in = JSON.parseObject(request.getBody(UTF8));
        JSONObject data = in == null ? null : in.getJSONObject("data");
        String accNo = data == null ? null : data.getString("accountNo");
        String start = data == null ? null : data.getString("startTime");
        String end = data == null ? null : data.getString("endTime");
        JSONObject reply = new JSONObject();
        if (accNo == null || start == null || end == null || start.length() < 8 || end.length() < 8) {
            reply.put("code", "400");
            reply.put("message", "缺少accountNo、startTime或endTime");
        } else if (!signed(in.getString("sign"), data)) {
            reply.put("code", "401");
            reply.put("message", "签名错误");
        } else {
            JSONArray fileList = new JSONArray();
            LocalDate last = LocalDate.parse(end.substring(0, 8), DAY);
            for (LocalDate day = LocalDate.parse(start.substring(0, 8), DAY); !day.isAfter(last); day = day.plusDays(1L)) {
                for (Path file : ReceiptFolderSupport.files(root, accNo, day.format(DAY))) {
                    JSONObject entry = new JSONObject();
                    entry.put("hostSeqNo", ReceiptFolderSupport.stem(file));
                    entry.put("url", "http://127.0.0.1:" + getPort() + FILES + accNo + "/" + day.format(DAY) + "/" + file.getFileName());
                    fileList.add(entry);
                }
            }
            JSONObject body = new JSONObject();
            body.put("fileList", fileList);
            reply.put("code", "200");
            reply.put("message", "成功");
            reply.put("data", body);
        }
        return HttpServerSupport.Reply.text("application/json", reply.toJSONString(), UTF8);
    }

    private static boolean signed(String sign, JSONObject data) {
        String key = System.getProperty(SIGN_KEY_PROPERTY);
        if (key == null) {
            return true;
        }
        if (sign == null) {
            return false;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(UTF8), "AES"));
            String plain = new String(cipher.doFinal(Base64.getDecoder().decode(sign)), UTF8);
            return data.equals(JSON.parseObject(plain));
        } catch (Exception e) {
            return false;
        }
    }
}
