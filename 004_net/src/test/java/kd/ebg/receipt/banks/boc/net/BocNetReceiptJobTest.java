/*
 * Tests the BOC_NET receipt job end to end against a stub bank server, and tests two parts on
 * their own: the file-name parser and the reply parser's token handling. init starts one stub,
 * backed by a temporary folder, and points the login's exchangePort setting at the stub's port.
 * All tests share that stub, which is closed after the last one. The receipt helper both places a
 * PDF at the stub and returns the name the job is expected to archive it under.
 */
package kd.ebg.receipt.banks.boc.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kd.ebg.receipt.banks.boc.net.service.receipt.BocNetFileParser;
import kd.ebg.receipt.banks.boc.net.service.receipt.util.BocNetParser;
import kd.ebg.receipt.common.cache.CosmicCache;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.servers.bank.BocNetServer;
import stubs.test.ReceiptJobEnv;

/**
 * BOC_NET's receipt job: sign-on for a token, then b2e0500 lists the day's receipts with their files
 * (5 s between calls, as the bank requires); the files are stored, checked, matched and uploaded.
 * The day without receipts fails.
 */
public class BocNetReceiptJobTest {

    /**
     * The bank login that the exchangePort setting and the cached-token key are both built on.
     */
    private static final String LOGIN = "BOC_NET_LOGIN_1";

    private static final String ACC1 = "456712345678";

    private static final String ACC2 = "456787654321";

    private static BocNetServer bank;

    private static Path folder;

    @BeforeAll
    public static void init() throws Exception {
        ReceiptJobEnv.init("004_net.sql");
        folder = Files.createTempDirectory("boc");
        // The stub serves receipts from this folder; getPort supplies the port it actually listens
        // on for the setting below.
        bank = new BocNetServer(0, folder);
        bank.start();
        ReceiptJobEnv.setting("BOC_NET", LOGIN, "exchangePort", String.valueOf(bank.getPort()));
    }

    @AfterAll
    public static void stop() {
        bank.close();
    }

    @Test
    public void receiptJobSignsOnAndTakesTheListsFiles() throws Exception {
        // Receipts are placed for three account-days: two for ACC1 on d1, one for ACC1 on d2 and
        // one for ACC2 on d1, where d2 is the day before d1.
        LocalDate d1 = LocalDate.now().minusDays(1L);
        LocalDate d2 = d1.minusDays(1L);
        Map<String, List<String>> expected = new HashMap<>();
        expected.put(ReceiptJobEnv.key(ACC1, d1), Arrays.asList(receipt(ACC1, d1, "V1_D_100.00"), receipt(ACC1, d1, "V2_C_25.50")));
        expected.put(ReceiptJobEnv.key(ACC1, d2), Arrays.asList(receipt(ACC1, d2, "V3_D_300.00")));
        expected.put(ReceiptJobEnv.key(ACC2, d1), Arrays.asList(receipt(ACC2, d1, "V4_C_8.00")));

        List<DownloadListTask> tasks = ReceiptJobEnv.runReceiptJob("BOC_NET", 8);

        // Four tasks are expected while only three account-days get files; the fourth is ACC2 on
        // d2, which has nothing placed and is not in expected.
        assertEquals(4, tasks.size());
        ReceiptJobEnv.assertOutcome(tasks, expected);
        // Tasks with an expected list must report one match per file, for example 2 for ACC1 on
        // d1; tasks absent from expected give null and are skipped.
        for (DownloadListTask task : tasks) {
            List<String> files = expected.get(ReceiptJobEnv.key(task.getAccNo(), task.getTransDate()));
            if (files != null) {
                assertEquals(files.size(), task.getMatchNum().intValue());
            }
        }
    }

    @Test
    public void fileNameGivesAccountDateVoucherAmountAndFlag() {
        BocNetFileParser parser = new BocNetFileParser();
        // The layout is account_yyyyMMdd_voucher_amount_flag.pdf, so 20240305 must come back as
        // 2024-03-05 and the flag must be taken from after the amount.
        parser.setFileName(ACC1 + "_20240305_V1_100.00_D.pdf");
        assertEquals(ACC1, parser.getAccNo());
        assertEquals(LocalDate.of(2024, 3, 5), parser.getDate());
        assertEquals("V1", parser.getReceiptNo());
        assertEquals("100.00", parser.getAmount());
        assertEquals("D", parser.getCdFlag());
    }

    @Test
    public void refusalsThrowAndAnInvalidTokenIsForgotten() {
        EBContext.setContext(EBContext.builder().customID(ReceiptJobEnv.TENANT).bankVersionID("BOC_NET").bankLoginID(LOGIN).build());
        // The key is tenant_login_token. Removing it first matters because putIfAbsentWithExpire
        // keeps any value already there, so without the removal the cached value might not be
        // "old".
        String key = ReceiptJobEnv.TENANT + "_" + LOGIN + "_token";
        CosmicCache.remove(key);
        CosmicCache.putIfAbsentWithExpire(key, "old", 10, TimeUnit.MINUTES);
        String tooSoon = "<b2e><head><rspcode>E103</rspcode><rspmsg>x</rspmsg></head><body/></b2e>";
        // A refusal with a code other than the token-invalid one throws but leaves the cached
        // token untouched.
        assertThrows(ReceiptException.class, () -> BocNetParser.getBody(tooSoon));
        assertEquals("old", CosmicCache.get(key));
        // The same reply with the token-invalid code throws as well, and this time the cached
        // token is gone.
        assertThrows(ReceiptException.class, () -> BocNetParser.getBody(tooSoon.replace("E103", "E102")));
        assertNull(CosmicCache.get(key));
        // A success reply returns the body, from which the token child t1 is read.
        assertEquals("t1", BocNetParser.getBody("<b2e><head><rspcode>0000</rspcode></head><body><token>t1</token></body></b2e>")
                .getChildText("token"));
    }

    /**
     * A receipt at the bank (&lt;vchnum&gt;_&lt;D|C&gt;_&lt;amount&gt;.pdf) and the name the job gives it.
     */
    private static String receipt(String accNo, LocalDate date, String stem) throws Exception {
        String day = date.format(DateTimeFormatter.BASIC_ISO_DATE);
        ReceiptJobEnv.receipt(folder, accNo, date, stem + ".pdf");
        // The stem is voucher_flag_amount, so parts holds voucher, flag and amount in that order.
        String[] parts = stem.split("_");
        // The archive name moves the amount before the flag. For example, ACC1 with V1_D_100.00 on
        // 20240305 gives 456712345678_20240305_V1_100.00_D.pdf.
        return accNo + "_" + day + "_" + parts[0] + "_" + parts[2] + "_" + parts[1] + ".pdf";
    }
}
