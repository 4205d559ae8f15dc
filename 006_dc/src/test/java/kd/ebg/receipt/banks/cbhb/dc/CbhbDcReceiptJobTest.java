/*
 * Tests the CBHB_DC job against a stub front machine and an SFTP server that share one temporary
 * root. The stub keeps PDFs in root/cbhb and the SFTP server serves root, so the job finds the
 * files under /cbhb. init sets the exchange port, switches retrieval to remote SFTP and sets the
 * SFTP port, and both servers are closed after all tests. A second test calls the framed exchange
 * and the reply parsers directly against the same stub.
 */
package kd.ebg.receipt.banks.cbhb.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ebg.receipt.banks.cbhb.dc.service.receipt.utils.RequestPacker;
import kd.ebg.receipt.banks.cbhb.dc.service.receipt.utils.ResponseParser;
import kd.ebg.receipt.banks.cbhb.dc.service.receipt.utils.SocketUtils;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.servers.SftpServer;
import stubs.servers.bank.CbhbDcServer;
import stubs.test.ReceiptJobEnv;

/**
 * CBHB_DC's receipt job: EDSQ01 (as payer, then as payee) lists the day's print tasks at the bank's
 * front machine, EDSQ02 names each PDF, the download request has the front machine fetch it into
 * its folder, which is read over SFTP (ftp_path /cbhb); the files are checked and uploaded. The day
 * without transactions fails.
 */
public class CbhbDcReceiptJobTest {

    private static final String LOGIN = "CBHB_DC_LOGIN_1";

    private static final String ACC1 = "2001234567000101";

    private static final String ACC2 = "2001234567000202";

    private static CbhbDcServer bank;

    private static SftpServer sftp;

    private static Path folder;

    @BeforeAll
    public static void init() throws Exception {
        ReceiptJobEnv.init("006_dc.sql");
        Path root = Files.createTempDirectory("cbhb-front");
        // The stub's folder sits one level below the SFTP root, which is why the job's path is
        // /cbhb.
        folder = Files.createDirectories(root.resolve("cbhb"));
        bank = new CbhbDcServer(0, folder);
        bank.start();
        sftp = new SftpServer(0, root);
        sftp.start();
        ReceiptJobEnv.setting("CBHB_DC", LOGIN, "exchangePort", String.valueOf(bank.getPort()));
        // This value makes the job read the fetched files over SFTP rather than another way.
        ReceiptJobEnv.setting("CBHB_DC", LOGIN, "receipt_achieve_way", "远程SFTP获取");
        ReceiptJobEnv.setting("CBHB_DC", LOGIN, "bank_ftp_port", String.valueOf(sftp.getPort()));
    }

    @AfterAll
    public static void stop() throws Exception {
        sftp.close();
        bank.close();
    }

    @Test
    public void receiptJobFetchesEachPrintTasksPdf() throws Exception {
        LocalDate d1 = LocalDate.now().minusDays(1L);
        LocalDate d2 = d1.minusDays(1L);
        Map<String, List<String>> expected = new HashMap<>();
        // ACC1 has two receipts on d1 and one on d2, and ACC2 has one on d1.
        expected.put(ReceiptJobEnv.key(ACC1, d1), Arrays.asList(receipt(ACC1, d1, "S1_D_100.00"), receipt(ACC1, d1, "S2_C_25.50")));
        expected.put(ReceiptJobEnv.key(ACC1, d2), Arrays.asList(receipt(ACC1, d2, "S3_D_300.00")));
        expected.put(ReceiptJobEnv.key(ACC2, d1), Arrays.asList(receipt(ACC2, d1, "S4_C_8.00")));

        List<DownloadListTask> tasks = ReceiptJobEnv.runReceiptJob("CBHB_DC", 8);

        // The fourth task is ACC2 on d2, which has no transactions at the stub and no expected
        // entry.
        assertEquals(4, tasks.size());
        ReceiptJobEnv.assertOutcome(tasks, expected);
    }

    @Test
    public void framedExchangesAndReplyCodes() {
        // A download request for a file that was never placed gets the code E20001 back.
        assertEquals("E20001", SocketUtils.sendDownloadRequest(ACC1 + "_20240305_none.pdf", "127.0.0.1", bank.getPort()));
        String reply = SocketUtils.sendRequest(RequestPacker.detailPack(ACC1, "", "20240305", "2000012345"), "127.0.0.1", bank.getPort());
        // The detail query with the fourth argument 2000012345 parses to an empty list.
        assertEquals(0, ResponseParser.detailParser(reply, new ArrayList<>()).size());
        // The same query with that argument empty gets a reply that detailParser rejects by
        // throwing.
        String refused = SocketUtils.sendRequest(RequestPacker.detailPack(ACC1, "", "20240305", ""), "127.0.0.1", bank.getPort());
        assertThrows(ReceiptException.class, () -> ResponseParser.detailParser(refused, new ArrayList<>()));
        // The string is framed as length 000006 followed by the code E20001; downloadParser throws
        // on that code.
        assertThrows(ReceiptException.class, () -> ResponseParser.downloadParser("000006E20001"));
    }

    /**
     * A receipt at the bank (&lt;serial&gt;_&lt;D|C&gt;_&lt;amount&gt;.pdf) and the name the job gives it.
     */
    private static String receipt(String accNo, LocalDate date, String stem) throws Exception {
        String day = date.format(DateTimeFormatter.BASIC_ISO_DATE);
        ReceiptJobEnv.receipt(folder, accNo, date, stem + ".pdf");
        // The stem is serial_flag_amount.
        String[] parts = stem.split("_");
        // The flag is left out of the job's name. For example, ACC1 with S1_D_100.00 on 20240305
        // gives 2001234567000101_20240305_S1_100.00.pdf.
        return accNo + "_" + day + "_" + parts[0] + "_" + parts[2] + ".pdf";
    }
}
