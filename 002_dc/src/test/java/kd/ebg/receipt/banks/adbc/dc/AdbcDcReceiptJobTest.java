/*
 * Starts a stub ADBC_DC bank and a front proxy over one temporary folder, points the login's
 * settings at their ports, and then tests the bank's code three ways. The first test runs the
 * whole receipt job over seeded receipt files. The second runs the detail query over 51 files for
 * one day. The third checks the header packer and the receipt-reply parser on literal strings. The
 * helper receipt places each file before returning the name the job should produce, so the
 * expected map must be built before runReceiptJob runs.
 */
package kd.ebg.receipt.banks.adbc.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.ebg.receipt.banks.adbc.dc.service.Packer;
import kd.ebg.receipt.banks.adbc.dc.service.detail.DetailImpl;
import kd.ebg.receipt.banks.adbc.dc.service.receipt.api.ReceiptParser;
import kd.ebg.receipt.business.detail.bank.BankDetailRequest;
import kd.ebg.receipt.common.framework.bank.info.BankHeader;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.model.BankAcnt;
import kd.ebg.receipt.common.model.DetailInfo;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.servers.FrontProxyServer;
import stubs.servers.bank.AdbcDcServer;
import stubs.test.ReceiptJobEnv;

/**
 * ADBC_DC's receipt job: the transaction details (eb.qry.023.1) give the day's bank serials, the
 * receipt call (eb.qry.035.1) has each receipt put into the front machine's folder, which the front
 * proxy serves; the files are renamed, checked and uploaded. The day without transactions fails.
 * The details are also the bank's transaction-detail job: more than a page of them is read page by
 * page.
 */
public class AdbcDcReceiptJobTest {

    private static final String LOGIN = "ADBC_DC_LOGIN_1";

    private static final String ACC1 = "20344000100000010";

    private static final String ACC2 = "20344000100000020";

    private static AdbcDcServer bank;

    private static FrontProxyServer frontProxy;

    /**
     * The adbc subfolder the stub bank writes receipts into; the front proxy is given its parent,
     * so the files are served through the proxy.
     */
    private static Path folder;

    @BeforeAll
    public static void init() throws Exception {
        ReceiptJobEnv.init("002_dc.sql");
        Path front = Files.createTempDirectory("adbc-front");
        folder = Files.createDirectories(front.resolve("adbc"));
        // Port 0 lets the stub bind any free port; the real port is read back after start and
        // saved as the login's setting, so start must come before the setting calls.
        bank = new AdbcDcServer(0, folder);
        bank.start();
        frontProxy = new FrontProxyServer(0, front);
        frontProxy.start();
        ReceiptJobEnv.setting("ADBC_DC", LOGIN, "exchangePort", String.valueOf(bank.getPort()));
        ReceiptJobEnv.setting("ADBC_DC", LOGIN, "front_proxy_port", String.valueOf(frontProxy.getPort()));
    }

    @AfterAll
    public static void stop() throws Exception {
        frontProxy.close();
        bank.close();
    }

    @Test
    public void receiptJobFetchesEachSerialsReceipt() throws Exception {
        LocalDate d1 = LocalDate.now().minusDays(1L);
        LocalDate d2 = d1.minusDays(1L);
        Map<String, List<String>> expected = new HashMap<>();
        // Placing the files here, before the job runs, is what seeds the stub; for example ACC1 on
        // d1 with S1_D_100.00 is expected back as 20344000100000010_<d1 as
        // yyyyMMdd>_S1_100.00_0.pdf.
        expected.put(ReceiptJobEnv.key(ACC1, d1), Arrays.asList(receipt(ACC1, d1, "S1_D_100.00"), receipt(ACC1, d1, "S2_C_25.50")));
        expected.put(ReceiptJobEnv.key(ACC1, d2), Arrays.asList(receipt(ACC1, d2, "S3_D_300.00")));
        expected.put(ReceiptJobEnv.key(ACC2, d1), Arrays.asList(receipt(ACC2, d1, "S4_C_8.00")));

        List<DownloadListTask> tasks = ReceiptJobEnv.runReceiptJob("ADBC_DC", 8);

        // Four tasks come back while only three keys carry receipts; the remaining one is the day
        // without transactions that the class comment says fails.
        assertEquals(4, tasks.size());
        ReceiptJobEnv.assertOutcome(tasks, expected);
    }

