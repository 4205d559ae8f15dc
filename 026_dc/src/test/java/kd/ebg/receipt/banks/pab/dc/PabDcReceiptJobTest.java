/*
 * Tests the PAB_DC receipt job end to end against a local bank stub and a front proxy stub, and
 * then checks message packing and list parsing directly. The bank stub drops delivered files under
 * front/pab, and the front proxy serves the whole front folder, so the download step finds them
 * there. Both stubs start once per class, and the PAB_LOGIN_1 settings point at their ports.
 */
package kd.ebg.receipt.banks.pab.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ebg.receipt.banks.pab.dc.service.receipt.util.HistoryReceiptInfo;
import kd.ebg.receipt.banks.pab.dc.service.receipt.util.ReceiptInfo;
import kd.ebg.receipt.banks.pab.dc.service.receipt.util.RequestPacker;
import kd.ebg.receipt.banks.pab.dc.service.receipt.util.ResponseParser;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.servers.FrontProxyServer;
import stubs.servers.bank.PabDcServer;
import stubs.test.ReceiptJobEnv;

/**
 * PAB_DC's receipt job: ELC002 lists the day's zip and FILE03 has the front machine deliver it
 * (222-byte head + GBK XML over tcp); the download step takes it from the front proxy and unpacks it.
 */
public class PabDcReceiptJobTest {

    /**
     * Messages are counted and sliced as GBK bytes, matching the charset the head's length field
     * is measured in.
     */
    private static final Charset GBK = Charset.forName("GBK");

    private static final String ACC_1 = "1526000001";

    private static final String ACC_2 = "1526000002";

    private static PabDcServer bank;

    private static FrontProxyServer frontProxy;

    /**
     * Root folder shared by both stubs: the bank writes into its pab subfolder and the proxy
     * serves from the root.
     */
    private static Path front;

    @BeforeAll
    public static void init() throws Exception {
        ReceiptJobEnv.init("026_dc.sql");
        front = Files.createTempDirectory("front");
        bank = new PabDcServer(0, Files.createDirectories(front.resolve("pab")));
        bank.start();
        frontProxy = new FrontProxyServer(0, front);
        frontProxy.start();
        ReceiptJobEnv.setting("PAB_DC", "PAB_LOGIN_1", "exchangePort", String.valueOf(bank.getPort()));
        ReceiptJobEnv.setting("PAB_DC", "PAB_LOGIN_1", "front_proxy_port", String.valueOf(frontProxy.getPort()));
    }

    @AfterAll
    public static void stop() throws Exception {
        bank.close();
        frontProxy.close();
    }

    @Test
    public void receiptJobUnpacksTheDeliveredZipsAndFailsADayWithout() throws Exception {
        LocalDate day1 = LocalDate.now().minusDays(1L);
        LocalDate day2 = day1.minusDays(1L);
        Map<String, List<String>> expected = new HashMap<>();
        // ACC_2 on day2 has no seeded receipts, so only three of the four tasks have expected
        // files.
        expected.put(ReceiptJobEnv.key(ACC_1, day1), Arrays.asList(receipt(ACC_1, day1, "P0001"), receipt(ACC_1, day1, "P0002")));
        expected.put(ReceiptJobEnv.key(ACC_1, day2), Arrays.asList(receipt(ACC_1, day2, "P0003")));
        expected.put(ReceiptJobEnv.key(ACC_2, day1), Arrays.asList(receipt(ACC_2, day1, "P0004")));

        List<DownloadListTask> tasks = ReceiptJobEnv.runReceiptJob("PAB_DC", 8);

        assertEquals(4, tasks.size());
        ReceiptJobEnv.assertOutcome(tasks, expected);
        // The empty day must fail with the bank's no-records text "没有满足条件记录" in the task's error
        // message.
        tasks.stream().filter(task -> ACC_2.equals(task.getAccNo()) && day2.equals(task.getTransDate()))
                .forEach(task -> assertTrue(task.getExpmsg().contains("没有满足条件记录"), task.getExpmsg()));
    }

    @Test
    public void headIs222BytesWithTheBodyLengthAndReadsBack() throws Exception {
        // Packing reads the bank login settings from the context, so the context is set only
        // around the packing call and destroyed right after.
        EBContext.setContext(EBContext.builder().customID(ReceiptJobEnv.TENANT).bankVersionID("PAB_DC")
                .bankLoginID("PAB_LOGIN_1").build());
        String message = RequestPacker.receiptDetailRequest("ELC002", ACC_1, "20240105");
        EBContext.destroy();
        byte[] bytes = message.getBytes(GBK);
        // The head's bytes 30 to 39 hold the body length, and the total must be exactly 222 plus
        // that length.
        int bodyLength = Integer.parseInt(new String(bytes, 30, 10, GBK));
        assertEquals(222 + bodyLength, bytes.length);
        // The transaction code sits in the head at bytes 40 to 45.
        assertEquals("ELC002", new String(bytes, 40, 6, GBK));
        // Parsing a request rather than a reply shows the parser splits head and body by position:
        // the return code comes back empty and the body is returned unchanged.
        ReceiptInfo info = ResponseParser.responseParser(message);
        assertEquals("", info.getReturnCode());
        assertTrue(info.getXmlStr().contains("<Account>1526000001</Account>"), info.getXmlStr());
        assertEquals(new String(bytes, 222, bodyLength, GBK), info.getXmlStr());
    }

    @Test
    public void listRepliesAndNoRecords() {
        String fields = "<FileName>a.zip</FileName><FilePath>p</FilePath><RandomPwd>k</RandomPwd><SignData/><HashData>h</HashData>";
        // For ELC002 the fields sit directly under Result and form one file entry.
        List<HistoryReceiptInfo> elc = ResponseParser.responseXMLParser("<Result>" + fields + "</Result>", "ELC002");
        assertEquals("a.zip", elc.get(0).getFileName());
        assertEquals("k", elc.get(0).getRandomPwd());
        // For F00101 each list element is a separate entry, so two lists give two files in order.
        List<HistoryReceiptInfo> f = ResponseParser.responseXMLParser("<Result><list>" + fields + "</list><list>"
                + fields.replace("a.zip", "b.pdf") + "</list></Result>", "F00101");
        assertEquals(2, f.size());
        assertEquals("b.pdf", f.get(1).getFileName());
        // A Result holding only the no-records text makes the parser throw instead of returning an
        // empty list.
        assertThrows(RuntimeException.class, () -> ResponseParser.responseXMLParser("<Result>没有满足条件记录</Result>", "ELC002"));
    }

    private static String receipt(String accNo, LocalDate day, String serial) throws Exception {
        // Builds accNo_yyyyMMdd_serial.pdf; for example ACC_1 with serial P0001 gives 1526000001_,
        // then the eight-digit day, then _P0001.pdf.
        String name = accNo + "_" + day.format(DateTimeFormatter.BASIC_ISO_DATE) + "_" + serial + ".pdf";
        return ReceiptJobEnv.receipt(front.resolve("pab"), accNo, day, name);
    }
}
