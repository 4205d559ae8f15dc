package stubs.servers.bank;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.jdom.Element;
import org.jdom.Namespace;

import stubs.servers.bank.support.ReceiptFolderSupport;
import stubs.servers.bank.support.TcpServerSupport;
import stubs.servers.bank.support.XmlSupport;

/**
 * Stands in for the ADBC_DC bank's front machine, which can't be had here; not part of the product.
 * It answers from a folder laid out &lt;folder&gt;/&lt;accNo&gt;/&lt;yyyyMMdd&gt;/&lt;file&gt;, one file a
 * receipt (one transaction), named &lt;serial&gt;_&lt;D|C&gt;_&lt;amount&gt;[_&lt;counter account&gt;].pdf.
 * <p>
 * Wire form, as the bank version's Packer writes it: plain TCP on 127.0.0.1:port, one request a
 * connection: a fixed header {H:&lt;sender (user_id)&gt;ADBCBEDC&lt;yyyyMMddHHmmss&gt;&lt;mesgCode&gt;XML&lt;mesgId
 * 16&gt;&lt;16 zeros&gt;&lt;reference 16&gt;00&lt;body length, 8 digits, UTF-8 bytes&gt;1&lt;9 spaces&gt;}\r\n, then the
 * body &lt;?xml ... encoding="UTF-8"?&gt;\r\n&lt;Document xmlns="&lt;mesgCode&gt;"&gt;..&lt;/Document&gt;. The reply has
 * a header of the same form (sender ADBCBEDC) and a body &lt;Document xmlns="&lt;mesgCode&gt;"&gt;
 * &lt;RspnInfo&gt;{ProcessCode (S0000 = success), ProcessResult}&lt;/RspnInfo&gt;..&lt;/Document&gt;; then the
 * connection closes.
 * <ul>
 * <li>eb.qry.023.1 InqAccount{Account, Date yyyy-MM-dd[, PageNum, 1 when absent]} → GiroInfo{Account,
 * TotalRecord/TotalNumber, GiroDetails*{Amount, Flag (0 = debit), OfferSetAccount, OfferSetName,
 * OfferSetBankName, BankSerial, TransDate, Balance}}: the account's transactions that day, 50 a
 * page.</li>
 * <li>eb.qry.035.1 InqAccount{Account, AccountIndex, BankSerial, Date, Flag} → FileInfo/FileDetails/
 * FilePath: the receipt is put into &lt;folder&gt;/ as &lt;Account&gt;_&lt;yyyyMMdd&gt;_&lt;file&gt; (the folder
 * the front-proxy or SFTP replacement rooted at &lt;folder&gt; serves); FilePath is its path on this
 * machine.</li>
 * </ul>
 * Refusals: E0001 sender (user_id) missing, E0002 unknown mesgCode, E1001 no such transaction.
 */
public final class AdbcDcServer implements Closeable {

    private static final Charset CHARSET = StandardCharsets.UTF_8;

    private static final String HEAD_END = "}\r\n";

    private static final String RECEIVER = "ADBCBEDC";

    private static final int PAGE_SIZE = 50;

    private final Path root;

    private final TcpServerSupport tcp;

    public AdbcDcServer(int port, Path folder) throws IOException {
        this.root = folder.toRealPath();
        this.tcp = new TcpServerSupport(port, AdbcDcServer::isWhole, this::answer);
    }

    public void start() {
        tcp.start();
    }

    public int getPort() {
        return tcp.getPort();
    }

    @Override
    public void close() throws IOException {
        tcp.close();
    }

    @Override
    public String toString() {
        return tcp + " answering from " + root;
    }

    /**
     * Whole once the header's end is read and the body length it names follows it.
     */
    private static boolean isWhole(byte[] read) {
        String text = new String(read, StandardCharsets.ISO_8859_1);
        int end = text.indexOf(HEAD_END);
        if (end < 18) {
            return false;
        }
        try {
            return read.length >= end + HEAD_END.length() + Integer.parseInt(text.substring(end - 18, end - 10));
        } catch (NumberFormatException e) {
            return true;
        }
    }

