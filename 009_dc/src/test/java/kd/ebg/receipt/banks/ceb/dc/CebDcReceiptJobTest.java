/*
 * Runs the CEB_DC receipt and reconciliation jobs end to end against a stub bank server and a stub
 * SFTP server, then checks the query reply parser directly. Both stubs share one temporary folder.
 * init loads the SQL fixture, starts both stubs and writes their ports into the settings of both
 * logins before any test runs; stop closes them after all tests. Each job test places fake OFD
 * files in the folder with file(), runs the job, and asserts three things: which tasks finish,
 * which fail with 无回单记录, and which file names are uploaded.
 */
package kd.ebg.receipt.banks.ceb.dc;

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
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kd.bos.threads.ThreadPools;
import kd.ebg.receipt.banks.ceb.dc.service.receipt.api.ofd.BankReceiptFileAppointmentQueryImpl;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.framework.ReceiptScheduleJob;
import kd.ebg.receipt.common.constant.TaskStatusEnum;
import kd.ebg.receipt.common.framework.receipt.constant.RetryErrorEnum;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.services.reconciliation.ReconciliationDownloadListDetailService;
import kd.ebg.receipt.common.framework.services.reconciliation.ReconciliationDownloadTaskService;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationInfo;
import kd.ebg.receipt.common.utils.SpringContextUtil;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.servers.SftpServer;
import stubs.servers.bank.CebDcServer;
import stubs.test.ReceiptJobEnv;

/**
 * CEB_DC's receipt and reconciliation jobs through the CsiiProxy replacement (b2e004032 appointment,
 * b2e004034 query, downloadFile) and the SFTP replacement it hands files down to; then the rules
 * the jobs rest on.
 */
public class CebDcReceiptJobTest {

    /**
     * These two accounts receive files in the tests. Every other account in the fixture has none,
     * so its tasks are expected to fail.
     */
    private static final String ACC1 = "37910188000000001";

    private static final String ACC4 = "37910188000000004";

    private static CebDcServer bank;

    private static SftpServer sftp;

    private static Path folder;

    @BeforeAll
    public static void init() throws Exception {
        ReceiptJobEnv.init("009_dc.sql");
        folder = Files.createTempDirectory("ceb_dc");
        // Each stub is started on port 0, and the port it actually bound is read back with getPort
        // for the settings.
        bank = new CebDcServer(0, folder);
        bank.start();
        sftp = new SftpServer(0, folder);
        sftp.start();
        // Both logins are pointed at the same stubs, so tasks of either login reach the same
        // folder.
        for (String login : Arrays.asList("CEB_DC_LOGIN_1", "CEB_DC_LOGIN_2")) {
            ReceiptJobEnv.setting("CEB_DC", login, "exchangePort", String.valueOf(bank.getPort()));
            ReceiptJobEnv.setting("CEB_DC", login, "bank_ftp_port", String.valueOf(sftp.getPort()));
        }
    }

    @AfterAll
    public static void stop() throws Exception {
        sftp.close();
        bank.close();
    }

    @Test
    public void receiptJobAppointsQueriesAndUnpacksEachAccountsDay() throws Exception {
        String d1 = day(1);
        String d2 = day(2);
        file(ACC1 + "/" + d1 + "/HD0001.ofd");
        file(ACC1 + "/" + d1 + "/HD0002.ofd");
        file(ACC4 + "/" + d2 + "/HD0401.ofd");

        List<DownloadListTask> tasks = ReceiptJobEnv.runReceiptJob("CEB_DC", 14);

        assertEquals(8, tasks.size());
        for (DownloadListTask task : tasks) {
            String acc = task.getAccNo();
            String day = task.getTransDate().format(DateTimeFormatter.BASIC_ISO_DATE);
            List<String> expected = Collections.emptyList();
            // ACC1 has two receipts on the day before today, and ACC4 has one receipt two days
            // back. Any other account and day pair has no files.
            if (ACC1.equals(acc) && d1.equals(day)) {
                expected = Arrays.asList("HD0001.ofd", "HD0002.ofd");
            } else if (ACC4.equals(acc) && d2.equals(day)) {
                expected = Arrays.asList("HD0401.ofd");
            }
            if (expected.isEmpty()) {
                // Days without files must end as FAILED with the 无回单记录 message rather than as an
                // empty success.
                assertEquals(TaskStatus.FAILED.getId(), task.getStatus().intValue(), acc + " " + day);
                assertTrue(task.getExpmsg().contains("无回单记录"), task.getExpmsg());
                continue;
            }
            assertEquals(TaskStatus.FINISH.getId(), task.getStatus().intValue(), acc + " " + day);
            List<String> names = new ArrayList<>();
            for (DownloadListDetail detail : ReceiptJobEnv.details(task)) {
                names.add(detail.getFileName());
            }
            // Sorting makes the comparison independent of the order in which details are stored.
            Collections.sort(names);
            assertEquals(expected, names);
            // the day's statements of the reconciliation job are uploaded beside the receipts
            assertTrue(ReceiptJobEnv.uploaded(acc, day).containsAll(expected), acc + " " + day);
        }
    }

