package stubs.servers.bank;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.jdom.Element;

import stubs.servers.bank.support.HttpServerSupport;
import stubs.servers.bank.support.ReceiptFolderSupport;
import stubs.servers.bank.support.TcpServerSupport;
import stubs.servers.bank.support.XmlSupport;
import stubs.servers.bank.support.ZipSupport;

/**
 * Stands in for the NBCB_DC bank's front machine and its sign server, which can't be had here; not
 * part of the product. Both on 127.0.0.1: the front machine over HTTP on the given port, the sign
 * server over plain TCP on the next port (any free port when the given one is 0; see
 * {@link #getSignPort()}).
 * <p>
 * Front machine, HTTP POST to {@value #PATH} (404 elsewhere), UTF-8 XML {@code <NBCBEBankData>}
 * with the head sessionId, serviceId, customerId, softwareId, functionId, functionName, then
 * {@code opReq} and, for the receipt services, {@code signData} (what the sign server gave for that
 * opReq). Replies
 * {@code <NBCBEBankData><retCode/><errorMsg/>...} with retCode 0000 on success:
 * <ul>
 * <li>login (opReq/ReqParam userID, userPWD, both required) → sessionId, valid until the server
 * stops.</li>
 * <li>srv193_accountReceiptQuery (ReqParam ZHHA account, CXRQ yyyyMMdd): orders the day's receipt
 * package; the order number is the request's opReq/serialNo, answered as the root's serialNo with
 * opRep/opResult YDDM 0000; YDDM E001 when folder/&lt;ZHHA&gt;/&lt;CXRQ&gt;/ holds no file.</li>
 * <li>srv194_queryReceiptOrder (ReqParam JYXH order number) → opRep/opResult ZLZT 1 (ready) and
 * WJDZ download/&lt;JYXH&gt;.zip; ZLZT 2 for an unknown order.</li>
 * </ul>
 * retCode 1001 for a missing or unknown session, 1002 for a signData that does not carry the sent
 * opReq, 1003 for an unknown serviceId, 1004 for an unreadable message.
 * <p>
 * HTTP GET download/&lt;order&gt;.zip: the ordered day's files, named &lt;receiptNo&gt;_&lt;amount&gt;.pdf in
 * the folder, under their names plus receipt.txt (GBK), one line a file with fields separated by
 * {@code @\|}: [0] line no., [1] date, [3] amount, [6] account, [10] receipt no., [11] file name.
 * <p>
 * Sign server: GBK {@code <msg><msg_head>...<msg_id>1005</msg_id>...</msg_head><msg_body>
 * <origin_data_len/><origin_data/></msg_body></msg>}, whole at {@code </msg>}, answered and closed;
 * signed_data is the Base64 of the origin data's GBK bytes; error_no 1 when origin_data_len is not
 * its GBK byte length, 2 for another msg_id.
 */
public final class NbcbDcServer implements Closeable {

    private static final Charset GBK = Charset.forName("GBK");

    private static final String SEPARATOR = "@\\|";

    private static final String PATH = "/directlink/httpAccess";

    private final Path root;

    private final HttpServerSupport http;

    private final TcpServerSupport sign;

    private final Set<String> sessions = ConcurrentHashMap.newKeySet();

    /**
     * Order number → {account, day}.
     */
    private final Map<String, String[]> orders = new ConcurrentHashMap<>();

    public NbcbDcServer(int port, Path folder) throws IOException {
        this.root = folder.toRealPath();
        this.http = new HttpServerSupport(port, this::answer);
        this.sign = new TcpServerSupport(port == 0 ? 0 : port + 1, TcpServerSupport.endsWith("</msg>", GBK), this::sign);
    }

    public void start() {
        http.start();
        sign.start();
    }

    public int getPort() {
        return http.getPort();
    }

    public int getSignPort() {
        return sign.getPort();
    }

    @Override
    public void close() throws IOException {
        http.close();
        sign.close();
    }

    @Override
    public String toString() {
        return http + " (sign server " + sign + ") answering from " + root;
    }

