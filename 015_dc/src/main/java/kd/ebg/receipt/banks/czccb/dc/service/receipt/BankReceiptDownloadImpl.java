/*
 * Handles receipt tasks in the DOWNLOADING status by looking up the DownloadListDetail records
 * stored under the task id and returning them as a success response. It does not contact the bank,
 * because the PDF files were already written to disk by BankReceiptFetchListImpl. Before it
 * queries, doBiz resolves its Spring services through init.
 */
package kd.ebg.receipt.banks.czccb.dc.service.receipt;

import java.util.List;

import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.services.receipt.EBCReceiptInfoJsonService;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.utils.SpringContextUtil;

/**
 * 按任务读取已保存的回单文件明细
 */
public class BankReceiptDownloadImpl  extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptDownloadImpl.class);

    public DownloadListDetailService downloadListDetailService;

    public EBCReceiptInfoJsonService receiptInfoJsonService;

    /**
     * Resolves both service beans from the Spring context and stores them in the public fields;
     * doBiz calls this first, so the fields stay null until a task is handled.
     */
    public void init(BankReceiptHandleRequest request) {
        downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
        receiptInfoJsonService = SpringContextUtil.getBean(EBCReceiptInfoJsonService.class);
    }

    @Override
    public boolean match(BankReceiptHandleRequest request) {
        // Returns true only for a non-null request whose task status is non-null and equal to the
        // DOWNLOADING id; every other case returns false.
        if (request == null) return false;
        Integer status = request.getTaskStatus();
        if (status == null) return false;
        if (status != TaskStatus.DOWNLOADING.getId()) return false;
        return true;
    }

    @Override
    public BankReceiptResponseEB doBiz(BankReceiptHandleRequest request) {
        init(request);
        long taskId = request.getTaskId();
        // An empty list is also returned as success; unlike the fetch step, no check here rejects
        // zero records.
        List<DownloadListDetail> downloadListDetails = downloadListDetailService.selectByRefId(taskId);

        return BankReceiptResponseEB.success(downloadListDetails);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "CZCCB_DC_BankReceiptDownload";
    }

    @Override
    public String getBizDesc() {
        return "沧州银行回单文件下载";
    }
}
