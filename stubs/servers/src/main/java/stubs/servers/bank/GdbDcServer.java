package stubs.servers.bank;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.jdom.Element;

import stubs.servers.bank.support.ReceiptFolderSupport;
import stubs.servers.bank.support.TcpServerSupport;
import stubs.servers.bank.support.XmlSupport;

/**
 * Stands in for the GDB_DC bank's front machine (the signing client the bank login's ip and
 * exchangePort name), which can't be had here; not part of the product. Plain TCP on 127.0.0.1,
 * GBK XML both ways, one request per connection: the request ends with {@code </BEDC>}, the reply
 * is written and the connection closed.
 * <p>
 * Envelope both ways: {@code <BEDC><Message><commHead><tranCode/><cifMaster/><entSeqNo/><tranDate/>
 * <tranTime/><retCode/><entUserId/>[<password/>]</commHead><Body>..</Body></Message></BEDC>}; a
 * request without cifMaster, entUserId or password is answered retCode 101.
 * <p>
 * The bank's receipts are folder/&lt;account&gt;/&lt;yyyyMMdd&gt;/: the day's summary
 * &lt;account&gt;.txt, one line a receipt {@code account|seq|amount|...}, and the receipt files
 * &lt;seq&gt;.pdf (the same tree the bank pushes for past days, served by the front-proxy or SFTP
 * replacement).
 * <ul>
 * <li>0024 (account, beginDate, endDate yyyyMMdd, queryType): Body/records with one record per
 * summary line of the account in the range {account, reserve2 = seq, amount when the line has
 * one}; retCode 000, or 242 when there is none.</li>
 * <li>0095 (account, ccyType, fileType, uniqueCode = seq): Body/fileData = Base64 of the receipt
 * &lt;seq&gt;.pdf of that account (any day); retCode 000, or 404 when there is no such receipt.</li>
 * </ul>
 * Other tranCodes, or a field it cannot read, are answered retCode 999.
 */
public final class GdbDcServer implements Closeable {

    private static final Charset GBK = Charset.forName("GBK");

    private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;

    private final Path root;

    private final TcpServerSupport server;

    public GdbDcServer(int port, Path folder) throws IOException {
        this.root = folder.toRealPath();
        this.server = new TcpServerSupport(port, TcpServerSupport.endsWith("</BEDC>", GBK), this::answer);
    }

    public void start() {
        server.start();
    }

    public int getPort() {
        return server.getPort();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    @Override
    public String toString() {
        return server + " answering from " + root;
    }

    private byte[] answer(byte[] request) throws Exception {
        Element in = XmlSupport.parse(request, GBK);
        Element message = in.getChild("Message");
        Element head = message == null ? null : message.getChild("commHead");
        Element body = message == null ? null : message.getChild("Body");
        String tranCode = XmlSupport.text(head, "tranCode");
        Element out = new Element("Body");
        String retCode;
        if (XmlSupport.text(head, "cifMaster").isEmpty() || XmlSupport.text(head, "entUserId").isEmpty()
                || XmlSupport.text(head, "password").isEmpty()) {
            retCode = "101";
        } else if ("0024".equals(tranCode)) {
            retCode = records(body, out);
        } else if ("0095".equals(tranCode)) {
            retCode = fileData(body, out);
        } else {
            retCode = "999";
        }
        Element root = new Element("BEDC");
        Element replyMessage = XmlSupport.add(root, "Message", null);
        Element replyHead = XmlSupport.add(replyMessage, "commHead", null);
        for (String name : new String[]{"tranCode", "cifMaster", "entSeqNo", "tranDate", "tranTime"}) {
            XmlSupport.add(replyHead, name, XmlSupport.text(head, name));
        }
        XmlSupport.add(replyHead, "retCode", retCode);
        XmlSupport.add(replyHead, "entUserId", XmlSupport.text(head, "entUserId"));
        replyMessage.addContent(out);
        return XmlSupport.toBytes(root, GBK);
    }

    private String records(Element body, Element out) throws IOException {
        String account = XmlSupport.text(body, "account");
        LocalDate begin;
        LocalDate end;
        try {
            begin = LocalDate.parse(XmlSupport.text(body, "beginDate"), DAY);
            end = LocalDate.parse(XmlSupport.text(body, "endDate"), DAY);
        } catch (DateTimeParseException e) {
            return "999";
        }
        Element records = XmlSupport.add(out, "records", null);
        int count = 0;
        for (LocalDate day = begin; !day.isAfter(end); day = day.plusDays(1)) {
            for (String[] line : summary(account, day.format(DAY))) {
                Element record = XmlSupport.add(records, "record", null);
                XmlSupport.add(record, "account", account);
                XmlSupport.add(record, "reserve2", line[1]);
                if (line.length > 2) {
                    XmlSupport.add(record, "amount", line[2]);
                }
                count++;
            }
        }
        return count == 0 ? "242" : "000";
    }

    /**
     * The summary lines of the account and day that name the account and a seq.
     */
    private List<String[]> summary(String account, String day) throws IOException {
        List<String[]> lines = new ArrayList<>();
        Path file = ReceiptFolderSupport.file(root, account, day, account + ".txt");
        if (file != null) {
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                String[] parts = line.split("\\|");
                if (parts.length > 1 && account.equals(parts[0])) {
                    lines.add(parts);
                }
            }
        }
        return lines;
    }

    private String fileData(Element body, Element out) throws IOException {
        String account = XmlSupport.text(body, "account");
        String seq = XmlSupport.text(body, "uniqueCode");
        for (String day : ReceiptFolderSupport.days(root, account)) {
            Path file = ReceiptFolderSupport.file(root, account, day, seq + ".pdf");
            if (file != null) {
                XmlSupport.add(out, "fileData", Base64.getEncoder().encodeToString(Files.readAllBytes(file)));
                return "000";
            }
        }
        return "404";
    }
}
