package stubs.servers.bank;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import org.jdom.Element;

import stubs.servers.bank.support.ReceiptFolderSupport;
import stubs.servers.bank.support.TcpServerSupport;
import stubs.servers.bank.support.XmlSupport;

/**
 * Stands in for the CBHB_DC bank's front machine, which can't be had here; not part of the product.
 * It answers from a folder laid out &lt;folder&gt;/&lt;accNo&gt;/&lt;yyyyMMdd&gt;/&lt;file&gt;, one file a
 * receipt, named &lt;serial&gt;_&lt;D|C&gt;_&lt;amount&gt;[_...].pdf (D: the account paid, C: it received).
 * <p>
 * Wire form, as the bank version's SocketUtils sends it: plain TCP on 127.0.0.1:port, one request a
 * connection, a 6-digit zero-padded byte length and then the GBK body; the reply is framed the same
 * way, then the connection closes.
 * <ul>
 * <li>&lt;CBHB&gt;&lt;head&gt;{..., CifNo, TransCode, ClientSeqno, ...}&lt;/head&gt;&lt;body&gt;..&lt;/body&gt;&lt;/CBHB&gt; →
 * &lt;CBHB&gt;&lt;head&gt;{TransCode, ClientSeqno, RespondTime, RespondCode (000000 = success), RespondInfo,
 * RecordTotal}&lt;/head&gt;&lt;body&gt;..&lt;/body&gt;&lt;/CBHB&gt;:
 * EDSQ01 {BeginDate, EndDate (yyyyMMdd), PayErAccNo, PayEeAccNo} → PrintTaskList/Record*{PrintTaskId
 * &lt;accNo&gt;_&lt;yyyyMMdd&gt;_&lt;file&gt;, Amount, Vouch_Type 01 (paid, the D files of PayErAccNo) or 02
 * (received, the C files of PayEeAccNo)}; EDSQ02 {PRINTTASKID, VOUCH_TYPE} → {HLOGN = serial, PDFUrl =
 * the print task id, the name the file gets at the front machine}. Refusals: E10001 CifNo missing,
 * E10002 unknown TransCode, E20001 no such print task.</li>
 * <li>any other body is a PDFUrl: the front machine fetches that receipt into &lt;folder&gt;/&lt;PDFUrl&gt;
 * (the folder the front-proxy or SFTP replacement rooted at &lt;folder&gt; serves) and answers the
 * 6-character code 000000, or E20001 when there is no such receipt.</li>
 * </ul>
 */
public final class CbhbDcServer implements Closeable {

    private static final Charset CHARSET = Charset.forName("GBK");

    private static final int LENGTH_DIGITS = 6;

    private static final String OK = "000000";

    private static final String NO_SUCH_RECEIPT = "E20001";

    private final Path root;

    private final TcpServerSupport tcp;

