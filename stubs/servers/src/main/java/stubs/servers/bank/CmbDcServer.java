package stubs.servers.bank;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

import org.jdom.Element;

import stubs.servers.bank.support.HttpServerSupport;
import stubs.servers.bank.support.ReceiptFolderSupport;
import stubs.servers.bank.support.XmlSupport;

/**
 * Stands in for the CMB_DC bank's front machine, which can't be had here; not part of the product.
 * HTTP on 127.0.0.1 (any path), GBK XML both ways.
 * <p>
 * Request (the receipt print order): {@code <CMBSDKPGK><INFO><FUNNAM>SDKCSFDFBRTIMG</FUNNAM>
 * <DATTYP>2</DATTYP><LGNNAM>user</LGNNAM></INFO><CSRRCFDFY0><EACNBR>acc</EACNBR><BEGDAT>yyyyMMdd
 * </BEGDAT><ENDDAT>yyyyMMdd</ENDDAT><RRCFLG>1|2</RRCFLG><RRCCOD>type or empty</RRCCOD></CSRRCFDFY0>
 * </CMBSDKPGK>}. The bank then pushes the ordered receipts to the front machine's file folder,
 * folder/push/ (serve it with the front-proxy or SFTP replacement): the files of
 * folder/&lt;EACNBR&gt;/&lt;yyyyMMdd&gt;/ for each day from BEGDAT to ENDDAT, named
 * &lt;acc&gt;_&lt;yyyyMMdd&gt;[-n]_&lt;type&gt;_&lt;receiptNo&gt;.pdf, only those of type RRCCOD when
 * one is given.
 * <p>
 * Reply: {@code <CMBSDKPGK><INFO><FUNNAM>..</FUNNAM><DATTYP>2</DATTYP><RETCOD>code</RETCOD>
 * <ERRMSG>text</ERRMSG></INFO></CMBSDKPGK>}: RETCOD 0 when the order was taken (even when it
 * pushes nothing), -1 when the bank holds no receipts of the account (no folder/&lt;EACNBR&gt;),
 * -9 for an order it cannot read (other FUNNAM or DATTYP, no LGNNAM, RRCFLG not 1 or 2, bad dates).
 */
public final class CmbDcServer implements Closeable {

    private static final Charset GBK = Charset.forName("GBK");

    private static final String FUNNAM = "SDKCSFDFBRTIMG";

    private final Path root;

    private final HttpServerSupport server;

    public CmbDcServer(int port, Path folder) throws IOException {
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
        return server + " answering from " + root + ", pushing receipts to " + root.resolve("push");
    }

    private String answer(byte[] body) throws Exception {
        Element in = XmlSupport.parse(body, GBK);
        Element info = in.getChild("INFO");
        Element order = in.getChild("CSRRCFDFY0");
        String funnam = XmlSupport.text(info, "FUNNAM");
        String code;
        String message;
        if (!FUNNAM.equals(funnam) || !"2".equals(XmlSupport.text(info, "DATTYP")) || order == null) {
            code = "-9";
            message = "不支持的交易：" + funnam;
        } else if (XmlSupport.text(info, "LGNNAM").isEmpty()) {
            code = "-9";
            message = "LGNNAM为空";
        } else if (!"1".equals(XmlSupport.text(order, "RRCFLG")) && !"2".equals(XmlSupport.text(order, "RRCFLG"))) {
            code = "-9";
            message = "RRCFLG应为1或2";
        } else {
            String[] result = print(order);
            code = result[0];
            message = result[1];
        }
        Element root = new Element("CMBSDKPGK");
        Element head = XmlSupport.add(root, "INFO", null);
        XmlSupport.add(head, "FUNNAM", funnam);
        XmlSupport.add(head, "DATTYP", "2");
        XmlSupport.add(head, "RETCOD", code);
        XmlSupport.add(head, "ERRMSG", message);
        return XmlSupport.toText(root, GBK);
    }

    /**
     * Pushes the ordered receipts; {code, message}.
     */
    private String[] print(Element order) throws IOException {
        String accNo = XmlSupport.text(order, "EACNBR");
        String type = XmlSupport.text(order, "RRCCOD");
        LocalDate begin;
        LocalDate end;
        try {
            begin = LocalDate.parse(XmlSupport.text(order, "BEGDAT"), DateTimeFormatter.BASIC_ISO_DATE);
            end = LocalDate.parse(XmlSupport.text(order, "ENDDAT"), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (DateTimeParseException e) {
            return new String[]{"-9", "日期格式错误"};
        }
        if (ReceiptFolderSupport.days(root, accNo).isEmpty()) {
            return new String[]{"-1", "账号" + accNo + "未开通电子回单业务"};
        }
        Path push = Files.createDirectories(root.resolve("push"));
        int pushed = 0;
        for (LocalDate day = begin; !day.isAfter(end); day = day.plusDays(1)) {
            for (Path file : ReceiptFolderSupport.files(root, accNo, day.format(DateTimeFormatter.BASIC_ISO_DATE))) {
                String[] parts = ReceiptFolderSupport.stem(file).split("_");
                if (type.isEmpty() || (parts.length > 2 && type.equals(parts[2]))) {
                    Files.copy(file, push.resolve(file.getFileName().toString()), StandardCopyOption.REPLACE_EXISTING);
                    pushed++;
                }
            }
        }
        return new String[]{"0", "已推送" + pushed + "个回单"};
    }
}
