package stubs.servers.bank;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

import stubs.servers.bank.support.ReceiptFolderSupport;
import stubs.servers.bank.support.TcpServerSupport;
import stubs.servers.bank.support.XmlSupport;
import stubs.servers.bank.support.ZipSupport;

/**
 * Stands in for the ABC_DC bank's machine in its non-push mode (the CMRA25 call), which can't be
 * had here; not part of the product. It answers from a folder laid out
 * &lt;folder&gt;/&lt;accNo&gt;/&lt;yyyyMMdd&gt;/&lt;file&gt;, one file a receipt.
 * <p>
 * Wire form, as the bank version's GetBankReceiptFileNameImpl writes it: plain TCP on
 * 127.0.0.1:port, one request a connection: an 8-digit zero-padded byte length, then that many
 * bytes of GBK XML &lt;ap&gt;&lt;head&gt;{TransCode CMRA25, CorpNo, OpNo, ReqSeqNo, ReqDate,
 * ReqTime}&lt;/head&gt;&lt;body&gt;{AccNo, TransDate yyyyMMdd}&lt;/body&gt;&lt;/ap&gt;. The reply is
 * framed the same way, &lt;ap&gt;&lt;head&gt;{TransCode, ReqSeqNo, RespCode, RespInfo}&lt;/head&gt;&lt;body&gt;{FileName}&lt;/body&gt;&lt;/ap&gt;;
 * then the connection closes.
 * <p>
 * CMRA25 makes the day's batch of the enterprise: &lt;CorpNo&gt;_&lt;yyyyMMdd&gt;_CMRA25.zip, holding
 * &lt;accNo&gt;/&lt;file&gt; for every account folder that has files that day, written to
 * &lt;folder&gt;/ (the folder the front-proxy or SFTP replacement rooted at &lt;folder&gt; serves),
 * and answers its name (RespCode 0000). Refusals: E001 unknown TransCode, E002 CorpNo or OpNo
 * missing, E003 the account has no receipts that day (nothing is written).
 */
public final class AbcDcServer implements Closeable {

    private static final Charset CHARSET = Charset.forName("GBK");

    private static final int LENGTH_DIGITS = 8;

    private final Path root;

    private final TcpServerSupport tcp;

    public AbcDcServer(int port, Path folder) throws IOException {
        this.root = folder.toRealPath();
        this.tcp = new TcpServerSupport(port, TcpServerSupport.lengthPrefixed(LENGTH_DIGITS), this::answer);
    }

    public void start() {
        tcp.start();
    }

    public int getPort() {
        return tcp.getPort();
    }

    @Override
    public void close() throws IOException {
        tcp.close();
    }

    @Override
    public String toString() {
        return tcp + " answering from " + root;
    }

    private byte[] answer(byte[] bytes) throws Exception {
        Element request = XmlSupport.parse(Arrays.copyOfRange(bytes, LENGTH_DIGITS, bytes.length), CHARSET);
        Element head = request.getChild("head");
        Element body = request.getChild("body");
        String transCode = XmlSupport.text(head, "TransCode");
        Element reply = new Element("ap");
        Element replyHead = XmlSupport.add(reply, "head", null);
        XmlSupport.add(replyHead, "TransCode", transCode);
        XmlSupport.add(replyHead, "ReqSeqNo", XmlSupport.text(head, "ReqSeqNo"));
        Element code = XmlSupport.add(replyHead, "RespCode", "0000");
        Element info = XmlSupport.add(replyHead, "RespInfo", "交易成功");
        Element replyBody = XmlSupport.add(reply, "body", null);
        if (!"CMRA25".equals(transCode)) {
            code.setText("E001");
            info.setText("不支持的交易：" + transCode);
        } else if (XmlSupport.text(head, "CorpNo").isEmpty() || XmlSupport.text(head, "OpNo").isEmpty()) {
            code.setText("E002");
            info.setText("企业机构编号或操作员编号为空");
        } else {
            String accNo = XmlSupport.text(body, "AccNo");
            String day = XmlSupport.text(body, "TransDate");
            if (ReceiptFolderSupport.files(root, accNo, day).isEmpty()) {
                code.setText("E003");
                info.setText("账号" + accNo + "在" + day + "无回单");
            } else {
                XmlSupport.add(replyBody, "FileName", batch(XmlSupport.text(head, "CorpNo"), day));
            }
        }
        byte[] xml = XmlSupport.toBytes(reply, CHARSET);
        byte[] framed = new byte[LENGTH_DIGITS + xml.length];
        System.arraycopy(String.format("%08d", xml.length).getBytes(CHARSET), 0, framed, 0, LENGTH_DIGITS);
        System.arraycopy(xml, 0, framed, LENGTH_DIGITS, xml.length);
        return framed;
    }

    /**
     * Writes the day's batch of every account folder and returns its name.
     */
    private String batch(String corpNo, String day) throws IOException {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        try (DirectoryStream<Path> accounts = Files.newDirectoryStream(root, Files::isDirectory)) {
            for (Path account : accounts) {
                String accNo = account.getFileName().toString();
                List<Path> files = ReceiptFolderSupport.files(root, accNo, day);
                for (Path file : files) {
                    entries.put(accNo + "/" + file.getFileName(), Files.readAllBytes(file));
                }
            }
        }
        String name = corpNo.replaceAll("[^0-9A-Za-z]", "") + "_" + day + "_CMRA25.zip";
        ZipSupport.write(root.resolve(name), entries);
        return name;
    }
}
