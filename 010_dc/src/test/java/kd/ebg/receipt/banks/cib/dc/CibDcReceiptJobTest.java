/*
 * Runs the receipt job and the message-based receipt query against a stub bank server that serves
 * receipts from a temporary folder. It then checks that the batch number is taken from an
 * "existing task" reply. init gives the first account one receipt yesterday and one the day
 * before, and the second account twelve receipts yesterday. It also points the login's exchange
 * and download ports at the stub. Both job tests depend on that seeding and on the stub staying up
 * until stop.
 */
package kd.ebg.receipt.banks.cib.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ebg.receipt.banks.cib.dc.services.receipt.ReceiptImpl;
import kd.ebg.receipt.banks.cib.dc.services.receipt.api.SubmitBankReceiptBatchNoApiImpl;
import kd.ebg.receipt.business.receipt.bank.ReceiptInfo;
import kd.ebg.receipt.business.receipt.bank.ReceiptRequest;
import kd.ebg.receipt.common.framework.bank.info.BankHeader;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.servers.bank.CibDcServer;
import stubs.test.ReceiptJobEnv;

/**
 * CIB_DC's receipt job through its front machine's replacement (batch number, file list pages,
 * files from the push-file port) and its receipt query by message (SCUSTSTMTTRNRQ pages); then the
 * rules they rest on.
 */
public class CibDcReceiptJobTest {

    private static final String ACC1 = "117010100100000001";

    private static final String ACC2 = "117010100100000002";

    private static CibDcServer bank;

    private static Path folder;

    @BeforeAll
    public static void init() throws Exception {
        ReceiptJobEnv.init("010_dc.sql");
        folder = Files.createTempDirectory("cib_dc");
        // Port 0 here, followed by the getPort reads below, puts the stub's actual port into the
        // login's settings.
        bank = new CibDcServer(0, folder);
        bank.start();
        ReceiptJobEnv.setting("CIB_DC", "CIB_DC_LOGIN_1", "exchangePort", String.valueOf(bank.getPort()));
        // Exchange and receipt download both go to the same stub port.
        ReceiptJobEnv.setting("CIB_DC", "CIB_DC_LOGIN_1", "receiptDownloadPort", String.valueOf(bank.getPort()));
        // Files are received in their own temporary directory, separate from the folder the stub
        // serves.
        ReceiptJobEnv.setting("CIB_DC", "CIB_DC_LOGIN_1", "fileReceivePath", Files.createTempDirectory("cib_receive").toString());
        // d1 is yesterday; ACC1 gets one receipt on d1 and one on the day before.
        LocalDate d1 = LocalDate.now().minusDays(1L);
        ReceiptJobEnv.receipt(folder, ACC1, d1, "CIB0001_D_100.00_6222000011112222.pdf");
        ReceiptJobEnv.receipt(folder, ACC1, d1.minusDays(1L), "CIB0002_C_25.50.pdf");
        // i runs from 10 to 21, giving twelve ACC2 files on d1 whose names carry C and the amounts
        // 1.10 to 1.21, with P10 the lowest.
        for (int i = 10; i < 22; i++) {
            ReceiptJobEnv.receipt(folder, ACC2, d1, "P" + i + "_C_1." + i + ".pdf");
        }
    }

    @AfterAll
    public static void stop() {
        bank.close();
    }

    @Test
    public void receiptJobListsAndFetchesFilesAndFailsAnEmptyAccount() throws Exception {
        String d1 = day(1);
        List<DownloadListTask> tasks = ReceiptJobEnv.runReceiptJob("CIB_DC", 8);

        // Six tasks are expected. Only tasks whose account and day have a folder at the bank get
        // an entry in expected.
        assertEquals(6, tasks.size());
        // each account's day at the bank, its files named <acc>_<day>_<file>
        Map<String, List<String>> expected = new HashMap<>();
        for (DownloadListTask task : tasks) {
            String day = task.getTransDate().format(DateTimeFormatter.BASIC_ISO_DATE);
            // File.list returns null when the account/day folder does not exist, which is how days
            // without receipts are left out of expected.
            String[] files = folder.resolve(task.getAccNo()).resolve(day).toFile().list();
            if (files != null) {
                List<String> names = new ArrayList<>();
                for (String file : files) {
                    names.add(task.getAccNo() + "_" + day + "_" + file);
                }
                expected.put(ReceiptJobEnv.key(task.getAccNo(), task.getTransDate()), names);
            }
        }
        ReceiptJobEnv.assertOutcome(tasks, expected);
        // All twelve ACC2 files for d1 must have been uploaded.
        assertEquals(12, ReceiptJobEnv.uploaded(ACC2, d1).size());
    }

    @Test
    public void receiptQueryByMessageReadsEveryPageWithItsDates() {
        // The context names the tenant, bank version and login that the query code runs under.
        EBContext.setContext(EBContext.builder().customID(ReceiptJobEnv.TENANT).bankVersionID("CIB_DC")
                .bankLoginID("CIB_DC_LOGIN_1").bizName("receipt").build());
        ReceiptRequest request = new ReceiptRequest();
        BankHeader header = new BankHeader();
        header.setBankLoginID("CIB_DC_LOGIN_1");
        request.setHeader(header);
        request.setAccNo(ACC2);
        // The range runs from two days ago to yesterday; every ACC2 receipt falls on yesterday.
        request.setStartDate(LocalDate.now().minusDays(2L));
        request.setEndDate(LocalDate.now().minusDays(1L));

        List<ReceiptInfo> receipts = new ReceiptImpl().queryReceipt(request).getReceiptInfos();

        // Twelve results means every page the stub returned was read and joined.
        assertEquals(12, receipts.size());
        ReceiptInfo first = receipts.get(0);
        // The first result is P10. Its number joins the account, the day and P10 with -e-
        // separators, and its C-marked amount 1.10 is read as a credit.
        assertEquals(ACC2 + "-e-" + day(1) + "-e-e-P10", first.getReceiptNo());
        assertEquals("1.10", first.getCreditAmount());
        assertEquals(day(1), first.getTransDate());
    }

    @Test
    public void anExistingBatchIsTakenFromTheMessage() {
        // A 6001 status whose message names the existing batch; parse must return B42, the text
        // after the colon.
        String reply = "<FOX><SECURITIES_MSGSRSV1><ELECTRONICRECEIPTTRNRS><STATUS><CODE>6001</CODE>"
                + "<MESSAGE>已存在任务,批次号为:B42</MESSAGE></STATUS></ELECTRONICRECEIPTTRNRS></SECURITIES_MSGSRSV1></FOX>";
        assertEquals("B42", new SubmitBankReceiptBatchNoApiImpl().parse(null, reply).getData());
    }

    /**
     * Formats a day counted back from today as yyyyMMdd, so day(1) is yesterday.
     */
    private static String day(long daysAgo) {
        return LocalDate.now().minusDays(daysAgo).format(DateTimeFormatter.BASIC_ISO_DATE);
    }
}
