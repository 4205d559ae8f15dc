/*
 * Acts as the download step of the TEST_DC test bank. It handles only requests whose task status
 * is DOWNLOADING, loads the task's stored details by task id, and writes a small text file at each
 * detail's bank file path. For accounts in NOT_DELIVERED it writes nothing but still reports
 * success with the same details. The download stage therefore succeeds, and only the integrity
 * check finds the files missing.
 */
package kd.ebg.receipt.business.receipt.testbank;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.utils.SpringContextUtil;

/**
 * Writes each stored detail's file to its local path, except for the accounts of
 * {@link TestBank#NOT_DELIVERED}, and returns the details.
 */
public class TestBankDownloadImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {

    @Override
    public boolean match(BankReceiptHandleRequest request) {
        // The null check comes first, so a request without a status is simply not matched.
        return request.getTaskStatus() != null && request.getTaskStatus() == TaskStatus.DOWNLOADING.getId();
    }

    @Override
    public BankReceiptResponseEB doBiz(BankReceiptHandleRequest request) {
        // Details stored for the task, looked up by the task id as their reference.
        List<DownloadListDetail> details = SpringContextUtil.getBean(DownloadListDetailService.class).selectByRefId(request.getTaskId());
        // An undelivered account skips only the writing, and the success response below is
        // returned either way.
        if (!TestBank.NOT_DELIVERED.contains(request.getAccNo())) {
            for (DownloadListDetail detail : details) {
                try {
                    File file = new File(detail.getBankFilePath());
                    // Creates any missing folders of the path, and the result is not checked.
                    file.getParentFile().mkdirs();
                    // The file holds "receipt " plus the file name in UTF-8, and an existing file
                    // is overwritten.
                    Files.write(file.toPath(), ("receipt " + detail.getFileName()).getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    // Any write failure is rethrown as ReceiptException and stops the remaining
                    // details.
                    throw new ReceiptException(e);
                }
            }
        }
        return BankReceiptResponseEB.success(details);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        // The business code under which this handler is known, with the TEST_DC prefix.
        return "TEST_DC_BankReceiptDownload";
    }

    @Override
    public String getBizDesc() {
        return "测试银行回单下载";
    }
}
