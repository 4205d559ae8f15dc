/*
 * Handles receipt tasks in DOWNLOADING status. It loads the detail rows stored against the task
 * id. When the task's date is today, it calls WJ12 once per row with the account, date, backup
 * path, receipt number and file name, then returns the same rows as a success. For any other date
 * the rows are returned untouched and the bank is not contacted. The service fields are filled by
 * init, which doBiz calls first on every run.
 */
package kd.ebg.receipt.banks.spdb.dc.service.receipt;

import java.time.LocalDate;
import java.util.List;

import kd.ebg.receipt.banks.spdb.dc.constants.SpdbDcConstants;
import kd.ebg.receipt.banks.spdb.dc.service.receipt.api.WJ12Impl;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.services.receipt.EBCReceiptInfoJsonService;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.utils.SpringContextUtil;

public class BankReceiptDownloadImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptDownloadImpl.class);

    public DownloadListDetailService downloadListDetailService;
    public EBCReceiptInfoJsonService receiptInfoJsonService;

    /**
     * Looks up both services from the Spring context; doBiz depends on this having run, since the
     * fields are otherwise null.
     */
    public void init(BankReceiptHandleRequest request) {
        this.downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
        this.receiptInfoJsonService = SpringContextUtil.getBean(EBCReceiptInfoJsonService.class);
    }

    @Override
    public boolean match(BankReceiptHandleRequest request) {
        // A null request or null status is rejected, so only tasks whose status is DOWNLOADING
        // reach doBiz.
        if (request == null) {
            return false;
        }
        Integer status = request.getTaskStatus();
        if (status == null) {
            return false;
        }
        if (status != TaskStatus.DOWNLOADING.getId()) {
            return false;
        }
        return true;
    }

    @Override
    public BankReceiptResponseEB doBiz(BankReceiptHandleRequest request) {
        this.init(request);
        long taskId = request.getTaskId();
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        String bankLoginId = request.getBankLoginId();
        // The formatted date feeds both the backup path lookup and each WJ12 call.
        String transDateStr = LocalDateUtil.formatDate(transDate);
        // Rows recorded for this task, looked up with the task id as reference; an empty list
        // simply skips the WJ12 loop and still returns success.
        List<DownloadListDetail> downloadListDetails = downloadListDetailService.selectByRefId(taskId);
        //按账号和日期获取回单备份路径
        String bakFilePath = FileStorageUtil.getFileBakPathByAccNoAndDate(SpdbDcConstants.VERSION_ID, accNo, transDateStr);
        //当日回单：调用WJ12，反馈银行回单下载结果
        if (request.getTransDate().isEqual(LocalDate.now())) {
            // The first failing WJ12 call stops the loop and is wrapped in a ReceiptException, so
            // rows after it are not reported and no partial success is returned.
            try {
                for (DownloadListDetail downloadListDetail : downloadListDetails) {
                    // For today's tasks fileLink holds the receipt serial, so it is passed to WJ12
                    // as the receipt number.
                    String recieptNo = downloadListDetail.getFileLink();
                    String fileName = downloadListDetail.getFileName();
                    //调用WJ12
                    WJ12Impl.getInstance().postRequest(request.getAccNo(), transDateStr, bakFilePath, recieptNo, fileName);
                }
                return BankReceiptResponseEB.success(downloadListDetails);
            } catch (Exception e) {
                throw new ReceiptException("当日回单异常：", e);
            }

        } else {
            // Any date other than today skips WJ12 and passes the rows on as they are.
            return BankReceiptResponseEB.success(downloadListDetails);
        }
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "SPDB_DC_BankReceiptDownload";
    }

    @Override
    public String getBizDesc() {
        return "上海浦东发展银行直联版回单文件下载";
    }
}
