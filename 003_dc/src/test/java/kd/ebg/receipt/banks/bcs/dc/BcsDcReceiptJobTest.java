/*
 * Runs BCS_DC's receipt job against a stub bank and a front proxy that share a temporary folder,
 * after pointing the login's settings at their ports. It then checks each task's outcome and match
 * count. Further tests call the file-name parser, the request framing, the record splitter and the
 * reply parser directly on literal strings. The helper receipt places the files while the expected
 * map is built, so they exist before the job runs.
 */
package kd.ebg.receipt.banks.bcs.dc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ebg.receipt.banks.bcs.dc.service.receipt.BcsDcFileParser;
import kd.ebg.receipt.banks.bcs.dc.service.util.RequestPacker;
import kd.ebg.receipt.banks.bcs.dc.service.util.ResponseParser;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.servers.FrontProxyServer;
import stubs.servers.bank.BcsDcServer;
import stubs.test.ReceiptJobEnv;

/**
 * BCS_DC's receipt job: 200110 lists the day's transactions at the bank's front machine, 200218 has
 * each one's receipt put into the front machine's folder, which the front proxy serves; the files
 * are renamed, checked, matched and uploaded. The day without transactions fails.
 */
public class BcsDcReceiptJobTest {

    private static final String ACC1 = "800012345678901";

    private static final String ACC2 = "800012345678902";

    private static BcsDcServer bank;

    private static FrontProxyServer frontProxy;

    private static Path folder;

    @BeforeAll
    public static void init() throws Exception {
        ReceiptJobEnv.init("003_dc.sql");
        Path front = Files.createTempDirectory("bcs-front");
        folder = Files.createDirectories(front.resolve("bcs"));
        // Port 0 binds any free port; the ports are read after start and saved as settings for
        // BCS_DC_LOGIN_1.
        bank = new BcsDcServer(0, folder);
        bank.start();
        frontProxy = new FrontProxyServer(0, front);
        frontProxy.start();
        ReceiptJobEnv.setting("BCS_DC", "BCS_DC_LOGIN_1", "exchangePort", String.valueOf(bank.getPort()));
        ReceiptJobEnv.setting("BCS_DC", "BCS_DC_LOGIN_1", "front_proxy_port", String.valueOf(frontProxy.getPort()));
    }

    @AfterAll
    public static void stop() throws Exception {
        frontProxy.close();
        bank.close();
    }

    @Test
    public void receiptJobFetchesEachTransactionsReceipt() throws Exception {
        LocalDate d1 = LocalDate.now().minusDays(1L);
        LocalDate d2 = d1.minusDays(1L);
        Map<String, List<String>> expected = new HashMap<>();
        // Example: ACC1, d1, S1_D_100.00 places S1_D_100.00.pdf and is expected back as
        // 800012345678901_<d1 as yyyyMMdd>_S1_100.00_D.pdf.
        expected.put(ReceiptJobEnv.key(ACC1, d1), Arrays.asList(receipt(ACC1, d1, "S1_D_100.00"), receipt(ACC1, d1, "S2_C_25.50")));
        expected.put(ReceiptJobEnv.key(ACC1, d2), Arrays.asList(receipt(ACC1, d2, "S3_D_300.00")));
        expected.put(ReceiptJobEnv.key(ACC2, d1), Arrays.asList(receipt(ACC2, d1, "S4_C_8.00")));

        List<DownloadListTask> tasks = ReceiptJobEnv.runReceiptJob("BCS_DC", 8);

        assertEquals(4, tasks.size());
        ReceiptJobEnv.assertOutcome(tasks, expected);
        // A task whose account and date have no expected files must carry the no-transaction
        // message; every other task must have matched as many receipts as were placed for it.
        for (DownloadListTask task : tasks) {
            List<String> files = expected.get(ReceiptJobEnv.key(task.getAccNo(), task.getTransDate()));
            if (files == null) {
                assertTrue(task.getExpmsg().contains("没有交易信息"), task.getExpmsg());
            } else {
                assertEquals(files.size(), task.getMatchNum().intValue());
            }
        }
    }

    @Test
    public void fileNameGivesAccountDateSerialAmountAndFlag() {
        BcsDcFileParser parser = new BcsDcFileParser();
        // The name splits on underscores into account, yyyyMMdd date, serial, amount and flag; the
        // .pdf suffix must not stay on the flag.
        parser.setFileName(ACC1 + "_20240305_S1_100.00_D.pdf");
        assertEquals(ACC1, parser.getAccNo());
        assertEquals(LocalDate.of(2024, 3, 5), parser.getDate());
        assertEquals("S1", parser.getReceiptNo());
        assertEquals("100.00", parser.getAmount());
        assertEquals("D", parser.getCdFlag());
    }

    @Test
    public void frameRecordsAndReplyCodes() {
        String message = RequestPacker.receiptRequest(ACC1, "20240305", "S1");
        // The first 10 characters give the length of the rest of the message, which then starts
        // with 00 and the ap root element.
        assertEquals(message.length() - 10, Integer.parseInt(message.substring(0, 10)));
        assertEquals("00<ap>", message.substring(10, 16));
        // the first row is the field names; empty fields keep their place
        String[][] records = ResponseParser.parseTwoDimensionalArray("a|b|c|1||x|2|y|", 2, 3);
        assertArrayEquals(new String[]{"1", "", "x"}, records[0]);
        assertArrayEquals(new String[]{"2", "y", ""}, records[1]);
        String refused = "<ap><head><ret_code>E002</ret_code><succ_flag>1</succ_flag><ret_info>x</ret_info>"
                + "<ext_info/></head><body/></ap>";
        // ret_code E002 with succ_flag 1 must raise a ReceiptException.
        assertThrows(ReceiptException.class, () -> ResponseParser.receiptResponseParse(refused));
        String ok = "<ap><head><ret_code>0000</ret_code><succ_flag>0</succ_flag><ret_info/><ext_info/></head>"
                + "<body><ReportFileName> a.pdf </ReportFileName></body></ap>";
        // A success reply returns ReportFileName with the surrounding spaces trimmed.
        assertEquals("a.pdf", ResponseParser.receiptResponseParse(ok));
    }

    /**
     * A receipt at the bank (&lt;serial&gt;_&lt;D|C&gt;_&lt;amount&gt;.pdf) and the name the job gives it.
     */
    private static String receipt(String accNo, LocalDate date, String stem) throws Exception {
        String day = date.format(DateTimeFormatter.BASIC_ISO_DATE);
        ReceiptJobEnv.receipt(folder, accNo, date, stem + ".pdf");
        String[] parts = stem.split("_");
        // Unlike the ADBC helper, this keeps the D or C flag as it is: S3_D_300.00 for ACC1
        // becomes ACC1_<day>_S3_300.00_D.pdf.
        return accNo + "_" + day + "_" + parts[0] + "_" + parts[2] + "_" + parts[1] + ".pdf";
    }
}
