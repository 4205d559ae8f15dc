/*
 * Runs the receipt job through a stub bank and a stub front proxy that share one temporary folder.
 * It then checks how the file parser registered for CMB_DC reads a receipt name. Files written to
 * the folder are what both stubs serve, so the job test writes its two receipts before running.
 * init also sets the login's bank and proxy ports and the system-wide create_task_period of 1;
 * stop closes both stubs.
 */
package kd.ebg.receipt.banks.cmb.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.ebg.receipt.common.constant.MatchStatusEnum;
import kd.ebg.receipt.common.framework.receipt.parse.FileParserRegister;
import kd.ebg.receipt.common.framework.receipt.parse.api.IFileInfo;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.utils.SpringContextUtil;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.servers.FrontProxyServer;
import stubs.servers.bank.CmbDcServer;
import stubs.test.ReceiptJobEnv;

/**
 * CMB_DC's receipt job as the host runs it: the print order to the bank's front machine, the pushed
 * receipts read through the front proxy, downloaded, checked, matched and uploaded; an account the
 * bank holds no receipts of fails.
 */
public class CmbDcReceiptJobTest {

    private static final String ACC = "755901200001";

    private static CmbDcServer bank;

    private static FrontProxyServer frontProxy;

    private static Path folder;

    @BeforeAll
    public static void init() throws Exception {
        ReceiptJobEnv.init("012_dc.sql");
        folder = Files.createTempDirectory("cmb");
        bank = new CmbDcServer(0, folder);
        bank.start();
        // The front proxy serves the same folder as the bank stub.
        frontProxy = new FrontProxyServer(0, folder);
        frontProxy.start();
        ReceiptJobEnv.setting("CMB_DC", "CMB_LOGIN_1", "exchangePort", String.valueOf(bank.getPort()));
        ReceiptJobEnv.setting("CMB_DC", "CMB_LOGIN_1", "front_proxy_port", String.valueOf(frontProxy.getPort()));
        // The login is left blank, so this setting applies to the receipt system as a whole.
        ReceiptJobEnv.setting("ReceiptSystem", "", "create_task_period", "1");
    }

    @AfterAll
    public static void stop() {
        bank.close();
        frontProxy.close();
    }

    @Test
    public void printedReceiptsAreFetchedDownloadedAndUploaded() throws Exception {
        LocalDate day = LocalDate.now().minusDays(1L);
        String d = day.format(DateTimeFormatter.BASIC_ISO_DATE);
        // Two receipts for the same day; the second name has -2 after the date.
        ReceiptJobEnv.receipt(folder, ACC, day, ACC + "_" + d + "_HD000148_R0001.pdf");
        ReceiptJobEnv.receipt(folder, ACC, day, ACC + "_" + d + "-2_HD000150_R0002.pdf");

        List<DownloadListTask> tasks = ReceiptJobEnv.runReceiptJob("CMB_DC", 6);

        assertEquals(2, tasks.size());
        // the "-2" after the date is cut from the stored name, the link keeps the pushed name
        ReceiptJobEnv.assertOutcome(tasks, Collections.singletonMap(ReceiptJobEnv.key(ACC, day),
                Arrays.asList(ACC + "_" + d + "_HD000148_R0001.pdf", ACC + "_" + d + "_HD000150_R0002.pdf")));
        for (DownloadListTask task : tasks) {
            // Every task for another account must fail with the empty-file-list message; if it
            // does not, the assertion shows the actual message.
            if (!ACC.equals(task.getAccNo())) {
                assertTrue(task.getExpmsg().contains("回单文件列表为空"), task.getExpmsg());
                continue;
            }
            List<String> links = new ArrayList<>();
            for (DownloadListDetail detail : ReceiptJobEnv.details(task)) {
                links.add(detail.getFileLink());
                // Every detail of the account's task must be matched.
                assertEquals(MatchStatusEnum.SUCCESS.getId(), detail.getMatchFlag().intValue());
            }
            // Sorting makes the order of the details irrelevant; "-" sorts before "_", so the -2
            // link comes first.
            Collections.sort(links);
            assertEquals(Arrays.asList(ACC + "_" + d + "-2_HD000150_R0002.pdf", ACC + "_" + d + "_HD000148_R0001.pdf"), links);
        }
    }

    @Test
    public void fileNameGivesAccountDateAndReceiptNo() {
        // The registered parser reads the leading account, the eight-digit date before -2 and the
        // last segment R0002 from this name.
        IFileInfo info = SpringContextUtil.getBean(FileParserRegister.class)
                .getFileInfo("CMB_DC", "755901200001_20240305-2_HD000150_R0002.pdf");
        assertEquals("755901200001", info.getAccNo());
        assertEquals(LocalDate.of(2024, 3, 5), info.getDate());
        assertEquals("R0002", info.getReceiptNo());
    }
}
