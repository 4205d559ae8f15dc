package stubs.servers.bank;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

import stubs.servers.bank.support.HttpServerSupport;
import stubs.servers.bank.support.ReceiptFolderSupport;
import stubs.servers.bank.support.XmlSupport;

/**
 * Stands in for the ZZB_DC bank's front tool, which can't be had here; not part of the product.
 * HTTP POST on 127.0.0.1:port, UTF-8 XML {@code <Message><Head><TrsCode/><ERPTrsTimestamp/><ERPJnlNo/>
 * </Head><Body>...</Body></Message>}; every URL carries userPassword, which must equal the system
 * property {@value #PASSWORD_PROPERTY} (default {@value #DEFAULT_PASSWORD}, the tool's default).
 * Each file of folder/&lt;AcNo&gt;/&lt;yyyyMMdd&gt;/ is one transaction with its receipt, named
 * &lt;JnlNo&gt;_&lt;Amount&gt;.pdf, taken in name order.
 * <ul>
 * <li>/eb2e/B2EActTrsQry.do (Body AcNo, BeginDate, EndDate, PageCount, PageNo): Head IBSReturnCode
 * 000000, Body TotleCount (the day's files) and List/Map{JnlNo, Amount} for the page.</li>
 * <li>/eb2e/B2EDigitalReceiptInfoQuery.do (Body List/Map{QueryJnlNo, AcNo, QueryDate}): Body
 * FileName, the receipt's file name; IBSReturnCode EZZB0002 when there is none.</li>
 * <li>/eb2e/downloadFile.do?fileName=F (body: the info query again): the tool stores F into its
 * download folder of the day it is asked, folder/download/&lt;yyyy-MM-dd&gt;/ (serve folder with the
 * front-proxy or SFTP replacement, path "download"), and answers {@code <Message><success/></Message>};
 * {@code <error>} when there is no such receipt.</li>
 * </ul>
 * A wrong userPassword gives IBSReturnCode EZZB0001 (on the download, {@code <error>}).
 */
public final class ZzbDcServer implements Closeable {

    public static final String PASSWORD_PROPERTY = "stub.zzb.userPassword";

    public static final String DEFAULT_PASSWORD = "111111";

    private static final Charset UTF8 = StandardCharsets.UTF_8;

    private final Path root;

    private final String password = System.getProperty(PASSWORD_PROPERTY, DEFAULT_PASSWORD);

    private final HttpServerSupport server;

    public ZzbDcServer(int port, Path folder) throws IOException {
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
        return server + " answering from " + root + ", storing downloads in " + root.resolve("download");
    }

    private HttpServerSupport.Reply answer(HttpServerSupport.Request request) throws Exception {
        Map<String, String> query = request.getQuery(UTF8);
        Element message = XmlSupport.parse(request.getBody(), UTF8);
        Element head = message.getChild("Head");
        Element body = message.getChild("Body");
        Element reply = new Element("Message");
        Element replyHead = new Element("Head");
        Element replyBody = new Element("Body");
        reply.addContent(replyHead);
        reply.addContent(replyBody);
        XmlSupport.add(replyHead, "TrsCode", XmlSupport.text(head, "TrsCode"));
        XmlSupport.add(replyHead, "ERPJnlNo", XmlSupport.text(head, "ERPJnlNo"));
        boolean passwordOk = password.equals(query.get("userPassword"));
        String path = request.getPath();
        if (path.endsWith("/eb2e/downloadFile.do")) {
            return xml(download(body, query.get("fileName"), passwordOk));
        } else if (!passwordOk) {
            result(replyHead, "EZZB0001", "用户密码错误");
        } else if (path.endsWith("/eb2e/B2EActTrsQry.do")) {
            transactions(body, replyHead, replyBody);
        } else if (path.endsWith("/eb2e/B2EDigitalReceiptInfoQuery.do")) {
            receiptName(body, replyHead, replyBody);
        } else {
            result(replyHead, "EZZB0009", "不支持的交易：" + path);
        }
        return xml(reply);
    }

    private void transactions(Element body, Element head, Element replyBody) throws IOException {
        List<Path> files = ReceiptFolderSupport.files(root, XmlSupport.text(body, "AcNo"), XmlSupport.text(body, "BeginDate"));
        int size = Integer.parseInt(XmlSupport.text(body, "PageCount"));
        int page = Integer.parseInt(XmlSupport.text(body, "PageNo"));
        XmlSupport.add(replyBody, "TotleCount", String.valueOf(files.size()));
        Element list = new Element("List");
        replyBody.addContent(list);
        for (int i = Math.max(page - 1, 0) * size; i < files.size() && i < page * size; i++) {
            String[] parts = ReceiptFolderSupport.stem(files.get(i)).split("_");
            Element map = new Element("Map");
            XmlSupport.add(map, "JnlNo", parts[0]);
            XmlSupport.add(map, "Amount", parts.length > 1 ? parts[1] : "");
            list.addContent(map);
        }
        result(head, "000000", "交易成功");
    }

    private void receiptName(Element body, Element head, Element replyBody) throws IOException {
        Path file = receipt(body);
        if (file == null) {
            result(head, "EZZB0002", "无此流水的电子回单");
            return;
        }
        XmlSupport.add(replyBody, "FileName", file.getFileName().toString());
        result(head, "000000", "交易成功");
    }

    private Element download(Element body, String fileName, boolean passwordOk) throws IOException {
        Element reply = new Element("Message");
        Path file = receipt(body);
        if (!passwordOk) {
            XmlSupport.add(reply, "error", "用户密码错误");
        } else if (file == null || !file.getFileName().toString().equals(fileName)) {
            XmlSupport.add(reply, "error", "无此电子回单文件：" + fileName);
        } else {
            Path folder = Files.createDirectories(root.resolve("download").resolve(LocalDate.now().toString()));
            Files.copy(file, folder.resolve(fileName), StandardCopyOption.REPLACE_EXISTING);
            XmlSupport.add(reply, "success", "下载成功");
        }
        return reply;
    }

    /**
     * The file of the info query's List/Map {QueryJnlNo, AcNo, QueryDate}, null when none.
     */
    private Path receipt(Element body) throws IOException {
        Element list = body == null ? null : body.getChild("List");
        Element map = list == null ? null : list.getChild("Map");
        String jnlNo = XmlSupport.text(map, "QueryJnlNo");
        for (Path file : ReceiptFolderSupport.files(root, XmlSupport.text(map, "AcNo"), XmlSupport.text(map, "QueryDate"))) {
            if (!jnlNo.isEmpty() && ReceiptFolderSupport.stem(file).split("_")[0].equals(jnlNo)) {
                return file;
            }
        }
        return null;
    }

    private static void result(Element head, String code, String message) {
        XmlSupport.add(head, "IBSReturnCode", code);
        XmlSupport.add(head, "IBSReturnMsg", message);
    }

    private static HttpServerSupport.Reply xml(Element reply) {
        return HttpServerSupport.Reply.text("application/xml", XmlSupport.toText(reply, UTF8), UTF8);
    }
}
