/*
 * Runs the ZZB_DC receipt job against a stub front tool and a front proxy that share one temp
 * folder, then checks ReponsePars directly. init loads the SQL fixture and writes the stubs' ports
 * into the ZZB_LOGIN_1 settings before any test runs; stop closes both servers. The job test needs
 * paging to reach every transaction. The parser test pins which reply codes and elements count as
 * success, failure or a need to log in again.
 */
package kd.ebg.receipt.banks.zzb.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.ebg.receipt.banks.zzb.dc.service.receipt.util.ReponsePars;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.servers.FrontProxyServer;
import stubs.servers.bank.ZzbDcServer;
import stubs.test.ReceiptJobEnv;

/**
 * ZZB_DC's receipt job through its front-tool replacement (transactions, receipt names, download
 * into the tool's folder of the day) and the front proxy that serves that folder; an account or day
 * without transactions fails. Then the reply rules the job rests on.
 */
public class ZzbDcReceiptJobTest {

    private static ZzbDcServer bank;

    private static FrontProxyServer frontProxy;

    private static Path folder;

    @BeforeAll
    public static void init() throws Exception {
        ReceiptJobEnv.init("033_dc.sql");
        folder = Files.createTempDirectory("zzb");
        bank = new ZzbDcServer(0, folder);
        bank.start();
        frontProxy = new FrontProxyServer(0, folder);
        frontProxy.start();
        ReceiptJobEnv.setting("ZZB_DC", "ZZB_LOGIN_1", "exchangePort", String.valueOf(bank.getPort()));
        ReceiptJobEnv.setting("ZZB_DC", "ZZB_LOGIN_1", "front_proxy_port", String.valueOf(frontProxy.getPort()));
    }

    @AfterAll
    public static void stop() {
        bank.close();
        frontProxy.close();
    }

    @Test
    public void receiptJobFinishesTheAccountWithTransactionsAndFailsTheOthers() throws Exception {
        LocalDate day = LocalDate.now().minusDays(1L);
        // 51 transactions: more than the bank's page of 50
        List<String> names = new ArrayList<>();
        for (int i = 1; i <= 51; i++) {
            // Files are planted under the bank's own name, such as J01_100.00.pdf; the expected
            // stored name puts the account and the BASIC_ISO_DATE day in front.
            ReceiptJobEnv.receipt(folder, "9330000000001", day, String.format("J%02d_100.00.pdf", i));
            names.add("9330000000001_" + day.format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("_J%02d_100.00.pdf", i));
        }

        List<DownloadListTask> tasks = ReceiptJobEnv.runReceiptJob("ZZB_DC", 6);

        // Four tasks are expected, and only this account-day may finish, with all 51 names, so a
        // job that read only the first page would fail here.
        assertEquals(4, tasks.size());
        ReceiptJobEnv.assertOutcome(tasks, Collections.singletonMap(ReceiptJobEnv.key("9330000000001", day), names));
        // The link keeps the bank's name J01_100.00.pdf while the stored name carries the prefix,
        // and the first detail must be J01.
        tasks.stream().filter(task -> "9330000000001".equals(task.getAccNo()) && day.equals(task.getTransDate()))
                .forEach(task -> assertEquals("J01_100.00.pdf", ReceiptJobEnv.details(task).get(0).getFileLink()));
    }

    @Test
    public void replyCodesDecideTheTransactionsAndTheDownload() {
        // A 000000 reply with TotleCount 1 and one Map yields one row.
        List<?> rows = ReponsePars.detailParser(message("000000", "<TotleCount>1</TotleCount><List><Map><JnlNo>J1</JnlNo>"
                + "<Amount>1.00</Amount></Map></List>"));
        assertEquals(1, rows.size());
        // Code 000001 raises with a log-in-again message, a count of 0 raises, and a reply holding
        // only an error element raises.
        Exception relogin = assertThrows(Exception.class, () -> ReponsePars.detailParser(message("000001", "")));
        assertTrue(relogin.getMessage().contains("重新登录"), relogin.getMessage());
        assertThrows(Exception.class, () -> ReponsePars.detailParser(message("000000", "<TotleCount>0</TotleCount>")));
        assertThrows(Exception.class, () -> ReponsePars.detailParser("<Message><error>busy</error></Message>"));

        // For downloadParser, a success element gives true, a Message with neither element gives
        // false, and an error element raises.
        assertTrue(ReponsePars.downloadParser("<Message><success/></Message>"));
        assertFalse(ReponsePars.downloadParser("<Message/>"));
        assertThrows(Exception.class, () -> ReponsePars.downloadParser("<Message><error>no file</error></Message>"));
    }

    /**
     * Wraps a body in a Message with the given IBSReturnCode and a fixed IBSReturnMsg.
     */
    private static String message(String code, String body) {
        return "<Message><Head><IBSReturnCode>" + code + "</IBSReturnCode><IBSReturnMsg>m</IBSReturnMsg></Head><Body>"
                + body + "</Body></Message>";
    }
}
