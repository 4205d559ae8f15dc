package stubs.servers.bank;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Pattern;

import stubs.servers.bank.support.HttpServerSupport;
import stubs.servers.bank.support.ReceiptFolderSupport;
import stubs.servers.bank.support.TcpServerSupport;

/**
 * Stands in for the CZCCB_DC bank's front machine, which can't be had here; not part of the
 * product. Two services on 127.0.0.1, both speaking "|"-separated fields, each field followed by
 * "|":
 * <ul>
 * <li>the sign service, HTTP POST on port + 1 (any free port when port is 0; {@link #getSignPort()}):
 * the body (UTF-8) is the data to sign; the reply is {@code 000000|<signature>|}, the signature
 * being the Base64 of the SHA-256 of the data (UTF-8), or {@code EB0002|<message>|} for an empty
 * body.</li>
 * <li>the bank service, plain TCP on port, GBK, one request per connection: an 8-digit zero-padded
 * byte length, then {@code RCPTQRY|customerId|userId|certNo|accNo|yyyyMMdd|cdFlag|signature}; the
 * reply is the same length field and {@code 000000|成功|n|} followed by {@code reference|amount|
 * <Base64 of the PDF>|} for each of the n receipts of the account and day of that debit/credit flag.
 * A receipt is a file folder/&lt;accNo&gt;/&lt;yyyyMMdd&gt;/&lt;reference&gt;_&lt;cdFlag 1 debit, 2
 * credit&gt;_&lt;amount&gt;.pdf. Code EB0001 when the signature is not the sign service's of the
 * data, EB0002 for a message it cannot read, EB0003 when customerId, userId or certNo is empty.</li>
 * </ul>
 */
public final class CzccbDcServer implements Closeable {

    private static final Charset GBK = Charset.forName("GBK");

    private static final String SEPARATOR = "|";

    private static final String TRAN_CODE = "RCPTQRY";

    private final Path root;

    private final TcpServerSupport bank;

    private final HttpServerSupport sign;

    public CzccbDcServer(int port, Path folder) throws IOException {
        this.root = folder.toRealPath();
        this.bank = new TcpServerSupport(port, TcpServerSupport.lengthPrefixed(8), this::answer);
        this.sign = new HttpServerSupport(port == 0 ? 0 : port + 1, request -> {
            String data = request.getBody(StandardCharsets.UTF_8);
            String reply = data.isEmpty() ? "EB0002|待签名数据为空|" : "000000|" + signature(data) + SEPARATOR;
            return HttpServerSupport.Reply.text("text/plain", reply, StandardCharsets.UTF_8);
        });
    }

    public void start() {
        bank.start();
        sign.start();
    }

    public int getPort() {
        return bank.getPort();
    }

    public int getSignPort() {
        return sign.getPort();
    }

    @Override
    public void close() throws IOException {
        bank.close();
        sign.close();
    }

    @Override
    public String toString() {
        return bank + " (sign service " + sign + ") answering from " + root;
    }

    static String signature(String data) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(digest);
    }

    private byte[] answer(byte[] request) throws Exception {
        String message = new String(request, 8, request.length - 8, GBK);
        String[] fields = message.split(Pattern.quote(SEPARATOR), -1);
        List<String> reply = new ArrayList<>();
        if (fields.length != 8 || !TRAN_CODE.equals(fields[0])) {
            reply.add("EB0002");
            reply.add("报文格式错误");
            reply.add("0");
        } else if (!signature(message.substring(0, message.length() - fields[7].length())).equals(fields[7])) {
            reply.add("EB0001");
            reply.add("签名验证失败");
            reply.add("0");
        } else if (fields[1].isEmpty() || fields[2].isEmpty() || fields[3].isEmpty()) {
            reply.add("EB0003");
            reply.add("客户号、用户编号或证件号为空");
            reply.add("0");
        } else {
            List<String> records = new ArrayList<>();
            for (Path file : ReceiptFolderSupport.files(root, fields[4], fields[5])) {
                String[] parts = ReceiptFolderSupport.stem(file).split("_");
                if (parts.length == 3 && parts[1].equals(fields[6])) {
                    records.add(parts[0]);
                    records.add(parts[2]);
                    records.add(Base64.getEncoder().encodeToString(Files.readAllBytes(file)));
                }
            }
            reply.add("000000");
            reply.add("成功");
            reply.add(String.valueOf(records.size() / 3));
            reply.addAll(records);
        }
        StringBuilder body = new StringBuilder();
        for (String field : reply) {
            body.append(field).append(SEPARATOR);
        }
        byte[] bytes = body.toString().getBytes(GBK);
        byte[] framed = new byte[8 + bytes.length];
        System.arraycopy(String.format("%08d", bytes.length).getBytes(GBK), 0, framed, 0, 8);
        System.arraycopy(bytes, 0, framed, 8, bytes.length);
        return framed;
    }
}
