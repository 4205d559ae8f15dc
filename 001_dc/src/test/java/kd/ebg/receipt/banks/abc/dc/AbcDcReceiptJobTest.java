/*
 * Runs the receipt job end to end against a local front-proxy server and a local bank server that
 * share one temporary folder. It also checks the file-name parser, the filter, account conversion
 * and CMRA25 framing directly. init starts both servers with port 0 once per class and writes the
 * ports they report into the login's settings, and every test depends on that. The two job tests
 * clear the bank version's tasks, details and shared folder through start before laying out files.
 * assertJob then compares each task with a map keyed by account plus date. Tests that call
 * services directly set EBContext themselves, because the configuration lookups read the login
 * from it.
 */
package kd.ebg.receipt.banks.abc.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kd.bos.host.HostDatabase;
import kd.ebg.receipt.banks.abc.dc.service.receipt.ABCDCFileParser;
import kd.ebg.receipt.banks.abc.dc.service.receipt.BankReceiptDownloadImpl;
import kd.ebg.receipt.banks.abc.dc.service.receipt.api.GetBankReceiptFileNameImpl;
import kd.ebg.receipt.banks.abc.dc.service.receipt.util.PDFFilter;
import kd.ebg.receipt.banks.abc.dc.service.receipt.util.ReceiptFileConvertUtils;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.constant.UploadTaskStatusEnum;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.servers.FrontProxyServer;
import stubs.servers.bank.AbcDcServer;
import stubs.test.ReceiptJobEnv;

/**
 * ABC_DC's receipt job in both modes: pushed head-office zips read through the front proxy, and
 * (abcPushMode 否) CMRA25 at the bank's machine, which writes the day's batch for the front proxy.
 * The files are downloaded, checked, matched and uploaded; the account without receipts on the
 * day before fails.
 */
public class AbcDcReceiptJobTest {

    /**
     * The login whose settings the tests switch with ReceiptJobEnv.setting.
     */
    private static final String LOGIN = "ABC_DC_LOGIN_1";

    /**
     * A 17-digit account: its pushed zip keeps receipts under the last 15 digits, 050101040012345,
     * while the zip name uses all 17.
     */
    private static final String ACC17 = "11050101040012345";

    /**
     * A 19-digit account, returned unchanged by fixAccNoTo15Or19, so its folder name equals the
     * account.
     */
    private static final String ACC19 = "1105010104001234567";

    /**
     * Kept static so stop can close what init started.
     */
    private static FrontProxyServer frontProxy;

    private static AbcDcServer bank;

    /**
     * Root the front proxy serves; the bank server writes into front/abc, so whatever the bank
     * produces is readable through the proxy.
     */
    private static Path front;

    @BeforeAll
    public static void init() throws Exception {
        // Loads the bank version, login and account rows the job runs on.
        ReceiptJobEnv.init("001_dc.sql");
        front = Files.createTempDirectory("front");
        frontProxy = new FrontProxyServer(0, front);
        frontProxy.start();
        // The bank's folder lies inside the proxy's folder, which is how a CMRA25 batch reaches
        // the front-proxy download path.
        bank = new AbcDcServer(0, Files.createDirectories(front.resolve("abc")));
        bank.start();
        ReceiptJobEnv.setting("ABC_DC", LOGIN, "front_proxy_port", String.valueOf(frontProxy.getPort()));
        ReceiptJobEnv.setting("ABC_DC", LOGIN, "exchangePort", String.valueOf(bank.getPort()));
    }

    @AfterAll
    public static void stop() throws Exception {
        bank.close();
        frontProxy.close();
    }

