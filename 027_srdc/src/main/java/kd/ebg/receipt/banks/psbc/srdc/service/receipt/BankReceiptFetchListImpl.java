/*
 * Runs the fetch step for tasks in PROCESSING status. It queries one day's transactions for the
 * account through the detail service, then sends one voucher request per transaction, using the
 * transaction's receipt number. The file name each request returns becomes both the link and the
 * name of a download row. A transaction without a returned name, or a day without any
 * transactions, fails the whole task with ReceiptException.
 */
package kd.ebg.receipt.banks.psbc.srdc.service.receipt;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.receipt.banks.psbc.srdc.service.detail.DetailImpl;
import kd.ebg.receipt.banks.psbc.srdc.service.receipt.api.ReceiptInfoRequestImpl;
import kd.ebg.receipt.business.detail.bank.BankDetailRequest;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.bank.info.BankHeader;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.model.BankAcnt;
import kd.ebg.receipt.common.model.DetailInfo;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;

/**
 * 获取回单文件列表：先用1026查询当日交易明细，再对每笔交易的银行流水号调用5006凭证下载，
 * 银行把凭证文件推送到前置机文件目录并返回文件名。
 */
public class BankReceiptFetchListImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptFetchListImpl.class);

    @Override
    public boolean match(BankReceiptHandleRequest request) {
        if (request == null) {
            return false;
        }
        Integer status = request.getTaskStatus();
        if (status == null) {
            return false;
        }
        return status == TaskStatus.PROCESSING.getId();
    }

    @Override
    public BankReceiptResponseEB doBiz(BankReceiptHandleRequest request) {
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        // The query covers exactly one day, because getDetailRequest uses transDate as both start
        // and end.
        List<DetailInfo> details = new DetailImpl().detail(getDetailRequest(accNo, transDate)).getDetails();
        logger.info("邮储银行-{}-{}-交易明细数量：{}", accNo, transDate, details.size());
        List<DownloadListDetail> result = new ArrayList<>(16);
        for (DetailInfo detail : details) {
            // The transaction's receipt number goes into requestStr, which is what the 5006
            // request sends to the bank.
            BankReceiptRequest receiptRequest = BankReceiptRequest.builder().accNo(accNo).transDate(transDate)
                    .requestStr(detail.getReceiptNo()).build();
            IBankReceipt receiptInfo = new ReceiptInfoRequestImpl();
            // The response data is cast to String: the name of the voucher file pushed to the
            // front machine.
            BankReceiptResponseEB response = (BankReceiptResponseEB) receiptInfo.doBiz(receiptRequest);
            String fileName = (String) response.getData();
            // A single missing name aborts the task, even for rows already collected.
            if (EBGStringUtils.isEmpty(fileName)) {
                throw new ReceiptException("5006接口未返回流水" + detail.getReceiptNo() + "的凭证文件名");
            }
            DownloadListDetail downloadListDetail = new DownloadListDetail();
            // The name is used as both link and name, so the download step fetches the file by the
            // same name the bank returned.
            downloadListDetail.setFileLink(fileName);
            downloadListDetail.setFileName(fileName);
            downloadListDetail.setTransDate(transDate);
            result.add(downloadListDetail);
        }
        // Reached with no rows only when the day had no transactions, and the task then fails.
        if (result.isEmpty()) {
            throw new ReceiptException("本次任务获取的回单文件列表为空");
        }
        return BankReceiptResponseEB.success(result);
    }

    /**
     * 一个账号一天的1026明细查询请求
     */
    public static BankDetailRequest getDetailRequest(String accNo, LocalDate transDate) {
        BankAcnt acnt = new BankAcnt();
        acnt.setAccNo(accNo);
        BankHeader header = new BankHeader();
        header.setAcnt(acnt);
        BankDetailRequest request = new BankDetailRequest();
        request.setHeader(header);
        request.setStartDate(transDate);
        request.setEndDate(transDate);
        return request;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "PSBC_SRDC_BankReceiptFetchList";
    }

    @Override
    public String getBizDesc() {
        return "获取邮储银行回单文件列表";
    }
}
