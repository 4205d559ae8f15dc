/*
 * Builds the receipt file list for a task whose status is PROCESSING by making one
 * AccountReceiptQueryImpl call for the account and date. The string that call returns becomes the
 * file link of the single DownloadListDetail returned. The download handler later sends that same
 * value as the serial number to fetch the zip. For a returned value "S1", the entry holds file
 * link "S1" and file name "S1.zip".
 */
package kd.ebg.receipt.banks.nbcb.dc.services.receipt;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.receipt.banks.nbcb.dc.services.receipt.api.AccountReceiptQueryImpl;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;

/**
 * 获取回单文件列表
 */
public class BankReceiptFetchListImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptFetchListImpl.class);

    /**
     * Only PROCESSING tasks match; a null request or a null status gives false instead of
     * throwing.
     */
    @Override
    public boolean match(BankReceiptHandleRequest request) {
        if (request == null) {
            return false;
        }
        Integer status = request.getTaskStatus();
        if (status == null) {
            return false;
        }
        if (status.intValue() != TaskStatus.PROCESSING.getId()) {
            return false;
        }
        return true;
    }

    @Override
    public BankReceiptResponseEB doBiz(BankReceiptHandleRequest request) {
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();

        List<DownloadListDetail> result = new ArrayList<>(16);

        BankReceiptRequest bankReceiptRequest = BankReceiptRequest.builder().accNo(accNo)
                .transDate(transDate).build();

        // Unlike the download handler, this step reads no bank login config; only the account and
        // date go to the query.
        IBankReceipt accountReceiptQuery = new AccountReceiptQueryImpl();
        BankReceiptResponseEB bankReceiptResponseEB = (BankReceiptResponseEB) accountReceiptQuery.doBiz(bankReceiptRequest);

        // The data is cast to String with no check, so a null result gives file link null and file
        // name "null.zip".
        String st = (String) bankReceiptResponseEB.getData();

        DownloadListDetail downloadListDetail = new DownloadListDetail();
        downloadListDetail.setFileLink(st);
        downloadListDetail.setFileName(st + ".zip");
        result.add(downloadListDetail);

        if (result.size() == 0) {
            throw new ReceiptException("\u672c\u6b21\u4efb\u52a1\u83b7\u53d6\u7684\u56de\u5355\u6587\u4ef6\u5217\u8868\u4e3a\u7a7a");
        }

        return BankReceiptResponseEB.success(result);
    }

    public String getDeveloper() {
        return "LW";
    }

    public String getBizCode() {
        return "NBCB_DC_BankReceiptFetchList";
    }

    public String getBizDesc() {
        return "\u83b7\u53d6\u56de\u5355\u6587\u4ef6\u5217\u8868";
    }

    public boolean isBreak() {
        return true;
    }
}
