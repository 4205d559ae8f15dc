package stubs.servers.bank;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

import stubs.servers.bank.support.HttpServerSupport;
import stubs.servers.bank.support.ReceiptFolderSupport;
import stubs.servers.bank.support.XmlSupport;
import stubs.servers.bank.support.ZipSupport;

/**
 * Stands in for the HZYQ_DC bank's treasury system (its front machine), which can't be had here;
 * not part of the product. HTTP POST on 127.0.0.1, GBK.
 * <p>
 * Wire form, both ways: an 8-digit zero-padded byte length of what follows, the last two digits of
 * the trade code and the trade code ("10BY0010"), then the XML. Request
 * {@code <body><head><erpSysCode/><custNo/><tradeName>BY0010</tradeName></head><map><compFlowNo/>
 * <beginDate/><endDate/></map><loopData><row><bankAcc/></row>...</loopData></body>} (dates yyyyMMdd);
 * reply {@code <body><head><retCode/><retMsg/></head><map><totalNum/></map><loopData><row><orderSTT/>
 * <orderSRR/></row>...</loopData></body>}, retCode "0" when done, "2" for a request it cannot take
 * (no erpSysCode or custNo, another trade, a length that is not the byte count).
 * <p>
 * BY0010 has the bank push, for each bankAcc and each day from beginDate to endDate that has
 * receipts (the files of folder/&lt;bankAcc&gt;/&lt;yyyyMMdd&gt;/, each named &lt;receiptNo&gt;_&lt;amount&gt;.pdf), a
 * zip &lt;yyyyMMdd&gt;_&lt;bankAcc&gt;.zip holding &lt;bankAcc&gt;_&lt;yyyyMMdd&gt;_&lt;file name&gt; to the front
 * machine's folder folder/push/9053/&lt;yyyy-MM-dd&gt;/&lt;last four digits of bankAcc&gt;/ (serve it with
 * the front-proxy or SFTP replacement); totalNum counts the receipts pushed, one row per bankAcc
 * with orderSTT "0".
 */
public final class HzyqDcServer implements Closeable {

    private static final Charset GBK = Charset.forName("GBK");

    private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;

    private static final String TRADE = "BY0010";

    private final Path root;

    private final HttpServerSupport server;

    public HzyqDcServer(int port, Path folder) throws IOException {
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
        byte[] body = request.getBody();
        String text = new String(body, GBK);
        Element head = new Element("head");
        Element map = new Element("map");
        Element loopData = new Element("loopData");
        if (body.length < 16 || !text.substring(0, 8).matches("\\d{8}")
                || Integer.parseInt(text.substring(0, 8)) != body.length - 8 || !text.startsWith("10" + TRADE, 8)) {
            code(head, "2", "报文头错误");
        } else {
            Element in = XmlSupport.parse(body, GBK);
            Element inHead = in.getChild("head");
            if (XmlSupport.text(inHead, "erpSysCode").isEmpty() || XmlSupport.text(inHead, "custNo").isEmpty()) {
                code(head, "2", "erpSysCode或custNo为空");
            } else if (!TRADE.equals(XmlSupport.text(inHead, "tradeName"))) {
                code(head, "2", "不支持的交易：" + XmlSupport.text(inHead, "tradeName"));
            } else {
                Element inMap = in.getChild("map");
                LocalDate first = LocalDate.parse(XmlSupport.text(inMap, "beginDate"), DAY);
                LocalDate last = LocalDate.parse(XmlSupport.text(inMap, "endDate"), DAY);
                int total = 0;
                Element rows = in.getChild("loopData");
                for (Object child : rows == null ? Collections.emptyList() : rows.getChildren("row")) {
                    String accNo = XmlSupport.text((Element) child, "bankAcc");
                    for (LocalDate day = first; !day.isAfter(last); day = day.plusDays(1L)) {
                        total += push(accNo, day);
                    }
                    Element row = new Element("row");
                    XmlSupport.add(row, "orderSTT", "0");
                    XmlSupport.add(row, "orderSRR", "推送成功");
                    loopData.addContent(row);
                }
                XmlSupport.add(map, "totalNum", String.valueOf(total));
                code(head, "0", "交易成功");
            }
        }
        Element out = new Element("body");
        out.addContent(head);
        out.addContent(map);
        out.addContent(loopData);
        byte[] xml = XmlSupport.toBytes(out, GBK);
        byte[] reply = new byte[16 + xml.length];
        System.arraycopy(String.format("%08d", 8 + xml.length).concat("10" + TRADE).getBytes(GBK), 0, reply, 0, 16);
        System.arraycopy(xml, 0, reply, 16, xml.length);
        return new HttpServerSupport.Reply(200, "application/xml;charset=GBK", reply);
    }

    /**
     * Pushes the day's zip of the account; the number of receipts in it.
     */
    private int push(String accNo, LocalDate day) throws IOException {
        List<Path> files = ReceiptFolderSupport.files(root, accNo, day.format(DAY));
        if (files.isEmpty() || accNo.length() < 4) {
            return 0;
        }
        Map<String, byte[]> entries = new LinkedHashMap<>();
        for (Path file : files) {
            entries.put(accNo + "_" + day.format(DAY) + "_" + file.getFileName(), Files.readAllBytes(file));
        }
        Path folder = root.resolve("push").resolve("9053").resolve(day.toString()).resolve(accNo.substring(accNo.length() - 4));
        ZipSupport.write(folder.resolve(day.format(DAY) + "_" + accNo + ".zip"), entries);
        return files.size();
    }

    private static void code(Element head, String code, String message) {
        XmlSupport.add(head, "retCode", code);
        XmlSupport.add(head, "retMsg", message);
    }
}