    private byte[] answer(byte[] bytes) throws Exception {
        String text = new String(bytes, CHARSET);
        int end = text.indexOf(HEAD_END);
        String head = text.substring(0, end);
        String sender = head.startsWith("{H:") && head.indexOf(RECEIVER) > 3 ? head.substring(3, head.indexOf(RECEIVER)) : "";
        Element request = XmlSupport.parse(text.substring(end + HEAD_END.length()).getBytes(CHARSET), CHARSET);
        String mesgCode = request.getNamespaceURI();
        Namespace ns = Namespace.getNamespace(mesgCode);
        Element inq = request.getChild("InqAccount", request.getNamespace());
        Element reply = new Element("Document", ns);
        Element info = add(reply, "RspnInfo", null);
        Element code = add(info, "ProcessCode", "S0000");
        Element result = add(info, "ProcessResult", "交易成功");
        if (sender.isEmpty()) {
            code.setText("E0001");
            result.setText("发送方（企业用户编号）为空");
        } else if ("eb.qry.023.1".equals(mesgCode)) {
            details(inq, reply);
        } else if ("eb.qry.035.1".equals(mesgCode)) {
            String filePath = receipt(XmlSupport.text(inq, "Account"), XmlSupport.text(inq, "Date").replace("-", ""),
                    XmlSupport.text(inq, "BankSerial"), XmlSupport.text(inq, "Flag"));
            if (filePath == null) {
                code.setText("E1001");
                result.setText("无此交易：" + XmlSupport.text(inq, "BankSerial"));
            } else {
                add(add(add(reply, "FileInfo", null), "FileDetails", null), "FilePath", filePath);
            }
        } else {
            code.setText("E0002");
            result.setText("不支持的报文：" + mesgCode);
        }
        String body = XmlSupport.toText(reply, CHARSET).replaceFirst("\\?>\\s*", "?>\r\n");
        return (header(sender, mesgCode, body.getBytes(CHARSET).length) + body).getBytes(CHARSET);
    }

    private void details(Element inq, Element reply) throws IOException {
        String accNo = XmlSupport.text(inq, "Account");
        String date = XmlSupport.text(inq, "Date");
        String page = XmlSupport.text(inq, "PageNum");
        int pageNum = page.isEmpty() ? 1 : Integer.parseInt(page);
        List<String[]> rows = new ArrayList<>();
        for (Path file : ReceiptFolderSupport.files(root, accNo, date.replace("-", ""))) {
            String[] parts = ReceiptFolderSupport.stem(file).split("_");
            if (parts.length >= 3) {
                rows.add(parts);
            }
        }
        Element giro = add(reply, "GiroInfo", null);
        add(giro, "Account", accNo);
        add(add(giro, "TotalRecord", null), "TotalNumber", String.valueOf(rows.size()));
        for (int i = (pageNum - 1) * PAGE_SIZE; i < rows.size() && i < pageNum * PAGE_SIZE; i++) {
            String[] parts = rows.get(i);
            Element detail = add(giro, "GiroDetails", null);
            add(detail, "Amount", parts[2]);
            add(detail, "Flag", "D".equals(parts[1]) ? "0" : "1");
            add(detail, "OfferSetAccount", parts.length > 3 ? parts[3] : "");
            add(detail, "OfferSetName", "");
            add(detail, "OfferSetBankName", "");
            add(detail, "BankSerial", parts[0]);
            add(detail, "TransDate", date);
            add(detail, "Balance", "");
        }
    }

    /**
     * Puts the receipt of the serial into the served folder; its path, null when none.
     */
    private String receipt(String accNo, String day, String serial, String flag) throws IOException {
        for (Path file : ReceiptFolderSupport.files(root, accNo, day)) {
            String[] parts = ReceiptFolderSupport.stem(file).split("_");
            if (parts.length >= 3 && parts[0].equals(serial) && flag.equals("D".equals(parts[1]) ? "0" : "1")) {
                Path target = root.resolve(accNo + "_" + day + "_" + file.getFileName());
                Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
                return target.toString();
            }
        }
        return null;
    }

    private static String header(String receiver, String mesgCode, int bodyLength) {
        String now = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
        return "{H:" + RECEIVER + receiver + now.substring(0, 14) + mesgCode + "XML" + now.substring(0, 16)
                + "0000000000000000" + now.substring(0, 16) + "00" + String.format("%08d", bodyLength) + "1"
                + "         " + HEAD_END;
    }

    /**
     * A child in the parent's namespace, so the reply declares its xmlns once, on Document.
     */
    private static Element add(Element parent, String name, String text) {
        Element child = new Element(name, parent.getNamespace());
        if (text != null) {
            child.setText(text);
        }
        parent.addContent(child);
        return child;
    }
}
