package kd.ebg.receipt.banks.zzb.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.List;

import kd.ebg.receipt.banks.zzb.dc.service.receipt.util.ReponsePars;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.constant.UploadTaskStatusEnum;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.servers.FrontProxyServer;
import stubs.servers.bank.ZzbDcServer;
import stubs.test.ReceiptJobEnv;

/**
 * ZZB_DC's receipt job through its front-tool replacement (transactions, receipt names, download
 * into the tool's folder of the day) and the front proxy that serves that folder; an account or day
 * without transactions fails. Then the reply rules the job rests on.
 */
public class ZzbDcReceiptJobTest {

    private static ZzbDcServer bank;

    private static FrontProxyServer frontProxy;

    private static Path folder;

    @BeforeAll
    public static void init() throws Exception {
        ReceiptJobEnv.init("033_dc.sql");
        folder = Files.createTempDirectory("zzb");
        bank = new ZzbDcServer(0, folder);
        bank.start();
        frontProxy = new FrontProxyServer(0, folder);
        frontProxy.start();
        ReceiptJobEnv.setting("ZZB_DC", "ZZB_LOGIN_1", "exchangePort", String.valueOf(bank.getPort()));
        ReceiptJobEnv.setting("ZZB_DC", "ZZB_LOGIN_1", "front_proxy_port", String.valueOf(frontProxy.getPort()));
    }

    @AfterAll
    public static void stop() {
        bank.close();
        frontProxy.close();
    }

    @Test
    public void receiptJobFinishesTheAccountWithTransactionsAndFailsTheOthers() throws Exception {
        String day = LocalDate.now().minusDays(1L).format(DateTimeFormatter.BASIC_ISO_DATE);
        Path dir = Files.createDirectories(folder.resolve("9330000000001").resolve(day));
        Files.write(dir.resolve("J1_100.00.pdf"), "%PDF-1.4 J1".getBytes(StandardCharsets.UTF_8));
        String file = "9330000000001_" + day + "_J1_100.00.pdf";

        List<DownloadListTask> tasks = ReceiptJobEnv.runReceiptJob("ZZB_DC", 6);

        assertEquals(4, tasks.size());
        for (DownloadListTask task : tasks) {
            String taskDay = task.getTransDate().format(DateTimeFormatter.BASIC_ISO_DATE);
            if (!"9330000000001".equals(task.getAccNo()) || !day.equals(taskDay)) {
                assertEquals(TaskStatus.FAILED.getId(), task.getStatus().intValue(), task.getAccNo() + " " + taskDay);
                continue;
            }
            assertEquals(TaskStatus.FINISH.getId(), task.getStatus().intValue(), task.getExpmsg());
            assertEquals(UploadTaskStatusEnum.UPLOAD_SUCCESS.getId(), task.getUploadFlag().intValue());
            assertEquals(file, ReceiptJobEnv.details(task).get(0).getFileName());
            assertEquals("J1_100.00.pdf", ReceiptJobEnv.details(task).get(0).getFileLink());
            assertEquals(Collections.singletonList(file), ReceiptJobEnv.uploaded(task.getAccNo(), day));
        }
    }

    @Test
    public void replyCodesDecideTheTransactionsAndTheDownload() {
        List<?> rows = ReponsePars.detailParser(message("000000", "<TotleCount>1</TotleCount><List><Map><JnlNo>J1</JnlNo>"
                + "<Amount>1.00</Amount></Map></List>"));
        assertEquals(1, rows.size());
        Exception relogin = assertThrows(Exception.class, () -> ReponsePars.detailParser(message("000001", "")));
        assertTrue(relogin.getMessage().contains("重新登录"), relogin.getMessage());
        assertThrows(Exception.class, () -> ReponsePars.detailParser(message("000000", "<TotleCount>0</TotleCount>")));
        assertThrows(Exception.class, () -> ReponsePars.detailParser("<Message><error>busy</error></Message>"));

        assertTrue(ReponsePars.downloadParser("<Message><success/></Message>"));
        assertFalse(ReponsePars.downloadParser("<Message/>"));
        assertThrows(Exception.class, () -> ReponsePars.downloadParser("<Message><error>no file</error></Message>"));
    }

    private static String message(String code, String body) {
        return "<Message><Head><IBSReturnCode>" + code + "</IBSReturnCode><IBSReturnMsg>m</IBSReturnMsg></Head><Body>"
                + body + "</Body></Message>";
    }
}
