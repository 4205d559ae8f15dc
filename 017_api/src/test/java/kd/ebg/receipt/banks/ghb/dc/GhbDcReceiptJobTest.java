/*
 * Runs the GHB_DC receipt job end to end against a stub bank server that works from a temporary
 * folder. It then checks the file-name parser and the reply parser on their own. The job test
 * seeds two receipts for one account and expects that account's task to match both and keep one
 * link per receipt. The other task is expected to fail for an empty list. The stub is started
 * before its port is read and written into the login's exchangePort setting.
 */
package kd.ebg.receipt.banks.ghb.dc;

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

import kd.ebg.receipt.banks.ghb.dc.service.receipt.api.ReponsePars;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.parse.FileParserRegister;
import kd.ebg.receipt.common.framework.receipt.parse.api.IFileInfo;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.utils.SpringContextUtil;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.servers.bank.GhbDcServer;
import stubs.test.ReceiptJobEnv;

/**
 * GHB_DC's receipt job as the host runs it: the day's receipts listed by the bank's gateway
 * (ZTSA63Q03), each fetched (ZTSA63Q24), checked, matched and uploaded; an account without receipts
 * fails. Then the file names and the reply codes.
 */
public class GhbDcReceiptJobTest {

    private static final String ACC = "8017000170001";

    private static GhbDcServer bank;

    private static Path folder;

    @BeforeAll
    public static void init() throws Exception {
        ReceiptJobEnv.init("017_api.sql");
        // The same folder goes to the stub and to ReceiptJobEnv.receipt, which is how the seeded
        // receipts reach the stub.
        folder = Files.createTempDirectory("ghb");
        bank = new GhbDcServer(0, folder);
        bank.start();
        ReceiptJobEnv.setting("GHB_DC", "GHB_LOGIN_1", "exchangePort", String.valueOf(bank.getPort()));
        ReceiptJobEnv.setting("ReceiptSystem", "", "create_task_period", "1");
    }

    @AfterAll
    public static void stop() {
        bank.close();
    }

    @Test
    public void listedReceiptsAreFetchedMatchedAndUploaded() throws Exception {
        LocalDate day = LocalDate.now().minusDays(1L);
        // BASIC_ISO_DATE gives yyyyMMdd, the TRNDT form that appears in the expected names and
        // links.
        String d = day.format(DateTimeFormatter.BASIC_ISO_DATE);
        // The first name carries a counterparty account and the second does not. The expected
        // links show the second ending with an empty third part.
        ReceiptJobEnv.receipt(folder, ACC, day, "H0001_D_100.00_6228000000000001.pdf");
        ReceiptJobEnv.receipt(folder, ACC, day, "H0002_C_25.50.pdf");

        List<DownloadListTask> tasks = ReceiptJobEnv.runReceiptJob("GHB_DC", 6);

        // There is one task for ACC and one for another account with no seeded receipts, which is
        // expected to fail.
        assertEquals(2, tasks.size());
        ReceiptJobEnv.assertOutcome(tasks, Collections.singletonMap(ReceiptJobEnv.key(ACC, day),
                Arrays.asList(ACC + "_" + d + "_H0001_D_100.00.pdf", ACC + "_" + d + "_H0002_C_25.50.pdf")));
        for (DownloadListTask task : tasks) {
            if (!ACC.equals(task.getAccNo())) {
                assertTrue(task.getExpmsg().contains("回单文件列表为空"), task.getExpmsg());
                continue;
            }
            assertEquals(2, task.getMatchNum().intValue());
            List<String> links = new ArrayList<>();
            for (DownloadListDetail detail : ReceiptJobEnv.details(task)) {
                links.add(detail.getFileLink());
            }
            // Sorting makes the comparison independent of the order in which the details come
            // back.
            Collections.sort(links);
            assertEquals(Arrays.asList(d + "|H0001|6228000000000001", d + "|H0002|"), links);
        }
    }

    @Test
    public void fileNameGivesAccountDateReceiptNoFlagAndAmount() {
        IFileInfo info = SpringContextUtil.getBean(FileParserRegister.class)
                .getFileInfo("GHB_DC", "8017000170001_20240305_H0001_D_100.00.pdf");
        assertEquals("8017000170001", info.getAccNo());
        // The date part 20240305 parses to 5 March 2024.
        assertEquals(LocalDate.of(2024, 3, 5), info.getDate());
        assertEquals("H0001", info.getReceiptNo());
        assertEquals("D", info.getCdFlag());
        assertEquals("100.00", info.getAmount());
    }

    @Test
    public void onlyRspcd000000IsSuccess() {
        String reply = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ROOT><RSPCD>E00404</RSPCD><RSPMSG>回单不存在</RSPMSG></ROOT>";
        ReceiptException e = assertThrows(ReceiptException.class, () -> ReponsePars.receiptParser(reply));
        assertTrue(e.getMessage().contains("E00404"), e.getMessage());
        // With RSPCD 000000, the parser returns the CONTENT text as it is.
        assertEquals("JVBE", ReponsePars.receiptParser(reply.replace("E00404", "000000")
                .replace("</ROOT>", "<CONTENT>JVBE</CONTENT></ROOT>")));
    }
}
