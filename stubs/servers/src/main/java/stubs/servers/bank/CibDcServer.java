package stubs.servers.bank;

import java.io.Closeable;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jdom.Element;

import stubs.servers.bank.support.HttpServerSupport;
import stubs.servers.bank.support.ReceiptFolderSupport;
import stubs.servers.bank.support.XmlSupport;

/**
 * Stands in for the CIB_DC bank's front machine (message port and push-file port on one port),
 * which can't be had here; not part of the product. It answers from a folder laid out
 * &lt;folder&gt;/&lt;accNo&gt;/&lt;yyyyMMdd&gt;/&lt;file&gt;, one file a receipt; the statement query reads the
 * transaction from the file name &lt;serial&gt;_&lt;C|D&gt;_&lt;amount&gt;[_&lt;counterpart account&gt;].&lt;ext&gt;
 * (C: the account received, D: it paid), e.g. CIB0001_D_100.00_6222000011112222.pdf; files named
 * otherwise are receipts without a transaction.
 * <p>
 * Wire form, as the bank version's request classes write it: HTTP POST to 127.0.0.1:port, GBK FOX
 * XML: &lt;FOX&gt;&lt;SIGNONMSGSRQV1&gt;&lt;SONRQ&gt;{DTCLIENT, CID, USERID, USERPASS, ...}&lt;/SONRQ&gt;
 * &lt;/SIGNONMSGSRQV1&gt;&lt;SECURITIES_MSGSRQV1&gt;&lt;XXXTRNRQ&gt;{TRNUID, ...}&lt;/XXXTRNRQ&gt;
 * &lt;/SECURITIES_MSGSRQV1&gt;&lt;/FOX&gt; (the sign-on in every message, CID, USERID and USERPASS needed);
 * the reply &lt;FOX&gt;&lt;SECURITIES_MSGSRSV1&gt;&lt;XXXTRNRS&gt;{TRNUID, STATUS{CODE (0 = success),
 * SEVERITY, MESSAGE}, ...}.
 * <ul>
 * <li>ELECTRONICRECEIPTTRNRQ RQBODY{RECEIPT_TYPE, ACCTID, RECEIPTDATE yyyy-MM-dd} → RSBODY{CLT_REF_NO
 * &lt;yyyyMMdd&gt;-&lt;ACCTID&gt;}; the same account and day again (while the server runs) → a non-zero
 * CODE with MESSAGE "已存在任务,批次号为:&lt;CLT_REF_NO&gt;".</li>
 * <li>ASYNRECEIPTINFOTRNRQ RQBODY PAGE="n"{CLT_REF_NO} → RSBODY MORE="Y|N"{CONTENT*{FILE_NAME
 * &lt;accNo&gt;_&lt;yyyyMMdd&gt;_&lt;file&gt;, FILE_ID &lt;accNo&gt;/&lt;yyyyMMdd&gt;/&lt;file&gt;}}, 10 a page.</li>
 * <li>RECEIPTFILEDOWNLOADTRNRQ RQBODY{FILE_ID} (the push-file port) → 200 with the file's bytes
 * (application/octet-stream); 404 with a FOX STATUS when there is no such file.</li>
 * <li>SCUSTSTMTTRNRQ SCUSTSTMTRQ{ACCTFROM{ACCTID}, INCTRAN{DTSTART, DTEND (yyyy-MM-dd), PAGE}} →
 * SCUSTSTMTRS{CURDEF, TRANLIST MORE="Y|N"{STMTTRN*{TRNTYPE DEBIT|CREDIT, DTACCT, TRNAMT, BALAMT,
 * CORRELATE_ACCTID, CORRELATE_NAME, CORRELATE_BANKNAME, MEMO, ATTACHINFO}}}, 10 a page; CODE 6421
 * when the account has no transactions in the range.</li>
 * </ul>
 */
public final class CibDcServer implements Closeable {

    private static final Charset CHARSET = Charset.forName("GBK");

    private static final int PAGE_SIZE = 10;

    private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;

    private final Path root;

    private final Set<String> batches = ConcurrentHashMap.newKeySet();

    private final HttpServerSupport http;

