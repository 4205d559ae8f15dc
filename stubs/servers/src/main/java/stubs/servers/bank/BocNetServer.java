package stubs.servers.bank;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.jdom.Element;

import stubs.servers.bank.support.HttpServerSupport;
import stubs.servers.bank.support.ReceiptFolderSupport;
import stubs.servers.bank.support.XmlSupport;

/**
 * Stands in for the BOC_NET bank's front machine, which can't be had here; not part of the product.
 * It answers from a folder laid out &lt;folder&gt;/&lt;accNo&gt;/&lt;yyyyMMdd&gt;/&lt;file&gt;, one file a
 * receipt, named &lt;vchnum&gt;_&lt;D|C&gt;_&lt;amount&gt;[_&lt;counter account&gt;].pdf.
 * <p>
 * Wire form, as the bank version's request classes write it: HTTP POST to 127.0.0.1:port (any path),
 * body UTF-8 XML &lt;b2e&gt;&lt;head&gt;{termid, reqseq, custid, cusopr, trncode, token}&lt;/head&gt;&lt;body&gt;..&lt;/body&gt;&lt;/b2e&gt;;
 * the reply &lt;b2e&gt;&lt;head&gt;{reqseq, trncode, rspcode (0000 = success), rspmsg}&lt;/head&gt;&lt;body&gt;..&lt;/body&gt;&lt;/b2e&gt;.
 * <ul>
 * <li>signon {oprpwd} → {token}: a new token for the custid and cusopr (all three must be given),
 * valid 30 minutes.</li>
 * <li>b2e0500 {actacn, datefrom, dateto, mode} or b2e0377 {actacn, trndate, mode} → {totalnum,
 * rcpt*{vchnum, amount, cdflag, oppacn, fileid &lt;accNo&gt;_&lt;yyyyMMdd&gt;_&lt;file&gt;}}: the account's
 * receipts on those days; with mode "file" each rcpt also carries filecontent (base64 of the file).</li>
 * <li>b2e0500 or b2e0377 {actacn, fileid} → {filecontent}.</li>
 * </ul>
 * Every call but signon needs the token. Like the bank, it takes one call of a custid at most every
 * 5 seconds (system property {@value #INTERVAL_PROPERTY}, milliseconds). Refusals: E101 sign-on data
 * missing, E102 unknown or expired token, E103 called again within the interval, E104 unknown
 * trncode, E105 no such file.
 */
public final class BocNetServer implements Closeable {

    public static final String INTERVAL_PROPERTY = "stub.bocnet.interval.ms";

    private static final Charset CHARSET = StandardCharsets.UTF_8;

    private static final long TOKEN_MILLIS = 30 * 60 * 1000L;

    private final Path root;

    private final long interval;

    private final HttpServerSupport http;

    /**
     * token → custid and when it was issued
     */
    private final Map<String, Object[]> tokens = new ConcurrentHashMap<>();

    private final Map<String, Long> lastCall = new ConcurrentHashMap<>();

    public BocNetServer(int port, Path folder) throws IOException {
        this.root = folder.toRealPath();
        this.interval = Long.getLong(INTERVAL_PROPERTY, 5000L);
        this.http = new HttpServerSupport(port, this::answer);
    }

    public void start() {
        http.start();
    }

    public int getPort() {
        return http.getPort();
    }

    @Override
    public void close() {
        http.close();
    }

    @Override
    public String toString() {
        return http + " answering from " + root;
    }

