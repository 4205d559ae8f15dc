package stubs.servers.bank;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.jdom.Element;

import stubs.servers.bank.support.ReceiptFolderSupport;
import stubs.servers.bank.support.TcpServerSupport;
import stubs.servers.bank.support.XmlSupport;

/**
 * Stands in for the ZSB_DC bank's front machine, which can't be had here; not part of the product.
 * Plain TCP on 127.0.0.1, GBK, one request per connection, the reply read until the connection
 * closes. Both ways a message is a 12-digit zero-padded length (the bytes of the XML that follows)
 * and the XML.
 * <p>
 * Request {@code <Root><Head><TransCode>ReceiptFileQuery</TransCode><CorpNo/><SerialNo/><TransTime/>
 * </Head><Body><AccNo/><TransDate>yyyyMMdd</TransDate></Body></Root>}; reply {@code <Root><Head>
 * <TransCode/><SerialNo/><RetCode/><RetMsg/></Head><Body><FileList><FileName/>...</FileList></Body>
 * </Root>}. The files of folder/&lt;AccNo&gt;/&lt;TransDate&gt;/ are put, under their own names, into
 * the front machine's file folder folder/push/ (serve folder with the front-proxy or SFTP
 * replacement, path "push") and RetCode 0000 lists their names (none when the day has none).
 * Other RetCodes: E001 no CorpNo, E003 unknown TransCode, E004 unreadable message or wrong length.
 */
public final class ZsbDcServer implements Closeable {

    private static final Charset GBK = Charset.forName("GBK");

    private static final int LENGTH_DIGITS = 12;

    private final Path root;

    private final TcpServerSupport server;

    public ZsbDcServer(int port, Path folder) throws IOException {
        this.root = folder.toRealPath();
        this.server = new TcpServerSupport(port, ZsbDcServer::isWhole, this::answer);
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

    /**
     * Whole once the length prefix and as many bytes as it names have come.
     */
    private static boolean isWhole(byte[] read) {
        if (read.length < LENGTH_DIGITS) {
            return false;
        }
        try {
            return read.length >= LENGTH_DIGITS + Integer.parseInt(new String(read, 0, LENGTH_DIGITS, GBK).trim());
        } catch (NumberFormatException e) {
            return true;
        }
    }

    private byte[] answer(byte[] request) throws IOException {
        Element reply = new Element("Root");
        Element replyHead = new Element("Head");
        Element replyBody = new Element("Body");
        reply.addContent(replyHead);
        reply.addContent(replyBody);
        Element message;
        try {
            int length = Integer.parseInt(new String(request, 0, LENGTH_DIGITS, GBK).trim());
            if (request.length != LENGTH_DIGITS + length) {
                return result(reply, "E004", "报文长度错误：" + length);
            }
            byte[] xml = new byte[length];
            System.arraycopy(request, LENGTH_DIGITS, xml, 0, length);
            message = XmlSupport.parse(xml, GBK);
        } catch (Exception e) {
            return result(reply, "E004", "报文格式错误：" + e.getMessage());
        }
        Element head = message.getChild("Head");
        Element body = message.getChild("Body");
        XmlSupport.add(replyHead, "TransCode", XmlSupport.text(head, "TransCode"));
        XmlSupport.add(replyHead, "SerialNo", XmlSupport.text(head, "SerialNo"));
        if (!"ReceiptFileQuery".equals(XmlSupport.text(head, "TransCode"))) {
            return result(reply, "E003", "不支持的交易码：" + XmlSupport.text(head, "TransCode"));
        }
        if (XmlSupport.text(head, "CorpNo").isEmpty()) {
            return result(reply, "E001", "客户号CorpNo为空");
        }
        List<Path> files = ReceiptFolderSupport.files(root, XmlSupport.text(body, "AccNo"), XmlSupport.text(body, "TransDate"));
        Element fileList = new Element("FileList");
        replyBody.addContent(fileList);
        Path push = Files.createDirectories(root.resolve("push"));
        for (Path file : files) {
            String name = file.getFileName().toString();
            Files.copy(file, push.resolve(name), StandardCopyOption.REPLACE_EXISTING);
            XmlSupport.add(fileList, "FileName", name);
        }
        return result(reply, "0000", "交易成功");
    }

    private static byte[] result(Element reply, String code, String message) {
        Element head = reply.getChild("Head");
        XmlSupport.add(head, "RetCode", code);
        XmlSupport.add(head, "RetMsg", message);
        byte[] xml = XmlSupport.toBytes(reply, GBK);
        byte[] length = String.format("%0" + LENGTH_DIGITS + "d", xml.length).getBytes(GBK);
        byte[] framed = new byte[length.length + xml.length];
        System.arraycopy(length, 0, framed, 0, length.length);
        System.arraycopy(xml, 0, framed, length.length, xml.length);
        return framed;
    }
}