    public CibDcServer(int port, Path folder) throws IOException {
        this.root = folder.toRealPath();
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
        Element fox = XmlSupport.parse(request.getBody(), CHARSET);
        Element sonRq = fox.getChild("SIGNONMSGSRQV1") == null ? null : fox.getChild("SIGNONMSGSRQV1").getChild("SONRQ");
        Element sec = fox.getChild("SECURITIES_MSGSRQV1");
        Element trnRq = sec == null || sec.getChildren().isEmpty() ? null : (Element) sec.getChildren().get(0);
        if (trnRq == null || !trnRq.getName().endsWith("TRNRQ")) {
            return HttpServerSupport.Reply.text("text/plain", "no SECURITIES_MSGSRQV1/*TRNRQ", CHARSET);
        }
        String name = trnRq.getName();
        Element reply = new Element("FOX");
        Element trnRs = XmlSupport.add(XmlSupport.add(reply, "SECURITIES_MSGSRSV1", null),
                name.substring(0, name.length() - 2) + "RS", null);
        XmlSupport.add(trnRs, "TRNUID", XmlSupport.text(trnRq, "TRNUID"));
        Element status = XmlSupport.add(trnRs, "STATUS", null);
        String[] refusal = null;
        if (sonRq == null || XmlSupport.text(sonRq, "CID").isEmpty() || XmlSupport.text(sonRq, "USERID").isEmpty()
                || XmlSupport.text(sonRq, "USERPASS").isEmpty()) {
            refusal = new String[]{"2001", "登录信息不完整"};
        } else if ("ELECTRONICRECEIPTTRNRQ".equals(name)) {
            refusal = submit(trnRq.getChild("RQBODY"), trnRs);
        } else if ("ASYNRECEIPTINFOTRNRQ".equals(name)) {
            refusal = fileList(trnRq.getChild("RQBODY"), trnRs);
        } else if ("SCUSTSTMTTRNRQ".equals(name)) {
            refusal = statement(trnRq.getChild("SCUSTSTMTRQ"), trnRs);
        } else if ("RECEIPTFILEDOWNLOADTRNRQ".equals(name)) {
            Path file = fileOf(XmlSupport.text(trnRq.getChild("RQBODY"), "FILE_ID"));
            if (file != null) {
                return new HttpServerSupport.Reply(200, "application/octet-stream", Files.readAllBytes(file));
            }
            refusal = new String[]{"6401", "文件不存在：" + XmlSupport.text(trnRq.getChild("RQBODY"), "FILE_ID")};
        } else {
            refusal = new String[]{"2002", "不支持的交易：" + name};
        }
        XmlSupport.add(status, "CODE", refusal == null ? "0" : refusal[0]);
        XmlSupport.add(status, "SEVERITY", refusal == null || "6421".equals(refusal[0]) ? "INFO" : "ERROR");
        XmlSupport.add(status, "MESSAGE", refusal == null ? "交易成功" : refusal[1]);
        byte[] body = XmlSupport.toBytes(reply, CHARSET);
        int code = refusal != null && "RECEIPTFILEDOWNLOADTRNRQ".equals(name) ? 404 : 200;
        return new HttpServerSupport.Reply(code, "application/x-fox;charset=GBK", body);
    }

    private String[] submit(Element rqBody, Element trnRs) {
        String accNo = XmlSupport.text(rqBody, "ACCTID");
        String day;
        try {
            day = LocalDate.parse(XmlSupport.text(rqBody, "RECEIPTDATE")).format(DAY);
        } catch (DateTimeParseException e) {
            return new String[]{"2003", "RECEIPTDATE有误"};
        }
        if (accNo.isEmpty()) {
            return new String[]{"2003", "ACCTID为空"};
        }
        String batchNo = day + "-" + accNo;
        if (!batches.add(batchNo)) {
            return new String[]{"6001", "已存在任务,批次号为:" + batchNo};
        }
        XmlSupport.add(XmlSupport.add(trnRs, "RSBODY", null), "CLT_REF_NO", batchNo);
        return null;
    }

