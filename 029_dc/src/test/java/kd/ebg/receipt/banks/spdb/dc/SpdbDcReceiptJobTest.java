/*
 * Exercises SPDB_DC against one SpdbDcServer that answers both the bisafe sign port and the
 * file-transfer port. The job test seeds yesterday's receipts for two accounts and one of today's
 * receipts under an accept number, runs the job, and checks the outcome and a single match per
 * expected task. The other two tests call the parser and DY47Impl.recv directly, with a bank login
 * bound to EBContext that is cleared after each test.
 */
package kd.ebg.receipt.banks.spdb.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ebg.receipt.banks.spdb.dc.service.receipt.SPDBDCFileParser;
import kd.ebg.receipt.banks.spdb.dc.service.receipt.api.DY47Impl;
import kd.ebg.receipt.banks.spdb.dc.service.receipt.api.Signature;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.servers.bank.SpdbDcServer;
import stubs.test.ReceiptJobEnv;

/**
 * SPDB_DC's receipt job through its bisafe replacement: past days by WJ01 (a zip per account and
 * day), today by DY47 and WJ12; an account or day without receipts fails. Then the rules the job
 * rests on: the file-name parser and DY47's reply codes and paging.
 */
public class SpdbDcReceiptJobTest {

    /**
     * Replies are framed and byte-counted in GBK, the charset the production code reads them with.
     */
    private static final Charset GBK = Charset.forName("GBK");

    private static SpdbDcServer bank;

    private static Path folder;

    @BeforeAll
    public static void init() throws Exception {
        ReceiptJobEnv.init("029_dc.sql");
        folder = Files.createTempDirectory("spdb");
        bank = new SpdbDcServer(0, folder);
        bank.start();
        // Both ports point at the same server, so signing, verifying and WJ01 downloads all reach
        // it.
        for (String key : Arrays.asList("biSignPort", "biSafeFilePort")) {
            ReceiptJobEnv.setting("SPDB_DC", "SPDB_LOGIN_1", key, String.valueOf(bank.getPort()));
        }
    }

    @AfterAll
    public static void stop() {
        bank.close();
    }

    @AfterEach
    public void leaveContext() {
        // Destroying the context after each test keeps the login bound by bindLogin from carrying
        // over into the next test.
        EBContext.destroy();
    }

    @Test
    public void receiptJobFetchesPastDaysByWj01AndTodayByDy47() throws Exception {
        LocalDate today = LocalDate.now();
        LocalDate yesterday = today.minusDays(1L);
        // BASIC_ISO_DATE gives yyyyMMdd, the form used in the receipt file names.
        String t = today.format(DateTimeFormatter.BASIC_ISO_DATE);
        String y = yesterday.format(DateTimeFormatter.BASIC_ISO_DATE);
        Map<String, List<String>> files = new HashMap<>();
        // Yesterday's receipts use the bank's long names. The second one has an extra field after
        // the amount, a variant the parser test also covers.
        files.put(ReceiptJobEnv.key("6229000000001", yesterday), Collections.singletonList(ReceiptJobEnv.receipt(folder,
                "6229000000001", yesterday, "6229000000001_6229888800001_R1_C_CNY_100.00_" + y + ".pdf")));
        files.put(ReceiptJobEnv.key("6229000000002", yesterday), Collections.singletonList(ReceiptJobEnv.receipt(folder,
                "6229000000002", yesterday, "6229000000002_6229888800001_R2_D_8.00_X_" + y + ".pdf")));
        // Today's receipt is stored only under its accept number A3. It is expected back as
        // account_date_A3_date, the same-day form the parser reads.
        ReceiptJobEnv.receipt(folder, "6229000000001", today, "A3.pdf");
        files.put(ReceiptJobEnv.key("6229000000001", today), Collections.singletonList("6229000000001_" + t + "_A3_" + t + ".pdf"));

        List<DownloadListTask> tasks = ReceiptJobEnv.runReceiptJob("SPDB_DC", 6);

        // Of the six tasks, the three without a key in files are the ones given no receipts.
        assertEquals(6, tasks.size());
        ReceiptJobEnv.assertOutcome(tasks, files);
        // Only the tasks that have a receipt are checked here, and each of them must have matched
        // exactly one.
        tasks.stream().filter(task -> files.containsKey(ReceiptJobEnv.key(task.getAccNo(), task.getTransDate())))
                .forEach(task -> assertEquals(1, task.getMatchNum().intValue()));
    }

