package stubs.servers.bank;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

import stubs.servers.bank.support.ReceiptFolderSupport;
import stubs.servers.bank.support.TcpServerSupport;
import stubs.servers.bank.support.XmlSupport;

/**
 * Stands in for the CCB_DC bank's front machine (外联 front machine), which can't be had here; not
 * part of the product. It answers from a folder laid out &lt;folder&gt;/&lt;accNo&gt;/&lt;yyyyMMdd&gt;/&lt;file&gt;,
 * one file a receipt.
 * <p>
 * Wire form, as the bank version's request classes write it: plain TCP on 127.0.0.1:port, one
 * GB18030 XML request a connection, root &lt;TX&gt; with REQUEST_SN, CUST_ID, USER_ID, PASSWORD
 * (all three needed on every request; no separate sign-on), TX_CODE, LANGUAGE and TX_INFO; the
 * request is whole at its closing &lt;/TX&gt;. The reply is a GB18030 &lt;TX&gt; with REQUEST_SN, CUST_ID,
 * TX_CODE, RETURN_CODE (000000 = success), RETURN_MSG, LANGUAGE and TX_INFO; then the connection
 * closes.
 * <ul>
 * <li>NWHD01 TX_INFO{ACC_NO, STARTDATE, ENDDATE, PAGE, TOTAL_RECORD (page size)} → TX_INFO{PAGE,
 * TOTAL_PAGE, DETAILLIST*{INNER_NO, TRAN_DATE, LOG_NO}}: the receipts of the account on the days
 * from STARTDATE to ENDDATE. INNER_NO = &lt;yyyyMMdd&gt;-&lt;file name&gt;, LOG_NO = the file name's
 * stem up to its first "_" (so "L01_2.pdf" is a second receipt of log L01).</li>
 * <li>NWHD02 TX_INFO{ACC_NO, DOWNLOAD_NOS (an INNER_NO)} → TX_INFO{FILE_SUCCESS 0, FILE_NAME
 * CCMSHD_&lt;accNo&gt;_&lt;yyyyMMdd&gt;_&lt;file name&gt;}; FILE_SUCCESS 1 when there is no such receipt.</li>
 * <li>6W0111 TX_INFO{SOURCE (a FILE_NAME), FILEPATH, LOCAL_REMOTE} → copies the receipt to
 * &lt;folder&gt;/&lt;FILEPATH&gt;/&lt;FILE_NAME&gt;, the folder the front machine's file service (front-proxy
 * or SFTP replacement rooted at &lt;folder&gt;) serves; an unknown SOURCE is an error code.</li>
 * </ul>
 */
public final class CcbDcServer implements Closeable {

    private static final Charset CHARSET = Charset.forName("GB18030");

    private static final String OK = "000000";

    private final Path root;

    private final TcpServerSupport tcp;

    public CcbDcServer(int port, Path folder) throws IOException {
        this.root = folder.toRealPath();
        this.tcp = new TcpServerSupport(port, TcpServerSupport.endsWith("</TX>", CHARSET), this::answer);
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
        Element request = XmlSupport.parse(bytes, CHARSET);
        Element reply = new Element("TX");
        XmlSupport.add(reply, "REQUEST_SN", XmlSupport.text(request, "REQUEST_SN"));
        XmlSupport.add(reply, "CUST_ID", XmlSupport.text(request, "CUST_ID"));
        String txCode = XmlSupport.text(request, "TX_CODE");
        XmlSupport.add(reply, "TX_CODE", txCode);
        Element code = XmlSupport.add(reply, "RETURN_CODE", OK);
        Element message = XmlSupport.add(reply, "RETURN_MSG", "交易成功");
        XmlSupport.add(reply, "LANGUAGE", "CN");
        Element info = new Element("TX_INFO");
        String refusal = refusal(request);
        if (refusal == null) {
            Element txInfo = request.getChild("TX_INFO");
            if ("NWHD01".equals(txCode)) {
                refusal = list(txInfo, info);
            } else if ("NWHD02".equals(txCode)) {
                refusal = fileName(txInfo, info);
            } else if ("6W0111".equals(txCode)) {
                refusal = pull(txInfo);
            } else {
                refusal = "不支持的交易码：" + txCode;
            }
        }
        if (refusal != null) {
            code.setText("XXXXXX");
            message.setText(refusal);
        } else {
            reply.addContent(info);
        }
        return XmlSupport.toBytes(reply, CHARSET);
    }

