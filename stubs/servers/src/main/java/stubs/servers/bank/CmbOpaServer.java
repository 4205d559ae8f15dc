package stubs.servers.bank;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import stubs.servers.bank.support.HttpServerSupport;
import stubs.servers.bank.support.ReceiptFolderSupport;
import stubs.servers.bank.support.ZipSupport;

/**
 * Stands in for the CMB_OPA bank's open gateway, which can't be had here; not part of the product.
 * HTTP on 127.0.0.1. The one user it knows, its symmetric key and its registered public key are
 * system properties: {@value #USER_PROPERTY}, {@value #AES_KEY_PROPERTY} (text; its UTF-8 bytes are
 * the key) and {@value #PUBLIC_KEY_PROPERTY} (X.509, Base64 or PEM: RSA for ALG AES, SM2 for ALG
 * SM).
 * <p>
 * POST (any path; the client posts to /cdcserver/api/v2), UTF-8 JSON
 * {"UID","ALG":"AES"|"SM","FUNCODE","DATA","SIGN"}: DATA is the Base64 of a random 16-byte IV and
 * the request text encrypted with AES/CBC/PKCS5Padding (ALG AES) or SM4/CBC/PKCS5Padding (ALG SM)
 * under the user's key; SIGN the Base64 SHA256withRSA (AES) or SM3withSM2 (SM) signature of that
 * text. The text is {"request":{"head":{"funcode","userid","reqid"},"body":{..}}}. The reply is
 * {"UID","ALG","DATA"}, DATA encrypting {"response":{"head":{"funcode","reqid","resultcode",
 * "resultmsg"},"body":{..}}} the same way (resultcode SUC0000, ERR0404 for an unknown task, ERR0009
 * for another funcode or a body it cannot read), or, when the message itself is refused,
 * {"ERRCODE","ERRMSG"}: ERR0001 unknown UID, ERR0002 DATA not decryptable, ERR0003 signature not
 * the user's, ERR0004 head not matching UID and FUNCODE.
 * <p>
 * Receipts are files folder/&lt;acc&gt;/&lt;yyyyMMdd&gt;/&lt;acc&gt;_&lt;yyyyMMdd&gt;_&lt;flag 1 debit, 2
 * credit&gt;_&lt;receiptNo&gt;.pdf; the bank packs the receipts of a query into tasks of
 * {@value #RECEIPTS_PER_TASK}, one task a page.
 * <ul>
 * <li>ASYCALHD {eacnbr, begdat, enddat (yyyyMMdd), rrcflg, [ctnkeyz2]}: body {"asycalhdz1":
 * [{"taskid"}], "ctnkeyz2": {"ctnkey": next page}} (asycalhdz1 empty when nothing matches,
 * ctnkeyz2 only when a page follows).</li>
 * <li>DCTASKID {taskid}: body {"fileurl": "http://127.0.0.1:port/download/&lt;taskid&gt;"}.</li>
 * <li>GET /download/&lt;taskid&gt;: the task's receipts as a zip (entries at its root), 404 when
 * there is no such task.</li>
 * </ul>
 */
public final class CmbOpaServer implements Closeable {

    public static final String USER_PROPERTY = "stub.cmbopa.user";

    public static final String AES_KEY_PROPERTY = "stub.cmbopa.aesKey";

    public static final String PUBLIC_KEY_PROPERTY = "stub.cmbopa.publicKey";

    static final int RECEIPTS_PER_TASK = 2;

    private static final String SM = "SM";

    private static final String SUCCESS = "SUC0000";

    private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;

    private static final BouncyCastleProvider BC = new BouncyCastleProvider();

    private static final SecureRandom RANDOM = new SecureRandom();

    private final Path root;

    private final String user;

    private final String aesKey;

    private final String publicKey;

    private final HttpServerSupport server;

    public CmbOpaServer(int port, Path folder) throws IOException {
        this.root = folder.toRealPath();
        this.user = required(USER_PROPERTY);
        this.aesKey = required(AES_KEY_PROPERTY);
        this.publicKey = required(PUBLIC_KEY_PROPERTY);
        this.server = new HttpServerSupport(port, this::answer);
    }

    private static String required(String property) {
        String value = System.getProperty(property);
        if (value == null || value.trim().isEmpty()) {
            throw new IllegalStateException("system property " + property + " is not set");
        }
        return value.trim();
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
        return server + " (user " + user + ") answering from " + root;
    }

