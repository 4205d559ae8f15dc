package stubs.servers.bank;

import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.jdom.Element;

import stubs.servers.bank.support.HttpServerSupport;
import stubs.servers.bank.support.ReceiptFolderSupport;
import stubs.servers.bank.support.XmlSupport;

/**
 * Stands in for the ICBC_CMP bank's NC secure client (the front machine), which can't be had here;
 * not part of the product. HTTP POST on 127.0.0.1, GBK.
 * <p>
 * Wire form: a form body Version=..&amp;TransCode=..&amp;userID=..&amp;authNo=..&amp;reqData=&lt;XML&gt;
 * (values URL-encoded in GBK); the XML is CMS/eb/pub{TransCode, CIS, ID, TranDate, TranTime, fSeqno}
 * plus eb/in. The reply body is the Base64 of the reply XML (GBK): CMS/eb/pub (the request's, with
 * RetCode and RetMsg) and eb/out. RetCode "0" is success, "B0116" no records, "9999" a request it
 * cannot take (no userID, CIS not the userID, another trade than QHISD).
 * <p>
 * QHISD (in: AccNo, BeginDate, EndDate yyyyMMdd, NextTag, CurrType): the account's transactions of
 * the days, one per file of folder/&lt;AccNo&gt;/&lt;yyyyMMdd&gt;/&lt;OnlySequence&gt;.txt (UTF-8 key=value
 * lines: Drcrf 1 debit / 2 credit, Amount and Balance in yuan, Time HH.mm.ss, and as given RecipAccNo,
 * RecipName, RecipBkName, Summary, PostScript, UseCN, Ref, BusCode, BusTypNo, TInfoNew, ReceiptInfo,
 * VouhNo), {@value #PAGE_SIZE} a page: out {AccNo, CurrType, NextTag (index of the next page's first
 * record, empty on the last page), rd*} with amounts in cents.
 */
public final class IcbcCmpServer implements Closeable {

    static final int PAGE_SIZE = 10;

    private static final Charset GBK = Charset.forName("GBK");

    private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;

    private static final String[] AS_GIVEN = {"RecipAccNo", "RecipName", "RecipBkName", "Summary", "PostScript",
            "UseCN", "Ref", "BusCode", "BusTypNo", "TInfoNew", "ReceiptInfo", "VouhNo"};

    private final Path root;

    private final HttpServerSupport server;

    public IcbcCmpServer(int port, Path folder) throws IOException {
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
        return server + " answering from " + root;
    }

    private HttpServerSupport.Reply answer(HttpServerSupport.Request request) throws Exception {
        Map<String, String> form = form(request.getBody(GBK));
        Element in = XmlSupport.parse(form.getOrDefault("reqData", "").getBytes(GBK), GBK);
        Element eb = in.getChild("eb");
        Element pub = (Element) eb.getChild("pub").clone();
        Element out = new Element("out");
        String userId = form.getOrDefault("userID", "");
        if (userId.isEmpty() || !userId.equals(XmlSupport.text(pub, "CIS"))) {
            code(pub, "9999", "集团CIS号(userID)为空或与报文不符");
        } else if (!"QHISD".equals(form.get("TransCode")) || !"QHISD".equals(XmlSupport.text(pub, "TransCode"))) {
            code(pub, "9999", "不支持的交易：" + form.get("TransCode"));
        } else {
            details(eb.getChild("in"), pub, out);
        }
        Element reply = new Element("CMS");
        Element replyEb = new Element("eb");
        replyEb.addContent(pub);
        replyEb.addContent(out);
        reply.addContent(replyEb);
        String base64 = Base64.getEncoder().encodeToString(XmlSupport.toBytes(reply, GBK));
        return HttpServerSupport.Reply.text("text/plain", base64, GBK);
    }

    private void details(Element in, Element pub, Element out) throws IOException {
        String accNo = XmlSupport.text(in, "AccNo");
        List<Path> files = new ArrayList<>();
        LocalDate last = LocalDate.parse(XmlSupport.text(in, "EndDate"), DAY);
        for (LocalDate day = LocalDate.parse(XmlSupport.text(in, "BeginDate"), DAY); !day.isAfter(last); day = day.plusDays(1L)) {
            for (Path file : ReceiptFolderSupport.files(root, accNo, day.format(DAY))) {
                if (file.getFileName().toString().endsWith(".txt")) {
                    files.add(file);
                }
            }
        }
        if (files.isEmpty()) {
            code(pub, "B0116", "查询成功,没有找到符合条件的记录");
            return;
        }
        String tag = XmlSupport.text(in, "NextTag");
        int first = tag.isEmpty() ? 0 : Integer.parseInt(tag);
        int end = Math.min(files.size(), first + PAGE_SIZE);
        XmlSupport.add(out, "AccNo", accNo);
        XmlSupport.add(out, "CurrType", XmlSupport.text(in, "CurrType"));
        XmlSupport.add(out, "NextTag", end < files.size() ? String.valueOf(end) : "");
        for (Path file : files.subList(first, end)) {
            out.addContent(record(file));
        }
        code(pub, "0", "交易成功");
    }

    private static Element record(Path file) throws IOException {
        Properties values = new Properties();
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            values.load(reader);
        }
        String date = file.getParent().getFileName().toString();
        String drcrf = values.getProperty("Drcrf", "");
        Element rd = new Element("rd");
        XmlSupport.add(rd, "Drcrf", drcrf);
        XmlSupport.add(rd, "1".equals(drcrf) ? "DebitAmount" : "CreditAmount", cents(values.getProperty("Amount")));
        XmlSupport.add(rd, "Balance", cents(values.getProperty("Balance")));
        for (String name : AS_GIVEN) {
            XmlSupport.add(rd, name, values.getProperty(name, ""));
        }
        XmlSupport.add(rd, "Date", date);
        XmlSupport.add(rd, "Time", LocalDate.parse(date, DAY) + "-" + values.getProperty("Time", "00.00.00") + ".000000");
        XmlSupport.add(rd, "OnlySequence", ReceiptFolderSupport.stem(file));
        return rd;
    }

    private static String cents(String yuan) {
        return yuan == null || yuan.trim().isEmpty() ? "" : new BigDecimal(yuan.trim()).movePointRight(2).setScale(0).toPlainString();
    }

    private static void code(Element pub, String code, String message) {
        pub.removeChildren("RetCode");
        pub.removeChildren("RetMsg");
        XmlSupport.add(pub, "RetCode", code);
        XmlSupport.add(pub, "RetMsg", message);
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), GBK.name()), URLDecoder.decode(pair.substring(eq + 1), GBK.name()));
            }
        }
        return form;
    }
}
