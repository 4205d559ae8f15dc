/*
 * Tests the NBCB_DC receipt job end to end against a local bank stub, then checks single pieces on
 * their own: session replacement, receipt.txt parsing and the reply-code checks. The static setup
 * starts one stub server for the whole class and points the NBCB_LOGIN_1 settings at its ports.
 * Only the stub's temp folder and server object are shared between the tests. Tests that call bank
 * classes directly set an EBContext first and destroy it afterwards.
 */
package kd.ebg.receipt.banks.nbcb.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ebg.receipt.banks.nbcb.dc.services.login.LoginAndOut;
import kd.ebg.receipt.banks.nbcb.dc.services.receipt.BankReceiptDownloadImpl;
import kd.ebg.receipt.banks.nbcb.dc.services.receipt.api.AccountReceiptQueryImpl;
import kd.ebg.receipt.banks.nbcb.dc.services.receipt.api.ReceiptResultQueryImpl;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.servers.bank.NbcbDcServer;
import stubs.test.ReceiptJobEnv;

/**
 * NBCB_DC's receipt job: login, signed srv193 (order a day's package) in the fetch round, signed
 * srv194 (package address) and the package download in the next, receipt.txt naming the receipts.
 */
public class NbcbDcReceiptJobTest {

    private static final String ACC_1 = "7250000001";

    private static final String ACC_2 = "7250000002";

    /**
     * Started once in init and closed in stop, so every test talks to the same stub instance.
     */
    private static NbcbDcServer bank;

    /**
     * Temp folder handed to the stub; the receipt helper seeds receipt files here, and the stub
     * serves them from here.
     */
    private static Path folder;

    @BeforeAll
    public static void init() throws Exception {
        ReceiptJobEnv.init("025_dc.sql");
        folder = Files.createTempDirectory("nbcb");
        // Created with port 0; the port actually in use is read back with getPort and getSignPort
        // for the settings below.
        bank = new NbcbDcServer(0, folder);
        bank.start();
        ReceiptJobEnv.setting("NBCB_DC", "NBCB_LOGIN_1", "exchangePort", String.valueOf(bank.getPort()));
        ReceiptJobEnv.setting("NBCB_DC", "NBCB_LOGIN_1", "signPort", String.valueOf(bank.getSignPort()));
        // urlPre must end with a slash and use the same port as exchangePort, since the job builds
        // download addresses from it.
        ReceiptJobEnv.setting("NBCB_DC", "NBCB_LOGIN_1", "urlPre", "http://127.0.0.1:" + bank.getPort() + "/");
    }

    @AfterAll
    public static void stop() throws Exception {
        bank.close();
    }

    @Test
    public void receiptJobRenamesThePackagesReceiptsAndFailsADayWithout() throws Exception {
        LocalDate day1 = LocalDate.now().minusDays(1L);
        LocalDate day2 = day1.minusDays(1L);
        Map<String, List<String>> expected = new HashMap<>();
        // Three of the four account-day tasks get expected files: ACC_1 on both days and ACC_2 on
        // day1. ACC_2 on day2 has nothing seeded.
        expected.put(ReceiptJobEnv.key(ACC_1, day1),
                Arrays.asList(receipt(ACC_1, day1, "NB001_100.00.pdf"), receipt(ACC_1, day1, "NB002_25.50.pdf")));
        expected.put(ReceiptJobEnv.key(ACC_1, day2), Arrays.asList(receipt(ACC_1, day2, "NB003_8.00.pdf")));
        expected.put(ReceiptJobEnv.key(ACC_2, day1), Arrays.asList(receipt(ACC_2, day1, "NB004_1200.00.pdf")));

        List<DownloadListTask> tasks = ReceiptJobEnv.runReceiptJob("NBCB_DC", 8);

        // Two accounts times two days gives four tasks; the three expected entries cover all but
        // ACC_2 on day2.
        assertEquals(4, tasks.size());
        ReceiptJobEnv.assertOutcome(tasks, expected);
        // The one task with nothing seeded must carry the bank's E001 code in its error message,
        // which shows the day failed rather than finished empty.
        tasks.stream().filter(task -> ACC_2.equals(task.getAccNo()) && day2.equals(task.getTransDate()))
                .forEach(task -> assertTrue(task.getExpmsg().contains("E001"), task.getExpmsg()));
    }

