package stubs.servers.bank;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import org.jdom.Element;

import stubs.servers.bank.support.HttpServerSupport;
import stubs.servers.bank.support.ReceiptFolderSupport;
import stubs.servers.bank.support.XmlSupport;

/**
 * Stands in for the GHB_DC bank's enterprise gateway, which can't be had here; not part of the
 * product. HTTP POST on 127.0.0.1 (any path; the client posts to /ghbankgayway4ent/rest/gayway),
 * UTF-8 XML both ways, fields as children of the root {@code <ROOT>}; the request names its
 * transaction in TRANCODE and carries CUSTNO, USERID and REQSEQNO, none of which may be empty.
 * <p>
 * A receipt is a file folder/&lt;ACCTNO&gt;/&lt;TRNDT yyyyMMdd&gt;/&lt;HOSTSEQNO&gt;_&lt;DRCRFLAG&gt;_&lt;TRNAMT&gt;[_&lt;OPPOACCTNO&gt;].pdf.
 * <ul>
 * <li>ZTSA63Q03 (ACCTNO, TRNDT): one {@code <ROW>} {DRCRFLAG, TRNAMT, OPPOACCTNO when the name has
 * one, TRNDT, HOSTSEQNO} per receipt of the account and day, in name order.</li>
 * <li>ZTSA63Q24 (TRNDT, HOSTSEQNO, ACCTNO, OPPOACCTNO): CONTENT = Base64 of that receipt.</li>
 * </ul>
 * Reply: {@code <ROOT><RSPCD>000000</RSPCD><RSPMSG>..</RSPMSG>..</ROOT>}; RSPCD E00001 for an empty
 * CUSTNO, USERID or REQSEQNO, E00002 for another TRANCODE, E00404 for no such receipt.
 */
public final class GhbDcServer implements Closeable {

    private static final Charset UTF8 = StandardCharsets.UTF_8;

    private final Path root;

    private final HttpServerSupport server;

    public GhbDcServer(int port, Path folder) throws IOException {
        this.root = folder.toRealPath();
        this.server = new HttpServerSupport(port, request ->
                HttpServerSupport.Reply.text("application/xml", answer(request.getBody()), UTF8));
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

    private String answer(byte[] body) throws Exception {
        Element in = XmlSupport.parse(body, UTF8);
        String tranCode = XmlSupport.text(in, "TRANCODE");
        Element out = new Element("ROOT");
        Element code = XmlSupport.add(out, "RSPCD", "000000");
        Element message = XmlSupport.add(out, "RSPMSG", "交易成功");
        if (XmlSupport.text(in, "CUSTNO").isEmpty() || XmlSupport.text(in, "USERID").isEmpty()
                || XmlSupport.text(in, "REQSEQNO").isEmpty()) {
            code.setText("E00001");
            message.setText("客户号、操作员号或请求流水号为空");
        } else if ("ZTSA63Q03".equals(tranCode)) {
            String accNo = XmlSupport.text(in, "ACCTNO");
            String day = XmlSupport.text(in, "TRNDT");
            for (Path file : ReceiptFolderSupport.files(root, accNo, day)) {
                String[] parts = ReceiptFolderSupport.stem(file).split("_");
                Element row = XmlSupport.add(out, "ROW", null);
                XmlSupport.add(row, "DRCRFLAG", parts.length > 1 ? parts[1] : "");
                XmlSupport.add(row, "TRNAMT", parts.length > 2 ? parts[2] : "");
                if (parts.length > 3) {
                    XmlSupport.add(row, "OPPOACCTNO", parts[3]);
                }
                XmlSupport.add(row, "TRNDT", day);
                XmlSupport.add(row, "HOSTSEQNO", parts[0]);
            }
        } else if ("ZTSA63Q24".equals(tranCode)) {
            Path file = find(XmlSupport.text(in, "ACCTNO"), XmlSupport.text(in, "TRNDT"),
                    XmlSupport.text(in, "HOSTSEQNO"), XmlSupport.text(in, "OPPOACCTNO"));
            if (file == null) {
                code.setText("E00404");
                message.setText("回单不存在");
            } else {
                XmlSupport.add(out, "CONTENT", Base64.getEncoder().encodeToString(Files.readAllBytes(file)));
            }
        } else {
            code.setText("E00002");
            message.setText("不支持的交易：" + tranCode);
        }
        return XmlSupport.toText(out, UTF8);
    }

    private Path find(String accNo, String day, String hostSeqNo, String oppoAcctNo) throws IOException {
        for (Path file : ReceiptFolderSupport.files(root, accNo, day)) {
            String[] parts = ReceiptFolderSupport.stem(file).split("_");
            String opposite = parts.length > 3 ? parts[3] : "";
            if (parts[0].equals(hostSeqNo) && opposite.equals(oppoAcctNo)) {
                return file;
            }
        }
        return null;
    }
}
