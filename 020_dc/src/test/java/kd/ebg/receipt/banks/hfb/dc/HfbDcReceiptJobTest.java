/*
 * Runs HFB_DC's receipt code against a stub receipt server. init loads 020_dc.sql and sets the
 * stub's signing-key system property before starting it on port 0. It then writes the reported
 * port into HFB_LOGIN_1's RECEIPT_PORT. stop closes the stub and clears the property, so the key
 * does not stay set for other tests in the same JVM. One test runs the whole job, and the other
 * feeds JSON replies straight to HFBDcReceiptQueryRequest.parse.
 */
package kd.ebg.receipt.banks.hfb.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ebg.receipt.banks.hfb.dc.service.receipt.api.HFBDcReceiptQueryRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.servers.bank.HfbDcServer;
import stubs.test.ReceiptJobEnv;

/**
 * HFB_DC's receipt job: the signed JSON query lists the day's receipts with their URLs at the
 * bank's receipt server, each file is fetched from its URL, checked and uploaded. A day without
 * receipts fails.
 */
public class HfbDcReceiptJobTest {

    private static HfbDcServer bank;

    private static Path folder;

    @BeforeAll
    public static void init() throws Exception {
        ReceiptJobEnv.init("020_dc.sql");
        // The property is set before the stub is created and started.
        System.setProperty(HfbDcServer.SIGN_KEY_PROPERTY, "demo_hfb_key_016");
        folder = Files.createTempDirectory("hfb");
        bank = new HfbDcServer(0, folder);
        bank.start();
        ReceiptJobEnv.setting("HFB_DC", "HFB_LOGIN_1", "RECEIPT_PORT", String.valueOf(bank.getPort()));
    }

    @AfterAll
    public static void stop() {
        bank.close();
        System.clearProperty(HfbDcServer.SIGN_KEY_PROPERTY);
    }

    @Test
    public void receiptJobFinishesDaysWithReceiptsAndFailsTheDayWithout() throws Exception {
        LocalDate yesterday = LocalDate.now().minusDays(1L);
        Map<String, List<String>> expected = new HashMap<>();
        // Each of three account-days gets one fixture. Of the four tasks run, the one missing from
        // expected is the day without receipts.
        expected.put(ReceiptJobEnv.key("8002000000001", yesterday), receipt("8002000000001", yesterday, "H01"));
        expected.put(ReceiptJobEnv.key("8002000000001", yesterday.minusDays(1L)),
                receipt("8002000000001", yesterday.minusDays(1L), "H02"));
        expected.put(ReceiptJobEnv.key("8002000000002", yesterday), receipt("8002000000002", yesterday, "H03"));

        List<DownloadListTask> tasks = ReceiptJobEnv.runReceiptJob("HFB_DC", 8);

        assertEquals(4, tasks.size());
        ReceiptJobEnv.assertOutcome(tasks, expected);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void listNamesFilesByHostSeqNoAndOnlyCode200Passes() {
        // For account A1 on 2024-03-05 and hostSeqNo S9, the file name is "A1_20240305_S9.pdf",
        // and the file link is the reply's url unchanged.
        BankReceiptRequest request = BankReceiptRequest.builder().accNo("A1").transDate(LocalDate.of(2024, 3, 5)).build();
        HFBDcReceiptQueryRequest query = new HFBDcReceiptQueryRequest();
        List<DownloadListDetail> details = (List<DownloadListDetail>) query.parse(request,
                "{\"code\":\"200\",\"data\":{\"fileList\":[{\"hostSeqNo\":\"S9\",\"url\":\"http://127.0.0.1/x.pdf\"}]}}").getData();
        assertEquals("A1_20240305_S9.pdf", details.get(0).getFileName());
        assertEquals("http://127.0.0.1/x.pdf", details.get(0).getFileLink());
        // A reply with code 401 makes parse throw ReceiptException. The test checks only code 200
        // as passing.
        assertThrows(ReceiptException.class, () -> query.parse(request, "{\"code\":\"401\",\"message\":\"签名错误\"}"));
    }

    /**
     * The fixture is stored as hostSeqNo.pdf, and the expected uploaded name follows the same
     * pattern parse uses. For example, H01 for 8002000000001 on 2024-03-04 gives
     * "8002000000001_20240304_H01.pdf".
     */
    private static List<String> receipt(String accNo, LocalDate day, String hostSeqNo) throws Exception {
        ReceiptJobEnv.receipt(folder, accNo, day, hostSeqNo + ".pdf");
        return Arrays.asList(accNo + "_" + day.format(DateTimeFormatter.BASIC_ISO_DATE) + "_" + hostSeqNo + ".pdf");
    }
}