    @Test
    public void pushModeTakesTheAccountsFolderOfThePushedZips() throws Exception {
        // 是 selects push mode, where the job reads the head-office zips laid out below.
        start("是");
        LocalDate d1 = LocalDate.now().minusDays(1L);
        Map<String, List<String>> expected = new HashMap<>();
        // Key is account plus LocalDate.toString, e.g. 11050101040012345 plus 2024-03-05, matching
        // the key assertJob builds from each task.
        expected.put(ACC17 + d1, push(ACC17, "050101040012345", d1, "R1", "R2"));
        expected.put(ACC17 + d1.minusDays(1L), push(ACC17, "050101040012345", d1.minusDays(1L), "R3"));
        expected.put(ACC19 + d1, push(ACC19, ACC19, d1, "R4"));

        // The map holds three of the four tasks; the task with no entry must end FAILED.
        assertJob(expected);
    }

    @Test
    public void nonPushModeAsksCmra25ForTheDaysBatch() throws Exception {
        // 否 selects the mode where CMRA25 makes the bank write the day's batch.
        start("否");
        LocalDate d1 = LocalDate.now().minusDays(1L);
        Map<String, List<String>> expected = new HashMap<>();
        expected.put(ACC17 + d1, atBank(ACC17, d1, "R1", "R2"));
        expected.put(ACC17 + d1.minusDays(1L), atBank(ACC17, d1.minusDays(1L), "R3"));
        expected.put(ACC19 + d1, atBank(ACC19, d1, "R4"));

        assertJob(expected);
        // The bank names its batch CorpNo_yyyyMMdd_CMRA25.zip, with DEMOCORP01 as the configured
        // CorpNo.
        assertTrue(Files.isRegularFile(front.resolve("abc").resolve("DEMOCORP01_" + day(d1) + "_CMRA25.zip")));
    }

