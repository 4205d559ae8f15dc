/*
 * Serves the download step of a receipt task. match accepts only requests whose task status equals
 * the DOWNLOADING id. doBiz then loads the receipt file entries stored under the task id and
 * returns them as a successful response. doBiz calls init first, so the service fields are
 * resolved from the Spring context before they are used. An empty entry list ends in a
 * ReceiptException rather than an empty success.
 */
package kd.ebg.receipt.banks.bocom.dc.service.receipt;

import java.util.List;

import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.services.receipt.EBCReceiptInfoJsonService;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.utils.SpringContextUtil;

public class BankReceiptDownloadImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptDownloadImpl.class);

    public DownloadListDetailService downloadListDetailService;

    public EBCReceiptInfoJsonService receiptInfoJsonService ;

    /**
     * Ignores the request and re-resolves both services from the Spring context each time doBiz
     * runs; the fields stay null until then.
     */
    public void init(BankReceiptHandleRequest bankReceiptHandleRequest) {

        downloadListDetailService= SpringContextUtil.getBean(DownloadListDetailService.class);

        receiptInfoJsonService= SpringContextUtil.getBean(EBCReceiptInfoJsonService.class);

    }

    @Override
    public boolean match(BankReceiptHandleRequest bankReceiptHandleRequest) {
        if (bankReceiptHandleRequest == null) {
            return false;
        }
        Integer status = bankReceiptHandleRequest.getTaskStatus();
        if (status == null) {
            return false;
        }
        if (status != TaskStatus.DOWNLOADING.getId()) {
            return false;
        }
        return true;
    }

    @Override
    public BankReceiptResponseEB doBiz(BankReceiptHandleRequest bankReceiptHandleRequest) {

        init(bankReceiptHandleRequest);
        long taskId = bankReceiptHandleRequest.getTaskId();

        /**
         * 获取回单文件列表
         */
       List<DownloadListDetail> downloadListDetails =downloadListDetailService.selectByRefId(taskId);

        // Zero entries for the task id is treated as a failed task, not as a day without receipts.
        if(downloadListDetails.size()==0){
            throw new ReceiptException("本次任务获取的回单文件列表为空");
        }
        return  BankReceiptResponseEB.success(downloadListDetails);

    }

    public String getDeveloper() {
        return null;
    }

    /**
     * Fixed code that identifies this handler among the receipt handles.
     */
    public String getBizCode() {
        return "BOCOM_DC_BankReceiptDownload";
    }

    public String getBizDesc() {
        return "交通银行直连版回单文件下载";
    }
}
