/*
 * Runs the CMBC_DC job against a local front-machine stub that serves receipts placed in a
 * temporary folder. It then checks the uploads, the detail links and the failure of the account
 * without receipts. A second test feeds hand-written XML replies to the query's parseResponse to
 * check the error-code path and an empty list.
 */
package kd.ebg.receipt.banks.cmbc.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.ebg.receipt.banks.cmbc.dc.service.receipt.api.BankReceiptQueryImpl;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.servers.bank.CmbcDcServer;
import stubs.test.ReceiptJobEnv;

/**
 * CMBC_DC's receipt job as the host runs it: the receipt list paged from the bank's front machine,
 * each receipt downloaded as Base64, checked, matched and uploaded; an account without receipts
 * fails.
 */
public class CmbcDcReceiptJobTest {

    private static final String ACC = "601401400001";

    private static CmbcDcServer bank;

    private static Path folder;

    @BeforeAll
    public static void init() throws Exception {
        ReceiptJobEnv.init("014_dc.sql");
        folder = Files.createTempDirectory("cmbc");
        bank = new CmbcDcServer(0, folder);
        bank.start();
        // The login is pointed at the stub's port only after start. create_task_period is set for
        // the receipt system as a whole.
        ReceiptJobEnv.setting("CMBC_DC", "CMBC_LOGIN_1", "exchangePort", String.valueOf(bank.getPort()));
        ReceiptJobEnv.setting("ReceiptSystem", "", "create_task_period", "1");
    }

    @AfterAll
    public static void stop() {
        bank.close();
    }

    @Test
    public void listedReceiptsAreDownloadedAndUploaded() throws Exception {
        LocalDate day = LocalDate.now().minusDays(1L);
        String d = day.format(DateTimeFormatter.BASIC_ISO_DATE);
        List<String> expected = new ArrayList<>();
        // eleven receipts: two pages of ten
        for (int i = 1; i <= 11; i++) {
            String svrId = String.format("S%04d", i);
            ReceiptJobEnv.receipt(folder, ACC, day, svrId + "_1_" + i + ".00.pdf");
            expected.add(day + "+" + ACC + "+1+" + i + ".00+" + svrId + ".pdf");
        }

        List<DownloadListTask> tasks = ReceiptJobEnv.runReceiptJob("CMBC_DC", 6);

        assertEquals(2, tasks.size());
        ReceiptJobEnv.assertOutcome(tasks, Collections.singletonMap(ReceiptJobEnv.key(ACC, day), expected));
        for (DownloadListTask task : tasks) {
            if (!ACC.equals(task.getAccNo())) {
                assertTrue(task.getExpmsg().contains("回单文件列表为空"), task.getExpmsg());
                continue;
            }
            for (DownloadListDetail detail : ReceiptJobEnv.details(task)) {
                // Each detail's file link must start with the account and the yyyyMMdd date,
                // joined by dots.
                assertTrue(detail.getFileLink().startsWith(ACC + "." + d + "."), detail.getFileLink());
            }
        }
    }

    @Test
    public void aBankErrorCodeFailsTheQuery() {
        String reply = "<?xml version=\"1.0\" encoding=\"GBK\"?><CMBC trnCode=\"b2eElectNoteQryNew\"><responseHeader><status>"
                + "<code>E1001</code><message>no user</message></status></responseHeader><xDataBody/></CMBC>";
        // E1001 must raise a ReceiptException whose message contains the code in brackets followed
        // by the message text.
        ReceiptException e = assertThrows(ReceiptException.class, () -> new BankReceiptQueryImpl().parseResponse(reply));
        assertTrue(e.getMessage().contains("[E1001]:no user"), e.getMessage());
        // With code 0 and an empty List element the parse succeeds and returns a map with no keys.
        assertEquals(Arrays.asList(), new ArrayList<>(new BankReceiptQueryImpl().parseResponse(reply.replace("E1001", "0")
                .replace("<xDataBody/>", "<xDataBody><List/></xDataBody>")).keySet()));
    }
}