    private HttpServerSupport.Reply answer(HttpServerSupport.Request request) throws Exception {
        Element root = XmlSupport.parse(request.getBody(), CHARSET);
        Element head = root.getChild("head");
        Element body = root.getChild("body");
        String trncode = XmlSupport.text(head, "trncode");
        String custid = XmlSupport.text(head, "custid");
        Element reply = new Element("b2e");
        Element replyHead = XmlSupport.add(reply, "head", null);
        XmlSupport.add(replyHead, "reqseq", XmlSupport.text(head, "reqseq"));
        XmlSupport.add(replyHead, "trncode", trncode);
        Element code = XmlSupport.add(replyHead, "rspcode", "0000");
        Element message = XmlSupport.add(replyHead, "rspmsg", "交易成功");
        Element replyBody = XmlSupport.add(reply, "body", null);
        String refusal = refusal(trncode, custid, XmlSupport.text(head, "token"), message);
        if (refusal != null) {
            code.setText(refusal);
        } else if ("signon".equals(trncode)) {
            if (custid.isEmpty() || XmlSupport.text(head, "cusopr").isEmpty() || XmlSupport.text(body, "oprpwd").isEmpty()) {
                code.setText("E101");
                message.setText("客户号、操作员或密码为空");
            } else {
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, new Object[]{custid, System.currentTimeMillis()});
                XmlSupport.add(replyBody, "token", token);
            }
        } else if (!XmlSupport.text(body, "fileid").isEmpty()) {
            Path file = receipt(XmlSupport.text(body, "fileid"));
            if (file == null) {
                code.setText("E105");
                message.setText("文件不存在：" + XmlSupport.text(body, "fileid"));
            } else {
                XmlSupport.add(replyBody, "filecontent", Base64.getEncoder().encodeToString(Files.readAllBytes(file)));
            }
        } else {
            boolean byDay = "b2e0377".equals(trncode);
            receipts(XmlSupport.text(body, "actacn"), XmlSupport.text(body, byDay ? "trndate" : "datefrom"),
                    XmlSupport.text(body, byDay ? "trndate" : "dateto"), "file".equals(XmlSupport.text(body, "mode")), replyBody);
        }
        return HttpServerSupport.Reply.text("application/xml", XmlSupport.toText(reply, CHARSET), CHARSET);
    }

    /**
     * The refusal code of a call that may not be answered, null when it may.
     */
    private String refusal(String trncode, String custid, String token, Element message) {
        Long last = lastCall.put(custid, System.currentTimeMillis());
        if (last != null && System.currentTimeMillis() - last < interval) {
            message.setText("交易过于频繁，两次调用须间隔" + interval / 1000 + "秒");
            return "E103";
        }
        if ("signon".equals(trncode)) {
            return null;
        }
        if (!"b2e0500".equals(trncode) && !"b2e0377".equals(trncode)) {
            message.setText("不支持的交易：" + trncode);
            return "E104";
        }
        Object[] issued = tokens.get(token);
        if (issued == null || !custid.equals(issued[0]) || System.currentTimeMillis() - (Long) issued[1] > TOKEN_MILLIS) {
            message.setText("令牌无效或已过期，请重新签到");
            return "E102";
        }
        return null;
    }

    private void receipts(String accNo, String from, String to, boolean withFiles, Element body) throws IOException {
        int count = 0;
        for (String day : ReceiptFolderSupport.days(root, accNo)) {
            if (day.compareTo(from) < 0 || day.compareTo(to) > 0) {
                continue;
            }
            for (Path file : ReceiptFolderSupport.files(root, accNo, day)) {
                String[] parts = ReceiptFolderSupport.stem(file).split("_");
                if (parts.length < 3) {
                    continue;
                }
                Element rcpt = XmlSupport.add(body, "rcpt", null);
                XmlSupport.add(rcpt, "vchnum", parts[0]);
                XmlSupport.add(rcpt, "amount", parts[2]);
                XmlSupport.add(rcpt, "cdflag", parts[1]);
                XmlSupport.add(rcpt, "oppacn", parts.length > 3 ? parts[3] : "");
                XmlSupport.add(rcpt, "fileid", accNo + "_" + day + "_" + file.getFileName());
                if (withFiles) {
                    XmlSupport.add(rcpt, "filecontent", Base64.getEncoder().encodeToString(Files.readAllBytes(file)));
                }
                count++;
            }
        }
        body.addContent(0, new Element("totalnum").setText(String.valueOf(count)));
    }

    /**
     * The file of &lt;accNo&gt;_&lt;yyyyMMdd&gt;_&lt;file&gt;, null when there is none.
     */
    private Path receipt(String fileid) {
        String[] parts = fileid.split("_", 3);
        return parts.length < 3 ? null : ReceiptFolderSupport.file(root, parts[0], parts[1], parts[2]);
    }
}
