package stubs.servers.bank;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.jdom.Element;

import stubs.servers.bank.support.ReceiptFolderSupport;
import stubs.servers.bank.support.TcpServerSupport;
import stubs.servers.bank.support.XmlSupport;
import stubs.servers.bank.support.ZipSupport;

/**
 * Stands in for the PAB_DC bank's front machine, which can't be had here; not part of the
 * product. Plain TCP on 127.0.0.1, GBK, one request per connection.
 * <p>
 * Wire form, both ways: a 222-byte head of fixed-width fields (type A00101, coding, protocol,
 * enterprise code 20, body length 10 zero-padded, trade code 6, operator 5, service type, date,
 * time, request serial 20, return code 6, return message 100, more-packages flag 1, request count
 * 3, signature fields 25, attachments 1) and the GBK XML body of that many bytes. The reply is the
 * request's head with the body length, return code (000000 = success), return message and
 * more-packages flag "0" set, then its body.
 * <ul>
 * <li>ELC002 ({@code <Result><QueryDate/><Account/><BsnCode/></Result>}): the files of
 * folder/&lt;Account&gt;/&lt;QueryDate&gt;/ as one zip, answered as the root's FileName
 * (&lt;Account&gt;_&lt;QueryDate&gt;.zip), FilePath, RandomPwd (new each query), SignData and HashData (SHA-1
 * of the zip).</li>
 * <li>F00101 (the same request): one {@code <list>} with those fields for each file of the day.</li>
 * <li>FILE03 ({@code <Result><TradeSn/><FileName/><FilePath/><RandomPwd/>...}): the bank delivers the
 * listed file, with its RandomPwd, to folder/push/ (serve folder with the front-proxy or SFTP
 * replacement) and answers 000000 with an empty body.</li>
 * </ul>
 * Other return codes, with an empty body: E00001 missing enterprise or operator code, E00002 没有满足条件记录,
 * E00003 unknown file or wrong RandomPwd, E00004 unknown trade code, E00005 unreadable body.
 */
public final class PabDcServer implements Closeable {

    private static final Charset GBK = Charset.forName("GBK");

    private static final int HEAD_LENGTH = 222;

    private final Path root;

    private final TcpServerSupport server;

    /**
     * File name → {RandomPwd, account, day, file name of a single receipt or "" for the day's zip}.
     */
    private final Map<String, String[]> listed = new ConcurrentHashMap<>();

    public PabDcServer(int port, Path folder) throws IOException {
        this.root = folder.toRealPath();
        this.server = new TcpServerSupport(port, PabDcServer::isWhole, this::answer);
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
        return server + " answering from " + root + ", delivering files to " + root.resolve("push");
    }

    private static boolean isWhole(byte[] read) {
        if (read.length < HEAD_LENGTH) {
            return false;
        }
        try {
            return read.length >= HEAD_LENGTH + Integer.parseInt(new String(read, 30, 10, GBK).trim());
        } catch (NumberFormatException e) {
            return true;
        }
    }

    private byte[] answer(byte[] request) throws Exception {
        if (request.length < HEAD_LENGTH) {
            return reply(Arrays.copyOf(request, HEAD_LENGTH), "E00005", "报文头不足222字节", "");
        }
        byte[] head = Arrays.copyOf(request, HEAD_LENGTH);
        String tradeCode = field(head, 40, 6);
        if (field(head, 10, 20).isEmpty() || field(head, 46, 5).isEmpty()) {
            return reply(head, "E00001", "企业代码或操作员代码为空", "");
        }
        Element body;
        try {
            body = XmlSupport.parse(Arrays.copyOfRange(request, HEAD_LENGTH, request.length), GBK);
        } catch (Exception e) {
            return reply(head, "E00005", "报文体格式错误", "");
        }
        if ("ELC002".equals(tradeCode) || "F00101".equals(tradeCode)) {
            return list(head, tradeCode, XmlSupport.text(body, "Account"), XmlSupport.text(body, "QueryDate"));
        }
        if ("FILE03".equals(tradeCode)) {
            String fileName = XmlSupport.text(body, "FileName");
            String[] file = listed.get(fileName);
            if (file == null || !file[0].equals(XmlSupport.text(body, "RandomPwd"))) {
                return reply(head, "E00003", "文件不存在或随机密码错误：" + fileName, "");
            }
            Files.createDirectories(root.resolve("push"));
            Files.write(root.resolve("push").resolve(fileName), content(file));
            return reply(head, "000000", "交易成功", "");
        }
        return reply(head, "E00004", "不支持的交易码：" + tradeCode, "");
    }