    private HttpServerSupport.Reply answer(HttpServerSupport.Request request) throws IOException {
        if ("GET".equals(request.getMethod())) {
            return download(request.getPath());
        }
        if (!PATH.equals(request.getPath())) {
            return new HttpServerSupport.Reply(404, "text/plain;charset=UTF-8",
                    ("no such service: " + request.getPath()).getBytes(StandardCharsets.UTF_8));
        }
        Element reply = new Element("NBCBEBankData");
        Element data;
        try {
            data = XmlSupport.parse(request.getBody(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return result(reply, "1004", "报文格式错误：" + e.getMessage());
        }
        String serviceId = XmlSupport.text(data, "serviceId");
        Element opReq = data.getChild("opReq");
        Element param = opReq == null ? null : opReq.getChild("ReqParam");
        if ("login".equals(serviceId)) {
            if (XmlSupport.text(param, "userID").isEmpty() || XmlSupport.text(param, "userPWD").isEmpty()) {
                return result(reply, "1001", "用户登录ID或密码为空");
            }
            String sessionId = UUID.randomUUID().toString().replace("-", "");
            sessions.add(sessionId);
            result(reply, "0000", "");
            XmlSupport.add(reply, "sessionId", sessionId);
            return text(reply);
        }
        if (!sessions.contains(XmlSupport.text(data, "sessionId"))) {
            return result(reply, "1001", "会话不存在或已失效，请重新登录");
        }
        if (!signs(XmlSupport.text(data, "signData"), opReq)) {
            return result(reply, "1002", "签名验证失败");
        }
        Element opResult = new Element("opResult");
        if ("srv193_accountReceiptQuery".equals(serviceId)) {
            String accNo = XmlSupport.text(param, "ZHHA");
            String day = XmlSupport.text(param, "CXRQ");
            String order = XmlSupport.text(opReq, "serialNo");
            result(reply, "0000", "");
            if (ReceiptFolderSupport.files(root, accNo, day).isEmpty()) {
                XmlSupport.add(opResult, "YDDM", "E001");
                XmlSupport.add(opResult, "SBYY", "账号" + accNo + "在" + day + "没有回单");
            } else {
                orders.put(order, new String[]{accNo, day});
                XmlSupport.add(reply, "serialNo", order);
                XmlSupport.add(opResult, "YDDM", "0000");
                XmlSupport.add(opResult, "SBYY", "");
            }
        } else if ("srv194_queryReceiptOrder".equals(serviceId)) {
            String order = XmlSupport.text(param, "JYXH");
            result(reply, "0000", "");
            XmlSupport.add(opResult, "ZLZT", orders.containsKey(order) ? "1" : "2");
            XmlSupport.add(opResult, "WJDZ", orders.containsKey(order) ? "download/" + order + ".zip" : "");
        } else {
            return result(reply, "1003", "不支持的服务：" + serviceId);
        }
        Element opRep = new Element("opRep");
        opRep.addContent(opResult);
        reply.addContent(opRep);
        return text(reply);
    }

    /**
     * True when the signature carries the opReq that was sent (the same serialNo and ReqParam).
     */
    private static boolean signs(String signData, Element opReq) {
        if (signData.isEmpty() || opReq == null) {
            return false;
        }
        try {
            Element signed = XmlSupport.parse(Base64.getDecoder().decode(signData), GBK);
            return XmlSupport.text(signed, "serialNo").equals(XmlSupport.text(opReq, "serialNo"))
                    && params(signed).equals(params(opReq));
        } catch (Exception e) {
            return false;
        }
    }

    private static Map<String, String> params(Element opReq) {
        Map<String, String> params = new LinkedHashMap<>();
        Element param = opReq.getChild("ReqParam");
        if (param != null) {
            for (Object child : param.getChildren()) {
                params.put(((Element) child).getName(), ((Element) child).getTextTrim());
            }
        }
        return params;
    }

    private HttpServerSupport.Reply download(String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        String[] order = name.endsWith(".zip") ? orders.get(name.substring(0, name.length() - 4)) : null;
        if (!path.startsWith("/download/") || order == null) {
            return new HttpServerSupport.Reply(404, "text/plain;charset=UTF-8",
                    ("no such file: " + path).getBytes(StandardCharsets.UTF_8));
        }
        List<Path> files = ReceiptFolderSupport.files(root, order[0], order[1]);
        Map<String, byte[]> entries = new LinkedHashMap<>();
        StringBuilder summary = new StringBuilder();
        int line = 0;
        for (Path file : files) {
            String fileName = file.getFileName().toString();
            String[] parts = ReceiptFolderSupport.stem(file).split("_");
            String amount = parts.length > 1 ? parts[1] : "";
            String[] fields = {String.valueOf(++line), order[1], "", amount, "", "", order[0], "", "", "", parts[0], fileName};
            summary.append(String.join(SEPARATOR, fields)).append("\r\n");
            entries.put(fileName, Files.readAllBytes(file));
        }
        entries.put("receipt.txt", summary.toString().getBytes(GBK));
        return new HttpServerSupport.Reply(200, "application/zip", ZipSupport.zip(entries));
    }

    private byte[] sign(byte[] request) {
        String text = new String(request, GBK);
        int start = text.indexOf("<origin_data>");
        int end = text.lastIndexOf("</origin_data>");
        Element body = new Element("msg_body");
        try {
            Element msg = XmlSupport.parse(request, GBK);
            Element head = msg.getChild("msg_head");
            String origin = start < 0 || end < start ? "" : text.substring(start + "<origin_data>".length(), end);
            if (!"1005".equals(XmlSupport.text(head, "msg_id"))) {
                XmlSupport.add(body, "error_no", "2");
            } else if (!String.valueOf(origin.getBytes(GBK).length)
                    .equals(XmlSupport.text(msg.getChild("msg_body"), "origin_data_len"))) {
                XmlSupport.add(body, "error_no", "1");
            } else {
                XmlSupport.add(body, "signed_data", Base64.getEncoder().encodeToString(origin.getBytes(GBK)));
            }
        } catch (Exception e) {
            XmlSupport.add(body, "error_no", "3");
        }
        Element reply = new Element("msg");
        Element head = new Element("msg_head");
        XmlSupport.add(head, "msg_type", "1");
        XmlSupport.add(head, "msg_id", "1005");
        reply.addContent(head);
        reply.addContent(body);
        return XmlSupport.toBytes(reply, Charset.forName("GB2312"));
    }

    private static HttpServerSupport.Reply result(Element reply, String code, String message) {
        XmlSupport.add(reply, "retCode", code);
        XmlSupport.add(reply, "errorMsg", message);
        return text(reply);
    }

    private static HttpServerSupport.Reply text(Element reply) {
        return HttpServerSupport.Reply.text("text/xml", XmlSupport.toText(reply, StandardCharsets.UTF_8), StandardCharsets.UTF_8);
    }
}
