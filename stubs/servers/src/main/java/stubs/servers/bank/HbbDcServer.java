package stubs.servers.bank;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

import stubs.servers.bank.support.HttpServerSupport;
import stubs.servers.bank.support.ReceiptFolderSupport;
import stubs.servers.bank.support.XmlSupport;
import stubs.servers.bank.support.ZipSupport;

/**
 * Stands in for the HBB_DC bank's front machine (its signing gateway), which can't be had here;
 * not part of the product. HTTP POST on 127.0.0.1, UTF-8 XML both ways.
 * <p>
 * Wire form: POST /eb2e/eb2e-acmgmt.ReceiptQry.do or /eb2e/eb2e-acmgmt.ReceiptApply.do with the
 * query userPassword=...&amp;SIGDATA=1 and the body
 * {@code <Message><Head><TrsCode/><ERPTrsTimestamp/><ERPJnlNo/></Head><Body><acNo/><transDate/></Body></Message>};
 * the reply is {@code <Message><Head><IBSReturnCode/><IBSReturnMsg/></Head><Body>...</Body></Message>},
 * code "00000000" when done. Receipts are the files of folder/&lt;acNo&gt;/&lt;yyyyMMdd&gt;/, named
 * &lt;Jnlno&gt;_&lt;hisJnlNo&gt;_&lt;amount&gt;.pdf.
 * <ul>
 * <li>ReceiptQry: one Body/list {acNo, transDate, Jnlno, amount, hisJnlNo} per receipt.</li>
 * <li>ReceiptApply: the bank packs the day's receipts into &lt;yyyy-MM-dd&gt;_&lt;acNo&gt;.zip, each as
 * &lt;yyyy-MM-dd&gt;_&lt;acNo&gt;/&lt;acNo&gt;&lt;hisJnlNo&gt;.pdf, and pushes it to the front machine's
 * folder, folder/push/ (serve it with the front-proxy or SFTP replacement); "E0001" when the day
 * has no receipts.</li>
 * </ul>
 * A request without userPassword is answered "E0002"; an unknown path 404.
 */
public final class HbbDcServer implements Closeable {

    private static final Charset UTF8 = StandardCharsets.UTF_8;

    private static final String PREFIX = "/eb2e/eb2e-acmgmt.";

    private static final String OK = "00000000";

    private final Path root;

    private final HttpServerSupport server;

    public HbbDcServer(int port, Path folder) throws IOException {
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
        return server + " answering from " + root + ", pushing zips to " + root.resolve("push");
    }

    private HttpServerSupport.Reply answer(HttpServerSupport.Request request) throws Exception {
        String path = request.getPath();
        boolean query = (PREFIX + "ReceiptQry.do").equals(path);
        if (!query && !(PREFIX + "ReceiptApply.do").equals(path)) {
            return new HttpServerSupport.Reply(404, "text/plain;charset=UTF-8", ("no such service: " + path).getBytes(UTF8));
        }
        Element head = new Element("Head");
        Element body = new Element("Body");
        String password = request.getQuery(UTF8).get("userPassword");
        Element in = XmlSupport.parse(request.getBody(), UTF8).getChild("Body");
        if (password == null || password.isEmpty()) {
            code(head, "E0002", "缺少userPassword");
        } else if (in == null) {
            code(head, "E0003", "缺少Body");
        } else {
            String accNo = XmlSupport.text(in, "acNo");
            String day = XmlSupport.text(in, "transDate").replace("-", "");
            List<Path> files = ReceiptFolderSupport.files(root, accNo, day);
            if (query) {
                for (Path file : files) {
                    String[] parts = ReceiptFolderSupport.stem(file).split("_");
                    Element list = new Element("list");
                    XmlSupport.add(list, "acNo", accNo);
                    XmlSupport.add(list, "transDate", day);
                    XmlSupport.add(list, "Jnlno", parts[0]);
                    XmlSupport.add(list, "amount", parts.length > 2 ? parts[2] : "");
                    XmlSupport.add(list, "hisJnlNo", parts.length > 1 ? parts[1] : "");
                    body.addContent(list);
                }
                code(head, OK, "交易成功");
            } else if (files.isEmpty()) {
                code(head, "E0001", "该账号当日无回单");
            } else {
                String name = LocalDate.parse(day, DateTimeFormatter.BASIC_ISO_DATE) + "_" + accNo;
                Map<String, byte[]> entries = new LinkedHashMap<>();
                for (Path file : files) {
                    String[] parts = ReceiptFolderSupport.stem(file).split("_");
                    entries.put(name + "/" + accNo + (parts.length > 1 ? parts[1] : "") + ".pdf", Files.readAllBytes(file));
                }
                ZipSupport.write(root.resolve("push").resolve(name + ".zip"), entries);
                code(head, OK, "申请成功");
            }
        }
        Element message = new Element("Message");
        message.addContent(head);
        message.addContent(body);
        return HttpServerSupport.Reply.text("application/xml", XmlSupport.toText(message, UTF8), UTF8);
    }

    private static void code(Element head, String code, String message) {
        XmlSupport.add(head, "IBSReturnCode", code);
        XmlSupport.add(head, "IBSReturnMsg", message);
    }
}
