/*
 * Tests the PSBC_SRDC receipt job end to end against a local bank stub and a front proxy stub,
 * then checks detail paging and message framing directly. The bank stub takes receipts seeded
 * under front/psbc as the account's transactions and vouchers, and the proxy serves the front
 * folder to the download step. Both stubs start once per class, and the PSBC_SRDC_LOGIN_1 settings
 * point at their ports.
 */
package kd.ebg.receipt.banks.psbc.srdc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ebg.receipt.banks.psbc.srdc.service.detail.DetailImpl;
import kd.ebg.receipt.banks.psbc.srdc.service.receipt.BankReceiptFetchListImpl;
import kd.ebg.receipt.banks.psbc.srdc.service.receipt.api.ReceiptInfoRequestImpl;
import kd.ebg.receipt.banks.psbc.srdc.service.util.Packer;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.model.DetailInfo;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.servers.FrontProxyServer;
import stubs.servers.bank.PsbcSrdcServer;
import stubs.test.ReceiptJobEnv;

/**
 * PSBC_SRDC's receipt job: the fetch step queries the day's transactions (1026) and has each one's
 * receipt pushed to the front machine (5006), both framed by a 10-character head over tcp; the
 * download step takes the receipts from the front proxy.
 */
public class PsbcSrdcReceiptJobTest {

    private static final String ACC_1 = "9270000001";

    private static final String ACC_2 = "9270000002";

    private static PsbcSrdcServer bank;

    private static FrontProxyServer frontProxy;

    private static Path front;

    @BeforeAll
    public static void init() throws Exception {
        ReceiptJobEnv.init("027_srdc.sql");
        front = Files.createTempDirectory("front");
        // Receipts seeded here serve as both the day's transactions and their voucher files.
        bank = new PsbcSrdcServer(0, Files.createDirectories(front.resolve("psbc")));
        bank.start();
        frontProxy = new FrontProxyServer(0, front);
        frontProxy.start();
        ReceiptJobEnv.setting("PSBC_SRDC", "PSBC_SRDC_LOGIN_1", "exchangePort", String.valueOf(bank.getPort()));
        ReceiptJobEnv.setting("PSBC_SRDC", "PSBC_SRDC_LOGIN_1", "front_proxy_port", String.valueOf(frontProxy.getPort()));
    }

    @AfterAll
    public static void stop() throws Exception {
        bank.close();
        frontProxy.close();
    }

    @Test
    public void receiptJobFetchesEachTransactionsReceiptAndFailsADayWithout() throws Exception {
        Path psbc = front.resolve("psbc");
        LocalDate day1 = LocalDate.now().minusDays(1L);
        LocalDate day2 = day1.minusDays(1L);
        Map<String, List<String>> expected = new HashMap<>();
        // ACC_2 on day2 has nothing seeded, so the fourth task has no expected entry; the fetch
        // step throws on an empty list for that day.
        expected.put(ReceiptJobEnv.key(ACC_1, day1), Arrays.asList(ReceiptJobEnv.receipt(psbc, ACC_1, day1, "S0001_100.00.pdf"),
                ReceiptJobEnv.receipt(psbc, ACC_1, day1, "S0002_25.50.pdf")));
        expected.put(ReceiptJobEnv.key(ACC_1, day2), Arrays.asList(ReceiptJobEnv.receipt(psbc, ACC_1, day2, "S0003_8.00.pdf")));
        expected.put(ReceiptJobEnv.key(ACC_2, day1), Arrays.asList(ReceiptJobEnv.receipt(psbc, ACC_2, day1, "S0004_1200.00.pdf")));

        List<DownloadListTask> tasks = ReceiptJobEnv.runReceiptJob("PSBC_SRDC", 8);

        assertEquals(4, tasks.size());
        ReceiptJobEnv.assertOutcome(tasks, expected);
    }

    @Test
    public void detailQueryPagesUntilNextPageIsMinusOne() throws Exception {
        // Seeds 31 transactions for one account and day; all must come back, so the query has to
        // gather every page.
        for (int i = 0; i < 31; i++) {
            ReceiptJobEnv.receipt(front.resolve("psbc"), "9270000009", LocalDate.of(2024, 1, 5), String.format("T%04d_1.00.pdf", i));
        }
        context();
        List<DetailInfo> details = new DetailImpl().detail(BankReceiptFetchListImpl.getDetailRequest("9270000009",
                LocalDate.of(2024, 1, 5))).getDetails();
        assertEquals(31, details.size());
        // Both the receipt number and the unique sequence come from the file name's part before
        // the first underscore, here T0030 for the 31st file.
        assertEquals("T0030", details.get(30).getReceiptNo());
        assertEquals("T0030", details.get(30).getUniqueSeq());
        // A day with no transactions gives an empty list rather than an error; the fetch step
        // decides the failure.
        assertEquals(0, new DetailImpl().detail(BankReceiptFetchListImpl.getDetailRequest("9270000009",
                LocalDate.of(2024, 1, 6))).getDetails().size());
        EBContext.destroy();
    }

    @Test
    public void framingIsFiveDigitGbkLengthThenFlags() {
        context();
        String xml = "<root><Head><OpName>5006</OpName></Head><Param><Account>邮储</Account></Param></root>";
        String framed = Packer.createCommonMsg(xml);
        // The first five characters are the body's GBK byte length, zero-padded, and the next five
        // are "00000". The two Chinese characters count 2 bytes each, so the length is 2 more than
        // the character count.
        assertEquals(String.format("%05d", xml.getBytes(Charset.forName("GBK")).length) + "00000", framed.substring(0, 10));
        assertTrue(framed.endsWith(xml));
        // Parsing strips the 10-character head and returns the XML body unchanged.
        assertEquals(xml, ReceiptInfoRequestImpl.parseRecvMsg(framed));
        EBContext.destroy();
    }

    /**
     * Sets the tenant, bank version and login that packing and the detail service read their
     * settings under; each test destroys it afterwards.
     */
    private static void context() {
        EBContext.setContext(EBContext.builder().customID(ReceiptJobEnv.TENANT).bankVersionID("PSBC_SRDC")
                .bankLoginID("PSBC_SRDC_LOGIN_1").build());
    }
}
