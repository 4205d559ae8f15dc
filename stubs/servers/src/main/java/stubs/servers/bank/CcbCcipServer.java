package stubs.servers.bank;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

import stubs.servers.bank.support.HttpServerSupport;
import stubs.servers.bank.support.ReceiptFolderSupport;
import stubs.servers.bank.support.XmlSupport;

/**
 * Stands in for the CCB_CCIP bank version's front machine (message port), which can't be had here;
 * not part of the product. It answers from a folder laid out &lt;folder&gt;/&lt;accNo&gt;/&lt;yyyyMMdd&gt;/&lt;file&gt;,
 * one file a receipt, named &lt;receiptNo&gt;_&lt;amount&gt;[_&lt;C|D&gt;].&lt;ext&gt;, e.g. R0001_100.00_D.pdf. The
 * front machine's file port is the front-proxy replacement (stubs.servers.FrontProxyServer) rooted at
 * the same folder: a receipt's FilePath is &lt;accNo&gt;/&lt;yyyyMMdd&gt; and its FileName the file's name.
 * <p>
 * Wire form, as the bank version's request classes write it: HTTP POST to 127.0.0.1:port, UTF-8 XML
 * &lt;Tx&gt;&lt;TxHead&gt;{TxCode, ReqSeqNo, CustId, CusOpr, GrpId, CstId, CcstTrId, CcstTrNdId}&lt;/TxHead&gt;
 * &lt;TxBody&gt;...&lt;/TxBody&gt;&lt;/Tx&gt; (CustId, CusOpr and CstId needed on every request); the reply
 * &lt;Tx&gt;&lt;TxHead&gt;{TxCode, ReqSeqNo, RetCode (000000 = success), RetMsg}&lt;/TxHead&gt;&lt;TxBody&gt;...
 * <ul>
 * <li>P1CCMS006, P1CCMS008 {AccNo, StartDate, EndDate (yyyyMMdd), PageNo, PageSize} → {TotalPage,
 * Row*{ReceiptNo, Amount, FilePath, FileName}}.</li>
 * <li>P1CCMW006, the same request → {TotalPage, Row*{LogNo (the receipt number), Amount,
 * TradeDetailId (&lt;yyyyMMdd&gt;&lt;receiptNo&gt;), DbtCrDrcCd (C|D, empty when the name has none)}}.</li>
 * <li>P1CCMW001 {AccNo, TradeDetailId} → {FilePath, FileName}; an unknown receipt is an error code.</li>
 * </ul>
 */
public final class CcbCcipServer implements Closeable {

    private static final Charset CHARSET = StandardCharsets.UTF_8;

    private final Path root;

    private final HttpServerSupport http;

    public CcbCcipServer(int port, Path folder) throws IOException {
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
        return http + " answering from " + root + " (its file port: a front-proxy replacement on the same folder)";
    }

    private Element answer(Element request) throws IOException {
        Element head = request.getChild("TxHead");
        Element body = request.getChild("TxBody");
        String txCode = XmlSupport.text(head, "TxCode");
        Element reply = new Element("Tx");
        Element replyHead = XmlSupport.add(reply, "TxHead", null);
        XmlSupport.add(replyHead, "TxCode", txCode);
        XmlSupport.add(replyHead, "ReqSeqNo", XmlSupport.text(head, "ReqSeqNo"));
        Element replyBody = new Element("TxBody");
        String refusal = null;
        if (head == null || body == null) {
            refusal = "报文缺少TxHead或TxBody";
        } else if (XmlSupport.text(head, "CustId").isEmpty() || XmlSupport.text(head, "CusOpr").isEmpty()
                || XmlSupport.text(head, "CstId").isEmpty()) {
            refusal = "合约号、操作员或客户编号为空";
        } else if ("P1CCMS006".equals(txCode) || "P1CCMS008".equals(txCode) || "P1CCMW006".equals(txCode)) {
            refusal = list(txCode, body, replyBody);
        } else if ("P1CCMW001".equals(txCode)) {
            refusal = fileOf(body, replyBody);
        } else {
            refusal = "不支持的交易码：" + txCode;
        }
        XmlSupport.add(replyHead, "RetCode", refusal == null ? "000000" : "E99999");
        XmlSupport.add(replyHead, "RetMsg", refusal == null ? "交易成功" : refusal);
        if (refusal == null) {
            reply.addContent(replyBody);
        }
        return reply;
    }

