/*
 * Runs the ZRC_DC receipt job end to end against stub servers, then checks ReceiptCreateImpl.parse
 * directly. init loads the SQL fixture, starts a stub bank and a front proxy that share one temp
 * folder, and writes their ports into the ZRC_LOGIN_1 settings; both tests rely on that setup, and
 * stop closes both servers. The job test plants one receipt and expects exactly one finished
 * account-day; the parse test feeds hand-built replies made by reply.
 */
package kd.ebg.receipt.banks.zrc.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.List;

import kd.ebg.receipt.banks.zrc.dc.service.receipt.api.ReceiptCreateImpl;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.servers.FrontProxyServer;
import stubs.servers.bank.ZrcDcServer;
import stubs.test.ReceiptJobEnv;

/**
 * ZRC_DC's receipt job: the receipt-create request to its front-machine replacement, which makes
 * the day's files in the folder it answers, fetched through the front proxy; an account or day
 * without receipts fails. Then the reply rules of the receipt-create request.
 */
public class ZrcDcReceiptJobTest {

    private static ZrcDcServer bank;

    private static FrontProxyServer frontProxy;

    /**
     * Temp directory given to both the stub bank and the front proxy, so the files the bank makes
     * are the ones the proxy serves.
     */
    private static Path folder;

    @BeforeAll
    public static void init() throws Exception {
        ReceiptJobEnv.init("031_api.sql");
        folder = Files.createTempDirectory("zrc");
        bank = new ZrcDcServer(0, folder);
        bank.start();
        frontProxy = new FrontProxyServer(0, folder);
        frontProxy.start();
        // The ports are read back after start and stored under exchangePort and front_proxy_port
        // for ZRC_LOGIN_1, so the job reaches these stubs.
        ReceiptJobEnv.setting("ZRC_DC", "ZRC_LOGIN_1", "exchangePort", String.valueOf(bank.getPort()));
        ReceiptJobEnv.setting("ZRC_DC", "ZRC_LOGIN_1", "front_proxy_port", String.valueOf(frontProxy.getPort()));
    }

    @AfterAll
    public static void stop() {
        bank.close();
        frontProxy.close();
    }

    @Test
    public void receiptJobFinishesTheAccountWithFilesAndFailsTheOthers() throws Exception {
        LocalDate day = LocalDate.now().minusDays(1L);
        String d = day.format(DateTimeFormatter.BASIC_ISO_DATE);
        // Only account 8031000000001 on yesterday gets a file; every other account-day of the job
        // has none and must fail.
        String file = ReceiptJobEnv.receipt(folder, "8031000000001", day, "8031000000001_" + d + "_E1.pdf");

        List<DownloadListTask> tasks = ReceiptJobEnv.runReceiptJob("ZRC_DC", 6);

        // Four tasks are expected, and assertOutcome requires that only this account-day finishes,
        // with exactly this file.
        assertEquals(4, tasks.size());
        ReceiptJobEnv.assertOutcome(tasks, Collections.singletonMap(ReceiptJobEnv.key("8031000000001", day),
                Collections.singletonList(file)));
        // The detail's link is the folder named in the create reply, /receipt/ plus the account
        // plus the BASIC_ISO_DATE day, not the file name.
        tasks.stream().filter(task -> "8031000000001".equals(task.getAccNo()) && day.equals(task.getTransDate()))
                .forEach(task -> assertEquals("/receipt/8031000000001/" + d, ReceiptJobEnv.details(task).get(0).getFileLink()));
    }

    @Test
    public void receiptCreateReplyGivesTheFolderOrTheBanksReason() {
        BankReceiptRequest request = BankReceiptRequest.builder().accNo("8031000000001").transDate(LocalDate.of(2024, 1, 2)).build();
        ReceiptCreateImpl create = new ReceiptCreateImpl();
        // retCode 0 with the request's account yields FilePath as the data; code 1 raises with the
        // bank's errMsg, any other code raises naming the code, and a code 0 reply for another
        // account is still refused.
        assertEquals("/r/a", create.parse(request, reply("0", "", "8031000000001", "/r/a")).getData());
        Exception refused = assertThrows(Exception.class, () -> create.parse(request, reply("1", "无电子回单", "", "")));
        assertTrue(refused.getMessage().contains("无电子回单"), refused.getMessage());
        Exception other = assertThrows(Exception.class, () -> create.parse(request, reply("9", "busy", "", "")));
        assertTrue(other.getMessage().contains("返回码为9"), other.getMessage());
        assertThrows(Exception.class, () -> create.parse(request, reply("0", "", "8031000000002", "/r/a")));
    }

    /**
     * Builds a create reply in which QueryDate is fixed, so only the code, message, account and
     * path vary.
     */
    private static String reply(String code, String message, String accNo, String filePath) {
        return "<ROOT><opRep><opResult><retCode>" + code + "</retCode><errMsg>" + message + "</errMsg><Account_num>" + accNo
                + "</Account_num><QueryDate>20240102</QueryDate><FilePath>" + filePath + "</FilePath></opResult></opRep></ROOT>";
    }
}
