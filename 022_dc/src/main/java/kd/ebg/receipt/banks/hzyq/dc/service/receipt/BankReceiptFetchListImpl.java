/*
 * Builds the list of zips to download for one account and day. doBiz asks BankReceiptQueryImpl
 * whether the bank has receipts for that account and date. On a SUCCESS code it adds one entry
 * named after the date and account; otherwise the task fails. The download step later fetches and
 * unzips the zip under that name.
 */
package kd.ebg.receipt.banks.hzyq.dc.service.receipt;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.ebg.receipt.banks.hzyq.dc.constants.HzyqDcConstants;
import kd.ebg.receipt.banks.hzyq.dc.service.receipt.api.BankReceiptQueryImpl;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;

public class BankReceiptFetchListImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {
    private static EBGLogger log = EBGLogger.getInstance().getLogger(BankReceiptFetchListImpl.class);


    @Override
    public boolean match(BankReceiptHandleRequest request) {
        if (request == null) return false;
        Integer status = request.getTaskStatus();
        if (status == null) return false;
        // Takes only tasks in PROCESSING status; the download handler takes DOWNLOADING tasks.
        if (status != TaskStatus.PROCESSING.getId()) return false;
        return true;
    }

    @Override
    public BankReceiptResponseEB doBiz(BankReceiptHandleRequest request) {

        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        List<DownloadListDetail> result = new ArrayList<>(16);
        BankReceiptRequest bankReceiptRequest = BankReceiptRequest.builder().transDate(transDate).accNo(accNo).build();
        IBankReceipt iBankReceipt = new BankReceiptQueryImpl();
        // Only the response code is read. The zip name is built locally, not taken from the
        // response.
        BankReceiptResponseEB receiptResponseEB = (BankReceiptResponseEB) iBankReceipt.doBiz(bankReceiptRequest);
        //查询到回单文件列入回单文件列表
        if (Objects.equals(BankReceiptResponseEB.ResultEnum.SUCCESS.getCode(), receiptResponseEB.getCode())) {
            DownloadListDetail downloadListDetail = new DownloadListDetail();
            StringBuilder zipName = new StringBuilder();
            String transDateStr = LocalDateUtil.formatDate(transDate, "yyyyMMdd");
            // For account 1234 the name is yyyyMMdd_1234.zip, with the date in yyyyMMdd form.
            // fileLink and fileName get the same value.
            zipName.append(transDateStr).append(HzyqDcConstants.RECEIPTSEPERATOR).append(accNo).append(".zip");

            downloadListDetail.setFileLink(zipName.toString());
            downloadListDetail.setFileName(zipName.toString());
            result.add(downloadListDetail);
        }
        // At most one entry is added, so the list is empty exactly when the query did not return
        // SUCCESS, and then this throws.
        if (result.size() == 0) {
            throw new ReceiptException("本次任务获取的回单文件列表为空");
        }
        return BankReceiptResponseEB.success(result);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return HzyqDcConstants.VERSION_ID + "_BankReceiptFetchList";
    }

    @Override
    public String getBizDesc() {
        return "获取" + HzyqDcConstants.BANK_NAME + "回单文件列表";
    }

    @Override
    public boolean isBreak() {
        return true;
    }
}
