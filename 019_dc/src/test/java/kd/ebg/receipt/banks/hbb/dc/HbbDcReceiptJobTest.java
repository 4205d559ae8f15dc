/*
 * Runs HBB_DC's receipt code against stub servers. init loads 019_dc.sql and starts the bank stub
 * and the front proxy stub on port 0, both sharing one temp folder. It then writes the ports they
 * report into login HBB_LOGIN_1's settings, so the job reaches the stubs. One test runs the whole
 * job end to end. The other two call RequestPack and ReponsePars directly with hand-built replies.
 */
package kd.ebg.receipt.banks.hbb.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ebg.receipt.banks.hbb.dc.service.receipt.info.DetailInfo;
import kd.ebg.receipt.banks.hbb.dc.service.receipt.util.ReponsePars;
import kd.ebg.receipt.banks.hbb.dc.service.receipt.util.RequestPack;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.servers.FrontProxyServer;
import stubs.servers.bank.HbbDcServer;
import stubs.test.ReceiptJobEnv;

/**
 * HBB_DC's receipt job: ReceiptQry lists the day's receipts at the bank's gateway, ReceiptApply has
 * the day's zip pushed to the front machine's folder, which the front proxy serves; the zip is
 * unpacked, the files renamed, checked and uploaded. A day without receipts fails.
 */
public class HbbDcReceiptJobTest {

    private static HbbDcServer bank;

    private static FrontProxyServer frontProxy;

    /**
     * The same folder is given to both stubs and to ReceiptJobEnv.receipt when fixtures are made.
     */
    private static Path folder;

    @BeforeAll
    public static void init() throws Exception {
        ReceiptJobEnv.init("019_dc.sql");
        folder = Files.createTempDirectory("hbb");
        bank = new HbbDcServer(0, folder);
        bank.start();
        frontProxy = new FrontProxyServer(0, folder);
        frontProxy.start();
        // The ports are written only after start, because a server started on port 0 knows its
        // port only then.
        ReceiptJobEnv.setting("HBB_DC", "HBB_LOGIN_1", "exchangePort", String.valueOf(bank.getPort()));
        ReceiptJobEnv.setting("HBB_DC", "HBB_LOGIN_1", "front_proxy_port", String.valueOf(frontProxy.getPort()));
    }

    @AfterAll
    public static void stop() {
        // The stubs are closed in the reverse order of their start.
        frontProxy.close();
        bank.close();
    }

    @Test
    public void receiptJobFinishesDaysWithReceiptsAndFailsTheDayWithout() throws Exception {
        LocalDate yesterday = LocalDate.now().minusDays(1L);
        Map<String, List<String>> expected = new HashMap<>();
        // Three account-days each get one fixture. The run yields four tasks, and the fourth task,
        // with no key in expected, is the day without receipts.
        expected.put(ReceiptJobEnv.key("8001900000001", yesterday), receipt("8001900000001", yesterday, "J01_H901_100.00.pdf"));
        expected.put(ReceiptJobEnv.key("8001900000001", yesterday.minusDays(1L)),
                receipt("8001900000001", yesterday.minusDays(1L), "J02_H902_8.50.pdf"));
        expected.put(ReceiptJobEnv.key("8001900000002", yesterday), receipt("8001900000002", yesterday, "J03_H903_20.00.pdf"));

        List<DownloadListTask> tasks = ReceiptJobEnv.runReceiptJob("HBB_DC", 8);

        assertEquals(4, tasks.size());
        ReceiptJobEnv.assertOutcome(tasks, expected);
    }

    @Test
    public void requestsNameTheTradeAndTheListNamesThePdfInTheZip() {
        String query = RequestPack.receiptDetailt("8001900000001", "20240305");
        assertTrue(query.contains("<TrsCode>ReceiptQry</TrsCode>") && query.contains("<acNo>8001900000001</acNo>")
                && query.contains("<transDate>20240305</transDate>"), query);
        assertTrue(RequestPack.receiptDownload("8001900000001", "20240305").contains("<TrsCode>ReceiptApply</TrsCode>"));
        // With acNo A1 and hisJnlNo 99, the listed PDF name is "A199.pdf": acNo, then hisJnlNo,
        // then ".pdf". JNLNO is read from Jnlno.
        List<DetailInfo> list = ReponsePars.detailParser(reply("00000000", "<list><acNo>A1</acNo><transDate>20240305</transDate>"
                + "<Jnlno>J1</Jnlno><amount>1.00</amount><hisJnlNo>99</hisJnlNo></list>"));
        assertEquals("A199.pdf", list.get(0).getPDFFILENAME());
        assertEquals("J1", list.get(0).getJNLNO());
    }

    @Test
    public void applyDoneOrDoingIsSuccessAndOtherCodesThrow() {
        // Code "validation.apply.has.done.or.doing" makes receiptParser return true, so an apply
        // already made counts as success. Code 00000001 makes it throw, and code E0001 makes
        // detailParser throw.
        assertTrue(ReponsePars.receiptParser(reply("validation.apply.has.done.or.doing", "")));
        assertThrows(ReceiptException.class, () -> ReponsePars.receiptParser(reply("00000001", "")));
        assertThrows(ReceiptException.class, () -> ReponsePars.detailParser(reply("E0001", "")));
    }

    /**
     * The return code goes in Head/IBSReturnCode with the fixed message "m". The test reads the
     * list under code 00000000.
     */
    private static String reply(String code, String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Message><Head><IBSReturnCode>" + code
                + "</IBSReturnCode><IBSReturnMsg>m</IBSReturnMsg></Head><Body>" + body + "</Body></Message>";
    }

    /**
     * The name returned by ReceiptJobEnv.receipt loses ".pdf" and is split on "_", and the
     * expected name keeps parts 0 and 2. For example, if "J01_H901_100.00.pdf" comes back for day
     * 2024-03-04, the parts are J01, H901 and 100.00, giving
     * "8001900000001_2024-03-04_J01_100.00.pdf".
     */
    private static List<String> receipt(String accNo, LocalDate day, String name) throws Exception {
        String[] parts = ReceiptJobEnv.receipt(folder, accNo, day, name).replace(".pdf", "").split("_");
        return Arrays.asList(accNo + "_" + day + "_" + parts[0] + "_" + parts[2] + ".pdf");
    }
}