    @Test
    public void aSessionTheBankRejectedIsReplacedByANewLogin() {
        // The session lookup runs under this tenant, bank version and login. The finally block
        // destroys the context so later tests do not inherit it.
        EBContext.setContext(EBContext.builder().customID(ReceiptJobEnv.TENANT).bankVersionID("NBCB_DC")
                .bankLoginID("NBCB_LOGIN_1").build());
        try {
            String rejected = LoginAndOut.getLoginAndOut().loginSessionId4Query();
            // Marking the session as needing renewal must make the next lookup log in again and
            // return a different session id.
            LoginAndOut.getLoginAndOut().setNeedNewLoginSession();
            assertNotEquals(rejected, LoginAndOut.getLoginAndOut().loginSessionId4Query());
        } finally {
            EBContext.destroy();
        }
    }

    @Test
    public void receiptSummaryLinesSplitOnAtBackslashBar() throws Exception {
        String bak = FileStorageUtil.getFileBakPathByAccNoAndDate("NBCB_DC", ACC_1, "19990101");
        // Twelve fields joined by the literal three-character separator @\|. The assertions below
        // show that index 3 is the amount, 6 the account, 10 the receipt number and 11 the file
        // name.
        String line = String.join("@\\|", Arrays.asList("1", "19990101", "", "12.30", "", "", ACC_1, "", "", "", "R9", "R9_12.30.pdf"));
        // Written in GBK with a CRLF ending, the form the parser is expected to read.
        Files.write(Paths.get(bak, "receipt.txt"), (line + "\r\n").getBytes(Charset.forName("GBK")));
        List<Map<String, String>> rows = BankReceiptDownloadImpl.parseFileContent(bak);
        assertEquals(1, rows.size());
        assertEquals("R9_12.30.pdf", rows.get(0).get("fileName"));
        assertEquals("12.30", rows.get(0).get("amount"));
        assertEquals(ACC_1, rows.get(0).get("account"));
        assertEquals("R9", rows.get(0).get("receiptNo"));
        // After parsing, receipt.txt must no longer be in the backup folder.
        assertTrue(!new File(bak, "receipt.txt").exists());
    }

    @Test
    public void replyCodesDecide() {
        // srv193 parsing returns serialNo only when retCode and YDDM are both 0000. YDDM E001
        // throws, and so does retCode 1001 with an empty opResult.
        assertEquals("S1", AccountReceiptQueryImpl.receiptDetailPars(reply("0000", "<serialNo>S1</serialNo>",
                "<YDDM>0000</YDDM><SBYY></SBYY>")));
        assertThrows(RuntimeException.class, () -> AccountReceiptQueryImpl.receiptDetailPars(reply("0000", "",
                "<YDDM>E001</YDDM><SBYY>无回单</SBYY>")));
        assertThrows(RuntimeException.class, () -> AccountReceiptQueryImpl.receiptDetailPars(reply("1001", "", "")));
        ReceiptResultQueryImpl result = new ReceiptResultQueryImpl();
        // srv194 parsing returns the WJDZ address only when ZLZT is 1; ZLZT 0 or 2 throws.
        assertEquals("download/S1.zip", result.receiptDownloadPars(reply("0000", "", "<ZLZT>1</ZLZT><WJDZ>download/S1.zip</WJDZ>")));
        assertThrows(RuntimeException.class, () -> result.receiptDownloadPars(reply("0000", "", "<ZLZT>0</ZLZT><WJDZ></WJDZ>")));
        assertThrows(RuntimeException.class, () -> result.receiptDownloadPars(reply("0000", "", "<ZLZT>2</ZLZT><WJDZ></WJDZ>")));
    }

    /**
     * Builds a minimal reply: retCode, an empty errorMsg, any extra root elements, then opResult
     * wrapped in opRep.
     */
    private static String reply(String retCode, String root, String opResult) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><NBCBEBankData><retCode>" + retCode + "</retCode><errorMsg></errorMsg>"
                + root + "<opRep><opResult>" + opResult + "</opResult></opRep></NBCBEBankData>";
    }

    private static String receipt(String accNo, LocalDate day, String name) throws Exception {
        // Prefixes the stored name with the account and the day in LocalDate's ISO form, both
        // joined by underscores, to match how the job names renamed receipts.
        return accNo + "_" + day + "_" + ReceiptJobEnv.receipt(folder, accNo, day, name);
    }
}
