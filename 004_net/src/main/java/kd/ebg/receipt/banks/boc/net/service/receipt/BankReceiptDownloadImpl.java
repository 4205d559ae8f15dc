/*
 * Handles the second step for a task of this bank version in DOWNLOADING state. It reloads the
 * task's detail rows, skips any whose file already lies in the backup folder (as when the list
 * step saved filecontent), and fetches the rest one by one through BocNetReceiptFileImpl, using
 * each row's fileLink as the bank's fileid. Each fetched Base64 body is written under the row's
 * fileName, and a failed write stops the whole task with a ReceiptException.
 */
package kd.ebg.receipt.banks.boc.net.service.receipt;

import java.io.File;
import java.util.List;

import kd.ebg.receipt.banks.boc.net.constants.BocNetConstants;
import kd.ebg.receipt.banks.boc.net.service.receipt.api.BocNetReceiptFileImpl;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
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
 * 中国银行直联版回单文件下载：备份目录中没有的回单按 fileid 向银行获取（BocNetReceiptFileImpl），存为 fileName。
 */
public class BankReceiptDownloadImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {

    @Override
    public boolean match(BankReceiptHandleRequest request) {
        // A null request or a null status never matches, so only a task in DOWNLOADING state is
        // handled here.
        if (request == null) {
            return false;
        }
        Integer status = request.getTaskStatus();
        if (status == null) {
            return false;
        }
        return status == TaskStatus.DOWNLOADING.getId();
    }

    @Override
    public BankReceiptResponseEB doBiz(BankReceiptHandleRequest request) {
        List<DownloadListDetail> details = SpringContextUtil.getBean(DownloadListDetailService.class).selectByRefId(request.getTaskId());
        String bakFilePath = FileStorageUtil.getFileBakPathByAccNoAndDate(request.getBankVersionId(), request.getAccNo(),
                LocalDateUtil.formatDate(request.getTransDate()));
        for (DownloadListDetail detail : details) {
            // A file that is already present is not fetched again, so a retried task resumes after
            // the rows saved before the failure.
            if (FileCommonUtils.getFileByPath(bakFilePath, detail.getFileName()).exists()) {
                continue;
            }
            BankReceiptRequest fileRequest = BankReceiptRequest.builder().accNo(request.getAccNo())
                    .transDate(request.getTransDate()).requestStr(detail.getFileLink()).build();
            String content = (String) new BocNetReceiptFileImpl().doBiz(fileRequest).getData();
            // The fetched filecontent text is decoded into the same path the existence check
            // looked at.
            if (!FileCommonUtils.base64ToFile(content, bakFilePath + File.separator + detail.getFileName())) {
                throw new ReceiptException("中国银行直联版-回单文件保存失败：" + detail.getFileName());
            }
        }
        // All detail rows are returned, skipped ones included, so the response lists the task's
        // whole set.
        return BankReceiptResponseEB.success(details);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return BocNetConstants.VERSION_ID + "_BankReceiptDownload";
    }

    @Override
    public String getBizDesc() {
        return "中国银行直联版回单文件下载";
    }
}