    private HttpServerSupport.Reply answer(HttpServerSupport.Request request) throws Exception {
        if ("GET".equals(request.getMethod()) && request.getPath().startsWith("/download/")) {
            List<Path> files = task(request.getPath().substring("/download/".length()));
            if (files == null) {
                return new HttpServerSupport.Reply(404, "text/plain;charset=UTF-8", "no such task".getBytes(StandardCharsets.UTF_8));
            }
            Map<String, byte[]> entries = new LinkedHashMap<>();
            for (Path file : files) {
                entries.put(file.getFileName().toString(), Files.readAllBytes(file));
            }
            return new HttpServerSupport.Reply(200, "application/zip", ZipSupport.zip(entries));
        }
        JSONObject message = JSON.parseObject(request.getBody(StandardCharsets.UTF_8));
        return HttpServerSupport.Reply.text("application/json", reply(message).toJSONString(), StandardCharsets.UTF_8);
    }

    private JSONObject reply(JSONObject message) throws Exception {
        String alg = SM.equals(message.getString("ALG")) ? SM : "AES";
        if (!user.equals(message.getString("UID"))) {
            return refusal("ERR0001", "用户不存在：" + message.getString("UID"));
        }
        String text;
        try {
            text = decrypt(message.getString("DATA"), alg);
        } catch (GeneralSecurityException | RuntimeException e) {
            return refusal("ERR0002", "报文解密失败");
        }
        if (!verify(text, message.getString("SIGN"), alg)) {
            return refusal("ERR0003", "验签失败");
        }
        JSONObject request = JSON.parseObject(text).getJSONObject("request");
        JSONObject head = request.getJSONObject("head");
        String funcode = message.getString("FUNCODE");
        if (!user.equals(head.getString("userid")) || funcode == null || !funcode.equals(head.getString("funcode"))) {
            return refusal("ERR0004", "报文头与UID、FUNCODE不符");
        }
        JSONObject body = request.getJSONObject("body");
        JSONObject replyBody = new JSONObject(true);
        String[] result;
        if ("ASYCALHD".equals(funcode)) {
            result = query(body == null ? new JSONObject() : body, replyBody);
        } else if ("DCTASKID".equals(funcode)) {
            String taskId = body == null ? null : body.getString("taskid");
            if (taskId == null || task(taskId) == null) {
                result = new String[]{"ERR0404", "任务不存在：" + taskId};
            } else {
                replyBody.put("fileurl", "http://127.0.0.1:" + getPort() + "/download/" + taskId);
                result = new String[]{SUCCESS, "成功"};
            }
        } else {
            result = new String[]{"ERR0009", "不支持的交易：" + funcode};
        }
        JSONObject replyHead = new JSONObject(true);
        replyHead.put("funcode", funcode);
        replyHead.put("reqid", head.getString("reqid"));
        replyHead.put("resultcode", result[0]);
        replyHead.put("resultmsg", result[1]);
        JSONObject response = new JSONObject(true);
        response.put("head", replyHead);
        response.put("body", replyBody);
        JSONObject plain = new JSONObject(true);
        plain.put("response", response);
        JSONObject reply = new JSONObject(true);
        reply.put("UID", user);
        reply.put("ALG", alg);
        reply.put("DATA", encrypt(plain.toJSONString(), alg));
        return reply;
    }

    private static JSONObject refusal(String code, String message) {
        JSONObject refusal = new JSONObject(true);
        refusal.put("ERRCODE", code);
        refusal.put("ERRMSG", message);
        return refusal;
    }

    private String[] query(JSONObject body, JSONObject replyBody) throws IOException {
        String accNo = body.getString("eacnbr");
        String flag = body.getString("rrcflg");
        JSONObject ctnkeyz2 = body.getJSONObject("ctnkeyz2");
        int page = ctnkeyz2 == null || ctnkeyz2.getString("ctnkey") == null ? 0 : Integer.parseInt(ctnkeyz2.getString("ctnkey"));
        String taskBase = accNo + "." + body.getString("begdat") + "." + body.getString("enddat") + "." + flag;
        List<Path> receipts = receipts(taskBase);
        if (receipts == null) {
            return new String[]{"ERR0009", "查询条件错误"};
        }
        JSONArray tasks = new JSONArray();
        if (page * RECEIPTS_PER_TASK < receipts.size()) {
            JSONObject task = new JSONObject(true);
            task.put("taskid", taskBase + "." + page);
            tasks.add(task);
        }
        replyBody.put("asycalhdz1", tasks);
        if ((page + 1) * RECEIPTS_PER_TASK < receipts.size()) {
            JSONObject next = new JSONObject(true);
            next.put("ctnkey", String.valueOf(page + 1));
            replyBody.put("ctnkeyz2", next);
        }
        return new String[]{SUCCESS, "成功"};
    }