    @Test
    public void aBatchLeftByAnotherAccountsDownloadIsUnpackedForThisAccount() throws Exception {
        // Only the mode is set and start is not called, because this test calls the download
        // service directly and needs no cleared tasks.
        ReceiptJobEnv.setting("ABC_DC", LOGIN, "abcPushMode", "否");
        EBContext.setContext(EBContext.builder().customID(ReceiptJobEnv.TENANT).bankVersionID("ABC_DC").bankLoginID(LOGIN).build());
        LocalDate date = LocalDate.of(2024, 3, 6);
        List<String> names = names(ACC17, date, "R7");
        // the day's batch, left in the temporary folder by an account without receipts in it
        Path temp = Files.createDirectories(Paths.get(FileStorageUtil.getFileBakPath("ABC_DC"), day(date)));
        // The zip sits in the version's backup folder for the day, with the receipt under the full
        // 17-digit account folder.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(temp.resolve("B_" + day(date) + ".zip").toFile()))) {
            zip.putNextEntry(new ZipEntry(ACC17 + "/" + names.get(0)));
            zip.write("%PDF-1.4".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        DownloadListDetail batch = new DownloadListDetail();
        batch.setAccNo(ACC17);
        batch.setTransDate(date);
        batch.setBankVersionId("ABC_DC");
        batch.setBankLoginId(LOGIN);
        // The detail names the batch zip, which the download service must find already present and
        // unpack.
        batch.setFileName("B_" + day(date) + ".zip");

        List<DownloadListDetail> details = new BankReceiptDownloadImpl().download(batch);

        // Exactly the one receipt for this account comes back, now under its own name, and the
        // file lands in the account-and-date backup folder.
        assertEquals(1, details.size());
        assertEquals(names.get(0), details.get(0).getFileName());
        assertTrue(new File(FileStorageUtil.getFileBakPathByAccNoAndDate("ABC_DC", ACC17, day(date)), names.get(0)).isFile());
    }

    @Test
    public void headOfficeAndBranchNamesAndAccountNumbers() throws Exception {
        EBContext.setContext(EBContext.builder().customID(ReceiptJobEnv.TENANT).bankVersionID("ABC_DC").bankLoginID(LOGIN).build());
        ABCDCFileParser parser = new ABCDCFileParser();
        // Head-office name: index_date_17-digit account_receipt_card_amount; the parser returns
        // the account shortened to 15 digits.
        parser.setFileName("01_20240305_11050101040012345_R1_6222000011112222_100.00.pdf");
        assertEquals("050101040012345", parser.getAccNo());
        assertEquals(LocalDate.of(2024, 3, 5), parser.getDate());
        assertEquals("R1", parser.getReceiptNo());
        assertEquals("100.00", parser.getAmount());

        // 否 switches the parser to branch names of the form account-date-receipt, where the
        // asserted amount is e.
        ReceiptJobEnv.setting("ABC_DC", LOGIN, "isPushedFromMaster", "否");
        try {
            parser = new ABCDCFileParser();
            parser.setFileName("1105010104001234567-20240305-R9.pdf");
            assertEquals(ACC19, parser.getAccNo());
            assertEquals("R9", parser.getReceiptNo());
            assertEquals("e", parser.getAmount());
        } finally {
            // Restored in finally so a failed assertion cannot leave branch parsing on for later
            // tests.
            ReceiptJobEnv.setting("ABC_DC", LOGIN, "isPushedFromMaster", "是");
        }
        assertEquals("050101040012345", ReceiptFileConvertUtils.fixAccNoTo15Or19(ACC17));
        assertEquals(ACC19, ReceiptFileConvertUtils.fixAccNoTo15Or19(ACC19));
        Path dir = Files.createTempDirectory("abc");
        // Accepts only .pdf files for this account and 20240305; the .ok file fails on its
        // extension and the 20240306 file fails on its date.
        PDFFilter filter = new PDFFilter("050101040012345", "20240305", "pdf");
        assertTrue(filter.accept(Files.createFile(dir.resolve("01_20240305_050101040012345_R1.pdf")).toFile()));
        assertFalse(filter.accept(Files.createFile(dir.resolve("01_20240305_050101040012345_R1.ok")).toFile()));
        assertFalse(filter.accept(Files.createFile(dir.resolve("01_20240306_050101040012345_R1.pdf")).toFile()));
    }

    @Test
    public void cmra25IsLengthFramedAndRefusalsThrow() throws Exception {
        EBContext.setContext(EBContext.builder().customID(ReceiptJobEnv.TENANT).bankVersionID("ABC_DC").bankLoginID(LOGIN).build());
        GetBankReceiptFileNameImpl api = new GetBankReceiptFileNameImpl();
        BankReceiptRequest request = BankReceiptRequest.builder().accNo(ACC17).transDate(LocalDate.of(2024, 3, 5)).build();
        String message = api.pack(request);
        // The first eight characters must equal the GBK byte length of everything after them.
        assertEquals(message.substring(8).getBytes(Charset.forName("GBK")).length, Integer.parseInt(message.substring(0, 8)));
        assertTrue(message.contains("<TransCode>CMRA25</TransCode>") && message.contains("<CorpNo>DEMOCORP01</CorpNo>"));
        assertTrue(message.contains("<AccNo>" + ACC17 + "</AccNo>") && message.contains("<TransDate>20240305</TransDate>"));
        // The all-zero prefix is accepted, because parse only cuts the text at the ap root.
        String ok = "00000000<ap><head><RespCode>0000</RespCode><RespInfo/></head><body><FileName>a_20240305.zip</FileName></body></ap>";
        assertEquals("a_20240305.zip", api.parse(request, ok).getData());
        String refused = "00000000<ap><head><RespCode>E003</RespCode><RespInfo>none</RespInfo></head><body/></ap>";
        // Refusal code E003 makes parse throw instead of returning data.
        assertThrows(ReceiptException.class, () -> api.parse(request, refused));
    }

    private static void start(String pushMode) throws Exception {
        // ABC_DC's tasks and details (bank version row 1001 of 001_dc.sql): each mode starts afresh
        HostDatabase.execute("DELETE FROM t_receipt_detail WHERE fbank_version = ?", Collections.<Object>singletonList(1001L));
        HostDatabase.execute("DELETE FROM t_receipt_download_task WHERE fbank_version = ?", Collections.<Object>singletonList(1001L));
        // Emptying the shared abc folder stops files from the previous mode from feeding this run.
        FileUtils.cleanDirectory(front.resolve("abc").toFile());
        ReceiptJobEnv.setting("ABC_DC", LOGIN, "abcPushMode", pushMode);
    }

    private static void assertJob(Map<String, List<String>> expected) throws Exception {
        // Runs the whole job (listing, download, matching, upload) for the bank version and
        // returns its tasks.
        List<DownloadListTask> tasks = ReceiptJobEnv.runReceiptJob("ABC_DC", 14);
        // Three accounts and dates with receipts plus one without them.
        assertEquals(4, tasks.size());
        for (DownloadListTask task : tasks) {
            List<String> files = expected.get(task.getAccNo() + task.getTransDate());
            // A task whose key is missing from the map is the day without receipts and must fail.
            if (files == null) {
                assertEquals(TaskStatus.FAILED.getId(), task.getStatus().intValue(), task.getAccNo());
                continue;
            }
            assertEquals(TaskStatus.FINISH.getId(), task.getStatus().intValue(), task.getAccNo());
            assertEquals(UploadTaskStatusEnum.UPLOAD_SUCCESS.getId(), task.getUploadFlag().intValue());
            // The match count must equal the number of receipts laid out for that account and day.
            assertEquals(files.size(), task.getMatchNum().intValue());
            List<String> stored = new ArrayList<>();
            for (DownloadListDetail detail : ReceiptJobEnv.details(task)) {
                stored.add(detail.getFileName());
            }
            // Sorted because detail order is not fixed; names() already yields 01_, 02_ and so on
            // in ascending order.
            Collections.sort(stored);
            assertEquals(files, stored);
            // the open-API replacement keeps what both modes uploaded
            assertTrue(ReceiptJobEnv.uploaded(task.getAccNo(), day(task.getTransDate())).containsAll(files));
        }
    }

    /**
     * A head-office zip &lt;accNo&gt;_&lt;day&gt;_CommonSingle_1.zip at the front proxy holding
     * &lt;folder&gt;/&lt;names&gt;.
     */
    private static List<String> push(String accNo, String folder, LocalDate date, String... receiptNos) throws Exception {
        List<String> names = names(folder, date, receiptNos);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(
                front.resolve("abc").resolve(accNo + "_" + day(date) + "_CommonSingle_1.zip").toFile()))) {
            for (String name : names) {
                zip.putNextEntry(new ZipEntry(folder + "/" + name));
                // Each name is written into its PDF, so the contents of no two receipts are the
                // same.
                zip.write(("%PDF-1.4 " + name).getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return names;
    }

    /**
     * The receipts at the bank: &lt;front&gt;/abc/&lt;accNo&gt;/&lt;day&gt;/&lt;names&gt;.
     */
    private static List<String> atBank(String accNo, LocalDate date, String... receiptNos) throws Exception {
        List<String> names = names(accNo, date, receiptNos);
        for (String name : names) {
            // ReceiptJobEnv.receipt places the file where the bank server looks for this account
            // and date.
            ReceiptJobEnv.receipt(front.resolve("abc"), accNo, date, name);
        }
        return names;
    }

    private static List<String> names(String accNo, LocalDate date, String... receiptNos) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < receiptNos.length; i++) {
            // For 11050101040012345, 2024-03-05 and R1, R2 this gives
            // 01_20240305_11050101040012345_R1_6222000011112222_10.00.pdf and 02_…_R2_…_20.00.pdf.
            names.add("0" + (i + 1) + "_" + day(date) + "_" + accNo + "_" + receiptNos[i] + "_6222000011112222_" + (i + 1) + "0.00.pdf");
        }
        return names;
    }

    private static String day(LocalDate date) {
        // BASIC_ISO_DATE prints 2024-03-05 as 20240305.
        return date.format(DateTimeFormatter.BASIC_ISO_DATE);
    }
}
