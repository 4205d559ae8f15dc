package stubs.servers.bank;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

import stubs.servers.bank.support.ReceiptFolderSupport;
import stubs.servers.bank.support.TcpServerSupport;
import stubs.servers.bank.support.XmlSupport;
import stubs.servers.bank.support.ZipSupport;

/**
 * Stands in for the JSB_CMP bank's front machine, which can't be had here; not part of the
 * product. Plain TCP on 127.0.0.1, GBK, one request per connection, no length prefix: the request
 * is whole at its closing {@code </Message>}, the reply is read until the connection closes.
 * <p>
 * Request {@code <Message><Head><TransCode>RECEIPT_FILE</TransCode><user_no/><org_code/><cms_corp_no/>
 * <SerialNo/><TransTime/></Head><Body><AccNo/><TransDate>yyyyMMdd</TransDate></Body></Message>}; reply
 * {@code <Message><Head><TransCode/><SerialNo/><RetCode/><RetMsg/></Head><Body><FileName/></Body></Message>}.
 * The files of folder/&lt;AccNo&gt;/&lt;TransDate&gt;/ are packed, under their own names (the bank's
 * {@code <8 chars><receiptNo>_<yyyyMMdd>_<accNo>.pdf}), into folder/push/&lt;AccNo&gt;_&lt;TransDate&gt;.zip
 * (serve folder with the front-proxy or SFTP replacement, path "push") and RetCode 0000 answers its
 * name. Other RetCodes: E001 missing 客户号/用户号/机构号, E002 no receipts that day, E003 unknown
 * TransCode, E004 unreadable message.
 */
public final class JsbCmpServer implements Closeable {

    private static final Charset GBK = Charset.forName("GBK");

    private final Path root;

    private final TcpServerSupport server;

    public JsbCmpServer(int port, Path folder) throws IOException {
        this.root = folder.toRealPath();
        this.server = new TcpServerSupport(port, TcpServerSupport.endsWith("</Message>", GBK), this::answer);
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
        return server + " answering from " + root + ", pushing zips to " + root.resolve("push");
    }

    private byte[] answer(byte[] request) throws IOException {
        Element reply = new Element("Message");
        Element replyHead = new Element("Head");
        Element replyBody = new Element("Body");
        reply.addContent(replyHead);
        reply.addContent(replyBody);
        Element message;
        try {
            message = XmlSupport.parse(request, GBK);
        } catch (Exception e) {
            return result(reply, "E004", "报文格式错误：" + e.getMessage());
        }
        Element head = message.getChild("Head");
        Element body = message.getChild("Body");
        XmlSupport.add(replyHead, "TransCode", XmlSupport.text(head, "TransCode"));
        XmlSupport.add(replyHead, "SerialNo", XmlSupport.text(head, "SerialNo"));
        if (!"RECEIPT_FILE".equals(XmlSupport.text(head, "TransCode"))) {
            return result(reply, "E003", "不支持的交易：" + XmlSupport.text(head, "TransCode"));
        }
        if (XmlSupport.text(head, "user_no").isEmpty() || XmlSupport.text(head, "org_code").isEmpty()
                || XmlSupport.text(head, "cms_corp_no").isEmpty()) {
            return result(reply, "E001", "客户号、用户号、机构号不能为空");
        }
        String accNo = XmlSupport.text(body, "AccNo");
        String day = XmlSupport.text(body, "TransDate");
        List<Path> files = ReceiptFolderSupport.files(root, accNo, day);
        if (files.isEmpty()) {
            return result(reply, "E002", "账号" + accNo + "在" + day + "没有回单");
        }
        Map<String, byte[]> entries = new LinkedHashMap<>();
        for (Path file : files) {
            entries.put(file.getFileName().toString(), Files.readAllBytes(file));
        }
        String zipName = accNo + "_" + day + ".zip";
        ZipSupport.write(root.resolve("push").resolve(zipName), entries);
        XmlSupport.add(replyBody, "FileName", zipName);
        return result(reply, "0000", "交易成功");
    }

    private static byte[] result(Element reply, String code, String message) {
        Element head = reply.getChild("Head");
        XmlSupport.add(head, "RetCode", code);
        XmlSupport.add(head, "RetMsg", message);
        return XmlSupport.toBytes(reply, GBK);
    }
}