    private String list(String txCode, Element body, Element replyBody) throws IOException {
        String accNo = XmlSupport.text(body, "AccNo");
        String start = XmlSupport.text(body, "StartDate");
        String end = XmlSupport.text(body, "EndDate");
        int page;
        int size;
        try {
            page = Integer.parseInt(XmlSupport.text(body, "PageNo"));
            size = Integer.parseInt(XmlSupport.text(body, "PageSize"));
        } catch (NumberFormatException e) {
            return "PageNo或PageSize有误";
        }
        if (page < 1 || size < 1 || start.length() != 8 || end.length() != 8) {
            return "查询条件有误";
        }
        List<String[]> receipts = new ArrayList<>();
        for (String day : ReceiptFolderSupport.days(root, accNo)) {
            if (day.compareTo(start) >= 0 && day.compareTo(end) <= 0) {
                for (Path file : ReceiptFolderSupport.files(root, accNo, day)) {
                    String[] receipt = receipt(file);
                    if (receipt != null) {
                        receipts.add(new String[]{day, receipt[0], receipt[1], receipt[2], file.getFileName().toString()});
                    }
                }
            }
        }
        XmlSupport.add(replyBody, "TotalPage", String.valueOf((receipts.size() + size - 1) / size));
        for (int i = (page - 1) * size; i < receipts.size() && i < page * size; i++) {
            String[] r = receipts.get(i);
            Element row = XmlSupport.add(replyBody, "Row", null);
            if ("P1CCMW006".equals(txCode)) {
                XmlSupport.add(row, "LogNo", r[1]);
                XmlSupport.add(row, "Amount", r[2]);
                XmlSupport.add(row, "TradeDetailId", r[0] + r[1]);
                XmlSupport.add(row, "DbtCrDrcCd", r[3]);
            } else {
                XmlSupport.add(row, "ReceiptNo", r[1]);
                XmlSupport.add(row, "Amount", r[2]);
                XmlSupport.add(row, "FilePath", accNo + "/" + r[0]);
                XmlSupport.add(row, "FileName", r[4]);
            }
        }
        return null;
    }

    private String fileOf(Element body, Element replyBody) throws IOException {
        String accNo = XmlSupport.text(body, "AccNo");
        String tradeDetailId = XmlSupport.text(body, "TradeDetailId");
        if (tradeDetailId.length() > 8) {
            String day = tradeDetailId.substring(0, 8);
            for (Path file : ReceiptFolderSupport.files(root, accNo, day)) {
                String[] receipt = receipt(file);
                if (receipt != null && receipt[0].equals(tradeDetailId.substring(8))) {
                    XmlSupport.add(replyBody, "FilePath", accNo + "/" + day);
                    XmlSupport.add(replyBody, "FileName", file.getFileName().toString());
                    return null;
                }
            }
        }
        return "回单不存在：" + tradeDetailId;
    }

    /**
     * {receiptNo, amount, C|D or ""} of a receipt file, null when its name is not of that form.
     */
    private static String[] receipt(Path file) {
        String[] parts = ReceiptFolderSupport.stem(file).split("_");
        if (parts.length < 2 || parts.length > 3 || parts[0].isEmpty() || parts[0].contains("-")
                || !parts[1].matches("\\d+(\\.\\d+)?")) {
            return null;
        }
        return new String[]{parts[0], parts[1], parts.length == 3 ? parts[2] : ""};
    }
}
