package stubs.servers.bank;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

import stubs.servers.bank.support.HttpServerSupport;
import stubs.servers.bank.support.ReceiptFolderSupport;
import stubs.servers.bank.support.XmlSupport;
import stubs.servers.bank.support.ZipSupport;

/**
 * Stands in for the SPDB_DC bank's bisafe machine (file-transfer service and sign service), which
 * can't be had here; not part of the product. HTTP on 127.0.0.1:port, GBK; both services on the one
 * port (the login's biSafeIP/biSafeFilePort and biSignIp/biSignPort point at it).
 * <p>
 * Sign service, a POST to any other path than /fileTransfer/, told apart by its Content-Type:
 * <ul>
 * <li>INFOSEC_SIGN/1.0, body = the text to sign → {@code <html><head><result>0</result></head>
 * <body><sign>S</sign></body></html>}; the signature S of this stand-in is the base64 of the text's
 * bytes.</li>
 * <li>INFOSEC_VERIFY_SIGN/1.0, body = a signature S → {@code ...<result>0</result>...<sic>text</sic>...},
 * the signed text; a body that is no signature of this stand-in gives result 1 and no sic.</li>
 * </ul>
 * File transfer, a POST to /fileTransfer/: a 6-character length (the message's bytes, itself
 * included, left-aligned, space-padded), then {@code <packet><head><transCode/><signFlag/><masterID/>
 * <packetID/><timeStamp/></head><body><signature>S</signature></body></packet>}, where S signs the
 * request body. The reply has the same framing: {@code <packet><head><transCode/><packetID/>
 * <returnCode/><returnMsg/></head><body><signature>S</signature></body></packet>}, S signing the
 * reply body, followed, for WJ12 and WJ01, by the file's bytes to the end. A refused request
 * (returnCode other than AAAAAAA) has no body. Request bodies, answered from
 * folder/&lt;acctNo&gt;/&lt;transDate yyyyMMdd&gt;/ in name order:
 * <ul>
 * <li>DY47 {acctNo, transDate, startPage (from 1), pageSize}: {@code <totalNumber/>} (the day's
 * files) and {@code <lists>} with one {@code <list><result>0</result><resultMsg/><acceptNo/></list>}
 * per file of the page; acceptNo is the file's name without extension.</li>
 * <li>WJ12 {acctNo, transDate, acceptNo}: body {acceptNo, fileName, fileLength} and the file whose
 * name without extension is acceptNo.</li>
 * <li>WJ01 {acctNo, transDate}: body {fileName = Receipt_&lt;acctNo&gt;_&lt;transDate&gt;.zip,
 * fileLength} and a zip of the day's files under their own names; refused when there are none.</li>
 * </ul>
 * A message whose length prefix is wrong, whose masterID is empty or whose signature does not
 * verify is refused.
 */
public final class SpdbDcServer implements Closeable {

    private static final Charset GBK = Charset.forName("GBK");

    private static final String FILE_TRANSFER = "/fileTransfer/";

    private static final String SIGN_TYPE = "INFOSEC_SIGN/1.0";

    private static final String VERIFY_TYPE = "INFOSEC_VERIFY_SIGN/1.0";

    private static final String OK = "AAAAAAA";

    private final Path root;

    private final HttpServerSupport server;

    public SpdbDcServer(int port, Path folder) throws IOException {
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
        return server + " (file transfer at " + FILE_TRANSFER + ", sign service at /) answering from " + root;
    }

    private HttpServerSupport.Reply answer(HttpServerSupport.Request request) throws IOException {
        if (!"POST".equals(request.getMethod())) {
            return new HttpServerSupport.Reply(405, "text/plain;charset=GBK", "POST only".getBytes(GBK));
        }
        if (FILE_TRANSFER.equals(request.getPath())) {
            return new HttpServerSupport.Reply(200, "application/octet-stream", fileTransfer(request.getBody()));
        }
        String type = String.valueOf(request.getHeader("Content-Type"));
        String text = request.getBody(GBK);
        if (type.startsWith(SIGN_TYPE)) {
            return signReply("0", "<sign>" + sign(text) + "</sign>");
        }
        if (type.startsWith(VERIFY_TYPE)) {
            String signed = verify(text);
            return signed == null ? signReply("1", "<info>签名数据验证失败</info>") : signReply("0", "<sic>" + signed + "</sic>");
        }
        return signReply("2", "<info>不支持的服务类型：" + type + "</info>");
    }

    private static HttpServerSupport.Reply signReply(String result, String content) {
        return HttpServerSupport.Reply.text("text/html", "<html><head><result>" + result + "</result></head><body>"
                + content + "</body></html>", GBK);
    }