    private String[] fileList(Element rqBody, Element trnRs) throws IOException {
        String batchNo = XmlSupport.text(rqBody, "CLT_REF_NO");
        int cut = batchNo.indexOf('-');
        int page;
        try {
            page = Integer.parseInt(rqBody.getAttributeValue("PAGE"));
        } catch (NumberFormatException e) {
            return new String[]{"2003", "PAGE有误"};
        }
        if (cut != 8 || page < 1) {
            return new String[]{"6002", "批次号不存在：" + batchNo};
        }
        String day = batchNo.substring(0, cut);
        String accNo = batchNo.substring(cut + 1);
        List<Path> files = ReceiptFolderSupport.files(root, accNo, day);
        Element rsBody = XmlSupport.add(trnRs, "RSBODY", null);
        rsBody.setAttribute("MORE", files.size() > page * PAGE_SIZE ? "Y" : "N");
        for (int i = (page - 1) * PAGE_SIZE; i < files.size() && i < page * PAGE_SIZE; i++) {
            String fileName = files.get(i).getFileName().toString();
            Element content = XmlSupport.add(rsBody, "CONTENT", null);
            XmlSupport.add(content, "FILE_NAME", accNo + "_" + day + "_" + fileName);
            XmlSupport.add(content, "FILE_ID", accNo + "/" + day + "/" + fileName);
        }
        return null;
    }

    private String[] statement(Element stmtRq, Element trnRs) throws IOException {
        String accNo = XmlSupport.text(stmtRq == null ? null : stmtRq.getChild("ACCTFROM"), "ACCTID");
        Element incTran = stmtRq == null ? null : stmtRq.getChild("INCTRAN");
        String start;
        String end;
        int page;
        try {
            start = LocalDate.parse(XmlSupport.text(incTran, "DTSTART")).format(DAY);
            end = LocalDate.parse(XmlSupport.text(incTran, "DTEND")).format(DAY);
            page = Integer.parseInt(XmlSupport.text(incTran, "PAGE"));
        } catch (DateTimeParseException | NumberFormatException e) {
            return new String[]{"2003", "DTSTART、DTEND或PAGE有误"};
        }
        List<String[]> transactions = new ArrayList<>();
        BigDecimal balance = BigDecimal.ZERO;
        for (String day : ReceiptFolderSupport.days(root, accNo)) {
            if (day.compareTo(start) < 0 || day.compareTo(end) > 0) {
                continue;
            }
            for (Path file : ReceiptFolderSupport.files(root, accNo, day)) {
                String[] parts = ReceiptFolderSupport.stem(file).split("_");
                if (parts.length < 3 || !("C".equals(parts[1]) || "D".equals(parts[1])) || !parts[2].matches("\\d+(\\.\\d+)?")) {
                    continue;
                }
                BigDecimal amount = new BigDecimal(parts[2]);
                balance = "C".equals(parts[1]) ? balance.add(amount) : balance.subtract(amount);
                transactions.add(new String[]{"C".equals(parts[1]) ? "CREDIT" : "DEBIT", day, parts[2], balance.toPlainString(),
                        parts.length > 3 ? parts[3] : "", parts[0]});
            }
        }
        if (transactions.isEmpty()) {
            return new String[]{"6421", "查询无记录"};
        }
        Element stmtRs = XmlSupport.add(trnRs, "SCUSTSTMTRS", null);
        XmlSupport.add(stmtRs, "CURDEF", "CNY");
        XmlSupport.add(XmlSupport.add(stmtRs, "ACCTFROM", null), "ACCTID", accNo);
        Element tranList = XmlSupport.add(stmtRs, "TRANLIST", null);
        tranList.setAttribute("MORE", transactions.size() > page * PAGE_SIZE ? "Y" : "N");
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < transactions.size() && i < page * PAGE_SIZE; i++) {
            String[] t = transactions.get(i);
            Element stmtTrn = XmlSupport.add(tranList, "STMTTRN", null);
            XmlSupport.add(stmtTrn, "TRNTYPE", t[0]);
            XmlSupport.add(stmtTrn, "DTACCT", LocalDate.parse(t[1], DAY) + "T00:00:00");
            XmlSupport.add(stmtTrn, "TRNAMT", t[2]);
            XmlSupport.add(stmtTrn, "BALAMT", t[3]);
            XmlSupport.add(stmtTrn, "CORRELATE_ACCTID", t[4]);
            XmlSupport.add(stmtTrn, "CORRELATE_NAME", "");
            XmlSupport.add(stmtTrn, "CORRELATE_BANKNAME", "");
            XmlSupport.add(stmtTrn, "MEMO", "电子回单" + t[5]);
            XmlSupport.add(stmtTrn, "ATTACHINFO", t[5]);
        }
        return null;
    }

    private Path fileOf(String fileId) {
        String[] parts = fileId.split("/");
        return parts.length != 3 ? null : ReceiptFolderSupport.file(root, parts[0], parts[1], parts[2]);
    }
}
