/*
 * Runs the receipt job against a stub bank server backed by a temporary folder and checks the
 * downloaded names. It then checks the file link format and the code of the download class. init
 * starts the stub and points the login's exchange port at it. The job test seeds its own receipts
 * before running, building its expected map in the same steps that write the files.
 */
package kd.ebg.receipt.banks.citicb.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ebg.receipt.banks.citicb.dc.service.receipt.BankReceiptDownloadImpl;
import kd.ebg.receipt.banks.citicb.dc.service.receipt.util.ReceiptDetailUtil;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.servers.bank.CiticDcServer;
import stubs.test.ReceiptJobEnv;

/**
 * CITIC_DC's receipt job through its front machine's replacement (DLEDDRSQ list pages of 9,
 * DLEDCDTD base64 zips over http); then the rules the job rests on.
 */
public class CiticDcReceiptJobTest {

    private static CiticDcServer bank;

    private static Path folder;

    @BeforeAll
    public static void init() throws Exception {
        ReceiptJobEnv.init("011_dc.sql");
        folder = Files.createTempDirectory("citic_dc");
        // Port 0 here, followed by the getPort read below, puts the stub's actual port into the
        // login setting.
        bank = new CiticDcServer(0, folder);
        bank.start();
        ReceiptJobEnv.setting("CITIC_DC", "CITIC_DC_LOGIN_1", "exchangePort", String.valueOf(bank.getPort()));
    }

    @AfterAll
    public static void stop() {
        bank.close();
    }

    @Test
    public void receiptJobPagesUnzipsAndUploadsAndFailsAnEmptyAccount() throws Exception {
        LocalDate day1 = LocalDate.now().minusDays(1L);
        LocalDate day2 = LocalDate.now().minusDays(2L);
        String d1 = day1.format(DateTimeFormatter.BASIC_ISO_DATE);
        String d2 = day2.format(DateTimeFormatter.BASIC_ISO_DATE);
        String acc1 = "8110701012300000001";
        String acc2 = "8110701012300000002";
        // acc1 gets a debit receipt yesterday and a credit one the day before. The trailing _2 of
        // the second file is absent from its expected name, R0002-C.pdf.
        ReceiptJobEnv.receipt(folder, acc1, day1, "R0001_D.pdf");
        ReceiptJobEnv.receipt(folder, acc1, day2, "R0002_C_2.pdf");
        List<String> pages = new ArrayList<>();
        // P10 to P20 gives eleven acc2 receipts for yesterday, each expected as
        // <acc>-<yyyyMMdd>-P<i>-C.pdf.
        for (int i = 10; i < 21; i++) {
            ReceiptJobEnv.receipt(folder, acc2, day1, "P" + i + "_C.pdf");
            pages.add(acc2 + "-" + d1 + "-P" + i + "-C.pdf");
        }
        Map<String, List<String>> expected = new HashMap<>();
        expected.put(ReceiptJobEnv.key(acc1, day1), Arrays.asList(acc1 + "-" + d1 + "-R0001-D.pdf"));
        expected.put(ReceiptJobEnv.key(acc1, day2), Arrays.asList(acc1 + "-" + d2 + "-R0002-C.pdf"));
        expected.put(ReceiptJobEnv.key(acc2, day1), pages);

        List<DownloadListTask> tasks = ReceiptJobEnv.runReceiptJob("CITIC_DC", 8);

        // Six tasks are created, but only the three seeded account-days have expected files.
        assertEquals(6, tasks.size());
        ReceiptJobEnv.assertOutcome(tasks, expected);
    }

    @Test
    public void fileLinkCarriesAccountBillTypeAndReceiptNumber() {
        // A receipt number that contains the separator comes back whole, because splitting stops
        // at three parts.
        String link = ReceiptDetailUtil.getMixReceiptInfo("8110701012300000001", "2", "R|7");
        assertEquals("8110701012300000001", ReceiptDetailUtil.getAccNo(link));
        assertEquals("2", ReceiptDetailUtil.getBusiType(link));
        assertEquals("R|7", ReceiptDetailUtil.getReciptNo(link));
        // The download class's code starts with CITICB_DC, unlike the CITIC_DC version ID used to
        // run the job.
        assertTrue(new BankReceiptDownloadImpl().getBizCode().startsWith("CITICB_DC"));
    }
}
