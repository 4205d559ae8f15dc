/*
 * Runs the bank's receipt paths against local stub servers: a bank server backed by a transaction
 * folder and a front proxy serving a push folder. Both are started once on port 0, and the ports
 * they actually bind are written into the login settings. The first test drops daily zips into the
 * push folder and runs the receipt job. The second writes transaction files, queries details
 * directly and then through the receipt service in XML format, and the third checks file-name
 * matching and reply decoding without any server. Folders and servers are static and shared, so
 * data written by one test stays visible to the others.
 */
package kd.ebg.receipt.banks.icbc.cmp.service.receipt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.ebg.receipt.banks.icbc.cmp.service.detail.SeniorDetailImpl;
import kd.ebg.receipt.business.detail.bank.BankDetailRequest;
import kd.ebg.receipt.common.entity.biz.receipt.QueryReceiptRequest;
import kd.ebg.receipt.common.entity.biz.receipt.ReceiptDetail;
import kd.ebg.receipt.common.framework.bank.info.BankHeader;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.model.BankAcnt;
import kd.ebg.receipt.common.model.DetailInfo;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.mservice.api.EBSyncService;
import kd.ebg.receipt.servicehelper.ServiceFactory;

import org.jdom.Element;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.servers.FrontProxyServer;
import stubs.servers.bank.IcbcCmpServer;
import stubs.servers.bank.support.ZipSupport;
import stubs.test.ReceiptJobEnv;

/**
 * ICBC_CMP: the receipt job takes the account's files out of the bank's daily pushed zips at the
 * front proxy (a day the push does not name the account fails); the transaction-detail query
 * (QHISD) pages through the NC client's replacement, and the message receipts are made from it.
 */
public class IcbcCmpReceiptJobTest {

    private static final String ACC1 = "8002300000001";

    private static final String ACC2 = "8002300000002";

    private static IcbcCmpServer bank;

    private static FrontProxyServer frontProxy;

    /**
     * Root of the bank stub's transaction files, one directory per account and day, written by
     * transaction.
     */
    private static Path folder;

    /**
     * Root the front proxy serves; pushZip writes the daily zips under its icbc subfolder.
     */
    private static Path push;

    @BeforeAll
    public static void init() throws Exception {
        ReceiptJobEnv.init("023_cmp.sql");
        folder = Files.createTempDirectory("icbc");
        push = Files.createTempDirectory("icbc-push");
        // Port 0 lets each stub take a free port; getPort then reads the real one for the
        // exchangePort and front_proxy_port settings.
        bank = new IcbcCmpServer(0, folder);
        bank.start();
        frontProxy = new FrontProxyServer(0, push);
        frontProxy.start();
        ReceiptJobEnv.setting("ICBC_CMP", "ICBC_LOGIN_1", "exchangePort", String.valueOf(bank.getPort()));
        ReceiptJobEnv.setting("ICBC_CMP", "ICBC_LOGIN_1", "front_proxy_port", String.valueOf(frontProxy.getPort()));
    }

    @AfterAll
    public static void stop() {
        frontProxy.close();
        bank.close();
    }

    @Test
    public void receiptJobTakesTheAccountsFilesOutOfThePushedZips() throws Exception {
        // Yesterday and the day before are both in the past.
        LocalDate yesterday = LocalDate.now().minusDays(1L);
        String d1 = yesterday.format(DateTimeFormatter.BASIC_ISO_DATE);
        String d2 = yesterday.minusDays(1L).format(DateTimeFormatter.BASIC_ISO_DATE);
        // Each name starts with the account and the day; file1 and file3 separate ACC1's two days,
        // while file2 puts ACC2 into the same day as file1.
        String file1 = ACC1 + "_" + d1 + "_00106_0000#0044#00307#72624768_00106.pdf";
        String file2 = ACC2 + "_" + d1 + "_00201_0000#0044#00307#72624770_00201.pdf";
        String file3 = ACC1 + "_" + d2 + "_00101_0000#0044#00307#72624760_00101.pdf";
        // The d1 zip holds both accounts' files and the d2 zip holds only ACC1's, so no push names
        // ACC2 on d2.
        pushZip(d1, file1, file2);
        pushZip(d2, file3);

        List<DownloadListTask> tasks = ReceiptJobEnv.runReceiptJob("ICBC_CMP", 8);

        // Four tasks are expected while only three account-day keys get files.
        assertEquals(4, tasks.size());
        Map<String, List<String>> expected = new HashMap<>();
        expected.put(ReceiptJobEnv.key(ACC1, yesterday), Arrays.asList(file1));
        expected.put(ReceiptJobEnv.key(ACC2, yesterday), Arrays.asList(file2));
        expected.put(ReceiptJobEnv.key(ACC1, yesterday.minusDays(1L)), Arrays.asList(file3));
        ReceiptJobEnv.assertOutcome(tasks, expected);
    }