    @Test
    public void reconciliationJobFetchesDailyAndMonthlyStatements() throws Exception {
        LocalDate yesterday = LocalDate.now().minusDays(1L);
        // Adding a day to yesterday gives today. Stepping back a month and taking day 1 then gives
        // the first day of the previous month: a test run in month M yields the 1st of M-1.
        LocalDate month = yesterday.plusDays(1L).minusMonths(1L).withDayOfMonth(1);
        String d1 = day(1);
        String m = month.format(DateTimeFormatter.BASIC_ISO_DATE);
        file("reconciliation/" + ACC1 + "/" + d1 + "/DZD.ofd");
        // The monthly statement is placed under the last day of that month, which matches the end
        // date a monthly booking covers.
        file("reconciliation/" + ACC4 + "/" + month.withDayOfMonth(month.lengthOfMonth()).format(DateTimeFormatter.BASIC_ISO_DATE) + "/DZDM.ofd");

        // The reconciliation job runs in four rounds, and each round waits up to two minutes for
        // its pooled tasks, so tasks can advance through their stages across rounds.
        for (int i = 0; i < 4; i++) {
            new ReceiptScheduleJob().execute(ReceiptScheduleJob.RECONCILIATION_JOB);
            ThreadPools.awaitAllTasks(2, TimeUnit.MINUTES);
        }
        List<ReconciliationInfo> tasks = SpringContextUtil.getBean(ReconciliationDownloadTaskService.class)
                .findByCoustomIdAndStatusListAndBankVersion(ReceiptJobEnv.TENANT, TaskStatusEnum.getIDList(), "CEB_DC");

        assertEquals(4, tasks.size());
        for (ReconciliationInfo task : tasks) {
            String acc = task.getAccNo();
            // Expected names follow account_date_name.zip. ACC1's name uses yesterday's date;
            // ACC4's uses the month's first day, even though its file sits under the month's last
            // day.
            String expected = ACC1.equals(acc) ? ACC1 + "_" + d1 + "_DZD.zip" : ACC4.equals(acc) ? ACC4 + "_" + m + "_DZDM.zip" : null;
            if (expected == null) {
                // Accounts without statements must not finish and must report 无回单记录.
                assertTrue(task.getStatus() != TaskStatus.FINISH.getId() && task.getExpmsg().contains("无回单记录"), acc);
                continue;
            }
            // The daily task is dated yesterday, and the monthly task is dated the first of the
            // month it covers.
            assertEquals(ACC1.equals(acc) ? yesterday : month, task.getTransDate());
            assertEquals(TaskStatus.FINISH.getId(), task.getStatus().intValue(), acc);
            assertEquals(expected, SpringContextUtil.getBean(ReconciliationDownloadListDetailService.class)
                    .selectByRefId(task.getId()).get(0).getFileName());
            assertTrue(ReceiptJobEnv.uploaded(acc, task.getTransDate().format(DateTimeFormatter.BASIC_ISO_DATE)).contains(expected), acc);
        }
    }

    @Test
    public void queryStatusTellsReadyProcessingAndNone() {
        BankReceiptRequest request = BankReceiptRequest.builder().accNo(ACC1).transDate(LocalDate.now()).build();
        BankReceiptFileAppointmentQueryImpl query = new BankReceiptFileAppointmentQueryImpl();
        // Status 0 with one RespData element parses to a list holding one file.
        List<?> files = (List<?>) query.parse(request, reply("0", "<BatchRespList><RespData><FileName>a.zip</FileName>"
                + "<FilePath>/ofd</FilePath></RespData></BatchRespList>")).getData();
        assertEquals(1, files.size());
        // Status 2 must throw with the bank-processing retry message, and status 3 must throw
        // 无回单记录.
        assertEquals(RetryErrorEnum.BANK_PROCESSING.getMsg(),
                assertThrows(ReceiptException.class, () -> query.parse(request, reply("2", ""))).getMessage());
        assertEquals("无回单记录", assertThrows(ReceiptException.class, () -> query.parse(request, reply("3", ""))).getMessage());
        // An error reply carries ReturnCode and ReturnMsg as attributes on the root. The parser's
        // message must include the code in brackets.
        String refused = "<?xml version=\"1.0\" encoding=\"GBK\"?><Transaction ReturnCode=\"E1001\" ReturnMsg=\"密码有误\"/>";
        assertTrue(assertThrows(ReceiptException.class, () -> query.parse(request, refused)).getMessage().contains("[E1001]"));
    }

    /**
     * Wraps the given Status and file list in a successful reply envelope with ReturnCode 0000 and
     * the bank's namespace.
     */
    private static String reply(String status, String list) {
        return "<?xml version=\"1.0\" encoding=\"GBK\"?><Transaction xmlns=\"http://www.cebbank.com/wangshangyh/ebankToBiz\">"
                + "<TransContent><ReturnCode>0000</ReturnCode><ReturnMsg>ok</ReturnMsg><Status>" + status + "</Status>"
                + list + "</TransContent></Transaction>";
    }

    /**
     * Returns the date n days back in yyyyMMdd form, the same form used for folder names and for
     * comparing task dates.
     */
    private static String day(long daysAgo) {
        return LocalDate.now().minusDays(daysAgo).format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    /**
     * Creates any missing parent folders and writes "OFD " plus the relative path as UTF-8, so
     * each fake file's content differs.
     */
    private static void file(String relative) throws Exception {
        Path file = folder.resolve(relative);
        Files.createDirectories(file.getParent());
        Files.write(file, ("OFD " + relative).getBytes(StandardCharsets.UTF_8));
    }
}
