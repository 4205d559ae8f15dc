package kd.ebg.receipt.banks.psdc.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.ebg.receipt.banks.psdc.dc.service.receipt.BankReceiptDownloadImpl;
import kd.ebg.receipt.banks.psdc.dc.service.receipt.BankReceiptFetchListImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.framework.frame.BankBundleManager;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.servers.FrontProxyServer;
import stubs.servers.bank.PsbcDcServer;
import stubs.test.ReceiptJobEnv;

/**
 * PSBC_DC's receipt job, through its own handlers that reuse PSBC_SRDC's messages: 1026 and 5006
 * at the front machine, the receipts from the front proxy.
 */
public class PsbcDcReceiptJobTest {

    private static final String ACC_1 = "9280000001";

    private static final String ACC_2 = "9280000002";

    private static PsbcDcServer bank;

    private static FrontProxyServer frontProxy;

    private static Path front;

    @BeforeAll
    public static void init() throws Exception {
        ReceiptJobEnv.init("028_dc.sql");
        front = Files.createTempDirectory("front");
        bank = new PsbcDcServer(0, Files.createDirectories(front.resolve("psdc")));
        bank.start();
        frontProxy = new FrontProxyServer(0, front);
        frontProxy.start();
        ReceiptJobEnv.setting("PSBC_DC", "PSBC_DC_LOGIN_1", "exchangePort", String.valueOf(bank.getPort()));
        ReceiptJobEnv.setting("PSBC_DC", "PSBC_DC_LOGIN_1", "front_proxy_port", String.valueOf(frontProxy.getPort()));
    }

    @AfterAll
    public static void stop() throws Exception {
        bank.close();
        frontProxy.close();
    }

    @Test
    public void receiptJobThroughPsbcDcHandlers() throws Exception {
        assertTrue(BankBundleManager.getInstance().getBankVersionInfo("PSBC_DC").getImplMap().get(IBankReceiptHandle.class)
                .containsAll(Arrays.asList(BankReceiptFetchListImpl.class, BankReceiptDownloadImpl.class)));
        String d1 = day(1);
        String d2 = day(2);
        receipt(ACC_1, d1, "D0001_300.00");
        receipt(ACC_1, d2, "D0002_40.00");
        receipt(ACC_1, d2, "D0003_5.00");
        receipt(ACC_2, d2, "D0004_66.60");

        List<DownloadListTask> tasks = ReceiptJobEnv.runReceiptJob("PSBC_DC", 8);

        assertEquals(4, tasks.size());
        for (DownloadListTask task : tasks) {
            String d = task.getTransDate().format(DateTimeFormatter.BASIC_ISO_DATE);
            if (ACC_2.equals(task.getAccNo()) && d1.equals(d)) {
                assertEquals(TaskStatus.FAILED.getId(), task.getStatus().intValue());
                continue;
            }
            assertEquals(TaskStatus.FINISH.getId(), task.getStatus().intValue(), task.getAccNo() + " " + d);
            List<String> expected = new ArrayList<>();
            for (Path file : Files.newDirectoryStream(front.resolve("psdc").resolve(task.getAccNo()).resolve(d))) {
                expected.add(file.getFileName().toString());
            }
            Collections.sort(expected);
            List<String> stored = new ArrayList<>();
            for (DownloadListDetail detail : ReceiptJobEnv.details(task)) {
                stored.add(detail.getFileName());
            }
            Collections.sort(stored);
            assertEquals(expected, stored);
            List<String> uploaded = new ArrayList<>(ReceiptJobEnv.uploaded(task.getAccNo(), d));
            Collections.sort(uploaded);
            assertEquals(expected, uploaded);
        }
    }

    private static String day(long daysAgo) {
        return LocalDate.now().minusDays(daysAgo).format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    private static void receipt(String accNo, String d, String stem) throws Exception {
        Path dir = Files.createDirectories(front.resolve("psdc").resolve(accNo).resolve(d));
        String name = stem + ".pdf";
        Files.write(dir.resolve(name), ("%PDF-1.4 " + name).getBytes(StandardCharsets.UTF_8));
    }
}
