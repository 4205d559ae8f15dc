package stubs.servers.bank;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jdom.Element;

import stubs.servers.bank.support.HttpServerSupport;
import stubs.servers.bank.support.ReceiptFolderSupport;
import stubs.servers.bank.support.XmlSupport;

/**
 * Stands in for the CMBC_DC bank's front machine, which can't be had here; not part of the
 * product. HTTP POST on 127.0.0.1 (any path; the client posts to /eweb/b2e/connect.do), GBK XML
 * both ways; the transaction is the root's trnCode attribute, the credentials (clientId, userId,
 * userPswd) travel in every requestHeader and must not be empty.
 * <p>
 * A receipt is a file folder/&lt;accNo&gt;/&lt;yyyyMMdd&gt;/&lt;svrId&gt;_&lt;LoanFlag&gt;_&lt;TrsAmount&gt;.pdf;
 * its innerNo is &lt;accNo&gt;.&lt;yyyyMMdd&gt;.&lt;svrId&gt;. A receipt downloaded once counts as printed.
 * <ul>
 * <li>b2eElectNoteQryNew (saAcctNo, BeginDate, EndDate yyyy-MM-dd, PrintState 0 all / 1 printed /
 * 2 not printed, pageNo from 1, pageSize): xDataBody/List with one Map {innerNo, TrsDate, AcNo,
 * FileName, svrId, LoanFlag, TrsAmount} per receipt of that page (in day and name order); a page
 * after the last has an empty List.</li>
 * <li>b2eElectNoteDownLoad (innerNo, xmlFileName): xDataBody {DownloadFileName,
 * DownloadFileContent = Base64 of the file}.</li>
 * </ul>
 * Reply: {@code <CMBC ... trnCode="..."><responseHeader><status><code>0</code><message>..</message>
 * </status><dtServer>..</dtServer></responseHeader><xDataBody>..</xDataBody></CMBC>}; code E1001
 * for empty credentials, E1002 for a field it cannot read, E2001 for no such receipt, E9001 for
 * another trnCode.
 */
public final class CmbcDcServer implements Closeable {

    private static final Charset GBK = Charset.forName("GBK");

    private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;

    private final Path root;

    private final Set<Path> printed = ConcurrentHashMap.newKeySet();

    private final HttpServerSupport server;

    public CmbcDcServer(int port, Path folder) throws IOException {
        this.root = folder.toRealPath();
        this.server = new HttpServerSupport(port, request ->
                HttpServerSupport.Reply.text("application/xml", answer(request.getBody()), GBK));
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
        return server + " answering from " + root;
    }

    private String answer(byte[] body) throws Exception {
        Element in = XmlSupport.parse(body, GBK);
        String trnCode = in.getAttributeValue("trnCode");
        Element header = in.getChild("requestHeader");
        Element data = in.getChild("xDataBody");
        Element out = new Element("xDataBody");
        String[] status;
        if (XmlSupport.text(header, "clientId").isEmpty() || XmlSupport.text(header, "userId").isEmpty()
                || XmlSupport.text(header, "userPswd").isEmpty()) {
            status = new String[]{"E1001", "客户号、用户号或密码为空"};
        } else if ("b2eElectNoteQryNew".equals(trnCode)) {
            status = query(data, out);
        } else if ("b2eElectNoteDownLoad".equals(trnCode)) {
            status = download(data, out);
        } else {
            status = new String[]{"E9001", "不支持的交易：" + trnCode};
        }
        Element root = new Element("CMBC");
        root.setAttribute("header", "100");
        root.setAttribute("version", "100");
        root.setAttribute("security", "none");
        root.setAttribute("lang", "chs");
        root.setAttribute("trnCode", trnCode == null ? "" : trnCode);
        Element responseHeader = XmlSupport.add(root, "responseHeader", null);
        Element statusElement = XmlSupport.add(responseHeader, "status", null);
        XmlSupport.add(statusElement, "code", status[0]);
        XmlSupport.add(statusElement, "message", status[1]);
        XmlSupport.add(responseHeader, "dtServer", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        XmlSupport.add(out, "insId", XmlSupport.text(data, "insId"));
        root.addContent(out);
        return XmlSupport.toText(root, GBK);
    }

    private String[] query(Element data, Element out) throws IOException {
        String accNo = XmlSupport.text(data, "saAcctNo");
        String printState = XmlSupport.text(data, "PrintState");
        LocalDate begin;
        LocalDate end;
        int pageNo;
        int pageSize;
        try {
            begin = LocalDate.parse(XmlSupport.text(data, "BeginDate"));
            end = LocalDate.parse(XmlSupport.text(data, "EndDate"));
            pageNo = Integer.parseInt(XmlSupport.text(data, "pageNo"));
            pageSize = Integer.parseInt(XmlSupport.text(data, "pageSize"));
        } catch (DateTimeParseException | NumberFormatException e) {
            return new String[]{"E1002", "日期或分页参数错误"};
        }
        List<Path> receipts = new ArrayList<>();
        for (LocalDate day = begin; !day.isAfter(end); day = day.plusDays(1)) {
            for (Path file : ReceiptFolderSupport.files(root, accNo, day.format(DAY))) {
                boolean wasPrinted = printed.contains(file);
                if ("0".equals(printState) || ("1".equals(printState) && wasPrinted) || ("2".equals(printState) && !wasPrinted)) {
                    receipts.add(file);
                }
            }
        }
        Element list = XmlSupport.add(out, "List", null);
        for (int i = Math.max(0, (pageNo - 1) * pageSize); i < receipts.size() && i < pageNo * pageSize; i++) {
            Path file = receipts.get(i);
            String day = file.getParent().getFileName().toString();
            String[] parts = ReceiptFolderSupport.stem(file).split("_");
            Element map = XmlSupport.add(list, "Map", null);
            XmlSupport.add(map, "innerNo", accNo + "." + day + "." + parts[0]);
            XmlSupport.add(map, "TrsDate", LocalDate.parse(day, DAY).toString());
            XmlSupport.add(map, "AcNo", accNo);
            XmlSupport.add(map, "FileName", file.getFileName().toString());
            XmlSupport.add(map, "svrId", parts[0]);
            XmlSupport.add(map, "LoanFlag", parts.length > 1 ? parts[1] : "");
            XmlSupport.add(map, "TrsAmount", parts.length > 2 ? parts[2] : "");
        }
        return new String[]{"0", "交易成功"};
    }

    private String[] download(Element data, Element out) throws IOException {
        String[] innerNo = XmlSupport.text(data, "innerNo").split("\\.");
        String name = XmlSupport.text(data, "xmlFileName");
        Path file = innerNo.length == 3 ? ReceiptFolderSupport.file(root, innerNo[0], innerNo[1], name) : null;
        if (file == null || !ReceiptFolderSupport.stem(file).split("_")[0].equals(innerNo[2])) {
            return new String[]{"E2001", "回单不存在：" + XmlSupport.text(data, "innerNo") + " " + name};
        }
        XmlSupport.add(out, "DownloadFileName", name);
        XmlSupport.add(out, "DownloadFileContent", Base64.getEncoder().encodeToString(Files.readAllBytes(file)));
        printed.add(file);
        return new String[]{"0", "交易成功"};
    }
}
