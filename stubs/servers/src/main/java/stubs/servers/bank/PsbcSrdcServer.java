package stubs.servers.bank;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;

import org.jdom.Element;

import stubs.servers.bank.support.ReceiptFolderSupport;
import stubs.servers.bank.support.TcpServerSupport;
import stubs.servers.bank.support.XmlSupport;

/**
 * Stands in for the PSBC_SRDC bank's front machine (邮储银行直联2.0), which can't be had here; not
 * part of the product. Plain TCP on 127.0.0.1, GBK, one request per connection.
 * <p>
 * Wire form, both ways: a 10-character head (5-digit zero-padded GBK byte length of the XML,
 * more-flag "0", "0000") and the XML {@code <root><Head><OpName/><Outsys_Code/><merch_id/><OpDate/>...
 * </Head><Param>...</Param></root>}; a reply's Head carries OpRetCode (000000 = success) and
 * OpRetMsg. The folder holds a receipt file per transaction, folder/&lt;account&gt;/&lt;yyyyMMdd&gt;/
 * &lt;Bank_Serial&gt;_&lt;Amount&gt;.pdf, taken in name order:
 * <ul>
 * <li>1026 (Query_Account, Begin_Date, End_Date, PageNo from 0, PageNum): the transactions of those
 * days, PageNum a page, as Param/RecordSet rows (Query_Account, Name, Account, Bank, Bank_Serial,
 * Trans_Date, Trans_Time, Reserved2, Amount) and Param/NextPage (-1 on the last page); OpRetCode
 * 012717 when there are none.</li>
 * <li>5006 (Account, Tx_Date, Unique_serial): the bank pushes the receipt of that serial to the front
 * machine's file folder, folder/push/ (serve it with the front-proxy or SFTP replacement), and
 * answers Param/RecordSet/File_name; OpRetCode 010001 when there is no such receipt.</li>
 * </ul>
 * Other OpRetCodes: 010002 unknown OpName, 010003 unreadable message (its head length differing
 * from the XML's byte count included).
 */
public class PsbcSrdcServer implements Closeable {

    private static final Charset GBK = Charset.forName("GBK");

    private static final int HEAD_LENGTH = 10;

    private final Path root;

    private final TcpServerSupport server;

    public PsbcSrdcServer(int port, Path folder) throws IOException {
        this.root = folder.toRealPath();
        this.server = new TcpServerSupport(port, PsbcSrdcServer::isWhole, this::answer);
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
        return server + " answering from " + root + ", pushing receipts to " + root.resolve("push");
    }

    private static boolean isWhole(byte[] read) {
        if (read.length < HEAD_LENGTH) {
            return false;
        }
        try {
            return read.length >= HEAD_LENGTH + Integer.parseInt(new String(read, 0, 5, GBK));
        } catch (NumberFormatException e) {
            return true;
        }
    }

    private byte[] answer(byte[] request) throws IOException {
        Element reply = new Element("root");
        Element head = new Element("Head");
        Element param = new Element("Param");
        reply.addContent(head);
        reply.addContent(param);
        Element in;
        try {
            if (request.length < HEAD_LENGTH || Integer.parseInt(new String(request, 0, 5, GBK)) != request.length - HEAD_LENGTH) {
                throw new IllegalArgumentException("报文长度不符");
            }
            in = XmlSupport.parse(Arrays.copyOfRange(request, HEAD_LENGTH, request.length), GBK);
        } catch (Exception e) {
            return message(result(reply, "", "010003", "报文格式错误：" + e.getMessage()));
        }
        Element inHead = in.getChild("Head");
        Element inParam = in.getChild("Param");
        String opName = XmlSupport.text(inHead, "OpName");
        XmlSupport.add(head, "OpName", opName);
        XmlSupport.add(head, "OpDate", XmlSupport.text(inHead, "OpDate"));
        if ("1026".equals(opName)) {
            return message(transactions(reply, inParam));
        }
        if ("5006".equals(opName)) {
            String accNo = XmlSupport.text(inParam, "Account");
            String serial = XmlSupport.text(inParam, "Unique_serial");
            for (Path file : ReceiptFolderSupport.files(root, accNo, XmlSupport.text(inParam, "Tx_Date"))) {
                String name = file.getFileName().toString();
                if (!serial.isEmpty() && name.startsWith(serial + "_")) {
                    Path push = Files.createDirectories(root.resolve("push"));
                    Files.copy(file, push.resolve(name), StandardCopyOption.REPLACE_EXISTING);
                    Element record = new Element("RecordSet");
                    XmlSupport.add(record, "File_name", name);
                    param.addContent(record);
                    return message(result(reply, opName, "000000", "交易成功"));
                }
            }
            return message(result(reply, opName, "010001", "无此流水的凭证：" + serial));
        }
        return message(result(reply, opName, "010002", "不支持的交易：" + opName));
    }

    private Element transactions(Element reply, Element in) throws IOException {
        String accNo = XmlSupport.text(in, "Query_Account");
        String begin = XmlSupport.text(in, "Begin_Date");
        String end = XmlSupport.text(in, "End_Date");
        int page = Integer.parseInt(XmlSupport.text(in, "PageNo").isEmpty() ? "0" : XmlSupport.text(in, "PageNo"));
        int size = Integer.parseInt(XmlSupport.text(in, "PageNum").isEmpty() ? "30" : XmlSupport.text(in, "PageNum"));
        List<String> days = ReceiptFolderSupport.days(root, accNo);
        Element param = reply.getChild("Param");
        int index = 0;
        for (String day : days) {
            if (day.compareTo(begin) < 0 || day.compareTo(end) > 0) {
                continue;
            }
            for (Path file : ReceiptFolderSupport.files(root, accNo, day)) {
                if (index >= page * size && index < (page + 1) * size) {
                    String[] parts = ReceiptFolderSupport.stem(file).split("_");
                    Element record = new Element("RecordSet");
                    XmlSupport.add(record, "Query_Account", accNo);
                    XmlSupport.add(record, "Name", "");
                    XmlSupport.add(record, "Account", "");
                    XmlSupport.add(record, "Bank", "");
                    XmlSupport.add(record, "Bank_Serial", parts[0]);
                    XmlSupport.add(record, "Trans_Date", day);
                    XmlSupport.add(record, "Trans_Time", "");
                    XmlSupport.add(record, "Reserved2", "");
                    XmlSupport.add(record, "Amount", parts.length > 1 ? parts[1] : "");
                    param.addContent(record);
                }
                index++;
            }
        }
        if (index == 0) {
            return result(reply, "1026", "012717", "无符合条件的记录");
        }
        param.addContent(0, new Element("NextPage").setText((page + 1) * size < index ? String.valueOf(page + 1) : "-1"));
        return result(reply, "1026", "000000", "交易成功");
    }

    private static Element result(Element reply, String opName, String code, String message) {
        Element head = reply.getChild("Head");
        if (head.getChild("OpName") == null) {
            XmlSupport.add(head, "OpName", opName);
        }
        XmlSupport.add(head, "OpRetCode", code);
        XmlSupport.add(head, "OpRetMsg", message);
        return reply;
    }

    private static byte[] message(Element reply) {
        byte[] xml = XmlSupport.toBytes(reply, GBK);
        byte[] head = (String.format("%05d", xml.length) + "0" + "0000").getBytes(GBK);
        byte[] message = Arrays.copyOf(head, HEAD_LENGTH + xml.length);
        System.arraycopy(xml, 0, message, HEAD_LENGTH, xml.length);
        return message;
    }
}
