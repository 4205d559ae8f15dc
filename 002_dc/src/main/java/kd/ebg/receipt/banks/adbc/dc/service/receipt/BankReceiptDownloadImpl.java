/*
 * Runs in the download stage of a receipt task: match accepts only requests whose task status is
 * DOWNLOADING. doBiz fetches each stored detail's file into the account-and-date backup folder,
 * calling init itself first. One SFTP channel is requested lazily, reused across details and
 * handed to SFTPUtils.close in finally, whether the loop ends normally or throws. The result lists
 * details in their stored order. A single file that cannot be fetched stops the whole task with a
 * ReceiptException.
 */
package kd.ebg.receipt.banks.adbc.dc.service.receipt;

import com.jcraft.jsch.ChannelSftp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.receipt.banks.adbc.dc.constants.Constants;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.utils.BankReceiptApiUtil;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.core.utils.ErrorMsgUtil;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.BankFtpProperties;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.receipt.util.SFTPUtils;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.utils.FileCommonUtils;
import kd.ebg.receipt.common.utils.SpringContextUtil;

/**
 * 中国农业发展银行直联版回单文件下载：银行返回的回单文件地址（fileLink）取文件名，从银行推送目录
 * （远程SFTP获取：ftp_path，默认"/"；前置机代理获取：front_proxy_path）下载到备份目录，再改名为 fileName。
 * 备份目录已有 fileName 时跳过。
 */
public class BankReceiptDownloadImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptDownloadImpl.class);

    /**
     * Set by init on each doBiz call from the Spring context.
     */
    public DownloadListDetailService downloadListDetailService;

    public void init(BankReceiptHandleRequest request) {
        this.downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
    }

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
        init(request);
        // Details are the ones the listing stage saved under this task's id.
        List<DownloadListDetail> details = downloadListDetailService.selectByRefId(request.getTaskId());
        BankFtpProperties bankFtpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, request.getBankLoginId());
        String bakFilePath = FileStorageUtil.getFileBakPathByAccNoAndDate(request.getBankVersionId(), request.getAccNo(),
                LocalDateUtil.formatDate(request.getTransDate()));
        // Only this exact setting value selects SFTP; every other value goes through
        // BankReceiptApiUtil.
        boolean isSftp = "远程SFTP获取".equals(bankFtpProperties.getReceiptAchieveWay());
        ChannelSftp sftp = null;
        List<DownloadListDetail> result = new ArrayList<>(details.size());
        try {
            for (DownloadListDetail detail : details) {
                // A file already saved under its final name is kept, so a rerun fetches only the
                // missing ones.
                if (FileCommonUtils.getFileByPath(bakFilePath, detail.getFileName()).exists()) {
                    result.add(detail);
                    continue;
                }
                String bankFileName = getBankFileName(detail.getFileLink());
                boolean downloaded;
                if (isSftp) {
                    // sftp starts null and is replaced by getSftp whenever isAbort reports it
                    // aborted, so one channel serves consecutive files.
                    if (SFTPUtils.getInstance().isAbort(sftp)) {
                        sftp = SFTPUtils.getInstance().getSftp(request.getBankLoginId());
                    }
                    // A blank ftp_path falls back to the root, /.
                    String ftpPath = EBGStringUtils.isEmpty(bankFtpProperties.getFtpPath()) ? "/" : bankFtpProperties.getFtpPath();
                    downloaded = SFTPUtils.getInstance().downloadSingleFile(ftpPath, bankFileName, bakFilePath, sftp);
                } else {
                    // The front-proxy path uses the detail's own account and date.
                    downloaded = new BankReceiptApiUtil(detail.getAccNo(), detail.getTransDate()).downloadReceiptFile(bankFileName, bakFilePath);
                }
                File file = FileCommonUtils.getFileByPath(bakFilePath, bankFileName);
                // Both the reported result and the file on disk must confirm the download.
                if (!downloaded || !file.exists()) {
                    throw new ReceiptException("回单文件下载失败:" + detail.getFileLink());
                }
                // Renaming to fileName is what makes the existence check above skip this detail
                // next time.
                FileCommonUtils.moveFile(file, bakFilePath, detail.getFileName());
                logger.info("中国农业发展银行直联版回单下载完成-{}-{}", detail.getFileLink(), detail.getFileName());
                result.add(detail);
            }
        } catch (ReceiptException e) {
            // ReceiptExceptions pass through unchanged; every other exception, from either path,
            // is wrapped with the SFTP error text.
            throw e;
        } catch (Exception e) {
            throw new ReceiptException(ErrorMsgUtil.getSFTPErrorMSG("", e.getMessage()), e);
        } finally {
            SFTPUtils.getInstance().close(sftp);
        }
        return BankReceiptResponseEB.success(result);
    }

    /**
     * 回单文件地址的文件名部分（"/" 或 "\" 之后）
     */
    private static String getBankFileName(String filePath) {
        // D:\rcpt\a.pdf becomes D:/rcpt/a.pdf and then a.pdf; a link without a separator is
        // returned whole, because lastIndexOf gives -1.
        String path = filePath.replace('\\', '/');
        return path.substring(path.lastIndexOf('/') + 1);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return Constants.BANK_VERSION_ID + "_BankReceiptDownload";
    }

    @Override
    public String getBizDesc() {
        return "中国农业发展银行直联版回单文件下载";
    }
}
