/*
 * Runs the ZSB_DC receipt job against a stub tcp bank and a front proxy that share one temp
 * folder, then checks two rules directly. ZsbBankReceiptRequestImpl.parseRecvMsg must strip the
 * 12-character length, and BankReceiptFetchListImpl.doBiz must refuse a failed RetCode. init runs
 * first, loading the SQL fixture and storing the stubs' ports in the ZSB_LOGIN_1 settings; stop
 * closes both servers.
 */
package kd.ebg.receipt.banks.zsb.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.List;

import kd.ebg.receipt.banks.zsb.dc.service.receipt.BankReceiptFetchListImpl;
import kd.ebg.receipt.banks.zsb.dc.service.receipt.api.ZsbBankReceiptRequestImpl;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.servers.FrontProxyServer;
import stubs.servers.bank.ZsbDcServer;
import stubs.test.ReceiptJobEnv;

/**
 * ZSB_DC's receipt job through its front-machine replacement (tcp) and the front proxy that serves
 * the files it puts out; an account or day without receipts fails. Then the rules the job rests on:
 * the reply's 12-character length dropped, a RetCode other than 0000 refused.
 */
public class ZsbDcReceiptJobTest {

    private static ZsbDcServer bank;

    private static FrontProxyServer frontProxy;

    private static Path folder;

    @BeforeAll
    public static void init() throws Exception {
        ReceiptJobEnv.init("032_dc.sql");
        folder = Files.createTempDirectory("zsb");
        bank = new ZsbDcServer(0, folder);
        bank.start();
        // Both stubs get the same folder, so the files the bank puts out are the ones the proxy
        // serves.
        frontProxy = new FrontProxyServer(0, folder);
        frontProxy.start();
        ReceiptJobEnv.setting("ZSB_DC", "ZSB_LOGIN_1", "exchangePort", String.valueOf(bank.getPort()));
        ReceiptJobEnv.setting("ZSB_DC", "ZSB_LOGIN_1", "front_proxy_port", String.valueOf(frontProxy.getPort()));
    }

    @AfterAll
    public static void stop() throws Exception {
        bank.close();
        frontProxy.close();
    }

    @Test
    public void receiptJobFinishesTheAccountWithFilesAndFailsTheOthers() throws Exception {
        LocalDate day = LocalDate.now().minusDays(1L);
        // One receipt for one account on yesterday; every other account-day of the job has none
        // and must fail.
        String file = ReceiptJobEnv.receipt(folder, "3320000000001", day,
                "3320000000001_" + day.format(DateTimeFormatter.BASIC_ISO_DATE) + "_Z1.pdf");

        List<DownloadListTask> tasks = ReceiptJobEnv.runReceiptJob("ZSB_DC", 6);

        assertEquals(4, tasks.size());
        ReceiptJobEnv.assertOutcome(tasks, Collections.singletonMap(ReceiptJobEnv.key("3320000000001", day),
                Collections.singletonList(file)));
        // The downloaded file must also sit under the folder's push subdirectory.
        assertTrue(Files.isRegularFile(folder.resolve("push").resolve(file)));
    }

    @Test
    public void replyLosesItsLengthAndAFailedRetCodeIsRefused() {
        // The prefix 000000000007 gives the length of <Root/>, seven characters, and must be
        // removed.
        assertEquals("<Root/>", ZsbBankReceiptRequestImpl.parseRecvMsg("000000000007<Root/>"));

        // doBiz reads the login and the charset from EBContext, so a context for ZSB_LOGIN_1 is
        // set first.
        EBContext.setContext(EBContext.builder().customID(ReceiptJobEnv.TENANT).bankVersionID("ZSB_DC")
                .bankLoginID("ZSB_LOGIN_1").build());
        // With an empty CORP_NO the stub bank refuses, and its code E001 must appear in the
        // exception.
        ReceiptJobEnv.setting("ZSB_DC", "ZSB_LOGIN_1", "CORP_NO", "");
        try {
            BankReceiptHandleRequest request = BankReceiptHandleRequest.builder().bankLoginId("ZSB_LOGIN_1")
                    .bankVersionId("ZSB_DC").accNo("3320000000001").transDate(LocalDate.now().minusDays(1L))
                    .taskStatus(TaskStatus.PROCESSING.getId()).build();
            Exception refused = assertThrows(Exception.class, () -> new BankReceiptFetchListImpl().doBiz(request));
            assertTrue(refused.getMessage().contains("E001"), refused.getMessage());
        } finally {
            // The corporate number and the context are restored even when an assertion fails, so
            // the job test does not inherit the empty setting.
            ReceiptJobEnv.setting("ZSB_DC", "ZSB_LOGIN_1", "CORP_NO", "3200000001");
            EBContext.destroy();
        }
    }
}