    public CbhbDcServer(int port, Path folder) throws IOException {
        this.root = folder.toRealPath();
        this.tcp = new TcpServerSupport(port, TcpServerSupport.lengthPrefixed(LENGTH_DIGITS), this::answer);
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

    private byte[] answer(byte[] bytes) throws Exception {
        byte[] body = Arrays.copyOfRange(bytes, LENGTH_DIGITS, bytes.length);
        String text = new String(body, CHARSET).trim();
        byte[] reply = text.startsWith("<") ? XmlSupport.toBytes(transaction(XmlSupport.parse(body, CHARSET)), CHARSET)
                : fetch(text).getBytes(CHARSET);
        byte[] framed = new byte[LENGTH_DIGITS + reply.length];
        System.arraycopy(String.format("%06d", reply.length).getBytes(CHARSET), 0, framed, 0, LENGTH_DIGITS);
        System.arraycopy(reply, 0, framed, LENGTH_DIGITS, reply.length);
        return framed;
    }

    private Element transaction(Element request) throws IOException {
        Element head = request.getChild("head");
        Element body = request.getChild("body");
        String transCode = XmlSupport.text(head, "TransCode");
        Element reply = new Element("CBHB");
        Element replyHead = XmlSupport.add(reply, "head", null);
        XmlSupport.add(replyHead, "TransCode", transCode);
        XmlSupport.add(replyHead, "ClientSeqno", XmlSupport.text(head, "ClientSeqno"));
        XmlSupport.add(replyHead, "RespondTime", XmlSupport.text(head, "RequestTime"));
        Element code = XmlSupport.add(replyHead, "RespondCode", OK);
        Element info = XmlSupport.add(replyHead, "RespondInfo", "交易成功");
        Element total = XmlSupport.add(replyHead, "RecordTotal", "0");
        Element replyBody = XmlSupport.add(reply, "body", null);
        if (XmlSupport.text(head, "CifNo").isEmpty()) {
            code.setText("E10001");
            info.setText("客户号为空");
        } else if ("EDSQ01".equals(transCode)) {
            Element list = XmlSupport.add(replyBody, "PrintTaskList", null);
            String payer = XmlSupport.text(body, "PayErAccNo");
            String accNo = payer.isEmpty() ? XmlSupport.text(body, "PayEeAccNo") : payer;
            String direction = payer.isEmpty() ? "C" : "D";
            String begin = XmlSupport.text(body, "BeginDate");
            String end = XmlSupport.text(body, "EndDate");
            int count = 0;
            for (String day : ReceiptFolderSupport.days(root, accNo)) {
                if (day.compareTo(begin) < 0 || day.compareTo(end) > 0) {
                    continue;
                }
                for (Path file : ReceiptFolderSupport.files(root, accNo, day)) {
                    String[] parts = ReceiptFolderSupport.stem(file).split("_");
                    if (parts.length < 3 || !direction.equals(parts[1])) {
                        continue;
                    }
                    Element record = XmlSupport.add(list, "Record", null);
                    XmlSupport.add(record, "PrintTaskId", accNo + "_" + day + "_" + file.getFileName());
                    XmlSupport.add(record, "Amount", parts[2]);
                    XmlSupport.add(record, "Vouch_Type", "D".equals(direction) ? "01" : "02");
                    count++;
                }
            }
            total.setText(String.valueOf(count));
        } else if ("EDSQ02".equals(transCode)) {
            String printTaskId = XmlSupport.text(body, "PRINTTASKID");
            Path file = receipt(printTaskId);
            String[] parts = file == null ? new String[0] : ReceiptFolderSupport.stem(file).split("_");
            String vouchType = parts.length < 3 ? "" : "D".equals(parts[1]) ? "01" : "02";
            if (parts.length < 3 || !vouchType.equals(XmlSupport.text(body, "VOUCH_TYPE"))) {
                code.setText(NO_SUCH_RECEIPT);
                info.setText("回单不存在：" + printTaskId);
            } else {
                XmlSupport.add(replyBody, "HLOGN", parts[0]);
                XmlSupport.add(replyBody, "PDFUrl", printTaskId);
                total.setText("1");
            }
        } else {
            code.setText("E10002");
            info.setText("不支持的交易码：" + transCode);
        }
        return reply;
    }

    /**
     * The front machine fetches the receipt named by the PDFUrl into the folder it serves.
     */
    private String fetch(String pdfUrl) throws IOException {
        Path file = receipt(pdfUrl);
        if (file == null) {
            return NO_SUCH_RECEIPT;
        }
        Files.copy(file, root.resolve(pdfUrl), StandardCopyOption.REPLACE_EXISTING);
        return OK;
    }

    /**
     * The receipt of &lt;accNo&gt;_&lt;yyyyMMdd&gt;_&lt;file&gt;, null when there is none.
     */
    private Path receipt(String id) {
        String[] parts = id.split("_", 3);
        return parts.length < 3 ? null : ReceiptFolderSupport.file(root, parts[0], parts[1], parts[2]);
    }
}
