/*
 * Second step of the ICBC_CMP receipt task: it runs when the task status is DOWNLOADING and
 * fetches nothing from the bank. It reads the list details saved under the task's id. It keeps
 * those whose file is a regular file in the account-day backup directory, which is the same
 * directory BankReceiptFetchListImpl moves files into. The kept details are returned as success.
 * If none are found, it throws.
 */
package kd.ebg.receipt.banks.icbc.cmp.service.receipt;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.utils.FileCommonUtils;
import kd.ebg.receipt.common.utils.SpringContextUtil;

/**
 * 工行推广版回单文件下载：回单文件已在获取列表时从推送的压缩包解压到账号当日的备份目录，这里确认每个文件都在。
 */
public class BankReceiptDownloadImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {

    /**
     * Filled by init at the start of every doBiz.
     */
    public DownloadListDetailService downloadListDetailService;

    @Override
    public void init(BankReceiptHandleRequest request) {
        downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
    }

    @Override
    public boolean match(BankReceiptHandleRequest request) {
        // A missing request or status never selects this handler.
        if (request == null || request.getTaskStatus() == null) {
            return false;
        }
        return request.getTaskStatus() == TaskStatus.DOWNLOADING.getId();
    }

    @Override
    public BankReceiptResponseEB doBiz(BankReceiptHandleRequest request) {
        // doBiz calls init itself, so the service is looked up before use on every call.
        init(request);
        String bakPath = FileStorageUtil.getFileBakPathByAccNoAndDate(request.getBankVersionId(), request.getAccNo(),
                LocalDateUtil.formatDate(request.getTransDate()));
        List<DownloadListDetail> result = new ArrayList<>(16);
        for (DownloadListDetail detail : downloadListDetailService.selectByRefId(request.getTaskId())) {
            // A detail whose file is absent is dropped without an error. For example, with 3
            // details and 2 files present, 2 are returned. The task fails only when all are
            // absent.
            if (FileCommonUtils.getFileByPath(bakPath + File.separator + detail.getFileName()).isFile()) {
                result.add(detail);
            }
        }
        if (result.isEmpty()) {
            throw new ReceiptException("下载回单文件失败");
        }
        return BankReceiptResponseEB.success(result);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "ICBC_CMP_BankReceiptDownload";
    }

    @Override
    public String getBizDesc() {
        return "工行推广版回单文件下载";
    }
}
