/*
 * Tests the BOCOM_DC job against a front-proxy stub that serves a temporary folder, and also tests
 * BocomReceipt.parse directly. push writes the bank's nested zip into front/bocom. d1 is pushed in
 * the numbered layout and d2 in the old one, so both naming shapes go through the job. The proxy's
 * port is set as the login's front_proxy_port before any test runs, and the proxy is closed after
 * all of them.
 */
package kd.ebg.receipt.banks.bocom.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.ebg.receipt.banks.bocom.dc.service.receipt.info.BocomReceipt;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.servers.FrontProxyServer;
import stubs.servers.bank.support.ZipSupport;
import stubs.test.ReceiptJobEnv;

/**
 * BOCOM_DC's receipt job: the bank pushes &lt;customNo&gt;_&lt;day&gt;.zip holding one sub-zip an
 * account (its summary .txt and PDFs) to the front proxy; the receipts are named from the summary,
 * checked and uploaded. The account the bank pushed nothing for on the day before fails.
 */
public class BocomDcReceiptJobTest {

    private static final String ACC1 = "310066726018010012345";

    private static final String ACC2 = "310066726018010067890";

    private static FrontProxyServer frontProxy;

    private static Path front;

    @BeforeAll
    public static void init() throws Exception {
        ReceiptJobEnv.init("005_dc.sql");
        front = Files.createTempDirectory("front");
        // The proxy serves the front folder; push writes below it, under bocom.
        frontProxy = new FrontProxyServer(0, front);
        frontProxy.start();
        ReceiptJobEnv.setting("BOCOM_DC", "BOCOM_DC_LOGIN_1", "front_proxy_port", String.valueOf(frontProxy.getPort()));
    }

    @AfterAll
    public static void stop() throws Exception {
        frontProxy.close();
    }

    @Test
    public void receiptJobNamesTheReceiptsFromTheSummary() throws Exception {
        LocalDate d1 = LocalDate.now().minusDays(1L);
        LocalDate d2 = d1.minusDays(1L);
        Map<String, String[][]> day1 = new LinkedHashMap<>();
        day1.put(ACC1, new String[][]{{"S1", "D", "100.00"}, {"S2", "C", "25.50"}});
        day1.put(ACC2, new String[][]{{"S3", "C", "8.00"}});
        // d1 carries receipts for both accounts in the numbered layout; d2 carries only ACC1 in
        // the old layout, so ACC2 on d2 gets nothing.
        push(d1, day1, true);
        push(d2, Collections.singletonMap(ACC1, new String[][]{{"S4", "D", "300.00"}}), false);
        Map<String, List<String>> expected = new HashMap<>();
        // Serials count per account from 1, so ACC1's rows become S1_1 and S2_2 and ACC2's single
        // row becomes S3_1; the d2 name has no serial.
        expected.put(ReceiptJobEnv.key(ACC1, d1), Arrays.asList(ACC1 + "_" + day(d1) + "_S1_1_100.00_D.pdf", ACC1 + "_" + day(d1) + "_S2_2_25.50_C.pdf"));
        expected.put(ReceiptJobEnv.key(ACC2, d1), Arrays.asList(ACC2 + "_" + day(d1) + "_S3_1_8.00_C.pdf"));
        expected.put(ReceiptJobEnv.key(ACC1, d2), Arrays.asList(ACC1 + "_" + day(d2) + "_S4_300.00_D.pdf"));

        List<DownloadListTask> tasks = ReceiptJobEnv.runReceiptJob("BOCOM_DC", 8);

        // The fourth task is ACC2 on d2, for which nothing was pushed, so it has no expected
        // entry.
        assertEquals(4, tasks.size());
        ReceiptJobEnv.assertOutcome(tasks, expected);
        // each account's sub-zip is taken from the unpacked batch and removed: none is unpacked again
        File batch = new File(FileStorageUtil.getFileBatchBakPathByTransDate("BOCOM_DC", day(d1)), "DEMO0001_" + day(d1));
        // File.list returns null when the path is not a directory, so this line also requires that
        // the unpacked batch folder still exists.
        assertEquals(0, batch.list().length);
    }