    @Test
    public void parserReadsTheBankNamesAndTheSameDayNames() {
        bindLogin();
        SPDBDCFileParser parser = new SPDBDCFileParser();
        // In both long names the account is the first field, the receipt number the third and the
        // date the last. The amount is the sixth field in this name and the fifth in the next one.
        parser.setFileName("6229000000001_6229888800001_R1_C_CNY_100.00_20240102.pdf");
        assertEquals("6229000000001", parser.getAccNo());
        assertEquals("R1", parser.getReceiptNo());
        assertEquals("100.00", parser.getAmount());
        assertEquals(LocalDate.of(2024, 1, 2), parser.getDate());
        parser.setFileName("6229000000001_6229888800001_R2_D_8.00_X_20240102.pdf");
        assertEquals("8.00", parser.getAmount());
        // The same-day name has four fields: account, date, accept number, date.
        parser.setFileName("6229000000001_20240102_A3_20240102.pdf");
        assertEquals("6229000000001", parser.getAccNo());
        assertEquals("A3", parser.getReceiptNo());
        assertEquals(LocalDate.of(2024, 1, 2), parser.getDate());
    }

    @Test
    public void dy47PagesOnAFullPageAndFailsOnAResultCodeOrAnEmptyList() throws Exception {
        // reply signs through Signature, which reads the login's config via EBContext, so a login
        // is bound first.
        bindLogin();
        StringBuilder page = new StringBuilder();
        for (int i = 1; i <= 10; i++) {
            page.append("<list><result>0</result><resultMsg/><acceptNo>A").append(i).append("</acceptNo></list>");
        }
        // A full page of 10 out of a total of 25 means more pages remain, which isBool reports as
        // true. The accept numbers come back in list order.
        List<String> acceptNos = DY47Impl.getInstance().recv(reply("<body><totalNumber>25</totalNumber><lists>" + page + "</lists></body>"));
        assertEquals(10, acceptNos.size());
        assertEquals("A1", acceptNos.get(0));
        assertTrue(DY47Impl.getInstance().isBool());

        // A list entry with result 1 makes recv fail, and the exception message carries its
        // resultMsg.
        Exception refused = assertThrows(Exception.class, () -> DY47Impl.getInstance().recv(reply(
                "<body><totalNumber>1</totalNumber><lists><list><result>1</result><resultMsg>账号未签约</resultMsg></list></lists></body>")));
        assertTrue(refused.getMessage().contains("账号未签约"), refused.getMessage());
        // A list that is empty with a total of 0 also fails, instead of returning an empty list.
        assertThrows(Exception.class, () -> DY47Impl.getInstance().recv(reply("<body><totalNumber>0</totalNumber><lists/></body>")));
    }

    private static void bindLogin() {
        EBContext.setContext(EBContext.builder().customID(ReceiptJobEnv.TENANT).bankVersionID("SPDB_DC")
                .bankLoginID("SPDB_LOGIN_1").build());
    }

    /**
     * A DY47 reply as the bank frames it: 6-character length, then the packet whose body is signed
     * by the login's sign service.
     */
    private static ByteArrayInputStream reply(String body) {
        // The body text appears only inside the signature node, which recv has verified by the
        // same server.
        String packet = "<packet><head><transCode>DY47</transCode><returnCode>AAAAAAA</returnCode></head><body><signature>"
                + Signature.getInstance().sign(body) + "</signature></body></packet>";
        // %-6d left-aligns the count and pads it with spaces to six characters: a 200-byte packet
        // gives "206" followed by three spaces.
        String framed = String.format("%-6d", packet.getBytes(GBK).length + 6) + packet;
        return new ByteArrayInputStream(framed.getBytes(GBK));
    }
}