    private byte[] list(byte[] head, String tradeCode, String accNo, String day) throws Exception {
        List<Path> files = ReceiptFolderSupport.files(root, accNo, day);
        if (files.isEmpty()) {
            return reply(head, "E00002", "没有满足条件记录", "");
        }
        Element result = new Element("Result");
        if ("ELC002".equals(tradeCode)) {
            String[] file = {UUID.randomUUID().toString().replace("-", "").substring(0, 16), accNo, day, ""};
            String fileName = accNo + "_" + day + ".zip";
            listed.put(fileName, file);
            describe(result, fileName, file);
        } else {
            for (Path path : files) {
                String[] file = {UUID.randomUUID().toString().replace("-", "").substring(0, 16), accNo, day,
                        path.getFileName().toString()};
                listed.put(file[3], file);
                Element list = new Element("list");
                describe(list, file[3], file);
                result.addContent(list);
            }
        }
        return reply(head, "000000", "交易成功", XmlSupport.toText(result, GBK));
    }

    private void describe(Element parent, String fileName, String[] file) throws Exception {
        XmlSupport.add(parent, "FileName", fileName);
        XmlSupport.add(parent, "FilePath", "receipt/" + file[2]);
        XmlSupport.add(parent, "RandomPwd", file[0]);
        XmlSupport.add(parent, "SignData", "");
        StringBuilder hash = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(content(file))) {
            hash.append(String.format("%02x", b));
        }
        XmlSupport.add(parent, "HashData", hash.toString());
    }

    /**
     * The listed file: one receipt, or the zip of the account's day.
     */
    private byte[] content(String[] file) throws IOException {
        if (!file[3].isEmpty()) {
            Path path = ReceiptFolderSupport.file(root, file[1], file[2], file[3]);
            return path == null ? new byte[0] : Files.readAllBytes(path);
        }
        Map<String, byte[]> entries = new LinkedHashMap<>();
        for (Path path : ReceiptFolderSupport.files(root, file[1], file[2])) {
            entries.put(path.getFileName().toString(), Files.readAllBytes(path));
        }
        return ZipSupport.zip(entries);
    }

    private static String field(byte[] head, int offset, int width) {
        return new String(head, offset, width, GBK).trim();
    }

    /**
     * The request's head with body length, return code, message and more-packages flag set, then
     * the body.
     */
    private static byte[] reply(byte[] head, String code, String message, String body) throws IOException {
        byte[] bodyBytes = body.getBytes(GBK);
        put(head, 30, 10, String.format("%010d", bodyBytes.length));
        put(head, 87, 6, code);
        put(head, 93, 100, message);
        put(head, 193, 1, "0");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(head);
        out.write(bodyBytes);
        return out.toByteArray();
    }

    /**
     * Writes the text, space-padded (cut at a whole character when too long), into the field.
     */
    private static void put(byte[] head, int offset, int width, String text) {
        Arrays.fill(head, offset, offset + width, (byte) ' ');
        int used = 0;
        for (int i = 0; i < text.length(); i++) {
            byte[] c = text.substring(i, i + 1).getBytes(GBK);
            if (used + c.length > width) {
                break;
            }
            System.arraycopy(c, 0, head, offset + used, c.length);
            used += c.length;
        }
    }
}
