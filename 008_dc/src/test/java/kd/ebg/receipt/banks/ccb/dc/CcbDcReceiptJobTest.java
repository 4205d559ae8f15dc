/*
 * Runs the DC receipt job end to end against a local bank server and a local front-proxy server
 * that are both given the same temporary folder. Login 1 is pointed at both servers before any
 * test runs. The receipt test seeds four files over two accounts and two days. It expects those
 * account-day tasks to yield files named from account, date and log number, and every other task
 * to end with an empty-list message. Two further tests check the file-name parser and the
 * return-code handling of the page-number query.
 */
package kd.ebg.receipt.banks.ccb.dc;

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

import kd.ebg.receipt.banks.ccb.dc.service.receipt.api.BankReceiptPageNumQueryApiImpl;
import kd.ebg.receipt.banks.ccb.dc.service.receipt.util.CCBDCFileParser;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.servers.FrontProxyServer;
import stubs.servers.bank.CcbDcServer;
import stubs.test.ReceiptJobEnv;

/**
 * CCB_DC's receipt job through the 外联 front machine's replacement (NWHD01/NWHD02/6W0111 over tcp)
 * and the front proxy that serves its CCMSHD folder; then the rules the job rests on.
 */
public class CcbDcReceiptJobTest {

    private static CcbDcServer bank;

    private static FrontProxyServer frontProxy;

    private static Path folder;

    @BeforeAll
    public static void init() throws Exception {
        ReceiptJobEnv.init("008_dc.sql");
        folder = Files.createTempDirectory("ccb_dc");
        // Port 0 is passed, and the real port is read back with getPort for the settings below.
        bank = new CcbDcServer(0, folder);
        bank.start();
        frontProxy = new FrontProxyServer(0, folder);
        frontProxy.start();
        ReceiptJobEnv.setting("CCB_DC", "CCB_DC_LOGIN_1", "exchangePort", String.valueOf(bank.getPort()));
        ReceiptJobEnv.setting("CCB_DC", "CCB_DC_LOGIN_1", "front_proxy_port", String.valueOf(frontProxy.getPort()));
    }

    @AfterAll
    public static void stop() throws Exception {
        frontProxy.close();
        bank.close();
    }

    @Test
    public void receiptJobDownloadsEachReceiptAndFailsAnEmptyDay() throws Exception {
        LocalDate day1 = LocalDate.now().minusDays(1L);
        LocalDate day2 = LocalDate.now().minusDays(2L);
        String d1 = day1.format(DateTimeFormatter.BASIC_ISO_DATE);
        String d2 = day2.format(DateTimeFormatter.BASIC_ISO_DATE);
        ReceiptJobEnv.receipt(folder, "44050100000001", day1, "L0001.pdf");
        // A second receipt with the same log number on the same day: stored as L0001_2.pdf, it is
        // expected back as the account_day_L0001_0001.pdf entry in the map below.
        ReceiptJobEnv.receipt(folder, "44050100000001", day1, "L0001_2.pdf");
        ReceiptJobEnv.receipt(folder, "44050100000001", day2, "L0002.pdf");
        ReceiptJobEnv.receipt(folder, "44050100000002", day1, "L0100.pdf");
        Map<String, List<String>> expected = new HashMap<>();
        expected.put(ReceiptJobEnv.key("44050100000001", day1),
                Arrays.asList("44050100000001_" + d1 + "_L0001.pdf", "44050100000001_" + d1 + "_L0001_0001.pdf"));
        expected.put(ReceiptJobEnv.key("44050100000001", day2), Arrays.asList("44050100000001_" + d2 + "_L0002.pdf"));
        expected.put(ReceiptJobEnv.key("44050100000002", day1), Arrays.asList("44050100000002_" + d1 + "_L0100.pdf"));

        List<DownloadListTask> tasks = ReceiptJobEnv.runReceiptJob("CCB_DC", 8);

        // There are 6 tasks but only 3 account-day keys with files; the loop requires every other
        // task's message to contain the empty-list text.
        assertEquals(6, tasks.size());
        ReceiptJobEnv.assertOutcome(tasks, expected);
        for (DownloadListTask task : tasks) {
            if (!expected.containsKey(ReceiptJobEnv.key(task.getAccNo(), task.getTransDate()))) {
                assertTrue(task.getExpmsg().contains("列表为空"), task.getExpmsg());
                continue;
            }
            String day = task.getTransDate().format(DateTimeFormatter.BASIC_ISO_DATE);
            for (DownloadListDetail detail : ReceiptJobEnv.details(task)) {
                // Each detail's file link must start with CCMSHD_, the account and the day, for
                // example CCMSHD_44050100000001_20240305_ for that account on 5 March 2024.
                assertTrue(detail.getFileLink().startsWith("CCMSHD_" + task.getAccNo() + "_" + day + "_"), detail.getFileLink());
            }
        }
    }

    @Test
    public void fileNameGivesAccountDateAndLogNumber() {
        CCBDCFileParser parser = new CCBDCFileParser();
        // The name is read as account_yyyyMMdd_log with an optional suffix. The trailing _0001 is
        // not part of the receipt number, which stays L0001.
        parser.setFileName("44050100000001_20240305_L0001_0001.pdf");
        assertEquals("44050100000001", parser.getAccNo());
        assertEquals(LocalDate.of(2024, 3, 5), parser.getDate());
        assertEquals("L0001", parser.getReceiptNo());
    }

    @Test
    public void returnCodeOtherThanSixZerosIsTheBanksError() {
        String reply = "<?xml version=\"1.0\" encoding=\"GB18030\"?><TX><RETURN_CODE>0130Z0100001</RETURN_CODE>"
                + "<RETURN_MSG>查询无记录</RETURN_MSG><TX_INFO/></TX>";
        // A RETURN_CODE other than 000000 must throw, and the message must show the bank's code in
        // square brackets.
        ReceiptException e = assertThrows(ReceiptException.class,
                () -> new BankReceiptPageNumQueryApiImpl().parse(null, reply));
        assertTrue(e.getMessage().contains("[0130Z0100001]"), e.getMessage());
        String empty = "<?xml version=\"1.0\" encoding=\"GB18030\"?><TX><RETURN_CODE>000000</RETURN_CODE>"
                + "<RETURN_MSG>ok</RETURN_MSG><TX_INFO><PAGE>1</PAGE><TOTAL_PAGE>3</TOTAL_PAGE></TX_INFO></TX>";
        // A success reply whose TX_INFO holds PAGE 1 and TOTAL_PAGE 3 is expected to give data 0,
        // not 3. Both parse calls pass a null request, so parse must work without one.
        assertEquals(0, new BankReceiptPageNumQueryApiImpl().parse(null, empty).getData());
    }
}
