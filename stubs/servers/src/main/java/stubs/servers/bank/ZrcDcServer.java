package stubs.servers.bank;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

import stubs.servers.bank.support.HttpServerSupport;
import stubs.servers.bank.support.ReceiptFolderSupport;
import stubs.servers.bank.support.XmlSupport;

/**
 * Stands in for the ZRC_DC bank's (张家港农商行) front machine, which can't be had here; not part of
 * the product. HTTP POST on 127.0.0.1:port to /eweb/eweb-query.BSElecReceiptListCreate.do?userPassword=..
 * &amp;SIGDATA=.., UTF-8 XML.
 * <p>
 * Request {@code <ROOT><opReq><opName>BSElecReceiptListCreate</opName><ReqParam><userID/><PackageID/>
 * <Account_num/><QueryDate>yyyyMMdd</QueryDate><FilePath/></ReqParam></opReq></ROOT>}: the bank makes
 * the receipt files of folder/&lt;Account_num&gt;/&lt;QueryDate&gt;/, under their own names, in the
 * front machine's folder folder/&lt;FilePath&gt;/&lt;Account_num&gt;/&lt;QueryDate&gt;/ (serve folder with
 * the front-proxy or SFTP replacement) and answers that folder: {@code <ROOT><opRep><opResult>
 * <retCode>0</retCode><errMsg/><Account_num/><QueryDate/><FilePath>FilePath/acc/day</FilePath>
 * </opResult></opRep></ROOT>}. retCode 1 with errMsg when userID, userPassword or FilePath is empty,
 * FilePath leaves the folder, the opName is another, or the day has no receipts.
 */
public final class ZrcDcServer implements Closeable {

    private static final Charset UTF8 = StandardCharsets.UTF_8;

    private static final String OP_NAME = "BSElecReceiptListCreate";

    private final Path root;

    private final HttpServerSupport server;

    public ZrcDcServer(int port, Path folder) throws IOException {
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
        return server + " answering from " + root + ", making receipts in folders under it";
    }

    private HttpServerSupport.Reply answer(HttpServerSupport.Request request) throws Exception {
        Element result = new Element("opResult");
        Element reply = new Element("ROOT");
        Element opRep = new Element("opRep");
        opRep.addContent(result);
        reply.addContent(opRep);
        Map<String, String> query = request.getQuery(UTF8);
        Element opReq = XmlSupport.parse(request.getBody(), UTF8).getChild("opReq");
        Element param = opReq == null ? null : opReq.getChild("ReqParam");
        String accNo = XmlSupport.text(param, "Account_num");
        String day = XmlSupport.text(param, "QueryDate");
        String filePath = XmlSupport.text(param, "FilePath");
        if (!request.getPath().endsWith("/eweb/eweb-query." + OP_NAME + ".do") || !OP_NAME.equals(XmlSupport.text(opReq, "opName"))) {
            return fail(reply, result, "不支持的交易：" + request.getPath());
        }
        if (XmlSupport.text(param, "userID").isEmpty() || query.get("userPassword") == null || query.get("userPassword").isEmpty()) {
            return fail(reply, result, "用户号或用户密码为空");
        }
        Path target = inside(filePath);
        if (target == null) {
            return fail(reply, result, "回单文件生成目录FilePath无效：" + filePath);
        }
        List<Path> files = ReceiptFolderSupport.files(root, accNo, day);
        if (files.isEmpty()) {
            return fail(reply, result, "账号" + accNo + "在" + day + "无电子回单");
        }
        Path made = Files.createDirectories(target.resolve(accNo).resolve(day));
        for (Path file : files) {
            Files.copy(file, made.resolve(file.getFileName().toString()), StandardCopyOption.REPLACE_EXISTING);
        }
        XmlSupport.add(result, "retCode", "0");
        XmlSupport.add(result, "errMsg", "");
        XmlSupport.add(result, "Account_num", accNo);
        XmlSupport.add(result, "QueryDate", day);
        XmlSupport.add(result, "FilePath", filePath.replaceAll("[/\\\\]+$", "") + "/" + accNo + "/" + day);
        return xml(reply);
    }

    /**
     * folder/filePath, null when the path is empty or leaves the folder.
     */
    private Path inside(String filePath) {
        if (filePath.isEmpty()) {
            return null;
        }
        Path path = root;
        for (String segment : filePath.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                return null;
            }
            if (!segment.isEmpty() && !".".equals(segment)) {
                path = path.resolve(segment);
            }
        }
        return path.normalize().startsWith(root) && !path.equals(root) ? path : null;
    }

    private static HttpServerSupport.Reply fail(Element reply, Element result, String message) {
        XmlSupport.add(result, "retCode", "1");
        XmlSupport.add(result, "errMsg", message);
        return xml(reply);
    }

    private static HttpServerSupport.Reply xml(Element reply) {
        return HttpServerSupport.Reply.text("text/xml", XmlSupport.toText(reply, UTF8), UTF8);
    }
}