    @Test
    public void detailQueryPagesAndMessageReceiptsComeFromIt() throws Exception {
        LocalDate day = LocalDate.now().minusDays(5L);
        // Twelve transactions on one day, with Drcrf 1 for odd and 2 for even sequences and amount
        // i.00: i=1 gives 00001, 1, 1.00 and i=2 gives 00002, 2, 2.00.
        for (int i = 1; i <= 12; i++) {
            transaction(ACC2, day, String.format("%05d", i), i % 2 == 0 ? "2" : "1", i + ".00");
        }
        // A context is set around the direct detail queries and destroyed in finally, so it cannot
        // leak into later tests.
        EBContext.setContext(EBContext.builder().customID(ReceiptJobEnv.TENANT).bankVersionID("ICBC_CMP")
                .bankLoginID("ICBC_LOGIN_1").build());
        try {
            List<String> seqs = new ArrayList<>();
            List<DetailInfo> details = new SeniorDetailImpl().hisDetail(detailRequest(day, day)).getDetails();
            for (DetailInfo detail : details) {
                seqs.add(detail.getUniqueSeq());
            }
            assertEquals(12, seqs.size());
            // The twelfth detail's unique sequence joins the account, the day and the sequence
            // 00012 with -e- separators.
            assertEquals(ACC2 + "-e-" + day.format(DateTimeFormatter.BASIC_ISO_DATE) + "-e-e-00012", seqs.get(11));
            // The assertions expect the PostScript text 付款KD_P00012 written by transaction to
            // yield detail ID P00012 and explanation 付款.
            assertEquals("P00012", details.get(11).getPayBankDetailSeqID());
            assertEquals("付款", details.get(11).getExplanation());
            // A day with no transaction folder must give an empty list, not an error.
            assertTrue(new SeniorDetailImpl().hisDetail(detailRequest(day.minusDays(1L), day.minusDays(1L))).getDetails().isEmpty());
        } finally {
            EBContext.destroy();
        }

        // With the format no longer FILE, the message receipt path can serve this query; finally
        // restores FILE so the file-based test is unaffected.
        ReceiptJobEnv.setting("ICBC_CMP", "", "RECEIPT_FORMAT", "XML");
        try {
            String d = day.format(DateTimeFormatter.BASIC_ISO_DATE);
            EBSyncService service = (EBSyncService) ServiceFactory.getService("receipt");
            // The request covers only day d for ACC2, so the twelve transactions above should come
            // back as twelve receipts.
            List<ReceiptDetail> receipts = service.receipt(JSON.parseObject("{\"header\":{\"customId\":\"demo\",\"accNo\":\""
                    + ACC2 + "\",\"bizType\":\"receipt\"},\"body\":{\"startDate\":\"" + d + "\",\"endDate\":\"" + d + "\"}}",
                    QueryReceiptRequest.class)).getBody().getDetails();
            assertEquals(12, receipts.size());
            // Transaction 00001 (Drcrf 1, 1.00) is expected as a debit and 00002 (Drcrf 2, 2.00)
            // as a credit, in query order.
            assertEquals("1.00", receipts.get(0).getDebitAmount());
            assertEquals("2.00", receipts.get(1).getCreditAmount());
        } finally {
            ReceiptJobEnv.setting("ICBC_CMP", "", "RECEIPT_FORMAT", "FILE");
        }
    }

