/*
 * Runs PSBC_DC's full receipt job against a PsbcDcServer and a FrontProxyServer that both work on
 * one temp directory. Setup starts both servers and writes their ports into the login's
 * exchangePort and front_proxy_port settings. The test then checks that PSBC_DC's handler map
 * holds its two handlers, lists the receipts each account and day should get, runs the job and
 * compares every task's outcome with that list. The bank server is rooted at front/psdc inside the
 * proxy's directory, so both see the same receipt files.
 */
package kd.ebg.receipt.banks.psdc.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ebg.receipt.banks.psdc.dc.service.receipt.BankReceiptDownloadImpl;
import kd.ebg.receipt.banks.psdc.dc.service.receipt.BankReceiptFetchListImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.common.framework.frame.BankBundleManager;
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
        // Port 0 is passed and the real port is read back with getPort after start, which is why
        // the settings are written only once both servers are running.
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
        Path psdc = front.resolve("psdc");
        // day1 is yesterday and day2 the day before. ACC_1 gets one receipt on day1 and two on
        // day2, and ACC_2 gets one on day2 only.
        LocalDate day1 = LocalDate.now().minusDays(1L);
        LocalDate day2 = day1.minusDays(1L);
        Map<String, List<String>> expected = new HashMap<>();
        expected.put(ReceiptJobEnv.key(ACC_1, day1), Arrays.asList(ReceiptJobEnv.receipt(psdc, ACC_1, day1, "D0001_300.00.pdf")));
        expected.put(ReceiptJobEnv.key(ACC_1, day2), Arrays.asList(ReceiptJobEnv.receipt(psdc, ACC_1, day2, "D0002_40.00.pdf"),
                ReceiptJobEnv.receipt(psdc, ACC_1, day2, "D0003_5.00.pdf")));
        expected.put(ReceiptJobEnv.key(ACC_2, day2), Arrays.asList(ReceiptJobEnv.receipt(psdc, ACC_2, day2, "D0004_66.60.pdf")));

        List<DownloadListTask> tasks = ReceiptJobEnv.runReceiptJob("PSBC_DC", 8);

        // Four tasks come from two accounts over two days, one more than the keys in expected:
        // ACC_2 on day1 is given no receipt.
        assertEquals(4, tasks.size());
        ReceiptJobEnv.assertOutcome(tasks, expected);
    }
}
