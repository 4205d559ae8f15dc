/*
 * Exercises the bank's receipt path end to end and in parts. A tcp bank stub writes into the front
 * folder's jsb subfolder, which the front proxy serves, and the settings point the login at the
 * ports both stubs actually bind. One test runs the whole job and checks the filed names and one
 * failure message. One checks the receipt file-name parser, and one checks pack and parse directly
 * under an explicit EBContext.
 */
package kd.ebg.receipt.banks.jsb.cmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ebg.receipt.banks.jsb.cmp.service.receipt.JsbCmpFileParser;
import kd.ebg.receipt.banks.jsb.cmp.service.receipt.api.BankReceiptImpl;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.servers.FrontProxyServer;
import stubs.servers.bank.JsbCmpServer;
import stubs.test.ReceiptJobEnv;

/**
 * JSB_CMP's receipt job: the fetch step asks the bank's front machine (tcp, GBK XML) for a day's zip,
 * the download step takes it from the front proxy, unpacks it and files each receipt under its name
 * without the first eight characters.
 */
public class JsbCmpReceiptJobTest {

    private static final String ACC_1 = "3240000001";

    private static final String ACC_2 = "3240000002";

    private static JsbCmpServer bank;

    private static FrontProxyServer frontProxy;

    private static Path front;

    @BeforeAll
    public static void init() throws Exception {
        ReceiptJobEnv.init("024_cmp.sql");
        front = Files.createTempDirectory("front");
        // Bank stub and proxy share the jsb folder, so the files the bank stub writes are the ones
        // the proxy hands out.
        bank = new JsbCmpServer(0, Files.createDirectories(front.resolve("jsb")));
        bank.start();
        frontProxy = new FrontProxyServer(0, front);
        frontProxy.start();
        ReceiptJobEnv.setting("JSB_CMP", "JSB_LOGIN_1", "exchangePort", String.valueOf(bank.getPort()));
        ReceiptJobEnv.setting("JSB_CMP", "JSB_LOGIN_1", "front_proxy_port", String.valueOf(frontProxy.getPort()));
    }

    @AfterAll
    public static void stop() throws Exception {
        bank.close();
        frontProxy.close();
    }

    @Test
    public void receiptJobFilesTheZipsReceiptsAndFailsADayWithout() throws Exception {
        // Two past days; ACC_1 gets receipts on both, ACC_2 only on day1, leaving ACC_2 on day2
        // without receipts.
        LocalDate day1 = LocalDate.now().minusDays(1L);
        LocalDate day2 = day1.minusDays(1L);
        Map<String, List<String>> expected = new HashMap<>();
        expected.put(ReceiptJobEnv.key(ACC_1, day1),
                Arrays.asList(receipt(ACC_1, day1, "R0000101"), receipt(ACC_1, day1, "R0000102")));
        expected.put(ReceiptJobEnv.key(ACC_1, day2), Arrays.asList(receipt(ACC_1, day2, "R0000201")));
        expected.put(ReceiptJobEnv.key(ACC_2, day1), Arrays.asList(receipt(ACC_2, day1, "R0000301")));

        List<DownloadListTask> tasks = ReceiptJobEnv.runReceiptJob("JSB_CMP", 8);

        // Four tasks for two accounts over two days, three of them with receipts.
        assertEquals(4, tasks.size());
        ReceiptJobEnv.assertOutcome(tasks, expected);
        // The day without receipts must fail with the bank's E002 code in its message; the message
        // also serves as the assertion's failure text.
        tasks.stream().filter(task -> ACC_2.equals(task.getAccNo()) && day2.equals(task.getTransDate()))
                .forEach(task -> assertTrue(task.getExpmsg().contains("E002"), task.getExpmsg()));
    }

    @Test
    public void fileNameIsReceiptNoDateAccount() {
        JsbCmpFileParser parser = new JsbCmpFileParser();
        // Layout is receipt number, date, account: R0000101_20240105_3240000001.pdf splits into
        // R0000101, 2024-01-05 and ACC_1.
        parser.setFileName("R0000101_20240105_3240000001.pdf");
        assertEquals("R0000101", parser.getReceiptNo());
        assertEquals(LocalDate.of(2024, 1, 5), parser.getDate());
        assertEquals(ACC_1, parser.getAccNo());
    }

    @Test
    public void requestCarriesTheCustomerNumbersAndReplyCodesDecide() {
        EBContext.setContext(EBContext.builder().customID(ReceiptJobEnv.TENANT).bankVersionID("JSB_CMP")
                .bankLoginID("JSB_LOGIN_1").build());
        BankReceiptImpl impl = new BankReceiptImpl();
        BankReceiptRequest request = BankReceiptRequest.builder().accNo(ACC_1).transDate(LocalDate.of(2024, 1, 5)).build();
        // Packing relies on the context set above, through which the login's customer settings are
        // read.
        String packed = impl.pack(request);
        for (String part : Arrays.asList("<TransCode>RECEIPT_FILE</TransCode>", "<user_no>C0001</user_no>",
                "<org_code>U0001</org_code>", "<cms_corp_no>O0001</cms_corp_no>", "<AccNo>3240000001</AccNo>",
                "<TransDate>20240105</TransDate>")) {
            assertTrue(packed.contains(part), part);
        }
        assertTrue(packed.endsWith("</Message>"));
        // A 0000 reply returns its FileName as the data.
        assertEquals("3240000001_20240105.zip", impl.parse(request, reply("0000", "<FileName>3240000001_20240105.zip</FileName>")).getData());
        // Any other code, here E002 with an empty body, throws.
        assertThrows(RuntimeException.class, () -> impl.parse(request, reply("E002", "")));
        EBContext.destroy();
    }

    private static String reply(String code, String body) {
        // Replies declare GBK and carry a fixed RetMsg; only the code and the body vary.
        return "<?xml version=\"1.0\" encoding=\"GBK\"?><Message><Head><RetCode>" + code + "</RetCode><RetMsg>无回单</RetMsg></Head><Body>"
                + body + "</Body></Message>";
    }

    private static String receipt(String accNo, LocalDate day, String receiptNo) throws Exception {
        String d = day.format(DateTimeFormatter.BASIC_ISO_DATE);
        // Files are written as date, receipt number, then _date_account.pdf, e.g.
        // 20240104R0000101_20240104_3240000001.pdf; dropping the leading eight-character date
        // gives the filed name R0000101_20240104_3240000001.pdf, the layout the parser test reads.
        return ReceiptJobEnv.receipt(front.resolve("jsb"), accNo, day, d + receiptNo + "_" + d + "_" + accNo + ".pdf").substring(8);
    }
}