    @Test
    public void pushFileTypeNamesTheFilesOfAnAccountAndTheReplyIsBase64WithRetCode() {
        // Each push file type accepts its own naming layout for ACC1, including an upper-case .PDF
        // and a name where the account follows a prefix.
        assertTrue(BankReceiptFetchListImpl.isAccountFile(ACC1 + "_20240305_1_0000#0044_1.pdf", ACC1, "总行新版"));
        assertTrue(BankReceiptFetchListImpl.isAccountFile(ACC1 + "_20240305_2.PDF", ACC1, "总行旧版"));
        assertTrue(BankReceiptFetchListImpl.isAccountFile("00051_" + ACC1 + "_001_3_2024-03-05_F7.pdf", ACC1, "北京分行"));
        assertTrue(BankReceiptFetchListImpl.isAccountFile(ACC1 + "_001_4_20240305_acc.ofd", ACC1, "OFD"));
        // A file of another account, or a PDF checked against the OFD type, is rejected.
        assertFalse(BankReceiptFetchListImpl.isAccountFile(ACC2 + "_20240305_1.pdf", ACC1, "总行新版"));
        assertFalse(BankReceiptFetchListImpl.isAccountFile(ACC1 + "_20240305_1.pdf", ACC1, "OFD"));
        String xml = "<CMS><eb><pub><RetCode>B0116</RetCode><RetMsg>m</RetMsg></pub></eb></CMS>";
        // Being ASCII-only, the sample decodes back to the same text under any ASCII-compatible
        // charset.
        assertEquals(xml, ICBC_CMP_Parser.decodeRsp(Base64.getEncoder().encodeToString(xml.getBytes(StandardCharsets.UTF_8)), true));
        Element pub = new Element("pub");
        pub.addContent(new Element("RetCode").setText("B0116"));
        assertEquals("B0116", ICBC_CMP_Parser.parseHeader(pub).getResponseCode());
    }

    /**
     * Request for ACC2 on ICBC_LOGIN_1 in CNY with an empty next-page tag, as doBiz also sends.
     */
    private static BankDetailRequest detailRequest(LocalDate start, LocalDate end) {
        BankAcnt acnt = new BankAcnt();
        acnt.setAccNo(ACC2);
        BankHeader header = new BankHeader();
        header.setAcnt(acnt);
        header.setBankLoginID("ICBC_LOGIN_1");
        header.setBankCurrency("CNY");
        BankDetailRequest request = new BankDetailRequest();
        request.setHeader(header);
        request.setStartDate(start);
        request.setEndDate(end);
        request.setNextPageTag("");
        return request;
    }

    private static void pushZip(String day, String... names) throws Exception {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        for (String name : names) {
            entries.put(name, ("%PDF-1.4 " + name).getBytes(StandardCharsets.UTF_8));
        }
        // Zip names carry the day after a fixed prefix, e.g.
        // 0200000000000001_20240304_1_00001.zip.
        ZipSupport.write(push.resolve("icbc").resolve("0200000000000001_" + day + "_1_00001.zip"), entries);
    }

    private static void transaction(String accNo, LocalDate day, String seq, String drcrf, String amount) throws Exception {
        // Each transaction is one text file named by its sequence, under the account and day
        // folders the bank stub was given.
        Path dir = Files.createDirectories(folder.resolve(accNo).resolve(day.format(DateTimeFormatter.BASIC_ISO_DATE)));
        // Key=value lines; Time uses dots, e.g. 10.15.30, and PostScript ends with KD_P plus the
        // sequence.
        String text = "Drcrf=" + drcrf + "\nAmount=" + amount + "\nRecipAccNo=6222000011112222\nRecipName=对方\n"
                + "RecipBkName=建设银行\nSummary=货款\nUseCN=货款\nTime=10.15.30\nPostScript=付款KD_P" + seq + "\n";
        Files.write(dir.resolve(seq + ".txt"), text.getBytes(StandardCharsets.UTF_8));
    }
}
