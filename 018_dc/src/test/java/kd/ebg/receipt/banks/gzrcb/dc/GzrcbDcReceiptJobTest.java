/*
 * Runs the GZRCB_DC receipt job against two stubs that share one temporary folder: a bank server
 * on the login's exchangePort and a front proxy on front_proxy_port. Receipts are seeded for two
 * accounts over two days. The expected outcome maps three account-and-day keys to one renamed file
 * each, and the fourth task has no key. Two further tests check the file-name parser, the request
 * head and failing replies.
 */
package kd.ebg.receipt.banks.gzrcb.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ebg.receipt.banks.gzrcb.dc.service.receipt.GzrcbFileParser;
import kd.ebg.receipt.banks.gzrcb.dc.service.receipt.utils.RequestPacker;
import kd.ebg.receipt.banks.gzrcb.dc.service.receipt.utils.ResponseParser;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.servers.FrontProxyServer;
import stubs.servers.bank.GzrcbDcServer;
import stubs.test.ReceiptJobEnv;

/**
 * GZRCB_DC's receipt job: YQ005 lists the day's transactions at the bank's front machine, YQ401
 * has each receipt pushed to the front machine's folder, which the front proxy serves; the files
 * are downloaded, checked, matched and uploaded. A day without transactions fails.
 */
public class GzrcbDcReceiptJobTest {

    private static GzrcbDcServer bank;

    private static FrontProxyServer frontProxy;

    private static Path folder;

    @BeforeAll
    public static void init() throws Exception {
        ReceiptJobEnv.init("018_dc.sql");
        folder = Files.createTempDirectory("gzrcb");
        // Port 0 is passed here, and the ports the stubs report through getPort are written into
        // the login settings afterwards.
        bank = new GzrcbDcServer(0, folder);
        bank.start();
        // The proxy gets the same folder as the bank stub, so files the bank stub writes there are
        // the ones the proxy serves.
        frontProxy = new FrontProxyServer(0, folder);
        frontProxy.start();
        ReceiptJobEnv.setting("GZRCB_DC", "GZRCB_LOGIN_1", "exchangePort", String.valueOf(bank.getPort()));
        ReceiptJobEnv.setting("GZRCB_DC", "GZRCB_LOGIN_1", "front_proxy_port", String.valueOf(frontProxy.getPort()));
    }

    @AfterAll
    public static void stop() throws Exception {
        frontProxy.close();
        bank.close();
    }

    @Test
    public void receiptJobFinishesDaysWithReceiptsAndFailsTheDayWithout() throws Exception {
        LocalDate yesterday = LocalDate.now().minusDays(1L);
        Map<String, List<String>> expected = new HashMap<>();
        expected.put(ReceiptJobEnv.key("8001800000001", yesterday), receipt("8001800000001", yesterday, "S01_G101_D_100.00.pdf"));
        expected.put(ReceiptJobEnv.key("8001800000001", yesterday.minusDays(1L)),
                receipt("8001800000001", yesterday.minusDays(1L), "S02_G102_C_8.50.pdf"));
        expected.put(ReceiptJobEnv.key("8001800000002", yesterday), receipt("8001800000002", yesterday, "S03_G103_C_20.00.pdf"));

        List<DownloadListTask> tasks = ReceiptJobEnv.runReceiptJob("GZRCB_DC", 8);

        // Three keys are expected but four tasks run. The one outside expected is the day without
        // transactions, which the test expects to fail.
        assertEquals(4, tasks.size());
        ReceiptJobEnv.assertOutcome(tasks, expected);
        // Only tasks in expected are checked, each for exactly one matched receipt.
        tasks.stream().filter(task -> expected.containsKey(ReceiptJobEnv.key(task.getAccNo(), task.getTransDate())))
                .forEach(task -> assertEquals(1, task.getMatchNum().intValue()));
    }

    @Test
    public void fileNameGivesAccountDateReceiptNoAndAmount() {
        GzrcbFileParser parser = new GzrcbFileParser();
        parser.setFileName("8001800000001_2024-03-05_G101_100.00.pdf");
        assertEquals("8001800000001", parser.getAccNo());
        assertEquals(LocalDate.of(2024, 3, 5), parser.getDate());
        assertEquals("G101", parser.getReceiptNo());
        assertEquals("100.00", parser.getAmount());
    }

    @Test
    public void headCountsTheWholeMessageAndFailuresThrow() {
        String request = RequestPacker.receiptDetail("8001800000001", "20240305", "user");
        // The first six characters are the decimal byte length of the whole UTF-8 message, head
        // included.
        assertEquals(request.getBytes(StandardCharsets.UTF_8).length, Integer.parseInt(request.substring(0, 6)));
        // The next 25 characters are a fixed block that starts with the transaction code YQ005.
        assertEquals("YQ005000000000000000AAAA#", request.substring(6, 31));
        String fail = "<?xml version=\"1.0\"?><msg><comm_head><rsp_no>FAIL</rsp_no><rsp_msg>x</rsp_msg></comm_head></msg>";
        assertThrows(ReceiptException.class, () -> ResponseParser.receiptParser(fail));
        // A reply marked SUCCESS but with ZBISHU 0 in list_01 still makes detailParser throw.
        String none = "<?xml version=\"1.0\"?><msg><comm_head><rsp_no>SUCCESS</rsp_no><rsp_msg/></comm_head><main_data>"
                + "<list_01><QISHBS>0</QISHBS><CXUNBS>9999</CXUNBS><ZBISHU>0</ZBISHU></list_01></main_data></msg>";
        assertThrows(ReceiptException.class, () -> ResponseParser.detailParser(none));
    }

    private static List<String> receipt(String accNo, LocalDate day, String name) throws Exception {
        // Example: if the helper returns S01_G101_D_100.00.pdf, the parts are S01, G101, D and
        // 100.00. The expected name then joins the account, the ISO day with dashes, G101 and
        // 100.00 with underscores, as in 8001800000001_2024-03-05_G101_100.00.pdf.
        String[] parts = ReceiptJobEnv.receipt(folder, accNo, day, name).replace(".pdf", "").split("_");
        return Arrays.asList(accNo + "_" + day + "_" + parts[1] + "_" + parts[3] + ".pdf");
    }
}
