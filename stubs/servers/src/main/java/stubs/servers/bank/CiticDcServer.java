package stubs.servers.bank;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import org.jdom.Element;

import stubs.servers.bank.support.HttpServerSupport;
import stubs.servers.bank.support.ReceiptFolderSupport;
import stubs.servers.bank.support.XmlSupport;
import stubs.servers.bank.support.ZipSupport;

/**
 * Stands in for the CITIC_DC bank's front machine, which can't be had here; not part of the
 * product. It answers from a folder laid out &lt;folder&gt;/&lt;accNo&gt;/&lt;yyyyMMdd&gt;/&lt;file&gt;, one file a
 * receipt, named &lt;brseqNo&gt;_&lt;C|D&gt;[_&lt;billType&gt;].&lt;ext&gt; (C: the account received, D: it paid;
 * bill type 1 when not given), e.g. 2024R0001_D.pdf.
 * <p>
 * Wire form, as the bank version's request classes write it: HTTP POST to 127.0.0.1:port (any
 * path), body a GBK XML &lt;stream&gt; with action and userName (needed on every request; no sign-on);
 * the reply a GBK XML &lt;stream&gt; with status (AAAAAAA = success) and statusText.
 * <ul>
 * <li>DLEDDRSQ {accNo, billType (0 = all), startDate, endDate (yyyyMMdd), pageSize, startNo
 * (1-based)} → {totalCount, list name="userDataList"/row*{brseqNo, billType, payerAccNo,
 * payeeAccNo}}: the account's receipts on those days, the page from startNo.</li>
 * <li>DLEDCDTD {accNo, list/row{brSeqNo, billType}} → {list/row/pdfName, fileName
 * (&lt;accNo&gt;_&lt;brSeqNo&gt;.zip), fileConTent (the zip with the receipt file, base64), size (the
 * zip's bytes)}; an unknown receipt is an error status.</li>
 * </ul>
 */
public final class CiticDcServer implements Closeable {

    private static final Charset CHARSET = Charset.forName("GBK");

    private static final String SUCCESS = "AAAAAAA";

    private final Path root;

    private final HttpServerSupport http;

    public CiticDcServer(int port, Path folder) throws IOException {
        this.root = folder.toRealPath();
        this.http = new HttpServerSupport(port, request -> HttpServerSupport.Reply.text("application/xml",
                XmlSupport.toText(answer(XmlSupport.parse(request.getBody(), CHARSET)), CHARSET), CHARSET));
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

    private Element answer(Element request) throws IOException {
        Element reply = new Element("stream");
        XmlSupport.add(reply, "status", SUCCESS);
        XmlSupport.add(reply, "statusText", "交易成功");
        String action = XmlSupport.text(request, "action");
        String refusal;
        if (XmlSupport.text(request, "userName").isEmpty()) {
            refusal = "登录用户不能为空";
        } else if ("DLEDDRSQ".equals(action)) {
            refusal = list(request, reply);
        } else if ("DLEDCDTD".equals(action)) {
            refusal = download(request, reply);
        } else {
            refusal = "不支持的交易：" + action;
        }
        if (refusal == null) {
            return reply;
        }
        Element error = new Element("stream");
        XmlSupport.add(error, "status", "ED12345");
        XmlSupport.add(error, "statusText", refusal);
        return error;
    }

    private String list(Element request, Element reply) throws IOException {
        String accNo = XmlSupport.text(request, "accNo");
        String billType = XmlSupport.text(request, "billType");
        String start = XmlSupport.text(request, "startDate");
        String end = XmlSupport.text(request, "endDate");
        int pageSize;
        int startNo;
        try {
            pageSize = Integer.parseInt(XmlSupport.text(request, "pageSize"));
            startNo = Integer.parseInt(XmlSupport.text(request, "startNo"));
        } catch (NumberFormatException e) {
            return "pageSize或startNo有误";
        }
        if (pageSize < 1 || startNo < 1 || start.length() != 8 || end.length() != 8) {
            return "查询条件有误";
        }
        List<String[]> receipts = new ArrayList<>();
        for (String day : ReceiptFolderSupport.days(root, accNo)) {
            if (day.compareTo(start) < 0 || day.compareTo(end) > 0) {
                continue;
            }
            for (Path file : ReceiptFolderSupport.files(root, accNo, day)) {
                String[] receipt = receipt(file);
                if (receipt != null && ("0".equals(billType) || billType.equals(receipt[2]))) {
                    receipts.add(receipt);
                }
            }
        }
        XmlSupport.add(reply, "totalCount", String.valueOf(receipts.size()));
        Element list = XmlSupport.add(reply, "list", null);
        list.setAttribute("name", "userDataList");
        for (int i = startNo - 1; i < receipts.size() && i < startNo - 1 + pageSize; i++) {
            String[] receipt = receipts.get(i);
            Element row = XmlSupport.add(list, "row", null);
            XmlSupport.add(row, "brseqNo", receipt[0]);
            XmlSupport.add(row, "billType", receipt[2]);
            XmlSupport.add(row, "payerAccNo", "D".equals(receipt[1]) ? accNo : "");
            XmlSupport.add(row, "payeeAccNo", "C".equals(receipt[1]) ? accNo : "");
        }
        return null;
    }

    private String download(Element request, Element reply) throws IOException {
        String accNo = XmlSupport.text(request, "accNo");
        Element row = request.getChild("list") == null ? null : request.getChild("list").getChild("row");
        String brSeqNo = XmlSupport.text(row, "brSeqNo");
        String billType = XmlSupport.text(row, "billType");
        Path found = null;
        for (String day : ReceiptFolderSupport.days(root, accNo)) {
            for (Path file : ReceiptFolderSupport.files(root, accNo, day)) {
                String[] receipt = receipt(file);
                if (receipt != null && receipt[0].equals(brSeqNo) && receipt[2].equals(billType)) {
                    found = file;
                }
            }
        }
        if (found == null) {
            return "回单不存在：" + brSeqNo;
        }
        byte[] zipped = ZipSupport.zip(Collections.singletonMap(found.getFileName().toString(), Files.readAllBytes(found)));
        Element list = XmlSupport.add(reply, "list", null);
        list.setAttribute("name", "fileList");
        XmlSupport.add(XmlSupport.add(list, "row", null), "pdfName", found.getFileName().toString());
        XmlSupport.add(reply, "fileName", accNo + "_" + brSeqNo + ".zip");
        XmlSupport.add(reply, "fileConTent", Base64.getEncoder().encodeToString(zipped));
        XmlSupport.add(reply, "size", String.valueOf(zipped.length));
        return null;
    }

    /**
     * {brseqNo, C|D, billType} of a receipt file, null when its name is not of that form.
     */
    private static String[] receipt(Path file) {
        String[] parts = ReceiptFolderSupport.stem(file).split("_");
        if (parts.length < 2 || parts.length > 3 || parts[0].isEmpty()
                || !("C".equals(parts[1]) || "D".equals(parts[1]))) {
            return null;
        }
        return new String[]{parts[0], parts[1], parts.length == 3 ? parts[2] : "1"};
    }
}
