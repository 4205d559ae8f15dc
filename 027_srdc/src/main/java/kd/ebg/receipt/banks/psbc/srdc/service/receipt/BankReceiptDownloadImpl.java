/*
 * Runs the download step for tasks in DOWNLOADING status. It loads the task's detail rows and
 * fetches each row's file link into the account-and-date backup folder, either over SFTP or
 * through the front proxy as the login's FTP settings choose. One SFTP channel is opened for all
 * files and closed at the end. Rows whose download fails are left out of the result while the step
 * still reports success, so gaps show up only in the completeness check.
 */
package kd.ebg.receipt.banks.psbc.srdc.service.receipt;

import com.jcraft.jsch.ChannelSftp;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.utils.BankReceiptApiUtil;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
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
 * 下载回单文件：5006推送到前置机文件目录的凭证文件，按远程SFTP或前置机代理取到账号、日期的备份目录。
 * 下载失败的文件不返回，由完整度检查发现。
 */
public class BankReceiptDownloadImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptDownloadImpl.class);

    /**
     * Compared by exact text with the configured receipt achieve way; any other value downloads
     * nothing.
     */
    private static final String SFTP_WAY = "远程SFTP获取";

    private static final String FRONT_PROXY_WAY = "前置机代理获取";

    @Override
    public boolean match(BankReceiptHandleRequest request) {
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
        // The rows the fetch step stored for this task, looked up by task id.
        List<DownloadListDetail> details = SpringContextUtil.getBean(DownloadListDetailService.class)
                .selectByRefId(request.getTaskId());
        // Files land in the backup folder for this bank version, account and date, where later
        // steps look for them.
        String bakFilePath = FileStorageUtil.getFileBakPathByAccNoAndDate(request.getBankVersionId(), request.getAccNo(),
                LocalDateUtil.formatDate(request.getTransDate()));
        BankFtpProperties ftpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, request.getBankLoginId());
        List<DownloadListDetail> result = new ArrayList<>(16);
        ChannelSftp sftp = null;
        try {
            // The channel is opened only for the SFTP way and reused for every file, instead of
            // connecting once per file.
            if (SFTP_WAY.equals(ftpProperties.getReceiptAchieveWay())) {
                sftp = SFTPUtils.getInstance().getSftp(request.getBankLoginId());
            }
            // An empty configured path falls back to the root "/".
            String ftpPath = EBGStringUtils.isEmpty(ftpProperties.getFtpPath()) ? "/" : ftpProperties.getFtpPath();
            for (DownloadListDetail detail : details) {
                boolean flag = false;
                // When the way is neither SFTP nor front proxy, flag stays false for every row and
                // the result is empty.
                if (sftp != null) {
                    flag = SFTPUtils.getInstance().downloadSingleFile(ftpPath, detail.getFileLink(), bakFilePath, sftp);
                } else if (FRONT_PROXY_WAY.equals(ftpProperties.getReceiptAchieveWay())) {
                    // Each proxy download gets its own helper bound to the task's account and
                    // date.
                    flag = new BankReceiptApiUtil(request.getAccNo(), request.getTransDate())
                            .downloadReceiptFile(detail.getFileLink(), bakFilePath);
                }
                logger.info("邮储银行回单文件{}下载结果：{}", detail.getFileLink(), flag);
                // Only rows that were actually downloaded are returned; a failure is logged but
                // does not stop the loop.
                if (flag) {
                    result.add(detail);
                }
            }
        } finally {
            // Closed in finally, so the channel is released even when a download throws.
            if (sftp != null) {
                SFTPUtils.getInstance().close(sftp);
            }
        }
        return BankReceiptResponseEB.success(result);
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "PSBC_SRDC_BankReceiptDownload";
    }

    @Override
    public String getBizDesc() {
        return "邮储银行回单文件下载";
    }
}
