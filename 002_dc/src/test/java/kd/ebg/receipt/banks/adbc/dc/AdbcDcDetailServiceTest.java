/*
 * Checks that the detail service, reached through ServiceFactory, returns one DetailInfo per file
 * the local bank server finds under account/date in its folder. Each row's serial, signed amount
 * and date come from the file name. The server starts with port 0, its reported port is written to
 * the login's exchangePort setting before the call, and try-with-resources closes it.
 */
package kd.ebg.receipt.banks.adbc.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.ebg.receipt.common.entity.biz.detail.DetailRequest;
import kd.ebg.receipt.common.entity.biz.detail.DetailResponse;
import kd.ebg.receipt.common.model.DetailInfo;
import kd.ebg.receipt.mservice.api.EBSyncService;
import kd.ebg.receipt.servicehelper.ServiceFactory;

import org.junit.jupiter.api.Test;

import stubs.servers.bank.AdbcDcServer;
import stubs.test.ReceiptJobEnv;

/**
 * The service's transaction-detail job for ADBC_DC: ServiceFactory "detail" → EBSyncServiceImpl →
 * the bank version's DetailImpl → the AdbcDcServer replacement, which answers from its folder.
 */
public class AdbcDcDetailServiceTest {

    @Test
    public void detailServiceAnswersFromTheBankMachine() throws Exception {
        // Loads the ADBC_DC bank version, login and account rows.
        ReceiptJobEnv.init("002_dc.sql");
        Path folder = Files.createTempDirectory("adbc-detail");
        // The server reads receipts from account/yyyyMMdd under its folder.
        Path day = Files.createDirectories(folder.resolve("20344000100000010").resolve("20240304"));
        Files.createFile(day.resolve("T1_D_100.00.pdf"));
        // The names give serial_flag_amount: T1 debit 100.00 and T2 credit 25.50.
        Files.createFile(day.resolve("T2_C_25.50.pdf"));
        try (AdbcDcServer bank = new AdbcDcServer(0, folder)) {
            bank.start();
            ReceiptJobEnv.setting("ADBC_DC", "ADBC_DC_LOGIN_1", "exchangePort", String.valueOf(bank.getPort()));
            DetailRequest request = new DetailRequest();
            request.setAccNo("20344000100000010");
            request.setStartDate("20240304");
            request.setEndDate("20240304");

            DetailResponse response = ((EBSyncService) ServiceFactory.getService("detail")).detail(request);

            // Errors come back inside the response rather than as thrown exceptions, so a null
            // exception means success.
            assertNull(response.getException());
            List<String> rows = new ArrayList<>();
            for (DetailInfo detail : response.getDetails()) {
                // A non-zero debit is shown negated, so T1 becomes -100.00, while T2's credit
                // stays 25.50.
                BigDecimal amount = detail.getDebitAmount().signum() != 0 ? detail.getDebitAmount().negate() : detail.getCreditAmount();
                rows.add(detail.getPayBankDetailSeqID() + " " + amount.toPlainString() + " " + detail.getTransDate());
            }
            // Sorted because the order of the details is not asserted.
            Collections.sort(rows);
            assertEquals(Arrays.asList("T1 -100.00 2024-03-04", "T2 25.50 2024-03-04"), rows);
        }
    }
}