    @Test
    public void summaryRowsInTheOldAndTheNewFormat() {
        // Old layout: the file name is the fourth field and the archive name has no serial.
        BocomReceipt old = BocomReceipt.parse("20240305|!R1|!" + ACC1 + "|!HD1.pdf|!D|!100.00|!6222|!对方", ACC1, false);
        assertEquals("HD1.pdf", old.getFileName());
        assertEquals(ACC1 + "_20240305_R1_100.00_D.pdf", old.getReceiptName());
        // New layout: the dashed date is normalised, and serial 7 is placed between the receipt
        // number and the amount.
        BocomReceipt numbered = BocomReceipt.parse("2024-03-05|!R1|!" + ACC1 + "|!7|!HD1.pdf|!C|!9.90|!6222|!对方", ACC1, true);
        assertEquals("HD1.pdf", numbered.getFileName());
        assertEquals(ACC1 + "_20240305_R1_7_9.90_C.pdf", numbered.getReceiptName());
        // The first null is for a row of another account, the second for a blank line, and the
        // third for a row of four fields, fewer than the seven required.
        assertNull(BocomReceipt.parse("20240305|!R1|!" + ACC2 + "|!HD1.pdf|!D|!100.00|!6222|!对方", ACC1, false));
        assertNull(BocomReceipt.parse("  ", ACC1, false));
        assertNull(BocomReceipt.parse("20240305|!R1|!" + ACC1 + "|!HD1.pdf", ACC1, false));
    }

    /**
     * The bank's push: DEMO0001_&lt;day&gt;.zip ⊃ &lt;acc&gt;_&lt;day&gt;.zip ⊃ (&lt;acc&gt;_&lt;day&gt;.txt + PDFs).
     */
    private static void push(LocalDate date, Map<String, String[][]> receipts, boolean numbered) throws Exception {
        String d = day(date);
        Map<String, byte[]> batch = new LinkedHashMap<>();
        for (Map.Entry<String, String[][]> account : receipts.entrySet()) {
            Map<String, byte[]> sub = new LinkedHashMap<>();
            // Each summary starts with a UTF-8 byte-order mark and a header row; the numbered
            // layout adds the serial column after the account.
            StringBuilder summary = new StringBuilder("\ufeff回单日期|!回单编号|!账号|!" + (numbered ? "序号|!" : "")
                    + "回单文件名|!借贷标志|!金额|!对方账号|!对方户名\n");
            // The counter restarts for each account, so serials are per account.
            int i = 0;
            for (String[] row : account.getValue()) {
                // PDF names are HD, then the day, then the serial, for example HD20240305S1.pdf;
                // the content is a short text beginning %PDF-1.4.
                String pdf = "HD" + d + row[0] + ".pdf";
                sub.put(pdf, ("%PDF-1.4 " + pdf).getBytes(StandardCharsets.UTF_8));
                summary.append(d).append("|!").append(row[0]).append("|!").append(account.getKey()).append("|!")
                        .append(numbered ? ++i + "|!" : "").append(pdf).append("|!").append(row[1]).append("|!")
                        .append(row[2]).append("|!6222000011112222|!对方单位\n");
            }
            sub.put(account.getKey() + "_" + d + ".txt", summary.toString().getBytes(StandardCharsets.UTF_8));
            batch.put(account.getKey() + "_" + d + ".zip", ZipSupport.zip(sub));
        }
        // The outer zip is named DEMO0001_<day>.zip, which matches the batch folder name checked
        // in the job test.
        ZipSupport.write(front.resolve("bocom").resolve("DEMO0001_" + d + ".zip"), batch);
    }

    private static String day(LocalDate date) {
        return date.format(DateTimeFormatter.BASIC_ISO_DATE);
    }
}