    @Test
    public void detailsOfMoreThanAPageAreReadPageByPage() throws Exception {
        LocalDate day = LocalDate.of(2024, 3, 5);
        // Places 51 credits of 1.00 for ACC2 on one fixed day, with serials P001 to P051, so every
        // detail read back can be told apart.
        for (int i = 1; i <= 51; i++) {
            receipt(ACC2, day, String.format("P%03d_C_1.00", i));
        }
        // DetailImpl runs under this context: tenant, bank version, login and the detail business
        // name.
        EBContext.setContext(EBContext.builder().customID(ReceiptJobEnv.TENANT).bankVersionID("ADBC_DC").bankLoginID(LOGIN)
                .bizName("detail").build());
        BankAcnt acnt = new BankAcnt();
        acnt.setAccNo(ACC2);
        BankHeader header = new BankHeader();
        header.setAcnt(acnt);
        BankDetailRequest request = new BankDetailRequest();
        request.setHeader(header);
        request.setStartDate(day);
        request.setEndDate(day);

        List<DetailInfo> details = new DetailImpl().detail(request).getDetails();

        Set<String> serials = new HashSet<>();
        for (DetailInfo detail : details) {
            serials.add(detail.getPayBankDetailSeqID());
        }
        // 51 details with 51 distinct serials means no page was dropped or read twice, since a
        // repeated page would add duplicates that the set collapses.
        assertEquals(51, details.size());
        assertEquals(51, serials.size());
    }

    @Test
    public void headerCarriesTheBodyLengthAndFailuresThrow() {
        EBContext.setContext(EBContext.builder().customID(ReceiptJobEnv.TENANT).bankVersionID("ADBC_DC").bankLoginID(LOGIN).build());
        // Characters 35 to 49 must hold the trade code followed by XML, and the given length 1234
        // must appear zero-padded in the fixed tail.
        String head = Packer.createHeadMessage("eb.qry.035.1", "1234");
        assertTrue(head.startsWith("{H:DEMOUSER01ADBCBEDC"), head);
        assertTrue(head.endsWith("00000012341         }\r\n"), head);
        assertEquals("eb.qry.035.1XML", head.substring(35, 50));
        String ok = "{H:x}\r\n<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<Document xmlns=\"eb.qry.035.1\"><RspnInfo>"
                + "<ProcessCode>S0000</ProcessCode><ProcessResult/></RspnInfo><FileInfo><FileDetails><FilePath>/f/a.pdf"
                + "</FilePath></FileDetails></FileInfo></Document>";
        assertEquals("/f/a.pdf", ReceiptParser.getFileName(ok));
        // Swapping S0000 for E1001 in the same reply turns the result into a ReceiptException.
        assertThrows(ReceiptException.class, () -> ReceiptParser.getFileName(ok.replace("S0000", "E1001")));
    }

    /**
     * A receipt at the bank (&lt;serial&gt;_&lt;D|C&gt;_&lt;amount&gt;.pdf) and the name the job gives it.
     */
    private static String receipt(String accNo, LocalDate date, String stem) throws Exception {
        String day = date.format(DateTimeFormatter.BASIC_ISO_DATE);
        ReceiptJobEnv.receipt(folder, accNo, date, stem + ".pdf");
        String[] parts = stem.split("_");
        // Trace: ACC2, d1, S4_C_8.00 splits into S4, C and 8.00 and returns
        // ACC2_<day>_S4_8.00_1.pdf; the flag D becomes 0 and every other flag becomes 1.
        return accNo + "_" + day + "_" + parts[0] + "_" + parts[2] + "_" + ("D".equals(parts[1]) ? "0" : "1") + ".pdf";
    }
}
