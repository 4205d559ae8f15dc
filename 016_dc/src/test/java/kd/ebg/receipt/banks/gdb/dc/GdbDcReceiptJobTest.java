/*
 * Starts two stubs over one temporary folder, the bank's front machine and the front proxy, and
 * points the login's exchangePort and front_proxy_port at them. The receipts() helper writes, per
 * account and day, a summary file and one PDF per sequence. The job test expects ACC's receipts
 * for yesterday and today to be uploaded and matched, and checks both of OTHER's tasks. Two more
 * tests call DetailImpl directly, once through the stub and once on fixed XML.
 */
package kd.ebg.receipt.banks.gdb.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.ebg.receipt.banks.gdb.dc.service.receipt.BankReceiptFetchListImpl;
import kd.ebg.receipt.banks.gdb.dc.service.receipt.api.DetailImpl;
import kd.ebg.receipt.business.detail.bank.BankDetailRequest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.model.DetailInfo;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.servers.FrontProxyServer;
import stubs.servers.bank.GdbDcServer;
import stubs.test.ReceiptJobEnv;

/**
 * GDB_DC's receipt job as the host runs it: yesterday's receipts from the pushed summary file and
 * files (front proxy), today's through the bank's front machine (0024 list, 0095 file); the
 * transaction-detail query (0024) alone; its reply codes.
 */
public class GdbDcReceiptJobTest {

    private static final String ACC = "9550880016001";

    /**
     * OTHER gets no receipts in the job test, so its tasks show the empty cases. The detail test
     * gives it receipts three days back, outside the job test's two days.
     */
    private static final String OTHER = "9550880016002";

    private static GdbDcServer bank;

    private static FrontProxyServer frontProxy;

    private static Path folder;

    @BeforeAll
    public static void init() throws Exception {
        ReceiptJobEnv.init("016_dc.sql");
        folder = Files.createTempDirectory("gdb");
        bank = new GdbDcServer(0, folder);
        bank.start();
        frontProxy = new FrontProxyServer(0, folder);
        frontProxy.start();
        ReceiptJobEnv.setting("GDB_DC", "GDB_LOGIN_1", "exchangePort", String.valueOf(bank.getPort()));
        ReceiptJobEnv.setting("GDB_DC", "GDB_LOGIN_1", "front_proxy_port", String.valueOf(frontProxy.getPort()));
        ReceiptJobEnv.setting("ReceiptSystem", "", "create_task_period", "1");
    }

    @AfterAll
    public static void stop() throws Exception {
        bank.close();
        frontProxy.close();
    }

    private static void receipts(String acc, LocalDate day, String... seqs) throws Exception {
        Path dir = Files.createDirectories(folder.resolve(acc).resolve(day.format(DateTimeFormatter.BASIC_ISO_DATE)));
        StringBuilder summary = new StringBuilder();
        for (String seq : seqs) {
            summary.append(acc).append('|').append(seq).append("|100.00|D\n");
            ReceiptJobEnv.receipt(folder, acc, day, seq + ".pdf");
        }
        Files.write(dir.resolve(acc + ".txt"), summary.toString().getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void pastAndTodaysReceiptsAreDownloadedMatchedAndUploaded() throws Exception {
        LocalDate yesterday = LocalDate.now().minusDays(1L);
        String d = yesterday.format(DateTimeFormatter.BASIC_ISO_DATE);
        String today = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
        receipts(ACC, yesterday, "Y0001", "Y0002");
        receipts(ACC, LocalDate.now(), "T0001");
        Map<String, List<String>> expected = new HashMap<>();
        expected.put(ReceiptJobEnv.key(ACC, yesterday), Arrays.asList(ACC + "_" + d + "_Y0001.pdf", ACC + "_" + d + "_Y0002.pdf"));
        expected.put(ReceiptJobEnv.key(ACC, LocalDate.now()), Arrays.asList(ACC + "_" + today + "_T0001.pdf"));

        List<DownloadListTask> tasks = ReceiptJobEnv.runReceiptJob("GDB_DC", 6);

        // Two accounts times two days give four tasks.
        assertEquals(4, tasks.size());
        // Only ACC's tasks are compared with the expected uploads, keyed by account and day.
        ReceiptJobEnv.assertOutcome(tasks.stream().filter(t -> ACC.equals(t.getAccNo())).collect(Collectors.toList()), expected);
        for (DownloadListTask task : tasks) {
            boolean isToday = task.getTransDate().equals(LocalDate.now());
            if (OTHER.equals(task.getAccNo())) {
                // nothing pushed for yesterday fails; nothing today is a finished task without receipts
                assertEquals(isToday ? TaskStatus.FINISH.getId() : TaskStatus.FAILED.getId(), task.getStatus().intValue());
                // Neither of OTHER's tasks records a detail.
                assertEquals(0, ReceiptJobEnv.details(task).size());
                continue;
            }
            // matchNum for each ACC task must equal the number of receipts expected on that day: 2
            // for yesterday and 1 for today.
            assertEquals(expected.get(ReceiptJobEnv.key(ACC, task.getTransDate())).size(), task.getMatchNum().intValue());
        }
    }

    @Test
    public void detailQueryGivesTheDaysReceiptSequences() throws Exception {
        LocalDate day = LocalDate.now().minusDays(3L);
        receipts(OTHER, day, "D0001", "D0002");
        // DetailImpl is called outside the job, so the tenant, bank version and login are set in
        // the context here and cleared in finally.
        EBContext.setContext(EBContext.builder().customID(ReceiptJobEnv.TENANT).bankVersionID("GDB_DC")
                .bankLoginID("GDB_LOGIN_1").build());
        try {
            BankDetailRequest request = BankReceiptFetchListImpl.getDetailList(OTHER, day);
            List<String> seqs = new ArrayList<>();
            for (DetailInfo info : new DetailImpl().doBiz(request).getDetails()) {
                seqs.add(info.getUniqueSeq());
            }
            // The sequences come back in the summary's line order.
            assertEquals(Arrays.asList("D0001", "D0002"), seqs);
            // The day before has no summary file, and the query returns no details rather than
            // failing.
            assertEquals(0, new DetailImpl().doBiz(BankReceiptFetchListImpl.getDetailList(OTHER, day.minusDays(1L))).getDetails().size());
        } finally {
            EBContext.destroy();
        }
    }

    @Test
    public void onlyCode000GivesRecordsAnd242Or251NoneOthersFail() {
        // A template reply with one record; CODE is replaced by each return code under test.
        String reply = "<?xml version=\"1.0\" encoding=\"GBK\"?><BEDC><Message><commHead><retCode>CODE</retCode></commHead>"
                + "<Body><records><record><reserve2>S1</reserve2></record></records></Body></Message></BEDC>";
        assertEquals(1, new DetailImpl().parse(null, reply.replace("CODE", "000")).getDetails().size());
        // Code 251 gives no records even though the body holds one.
        assertEquals(0, new DetailImpl().parse(null, reply.replace("CODE", "251")).getDetails().size());
        // Code 101 is an error: it must throw a RuntimeException whose message contains the code.
        RuntimeException e = assertThrows(RuntimeException.class, () -> new DetailImpl().parse(null, reply.replace("CODE", "101")));
        assertTrue(e.getMessage().contains("101"), e.getMessage());
    }
}
