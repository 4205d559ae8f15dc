package stubs.servers.bank;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import stubs.servers.bank.support.ReceiptFolderSupport;
import stubs.servers.bank.support.TcpServerSupport;

/**
 * Stands in for the HXB_DC bank's front machine, which can't be had here; not part of the product.
 * Plain TCP on 127.0.0.1, GBK, one request per connection, the reply read until the connection
 * closes.
 * <p>
 * Wire form, both ways: an 8-digit zero-padded byte length of the body, then the body, fields each
 * ended by "#". Request: EBILLQRY#custNo#tradeDate#tradeTime#serial#accNo#startDate#endDate#
 * (dates yyyyMMdd). Reply: 000000#count#detail#...# with one detail per receipt,
 * payerAcntName|payerAcntNo|payerBankName|amount|useCn|payeeAcntName|payeeAcntNo|payeeBankName|ebillKey|transDate(yyyy-MM-dd)|tranSerialNo|cdFlag;
 * EL4418#无回单# when the range holds none; EL0001#...# for a request it cannot read.
 * <p>
 * Receipts are the files of folder/&lt;accNo&gt;/&lt;yyyyMMdd&gt;/&lt;tranSerialNo&gt;.txt, each UTF-8
 * key=value lines: payerAcntName, payerAcntNo, payerBankName, amount, useCn, payeeAcntName,
 * payeeAcntNo, payeeBankName, ebillKey, cdFlag.
 */
public final class HxbDcServer implements Closeable {

    private static final Charset GBK = Charset.forName("GBK");

    private static final String[] FIELDS = {"payerAcntName", "payerAcntNo", "payerBankName", "amount", "useCn",
            "payeeAcntName", "payeeAcntNo", "payeeBankName", "ebillKey"};

    private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;

    private final Path root;

    private final TcpServerSupport server;

    public HxbDcServer(int port, Path folder) throws IOException {
        this.root = folder.toRealPath();
        this.server = new TcpServerSupport(port, TcpServerSupport.lengthPrefixed(8), this::answer);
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
        return server + " answering from " + root;
    }

    private byte[] answer(byte[] request) throws IOException {
        String text = new String(request, GBK);
        String[] fields = text.length() > 8 ? text.substring(8).split("#", -1) : new String[0];
        if (fields.length < 9 || !"EBILLQRY".equals(fields[0])) {
            return message("EL0001#无法识别的请求#");
        }
        if (fields[1].trim().isEmpty()) {
            return message("EL0001#网银客户号为空#");
        }
        String accNo = fields[5];
        List<String> details = new ArrayList<>();
        LocalDate last = LocalDate.parse(fields[7], DAY);
        for (LocalDate day = LocalDate.parse(fields[6], DAY); !day.isAfter(last); day = day.plusDays(1L)) {
            for (Path file : ReceiptFolderSupport.files(root, accNo, day.format(DAY))) {
                details.add(detail(file, day));
            }
        }
        if (details.isEmpty()) {
            return message("EL4418#无回单#");
        }
        StringBuilder body = new StringBuilder("000000#").append(details.size()).append('#');
        for (String detail : details) {
            body.append(detail).append('#');
        }
        return message(body.toString());
    }

    private static String detail(Path file, LocalDate day) throws IOException {
        Properties receipt = new Properties();
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            receipt.load(reader);
        }
        StringBuilder line = new StringBuilder();
        for (String field : FIELDS) {
            line.append(receipt.getProperty(field, "")).append('|');
        }
        return line.append(day).append('|').append(ReceiptFolderSupport.stem(file)).append('|')
                .append(receipt.getProperty("cdFlag", "")).toString();
    }

    private static byte[] message(String body) throws IOException {
        byte[] bytes = body.getBytes(GBK);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(String.format("%08d", bytes.length).getBytes(StandardCharsets.US_ASCII));
        out.write(bytes);
        return out.toByteArray();
    }
}