    private static String refusal(Element request) {
        for (String name : new String[]{"CUST_ID", "USER_ID", "PASSWORD", "REQUEST_SN"}) {
            if (XmlSupport.text(request, name).isEmpty()) {
                return "缺少" + name;
            }
        }
        return request.getChild("TX_INFO") == null ? "缺少TX_INFO" : null;
    }

    private String list(Element txInfo, Element info) throws IOException {
        String accNo = XmlSupport.text(txInfo, "ACC_NO");
        String start = XmlSupport.text(txInfo, "STARTDATE");
        String end = XmlSupport.text(txInfo, "ENDDATE");
        int page;
        int size;
        try {
            page = Integer.parseInt(XmlSupport.text(txInfo, "PAGE"));
            size = Integer.parseInt(XmlSupport.text(txInfo, "TOTAL_RECORD"));
        } catch (NumberFormatException e) {
            return "PAGE或TOTAL_RECORD不是数字";
        }
        if (page < 1 || size < 1 || start.length() != 8 || end.length() != 8) {
            return "查询条件有误";
        }
        List<String> days = ReceiptFolderSupport.days(root, accNo);
        List<String[]> rows = new ArrayList<>();
        for (String day : days) {
            if (day.compareTo(start) < 0 || day.compareTo(end) > 0) {
                continue;
            }
            for (Path file : ReceiptFolderSupport.files(root, accNo, day)) {
                String stem = ReceiptFolderSupport.stem(file);
                int cut = stem.indexOf('_');
                rows.add(new String[]{day + "-" + file.getFileName(), day, cut > 0 ? stem.substring(0, cut) : stem});
            }
        }
        XmlSupport.add(info, "PAGE", String.valueOf(page));
        XmlSupport.add(info, "TOTAL_PAGE", String.valueOf((rows.size() + size - 1) / size));
        for (int i = (page - 1) * size; i < rows.size() && i < page * size; i++) {
            Element detail = XmlSupport.add(info, "DETAILLIST", null);
            XmlSupport.add(detail, "INNER_NO", rows.get(i)[0]);
            XmlSupport.add(detail, "TRAN_DATE", rows.get(i)[1]);
            XmlSupport.add(detail, "LOG_NO", rows.get(i)[2]);
        }
        return null;
    }

    private String fileName(Element txInfo, Element info) {
        String accNo = XmlSupport.text(txInfo, "ACC_NO");
        String innerNo = XmlSupport.text(txInfo, "DOWNLOAD_NOS");
        int cut = innerNo.indexOf('-');
        Path file = cut < 0 ? null
                : ReceiptFolderSupport.file(root, accNo, innerNo.substring(0, cut), innerNo.substring(cut + 1));
        XmlSupport.add(info, "FILE_SUCCESS", file == null ? "1" : "0");
        XmlSupport.add(info, "FILE_NAME", file == null ? ""
                : "CCMSHD_" + accNo + "_" + innerNo.substring(0, cut) + "_" + innerNo.substring(cut + 1));
        return null;
    }

    private String pull(Element txInfo) throws IOException {
        String source = XmlSupport.text(txInfo, "SOURCE");
        String filePath = XmlSupport.text(txInfo, "FILEPATH");
        String[] parts = source.split("_", 4);
        Path file = parts.length < 4 || !"CCMSHD".equals(parts[0]) ? null
                : ReceiptFolderSupport.file(root, parts[1], parts[2], parts[3]);
        if (file == null) {
            return "文件不存在：" + source;
        }
        if (filePath.isEmpty() || filePath.contains("/") || filePath.contains("\\") || filePath.startsWith(".")) {
            return "FILEPATH有误：" + filePath;
        }
        Path target = Files.createDirectories(root.resolve(filePath)).resolve(source);
        Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
        return null;
    }
}
