/*
 * Downloads the files listed for one task into the account-and-date backup folder, either over
 * SFTP or through BankReceiptApiUtil, depending on the login's receipt setting. It handles tasks
 * in DOWNLOADING status and reads the details stored under the task ID; in each detail, fileLink
 * is the bank's folder and fileName the file. It returns only the details whose download
 * succeeded. A single SFTP channel is opened before the loop and closed in finally.
 */
package kd.ebg.receipt.banks.zrc.dc.service.receipt;

import com.jcraft.jsch.ChannelSftp;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.utils.BankReceiptApiUtil;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.BankFtpProperties;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.receipt.util.SFTPUtils;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.utils.SpringContextUtil;

/**
 * 下载回单文件：按回单获取方式，从明细的fileLink目录（银行生成回单的目录）下载fileName到账号、日期的备份目录，
 * 返回下载成功的明细。
 */
public class BankReceiptDownloadImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptDownloadImpl.class);

    @Override
    public boolean match(BankReceiptHandleRequest request) {
        // A null request or a null status never matches, so this handler is skipped rather than
        // failing.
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
        String bakFilePath = FileStorageUtil.getFileBakPathByAccNoAndDate("ZRC_DC", request.getAccNo(),
                LocalDateUtil.formatDate(request.getTransDate()));
        BankFtpProperties bankFtpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, request.getBankLoginId());
        // Only the exact label 远程SFTP获取 selects SFTP; any other value, including null, goes
        // through BankReceiptApiUtil.
        boolean sftpWay = "远程SFTP获取".equals(bankFtpProperties.getReceiptAchieveWay());
        // One channel is opened for all files and passed to each download, instead of connecting
        // once per file.
        ChannelSftp sftp = sftpWay ? SFTPUtils.getInstance().getSftp() : null;
        BankReceiptApiUtil apiUtil = new BankReceiptApiUtil(request.getAccNo(), request.getTransDate());
        List<DownloadListDetail> result = new ArrayList<>(16);
        try {
            for (DownloadListDetail detail : details) {
                // A false return counts as a failed download. An exception from either download is
                // not caught here: it ends the loop, and the channel is still closed in finally.
                boolean done = sftpWay
                        ? SFTPUtils.getInstance().downloadSingleFile(detail.getFileLink(), detail.getFileName(), bakFilePath, sftp)
                        : apiUtil.downloadReceiptFileWithPath(detail.getFileLink(), detail.getFileName(), bakFilePath);
                // 下载失败的文件不返回，留给完整性检查
                if (done) {
                    result.add(detail);
                } else {
                    logger.error("张家港农商行回单文件下载失败：{}/{}", detail.getFileLink(), detail.getFileName());
                }
            }
        } finally {
            if (sftp != null) {
                SFTPUtils.getInstance().close(sftp);
            }
        }
        // Success is returned even when result is empty.
        return BankReceiptResponseEB.success(result);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "ZRC_DC_BankReceiptDownload";
    }

    @Override
    public String getBizDesc() {
        return "张家港农商行直联版回单文件下载";
    }
}
