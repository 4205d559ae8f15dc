/*
 * Runs the CCIP receipt job end to end against a local bank server and a local file-port server
 * that are both given the same temporary folder. Receipts written into that folder before the run
 * are what the job is expected to collect. init wires both logins to the two servers through
 * ReceiptJobEnv settings before any test runs. The second test checks the round trip of the
 * file-name parser and the short name registered for the bank version.
 */
package kd.ebg.receipt.banks.ccb.ccip;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ebg.receipt.banks.ccb.ccip.service.receipt.CCBCCIPFileParser;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.frame.Bank;
import kd.ebg.receipt.common.framework.frame.BankBundleManager;
import kd.ebg.receipt.common.framework.frame.BankVersion;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.servers.FrontProxyServer;
import stubs.servers.bank.CcbCcipServer;
import stubs.test.ReceiptJobEnv;

/**
 * CCB_CCIP's receipt job through its front machine's replacement (new interface P1CCMW006 list and
 * P1CCMW001 file, streams from the file port) and pushed receipts at the front proxy; then the rules
 * the job rests on.
 */
public class CcbCcipReceiptJobTest {

    private static final String ACC1 = "31050161000000001";

    private static final String ACC4 = "31050161000000004";

    private static CcbCcipServer bank;

    private static FrontProxyServer filePort;

    private static Path folder;

    @BeforeAll
    public static void init() throws Exception {
        ReceiptJobEnv.init("007_ccip.sql");
        folder = Files.createTempDirectory("ccb_ccip");
        // Port 0 is passed, and the port actually used is read back with getPort for the settings
        // below.
        bank = new CcbCcipServer(0, folder);
        bank.start();
        filePort = new FrontProxyServer(0, folder);
        filePort.start();
        // Both logins send their exchanges to the bank server and fetch files from the file-port
        // server.
        for (String login : Arrays.asList("CCB_CCIP_LOGIN_1", "CCB_CCIP_LOGIN_2")) {
            ReceiptJobEnv.setting("CCB_CCIP", login, "exchangePort", String.valueOf(bank.getPort()));
            ReceiptJobEnv.setting("CCB_CCIP", login, "frontProxy_Port", String.valueOf(filePort.getPort()));
        }
        // Only the second login also gets front_proxy_port, which points at the same file-port
        // server.
        ReceiptJobEnv.setting("CCB_CCIP", "CCB_CCIP_LOGIN_2", "front_proxy_port", String.valueOf(filePort.getPort()));
        // The first login is switched to the P1CCMW006 list interface; the second login is not
        // given this setting.
        ReceiptJobEnv.setting("CCB_CCIP", "CCB_CCIP_LOGIN_1", "downloadReceiptMod", "P1CCMW006");
        // This switch is set with an empty login id, unlike the per-login settings above.
        ReceiptJobEnv.setting("CCB_CCIP", "", "CCB_CCIP_IS_USER_NEW_API", "是");
    }

    @AfterAll
    public static void stop() {
        filePort.close();
        bank.close();
    }

    @Test
    public void receiptJobTakesNewInterfaceAndPushedReceipts() throws Exception {
        LocalDate day1 = LocalDate.now().minusDays(1L);
        String d1 = day(1);
        // Stored names carry the receipt number, amount and a D or C flag. For R0001_100.00_D.pdf
        // the expected output is account-day-R0001-100.00-dayR0001-D.pdf, as built in the expected
        // map below.
        ReceiptJobEnv.receipt(folder, ACC1, day1, "R0001_100.00_D.pdf");
        ReceiptJobEnv.receipt(folder, ACC1, day1, "R0002_25.50_C.pdf");
        // Written straight under push/ instead of through ReceiptJobEnv.receipt, as a receipt for
        // a second account two days back. It is expected under exactly the same name.
        file("push/" + ACC4 + "-" + day(2) + "-P0401.pdf");
        Map<String, List<String>> expected = new HashMap<>();
        expected.put(ReceiptJobEnv.key(ACC1, day1), Arrays.asList(
                ACC1 + "-" + d1 + "-R0001-100.00-" + d1 + "R0001-D.pdf", ACC1 + "-" + d1 + "-R0002-25.50-" + d1 + "R0002-C.pdf"));
        expected.put(ReceiptJobEnv.key(ACC4, LocalDate.now().minusDays(2L)), Arrays.asList(ACC4 + "-" + day(2) + "-P0401.pdf"));

        // runReceiptJob is given 8, and the test then requires exactly 8 tasks.
        List<DownloadListTask> tasks = ReceiptJobEnv.runReceiptJob("CCB_CCIP", 8);

        assertEquals(8, tasks.size());
        ReceiptJobEnv.assertOutcome(tasks, expected);
        // Matched counts are checked only for days that have expected files: 2 for ACC1 on day 1
        // and 1 for ACC4 on day 2.
        for (DownloadListTask task : tasks) {
            List<String> files = expected.get(ReceiptJobEnv.key(task.getAccNo(), task.getTransDate()));
            if (files != null) {
                assertEquals(files.size(), task.getMatchNum().intValue());
            }
        }
    }

    @Test
    public void fileNamesCarryTheReceiptAndTheNewInterfacesDebitCredit() {
        // The parser calls below run after the context is set to the first login, the one switched
        // to P1CCMW006 in init.
        EBContext.setContext(EBContext.builder().customID(ReceiptJobEnv.TENANT).bankVersionID("CCB_CCIP")
                .bankLoginID("CCB_CCIP_LOGIN_1").build());
        CCBCCIPFileParser parser = new CCBCCIPFileParser();
        // Round trip: a name built from the account, 5 March 2024, receipt R9 and amount 10.00
        // must parse back to the same four values.
        parser.setFileName(CCBCCIPFileParser.createFileName(ACC1, LocalDate.of(2024, 3, 5), "R9", "10.00"));
        assertEquals(ACC1, parser.getAccNo());
        assertEquals(LocalDate.of(2024, 3, 5), parser.getDate());
        assertEquals("R9", parser.getReceiptNo());
        assertEquals("10.00", parser.getAmount());
        parser = new CCBCCIPFileParser();
        // The new-interface name takes the debit/credit flag as its last argument, and D must come
        // back from getCdFlag.
        parser.setFileName(CCBCCIPFileParser.createFileNameByNewApi(ACC1, LocalDate.of(2024, 3, 5), "10.00", "L9", "T9", "D"));
        assertEquals("D", parser.getCdFlag());
        // Every bank that has a CCB_CCIP version must report the asserted short name. If no bank
        // has that version, the loop asserts nothing.
        for (Bank bank : BankBundleManager.getInstance().getBanks()) {
            for (BankVersion version : bank.getBankVersions()) {
                if ("CCB_CCIP".equals(version.getBankVersionID())) {
                    assertEquals("CCB", bank.getBankShortName());
                }
            }
        }
    }

    /**
     * Formats a day counted back from today as yyyyMMdd, the form used in the expected file names;
     * day(2) is the day before yesterday.
     */
    private static String day(long daysAgo) {
        return LocalDate.now().minusDays(daysAgo).format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    /**
     * Creates any missing parent folders, then writes a short text that starts with a PDF header
     * and ends with the relative path, so each file's content differs.
     */
    private static void file(String relative) throws Exception {
        Path file = folder.resolve(relative);
        Files.createDirectories(file.getParent());
        Files.write(file, ("%PDF-1.4 " + relative).getBytes(StandardCharsets.UTF_8));
    }
}
