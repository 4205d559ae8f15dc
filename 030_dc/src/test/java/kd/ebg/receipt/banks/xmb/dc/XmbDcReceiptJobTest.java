/*
 * Runs XMB_DC's receipt job against a FrontProxyServer that serves a temp directory, into which
 * the test itself writes yesterday's zip. Two accounts get one receipt each in the zip. The job is
 * run and its tasks are compared with the expected names, while the third task has no files.
 */
package kd.ebg.receipt.banks.xmb.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kd.ebg.receipt.common.framework.frame.BankBundleManager;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.servers.FrontProxyServer;
import stubs.test.ReceiptJobEnv;

/**
 * XMB_DC's receipt job as the host runs it: yesterday's zip at the front proxy, the receipt job's
 * rounds, the files downloaded, checked, matched and uploaded; an account without files fails.
 */
public class XmbDcReceiptJobTest {

    private static FrontProxyServer frontProxy;

    private static Path front;

    @BeforeAll
    public static void init() throws Exception {
        ReceiptJobEnv.init("030_dc.sql");
        front = Files.createTempDirectory("front");
        frontProxy = new FrontProxyServer(0, front);
        frontProxy.start();
        // Only front_proxy_port is set, since no bank server is started and the receipts come from
        // the proxy's directory alone.
        ReceiptJobEnv.setting("XMB_DC", "XMB_LOGIN_1", "front_proxy_port", String.valueOf(frontProxy.getPort()));
    }

    @AfterAll
    public static void stop() throws Exception {
        frontProxy.close();
    }

    @Test
    public void receiptJobFinishesAccountsWithFilesAndFailsTheOther() throws Exception {
        LocalDate day = LocalDate.now().minusDays(1L);
        // d is yyyyMMdd, used in the receipt names and for the folder inside the zip.
        String d = day.format(DateTimeFormatter.BASIC_ISO_DATE);
        Map<String, List<String>> expected = new HashMap<>();
        expected.put(ReceiptJobEnv.key("6200000001", day), Arrays.asList("6200000001_6200009999_" + d + "_R001_D_100.00.pdf"));
        expected.put(ReceiptJobEnv.key("6200000002", day), Arrays.asList("6200000002_6200009999_" + d + "_R003_C_8.00.pdf"));
        Files.createDirectories(front.resolve("xmb"));
        // The zip's own name uses LocalDate's default yyyy-MM-dd form, not d.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(
                front.resolve("xmb").resolve("zzzd_bill_flow_general_pdf_" + day + ".zip").toFile()))) {
            for (List<String> names : expected.values()) {
                String name = names.get(0);
                // Each entry sits under a folder named d. Its content starts with %PDF-1.4
                // followed by the entry's own name, so no two files have the same content.
                zip.putNextEntry(new ZipEntry(d + "/" + name));
                zip.write(("%PDF-1.4 " + name).getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }

        assertNotNull(BankBundleManager.getInstance().getBankVersionInfo("XMB_DC"));
        List<DownloadListTask> tasks = ReceiptJobEnv.runReceiptJob("XMB_DC", 8);

        // Three tasks against two expected keys: the remaining account has no file in the zip.
        assertEquals(3, tasks.size());
        ReceiptJobEnv.assertOutcome(tasks, expected);
    }
}
