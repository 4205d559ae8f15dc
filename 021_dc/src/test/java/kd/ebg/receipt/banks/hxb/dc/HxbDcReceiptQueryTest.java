/*
 * Checks HXB_DC receipt reading through the platform's "receipt" query service. init loads
 * 021_dc.sql, starts the bank stub on port 0 over a temp folder, and writes its port into
 * HXB_LOGIN_1's exchangePort. receipt writes one key=value text file per receipt under
 * folder/account/yyyyMMdd, which is the folder the stub was given. query builds the JSON request
 * the service reads. The second test calls ReceiptParser and ResponseStrUtil directly on raw reply
 * strings.
 */
package kd.ebg.receipt.banks.hxb.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.ebg.receipt.banks.hxb.dc.service.receipt.ReceiptParser;
import kd.ebg.receipt.banks.hxb.dc.service.receipt.ResponseStrUtil;
import kd.ebg.receipt.business.receipt.bank.ReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.ReceiptResponseEB;
import kd.ebg.receipt.common.entity.biz.receipt.QueryReceiptRequest;
import kd.ebg.receipt.common.entity.biz.receipt.QueryReceiptResponse;
import kd.ebg.receipt.common.entity.biz.receipt.ReceiptDetail;
import kd.ebg.receipt.common.exception.EBServiceException;
import kd.ebg.receipt.common.framework.bank.info.BankHeader;
import kd.ebg.receipt.common.model.BankAcnt;
import kd.ebg.receipt.mservice.api.EBSyncService;
import kd.ebg.receipt.servicehelper.ServiceFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.servers.bank.HxbDcServer;
import stubs.test.ReceiptJobEnv;

/**
 * HXB_DC has no download job; its receipts are read by the service's "receipt" query, which sends
 * the '#'-delimited request to the bank's front machine and reads each receipt of the reply. An
 * account without receipts gets an empty, complete answer.
 */
public class HxbDcReceiptQueryTest {

    private static HxbDcServer bank;

    private static Path folder;

    @BeforeAll
    public static void init() throws Exception {
        ReceiptJobEnv.init("021_dc.sql");
        folder = Files.createTempDirectory("hxb");
        bank = new HxbDcServer(0, folder);
        bank.start();
        ReceiptJobEnv.setting("HXB_DC", "HXB_LOGIN_1", "exchangePort", String.valueOf(bank.getPort()));
    }

    @AfterAll
    public static void stop() throws Exception {
        bank.close();
    }

    @Test
    public void receiptQueryReadsEveryReceiptOfTheDays() throws Exception {
        LocalDate yesterday = LocalDate.now().minusDays(1L);
        // Yesterday's fixture is a debit: cdFlag 1, with the account as payer. The day before
        // holds a credit: cdFlag 2, with the account as payee.
        receipt("8002100000001", yesterday, "0000123", "8002100000001", "6222000011112222", "100.00", "1");
        receipt("8002100000001", yesterday.minusDays(1L), "0000120", "6222000033334444", "8002100000001", "25.50", "2");

        // The range covers both days. The details come back earlier day first, so index 0 is the
        // credit 0000120 and index 1 is yesterday's debit.
        List<ReceiptDetail> details = query("8002100000001", yesterday.minusDays(1L), yesterday).getBody().getDetails();

        assertEquals(2, details.size());
        ReceiptDetail credit = details.get(0);
        assertEquals("0000120", credit.getTranSerialNo());
        assertEquals("25.50", credit.getCreditAmount());
        ReceiptDetail debit = details.get(1);
        assertEquals("100.00", debit.getDebitAmount());
        // The receipt number joins the date, serial, cdFlag, amount and counterpart account. For
        // example, on 2024-03-04 it is "20240304" + "0000123" + "1" + "100.00" +
        // "6222000011112222".
        assertEquals(yesterday.format(DateTimeFormatter.BASIC_ISO_DATE) + "00001231100.006222000011112222", debit.getReceiptNo());
        // Account 8002100000002 has no fixture, and its answer is complete (flag 1) with no
        // details.
        QueryReceiptResponse none = query("8002100000002", yesterday, yesterday);
        assertEquals(1, none.getBody().getCompleteFlag());
        assertTrue(none.getBody().getDetails().isEmpty());
    }

    @Test
    public void replyCodesAndLengthHead() {
        ReceiptRequest request = new ReceiptRequest();
        BankHeader header = new BankHeader();
        header.setAcnt(new BankAcnt());
        request.setHeader(header);
        request.setAccNo("A1");
        // Here "00000009" is the length head and "EL4418#x#" the 9-character body. Code EL4418
        // gives a complete, empty response, while EL0001 throws EBServiceException.
        ReceiptResponseEB empty = ReceiptParser.parse(request, "00000009EL4418#x#");
        assertEquals(1, empty.getCompleteFlag());
        assertTrue(empty.getReceiptInfos().isEmpty());
        assertThrows(EBServiceException.class, () -> ReceiptParser.parse(request, "00000009EL0001#x#"));
        // A head of eight digits is cut off, leaving "000000#1#".
        assertEquals("000000#1#", ResponseStrUtil.process("00000009000000#1#"));
    }

    private static QueryReceiptResponse query(String accNo, LocalDate start, LocalDate end) {
        EBSyncService service = (EBSyncService) ServiceFactory.getService("receipt");
        // The request carries customId "demo", the account, bizType "receipt", and start and end
        // dates as yyyyMMdd.
        return service.receipt(JSON.parseObject("{\"header\":{\"customId\":\"demo\",\"accNo\":\"" + accNo
                + "\",\"bizType\":\"receipt\"},\"body\":{\"startDate\":\"" + start.format(DateTimeFormatter.BASIC_ISO_DATE)
                + "\",\"endDate\":\"" + end.format(DateTimeFormatter.BASIC_ISO_DATE) + "\"}}", QueryReceiptRequest.class));
    }

    private static void receipt(String accNo, LocalDate day, String serial, String payer, String payee, String amount,
                                String cdFlag) throws Exception {
        Path dir = Files.createDirectories(folder.resolve(accNo).resolve(day.format(DateTimeFormatter.BASIC_ISO_DATE)));
        // The payer and payee accounts given by the caller decide the side. The ebillKey is "EK"
        // followed by the serial.
        String text = "payerAcntName=付款方\npayerAcntNo=" + payer + "\npayerBankName=华夏银行\namount=" + amount
                + "\nuseCn=货款\npayeeAcntName=收款方\npayeeAcntNo=" + payee + "\npayeeBankName=工商银行\nebillKey=EK" + serial
                + "\ncdFlag=" + cdFlag + "\n";
        Files.write(dir.resolve(serial + ".txt"), text.getBytes(StandardCharsets.UTF_8));
    }
}
