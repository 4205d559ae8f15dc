/*
 * Starts one stub that serves both the front machine's TCP port and its sign service, and points
 * the login's exchangePort and signPort at it. It then runs the CZCCB_DC job over receipts placed
 * in a temporary folder. Two further tests call RequestPacker, ResponseParser and Sign directly on
 * fixed strings.
 */
package kd.ebg.receipt.banks.czccb.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.ebg.receipt.banks.czccb.dc.service.receipt.util.RequestPacker;
import kd.ebg.receipt.banks.czccb.dc.service.receipt.util.ResponseParser;
import kd.ebg.receipt.banks.czccb.dc.service.receipt.util.Sign;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.servers.bank.CzccbDcServer;
import stubs.test.ReceiptJobEnv;

/**
 * CZCCB_DC's receipt job as the host runs it: the query signed by the front machine's sign service
 * and sent over TCP, the receipts in the reply saved, checked, matched and uploaded; an account
 * without receipts fails. Then the message's length field and the reply codes.
 */
public class CzccbDcReceiptJobTest {

    private static final String ACC = "3101501500001";

    private static CzccbDcServer bank;

    private static Path folder;

    @BeforeAll
    public static void init() throws Exception {
        ReceiptJobEnv.init("015_dc.sql");
        folder = Files.createTempDirectory("czccb");
        bank = new CzccbDcServer(0, folder);
        bank.start();
        ReceiptJobEnv.setting("CZCCB_DC", "CZCCB_LOGIN_1", "exchangePort", String.valueOf(bank.getPort()));
        ReceiptJobEnv.setting("CZCCB_DC", "CZCCB_LOGIN_1", "signPort", String.valueOf(bank.getSignPort()));
        ReceiptJobEnv.setting("ReceiptSystem", "", "create_task_period", "1");
    }

    @AfterAll
    public static void stop() throws Exception {
        bank.close();
    }

    @Test
    public void debitReceiptsOfTheReplyAreSavedAndUploaded() throws Exception {
        LocalDate day = LocalDate.now().minusDays(1L);
        // The expected uploads drop the middle _1_ and prefix the account and the ISO date. For
        // example, R0002_1_25.50.pdf becomes 3101501500001_<yyyy-MM-dd>_R0002_25.50.pdf.
        ReceiptJobEnv.receipt(folder, ACC, day, "R0001_1_100.00.pdf");
        ReceiptJobEnv.receipt(folder, ACC, day, "R0002_1_25.50.pdf");

        List<DownloadListTask> tasks = ReceiptJobEnv.runReceiptJob("CZCCB_DC", 6);

        // There are two tasks: ACC's, with both receipts, and another account's, which fails with
        // an empty-list message.
        assertEquals(2, tasks.size());
        ReceiptJobEnv.assertOutcome(tasks, Collections.singletonMap(ReceiptJobEnv.key(ACC, day),
                Arrays.asList(ACC + "_" + day + "_R0001_100.00.pdf", ACC + "_" + day + "_R0002_25.50.pdf")));
        for (DownloadListTask task : tasks) {
            if (!ACC.equals(task.getAccNo())) {
                assertTrue(task.getExpmsg().contains("回单文件列表为空"), task.getExpmsg());
            }
        }
    }

    @Test
    public void lengthFieldCountsGbkBytes() {
        assertEquals("00000004ab|c", RequestPacker.requestLength("ab|c"));
        // Each of the two Chinese characters is two bytes in GBK, so the length is 6, not 4.
        assertEquals("00000006沧州|c", RequestPacker.requestLength("沧州|c"));
    }

    @Test
    public void onlyCode000000IsSuccess() {
        // A one-record success reply yields reference R1 from its fourth field.
        assertEquals("R1", ResponseParser.receiptParser("000000|成功|1|R1|1.00|JVBE|").get(0).get("reference"));
        // A failure reply throws, with the code in brackets followed by its message.
        ReceiptException e = assertThrows(ReceiptException.class, () -> ResponseParser.receiptParser("EB0001|签名验证失败|0|"));
        assertTrue(e.getMessage().contains("[EB0001]:签名验证失败"), e.getMessage());
        // Sign.doIt returns the second field of a success reply and throws on any other code.
        assertEquals("c2ln", Sign.doIt("000000|c2ln|"));
        assertThrows(ReceiptException.class, () -> Sign.doIt("EB0002|待签名数据为空|"));
    }
}
