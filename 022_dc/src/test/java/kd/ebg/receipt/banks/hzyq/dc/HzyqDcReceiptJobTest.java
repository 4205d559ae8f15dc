/*
 * Runs HZYQ_DC's receipt code against a bank stub and a front proxy stub that share one temp
 * folder. init loads 022_dc.sql, starts both stubs on port 0, and writes their ports into
 * HZYQ_LOGIN_1's exchangePort and front_proxy_port. The job test also checks each matched task's
 * match count. The second test calls HzyqFileParser and BankReceiptQueryImpl directly with
 * hand-built GBK replies.
 */
package kd.ebg.receipt.banks.hzyq.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ebg.receipt.banks.hzyq.dc.service.receipt.HzyqFileParser;
import kd.ebg.receipt.banks.hzyq.dc.service.receipt.api.BankReceiptQueryImpl;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.servers.FrontProxyServer;
import stubs.servers.bank.HzyqDcServer;
import stubs.test.ReceiptJobEnv;

/**
 * HZYQ_DC's receipt job: BY0010 (length-headed GBK XML) has the bank push the day's zip to the
 * front machine's folder, which the front proxy serves; the zip is unpacked, its PDFs renamed,
 * checked, matched and uploaded. A day without receipts has no zip and fails.
 */
public class HzyqDcReceiptJobTest {

    private static HzyqDcServer bank;

    private static FrontProxyServer frontProxy;

    private static Path folder;

    @BeforeAll
    public static void init() throws Exception {
        ReceiptJobEnv.init("022_dc.sql");
        folder = Files.createTempDirectory("hzyq");
        bank = new HzyqDcServer(0, folder);
        bank.start();
        frontProxy = new FrontProxyServer(0, folder);
        frontProxy.start();
        // The ports are written only after start, when the stubs report them.
        ReceiptJobEnv.setting("HZYQ_DC", "HZYQ_LOGIN_1", "exchangePort", String.valueOf(bank.getPort()));
        ReceiptJobEnv.setting("HZYQ_DC", "HZYQ_LOGIN_1", "front_proxy_port", String.valueOf(frontProxy.getPort()));
    }

    @AfterAll
    public static void stop() {
        frontProxy.close();
        bank.close();
    }

    @Test
    public void receiptJobFinishesDaysWithReceiptsAndFailsTheDayWithout() throws Exception {
        LocalDate yesterday = LocalDate.now().minusDays(1L);
        Map<String, List<String>> expected = new HashMap<>();
        // Each of three account-days gets one fixture, and the fourth task is the day without a
        // zip.
        expected.put(ReceiptJobEnv.key("8002200000001", yesterday), receipt("8002200000001", yesterday, "R01", "100.00"));
        expected.put(ReceiptJobEnv.key("8002200000001", yesterday.minusDays(1L)),
                receipt("8002200000001", yesterday.minusDays(1L), "R02", "8.50"));
        expected.put(ReceiptJobEnv.key("8002200000002", yesterday), receipt("8002200000002", yesterday, "R03", "20.00"));

        List<DownloadListTask> tasks = ReceiptJobEnv.runReceiptJob("HZYQ_DC", 14);

        assertEquals(4, tasks.size());
        ReceiptJobEnv.assertOutcome(tasks, expected);
        // Only tasks whose account-day has a fixture are checked, so the failed day is left out.
        // Each of those tasks must have matched exactly one receipt.
        tasks.stream().filter(task -> expected.containsKey(ReceiptJobEnv.key(task.getAccNo(), task.getTransDate())))
                .forEach(task -> assertEquals(1, task.getMatchNum().intValue()));
    }

    @Test
    public void fileNameTradeHeadAndReplyCodes() {
        HzyqFileParser parser = new HzyqFileParser();
        // The name splits on "_" into account, yyyyMMdd date and receipt number. Here that gives
        // 8002200000001, 2024-03-05 and R01.
        parser.setFileName("8002200000001_20240305_R01.pdf");
        assertEquals("8002200000001", parser.getAccNo());
        assertEquals(LocalDate.of(2024, 3, 5), parser.getDate());
        assertEquals("R01", parser.getReceiptNo());
        // headNumber prefixes the trade code. "BY0010" becomes "10BY0010".
        assertEquals("10BY0010", BankReceiptQueryImpl.headNumber("BY0010"));
        // retCode 0 with row orderSTT 0 returns without error. orderSTT 91 throws even under
        // retCode 0, and retCode 2 throws on its own.
        BankReceiptQueryImpl.receiptResponse(reply("0", "<row><orderSTT>0</orderSTT><orderSRR>x</orderSRR></row>"));
        assertThrows(ReceiptException.class, () -> BankReceiptQueryImpl.receiptResponse(
                reply("0", "<row><orderSTT>91</orderSTT><orderSRR>x</orderSRR></row>")));
        assertThrows(ReceiptException.class, () -> BankReceiptQueryImpl.receiptResponse(reply("2", "")));
    }

    /**
     * Every reply declares GBK and reports totalNum 1, whatever rows are given.
     */
    private static String reply(String code, String rows) {
        return "<?xml version=\"1.0\" encoding=\"GBK\"?><body><head><retCode>" + code + "</retCode><retMsg>m</retMsg></head>"
                + "<map><totalNum>1</totalNum></map><loopData>" + rows + "</loopData></body>";
    }

    /**
     * The fixture is named receiptNo_amount.pdf, and the expected uploaded name drops the amount.
     * For example, R01 with 100.00 on 2024-03-04 gives "8002200000001_20240304_R01.pdf".
     */
    private static List<String> receipt(String accNo, LocalDate day, String receiptNo, String amount) throws Exception {
        ReceiptJobEnv.receipt(folder, accNo, day, receiptNo + "_" + amount + ".pdf");
        return Arrays.asList(accNo + "_" + day.format(DateTimeFormatter.BASIC_ISO_DATE) + "_" + receiptNo + ".pdf");
    }
}