    /**
     * The receipts a task id names (acc.begdat.enddat.flag.page), null when it names none.
     */
    private List<Path> task(String taskId) throws IOException {
        int dot = taskId.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        List<Path> receipts = receipts(taskId.substring(0, dot));
        int page;
        try {
            page = Integer.parseInt(taskId.substring(dot + 1));
        } catch (NumberFormatException e) {
            return null;
        }
        if (receipts == null || page < 0 || page * RECEIPTS_PER_TASK >= receipts.size()) {
            return null;
        }
        return receipts.subList(page * RECEIPTS_PER_TASK, Math.min(receipts.size(), (page + 1) * RECEIPTS_PER_TASK));
    }

    /**
     * The receipts of acc.begdat.enddat.flag in day and name order, null when that is not readable.
     */
    private List<Path> receipts(String query) throws IOException {
        String[] parts = query.split("\\.");
        if (parts.length != 4) {
            return null;
        }
        LocalDate begin;
        LocalDate end;
        try {
            begin = LocalDate.parse(parts[1], DAY);
            end = LocalDate.parse(parts[2], DAY);
        } catch (DateTimeParseException e) {
            return null;
        }
        List<Path> receipts = new ArrayList<>();
        for (LocalDate day = begin; !day.isAfter(end); day = day.plusDays(1)) {
            for (Path file : ReceiptFolderSupport.files(root, parts[0], day.format(DAY))) {
                String[] name = ReceiptFolderSupport.stem(file).split("_");
                if (name.length == 4 && name[2].equals(parts[3])) {
                    receipts.add(file);
                }
            }
        }
        return receipts;
    }

    private Cipher cipher(String alg) throws GeneralSecurityException {
        return SM.equals(alg) ? Cipher.getInstance("SM4/CBC/PKCS5Padding", BC) : Cipher.getInstance("AES/CBC/PKCS5Padding");
    }

    private SecretKeySpec key(String alg) {
        return new SecretKeySpec(aesKey.getBytes(StandardCharsets.UTF_8), SM.equals(alg) ? "SM4" : "AES");
    }

    private String decrypt(String data, String alg) throws GeneralSecurityException {
        byte[] bytes = Base64.getDecoder().decode(data);
        Cipher cipher = cipher(alg);
        cipher.init(Cipher.DECRYPT_MODE, key(alg), new IvParameterSpec(bytes, 0, 16));
        return new String(cipher.doFinal(bytes, 16, bytes.length - 16), StandardCharsets.UTF_8);
    }

    private String encrypt(String text, String alg) throws GeneralSecurityException {
        byte[] iv = new byte[16];
        RANDOM.nextBytes(iv);
        Cipher cipher = cipher(alg);
        cipher.init(Cipher.ENCRYPT_MODE, key(alg), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] data = Arrays.copyOf(iv, iv.length + encrypted.length);
        System.arraycopy(encrypted, 0, data, iv.length, encrypted.length);
        return Base64.getEncoder().encodeToString(data);
    }

    private boolean verify(String text, String sign, String alg) {
        try {
            byte[] der = Base64.getMimeDecoder().decode(publicKey.replaceAll("-----[A-Z ]+-----", ""));
            boolean sm = SM.equals(alg);
            PublicKey key = sm ? KeyFactory.getInstance("EC", BC).generatePublic(new X509EncodedKeySpec(der))
                    : KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
            Signature signature = sm ? Signature.getInstance("SM3withSM2", BC) : Signature.getInstance("SHA256withRSA");
            signature.initVerify(key);
            signature.update(text.getBytes(StandardCharsets.UTF_8));
            return sign != null && signature.verify(Base64.getDecoder().decode(sign));
        } catch (GeneralSecurityException | RuntimeException e) {
            return false;
        }
    }
}
