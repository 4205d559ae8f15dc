package stubs.servers.bank;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jdom.Element;

import stubs.servers.bank.support.ReceiptFolderSupport;
import stubs.servers.bank.support.TcpServerSupport;
import stubs.servers.bank.support.XmlSupport;

/**
 * Stands in for the BCS_DC bank's front machine, which can't be had here; not part of the product.
 * It answers from a folder laid out &lt;folder&gt;/&lt;accNo&gt;/&lt;yyyyMMdd&gt;/&lt;file&gt;, one file a
 * receipt (one transaction), named &lt;serial&gt;_&lt;D|C&gt;_&lt;amount&gt;[_...].pdf.
 * <p>
 * Wire form, as the bank version's RequestPacker writes it: plain TCP on 127.0.0.1:port, one request
 * a connection: a 10-digit zero-padded length, "00" and a GBK XML &lt;ap&gt;&lt;head&gt;{tr_code, ...,
 * req_no, tr_acdt, tr_time, channel, sign, file_flag, reserved}&lt;/head&gt;&lt;body&gt;..&lt;/body&gt;&lt;/ap&gt;
 * (the length counts "00" and the XML). The reply is framed the same way: &lt;ap&gt;&lt;head&gt;{tr_code,
 * req_no, ret_code (0000 = success), succ_flag (0 = success), ret_info, ext_info, file_flag 0}&lt;/head&gt;
 * &lt;body&gt;..&lt;/body&gt;&lt;/ap&gt;; then the connection closes.
 * <ul>
 * <li>200110 {acno, cur_code, start_date, end_date} → {record_num, field_num 25, serial_record}: the
 * account's transactions on those days, "|"-joined, the first 25 tokens the field names, then 25 a
 * row; field 5 host_serial_no, 23 crdr_flag (D/C), 24 amt.</li>
 * <li>200218 {acno, cur_code, tr_acdt, host_serial_no} → {ReportFileName}: the receipt is put into
 * &lt;folder&gt;/ as &lt;acno&gt;_&lt;tr_acdt&gt;_&lt;file&gt; (the folder the front-proxy or SFTP replacement
 * rooted at &lt;folder&gt; serves).</li>
 * </ul>
 * Refusals (succ_flag 1): E001 unknown tr_code, E002 no such transaction, E003 acno missing.
 */
public final class BcsDcServer implements Closeable {

    private static final Charset CHARSET = Charset.forName("GBK");

    private static final int LENGTH_DIGITS = 10;

    private static final String[] FIELDS = {"acno", "acname", "cur_code", "tr_acdt", "tr_time", "host_serial_no",
        "tr_code", "tr_name", "opp_acno", "opp_acname", "opp_bank_no", "opp_bank_name", "voucher_type", "voucher_no",
        "summary", "postscript", "purpose", "channel", "teller_no", "branch_no", "value_date", "balance", "fee_amt",
        "crdr_flag", "amt"};

    private final Path root;

    private final TcpServerSupport tcp;

    public BcsDcServer(int port, Path folder) throws IOException {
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
        Element request = XmlSupport.parse(Arrays.copyOfRange(bytes, LENGTH_DIGITS + 2, bytes.length), CHARSET);
        Element head = request.getChild("head");
        Element body = request.getChild("body");
        String trCode = XmlSupport.text(head, "tr_code");
        Element reply = new Element("ap");
        Element replyHead = XmlSupport.add(reply, "head", null);
        XmlSupport.add(replyHead, "tr_code", trCode);
        XmlSupport.add(replyHead, "req_no", XmlSupport.text(head, "req_no"));
        Element code = XmlSupport.add(replyHead, "ret_code", "0000");
        Element flag = XmlSupport.add(replyHead, "succ_flag", "0");
        Element info = XmlSupport.add(replyHead, "ret_info", "交易成功");
        XmlSupport.add(replyHead, "ext_info", "");
        XmlSupport.add(replyHead, "file_flag", "0");
        Element replyBody = XmlSupport.add(reply, "body", null);
        String accNo = XmlSupport.text(body, "acno");
        String refusal = null;
        if (accNo.isEmpty()) {
            refusal = "E003";
            info.setText("账号为空");
        } else if ("200110".equals(trCode)) {
            details(accNo, XmlSupport.text(body, "start_date"), XmlSupport.text(body, "end_date"), replyBody);
        } else if ("200218".equals(trCode)) {
            String fileName = receipt(accNo, XmlSupport.text(body, "tr_acdt"), XmlSupport.text(body, "host_serial_no"));
            if (fileName == null) {
                refusal = "E002";
                info.setText("交易不存在：" + XmlSupport.text(body, "host_serial_no"));
            } else {
                XmlSupport.add(replyBody, "ReportFileName", fileName);
            }
        } else {
            refusal = "E001";
            info.setText("不支持的交易码：" + trCode);
        }
        if (refusal != null) {
            code.setText(refusal);
            flag.setText("1");
        }
        String xml = "00" + XmlSupport.toText(reply, CHARSET);
        return (String.format("%010d", xml.getBytes(CHARSET).length) + xml).getBytes(CHARSET);
    }

    private void details(String accNo, String start, String end, Element body) throws IOException {
        List<String> tokens = new ArrayList<>(Arrays.asList(FIELDS));
        int records = 0;
        for (String day : ReceiptFolderSupport.days(root, accNo)) {
            if (day.compareTo(start) < 0 || day.compareTo(end) > 0) {
                continue;
            }
            for (Path file : ReceiptFolderSupport.files(root, accNo, day)) {
                String[] parts = ReceiptFolderSupport.stem(file).split("_");
                if (parts.length < 3) {
                    continue;
                }
                String[] row = new String[FIELDS.length];
                Arrays.fill(row, "");
                row[0] = accNo;
                row[2] = "01";
                row[3] = day;
                row[5] = parts[0];
                row[8] = parts.length > 3 ? parts[3] : "";
                row[23] = parts[1];
                row[24] = parts[2];
                tokens.addAll(Arrays.asList(row));
                records++;
            }
        }
        XmlSupport.add(body, "record_num", String.valueOf(records));
        XmlSupport.add(body, "field_num", String.valueOf(FIELDS.length));
        XmlSupport.add(body, "serial_record", String.join("|", tokens));
    }

    /**
     * Puts the day's receipt of the serial into the served folder; its name there, null when none.
     */
    private String receipt(String accNo, String day, String serial) throws IOException {
        for (Path file : ReceiptFolderSupport.files(root, accNo, day)) {
            if (ReceiptFolderSupport.stem(file).split("_")[0].equals(serial)) {
                String name = accNo + "_" + day + "_" + file.getFileName();
                Files.copy(file, root.resolve(name), StandardCopyOption.REPLACE_EXISTING);
                return name;
            }
        }
        return null;
    }
}
