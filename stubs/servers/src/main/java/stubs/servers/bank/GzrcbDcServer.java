package stubs.servers.bank;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.jdom.Element;

import stubs.servers.bank.support.ReceiptFolderSupport;
import stubs.servers.bank.support.TcpServerSupport;
import stubs.servers.bank.support.XmlSupport;

/**
 * Stands in for the GZRCB_DC bank's front machine, which can't be had here; not part of the
 * product. Plain TCP on 127.0.0.1, UTF-8, one request per connection, the reply read until the
 * connection closes.
 * <p>
 * Wire form, both ways: a 31-character head (6-digit zero-padded length of the whole message, the
 * 5-character trade code, "000000000000000AAAA#") and then the XML
 * {@code <msg><comm_head>...</comm_head><main_data>...</main_data></msg>}. A reply's comm_head
 * carries rsp_no "SUCCESS" or "FAIL" and rsp_msg.
 * <ul>
 * <li>YQ005 (KEHUZH, QISHRQ, QISHBS, CXUNBS): the transactions of the account and day, one per file
 * in folder/&lt;KEHUZH&gt;/&lt;yyyyMMdd&gt;/, named &lt;SERNUM&gt;_&lt;GUIYLS&gt;_&lt;JIEDBZ&gt;_&lt;DAYIJE&gt;.pdf and
 * taken in name order: list_01 {QISHBS, CXUNBS, ZBISHU = all files} and one row {JIEDBZ, DAYIJE,
 * GUIYLS, SERNUM} per file from QISHBS on, at most CXUNBS.</li>
 * <li>YQ401 (ACNO, TR_DATE, SERIAL_NO): the bank pushes the receipt of that serial to the front
 * machine's file folder, folder/push/ (serve it with the front-proxy or SFTP replacement), and
 * answers its name in FILE_NAME; FAIL when there is no such receipt.</li>
 * </ul>
 * A message whose head length differs from its byte count is answered FAIL.
 */
public final class GzrcbDcServer implements Closeable {

    private static final Charset UTF8 = StandardCharsets.UTF_8;

    private static final int HEAD_LENGTH = 31;

    private static final String HEAD_TAIL = "000000000000000AAAA#";

    private final Path root;

    private final TcpServerSupport server;

    public GzrcbDcServer(int port, Path folder) throws IOException {
        this.root = folder.toRealPath();
        this.server = new TcpServerSupport(port, TcpServerSupport.endsWith("</msg>", UTF8), this::answer);
    }

    public void start() {
        server.start();
    }

    public int getPort() {
        return server.getPort();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    @Override
    public String toString() {
        return server + " answering from " + root + ", pushing receipts to " + root.resolve("push");
    }

    private byte[] answer(byte[] request) throws Exception {
        String text = new String(request, UTF8);
        int start = text.indexOf('<');
        String code = text.length() >= HEAD_LENGTH ? text.substring(6, 11) : "";
        Element head = new Element("comm_head");
        Element main = new Element("main_data");
        if (start != HEAD_LENGTH || !text.startsWith(HEAD_TAIL, 11)
                || Integer.parseInt(text.substring(0, 6)) != request.length) {
            fail(head, "报文头错误");
        } else {
            Element data = XmlSupport.parse(request, UTF8).getChild("main_data");
            if (data == null) {
                fail(head, "缺少main_data");
            } else if ("YQ005".equals(code)) {
                transactions(data, head, main);
            } else if ("YQ401".equals(code)) {
                receipt(data, head, main);
            } else {
                fail(head, "不支持的交易码" + code);
            }
        }
        return message(code, head, main);
    }

    private void transactions(Element data, Element head, Element main) throws IOException {
        List<Path> files = files(XmlSupport.text(data, "KEHUZH"), XmlSupport.text(data, "QISHRQ"));
        int first = Integer.parseInt(XmlSupport.text(data, "QISHBS"));
        int count = Integer.parseInt(XmlSupport.text(data, "CXUNBS"));
        Element list = new Element("list_01");
        add(list, "QISHBS", XmlSupport.text(data, "QISHBS"));
        add(list, "CXUNBS", XmlSupport.text(data, "CXUNBS"));
        add(list, "ZBISHU", String.valueOf(files.size()));
        for (int i = first; i < files.size() && i < first + count; i++) {
            String[] parts = ReceiptFolderSupport.stem(files.get(i)).split("_");
            Element row = new Element("row");
            add(row, "JIEDBZ", parts.length > 2 ? parts[2] : "");
            add(row, "DAYIJE", parts.length > 3 ? parts[3] : "");
            add(row, "GUIYLS", parts.length > 1 ? parts[1] : "");
            add(row, "SERNUM", parts[0]);
            list.addContent(row);
        }
        main.addContent(list);
        succeed(head);
    }

    private void receipt(Element data, Element head, Element main) throws IOException {
        String serial = XmlSupport.text(data, "SERIAL_NO");
        for (Path file : files(XmlSupport.text(data, "ACNO"), XmlSupport.text(data, "TR_DATE"))) {
            String name = file.getFileName().toString();
            if (name.startsWith(serial + "_")) {
                Path push = Files.createDirectories(root.resolve("push"));
                Files.copy(file, push.resolve(name), StandardCopyOption.REPLACE_EXISTING);
                add(main, "FILE_NAME", name);
                succeed(head);
                return;
            }
        }
        fail(head, "无此流水的回单：" + serial);
    }

    /**
     * The files of an account and day (yyyyMMdd or yyyy-MM-dd), in name order.
     */
    private List<Path> files(String accNo, String day) throws IOException {
        return ReceiptFolderSupport.files(root, accNo, day == null ? null : day.replace("-", ""));
    }

    private static void succeed(Element head) {
        add(head, "rsp_no", "SUCCESS");
        add(head, "rsp_msg", "交易成功");
    }

    private static void fail(Element head, String message) {
        add(head, "rsp_no", "FAIL");
        add(head, "rsp_msg", message);
    }

    private static void add(Element parent, String name, String text) {
        XmlSupport.add(parent, name, text);
    }

    private static byte[] message(String code, Element head, Element main) throws IOException {
        Element msg = new Element("msg");
        msg.addContent(head);
        msg.addContent(main);
        byte[] xml = XmlSupport.toBytes(msg, UTF8);
        String tradeCode = (code + "     ").substring(0, 5);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write((String.format("%06d", HEAD_LENGTH + xml.length) + tradeCode + HEAD_TAIL).getBytes(UTF8));
        out.write(xml);
        return out.toByteArray();
    }
}