    private static String sign(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(GBK));
    }

    /**
     * The text a signature of this stand-in signs, null when it is none.
     */
    private static String verify(String signature) {
        if (signature.trim().isEmpty()) {
            return null;
        }
        try {
            return new String(Base64.getDecoder().decode(signature.trim()), GBK);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private byte[] fileTransfer(byte[] message) throws IOException {
        Element head = new Element("head");
        String text = new String(message, GBK);
        Element packet;
        try {
            if (text.length() < 6 || Integer.parseInt(text.substring(0, 6).trim()) != message.length) {
                return refuse(head, "", "报文长度错误");
            }
            packet = XmlSupport.parse(text.substring(6).getBytes(GBK), GBK);
        } catch (Exception e) {
            return refuse(head, "", "报文格式错误：" + e.getMessage());
        }
        Element requestHead = packet.getChild("head");
        String transCode = XmlSupport.text(requestHead, "transCode");
        XmlSupport.add(head, "transCode", transCode);
        XmlSupport.add(head, "packetID", XmlSupport.text(requestHead, "packetID"));
        if (XmlSupport.text(requestHead, "masterID").isEmpty()) {
            return refuse(head, "EMASTER", "企业客户号masterID为空");
        }
        String signed = verify(XmlSupport.text(packet.getChild("body"), "signature"));
        Element body;
        try {
            body = signed == null ? null : XmlSupport.parse(signed.getBytes(GBK), GBK);
        } catch (Exception e) {
            body = null;
        }
        if (body == null) {
            return refuse(head, "ESIGN", "签名验证失败");
        }
        String accNo = XmlSupport.text(body, "acctNo");
        String day = XmlSupport.text(body, "transDate");
        List<Path> files = ReceiptFolderSupport.files(root, accNo, day);
        if ("DY47".equals(transCode)) {
            return dy47(head, body, files);
        } else if ("WJ12".equals(transCode)) {
            String acceptNo = XmlSupport.text(body, "acceptNo");
            for (Path file : files) {
                if (ReceiptFolderSupport.stem(file).equals(acceptNo)) {
                    Element reply = new Element("body");
                    XmlSupport.add(reply, "acceptNo", acceptNo);
                    return withFile(head, reply, file.getFileName().toString(), Files.readAllBytes(file));
                }
            }
            return refuse(head, "EWJ12", "无此受理号的回单：" + acceptNo);
        } else if ("WJ01".equals(transCode)) {
            if (files.isEmpty()) {
                return refuse(head, "EWJ01", "账号" + accNo + "在" + day + "无回单");
            }
            Map<String, byte[]> entries = new LinkedHashMap<>();
            for (Path file : files) {
                entries.put(file.getFileName().toString(), Files.readAllBytes(file));
            }
            return withFile(head, new Element("body"), "Receipt_" + accNo + "_" + day + ".zip", ZipSupport.zip(entries));
        }
        return refuse(head, "ECODE", "不支持的交易码：" + transCode);
    }

    private static byte[] dy47(Element head, Element body, List<Path> files) {
        int page;
        int size;
        try {
            page = Integer.parseInt(XmlSupport.text(body, "startPage"));
            size = Integer.parseInt(XmlSupport.text(body, "pageSize"));
        } catch (NumberFormatException e) {
            return refuse(head, "EPAGE", "页码或每页条数错误");
        }
        Element reply = new Element("body");
        XmlSupport.add(reply, "totalNumber", String.valueOf(files.size()));
        Element lists = new Element("lists");
        reply.addContent(lists);
        for (int i = Math.max(page - 1, 0) * size; i < files.size() && i < page * size; i++) {
            Element list = new Element("list");
            XmlSupport.add(list, "result", "0");
            XmlSupport.add(list, "resultMsg", "成功");
            XmlSupport.add(list, "acceptNo", ReceiptFolderSupport.stem(files.get(i)));
            lists.addContent(list);
        }
        return packet(head, OK, "交易成功", reply, null);
    }

    private static byte[] withFile(Element head, Element body, String fileName, byte[] content) {
        XmlSupport.add(body, "fileName", fileName);
        XmlSupport.add(body, "fileLength", String.valueOf(content.length));
        return packet(head, OK, "交易成功", body, content);
    }

    private static byte[] refuse(Element head, String code, String message) {
        return packet(head, code.isEmpty() ? "EFORMAT" : code, message, null, null);
    }

    /**
     * The framed reply: 6-character length, the packet (its body signed), then the file's bytes.
     */
    private static byte[] packet(Element head, String code, String message, Element body, byte[] file) {
        XmlSupport.add(head, "returnCode", code);
        XmlSupport.add(head, "returnMsg", message);
        Element packet = new Element("packet");
        packet.addContent(head);
        if (body != null) {
            Element signed = new Element("body");
            XmlSupport.add(signed, "signature", sign(XmlSupport.toText(body, GBK)));
            packet.addContent(signed);
        }
        byte[] xml = XmlSupport.toBytes(packet, GBK);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] length = String.format("%-6d", xml.length + 6).getBytes(GBK);
        out.write(length, 0, length.length);
        out.write(xml, 0, xml.length);
        if (file != null) {
            out.write(file, 0, file.length);
        }
        return out.toByteArray();
    }
}
