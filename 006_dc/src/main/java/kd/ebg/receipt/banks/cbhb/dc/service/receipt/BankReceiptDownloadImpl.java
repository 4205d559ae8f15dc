/*
 * Downloads the receipt PDFs listed for a task in the DOWNLOADING state into a backup folder
 * chosen by version, account and transaction date. doBiz loads the task's download details, works
 * out that folder, and hands each detail to download in list order, flagging the last one.
 * download skips files already stored under their final name. Otherwise it fetches the file by its
 * link over SFTP or through the front-end proxy, depending on the configured receipt source,
 * checks that it arrived and renames it to the detail's file name. One SFTP session is shared
 * across the loop and closed after the last file or after a failure.
 */
package kd.ebg.receipt.banks.cbhb.dc.service.receipt;

import com.jcraft.jsch.ChannelSftp;

import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.utils.BankReceiptApiUtil;
import kd.ebg.receipt.common.core.utils.ErrorMsgUtil;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.BankFtpProperties;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.receipt.util.SFTPUtils;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.services.receipt.EBCReceiptInfoJsonService;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.utils.FileCommonUtils;
import kd.ebg.receipt.common.utils.SpringContextUtil;

public class BankReceiptDownloadImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptDownloadImpl.class);
    public DownloadListDetailService downloadListDetailService;
    public EBCReceiptInfoJsonService receiptInfoJsonService;

    /**
     * Looks up the detail and receipt-info services from the Spring context; doBiz calls this
     * first, so both fields are null until then.
     */
    public void init(BankReceiptHandleRequest request) {
        this.downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
        this.receiptInfoJsonService = SpringContextUtil.getBean(EBCReceiptInfoJsonService.class);
    }

    /**
     * Claims only requests whose task status is DOWNLOADING; a null request or a null status is
     * rejected.
     */
    public boolean match(BankReceiptHandleRequest request) {
        if(request == null) {
            return false;
        }
        Integer status = request.getTaskStatus();
        if(status == null) {
            return false;
        }
        if(status != TaskStatus.DOWNLOADING.getId()) {
            return false;
        }
        return true;
    }

    @Override
    public BankReceiptResponseEB doBiz(BankReceiptHandleRequest request) {
        init(request);
        long taskId = request.getTaskId();
        ChannelSftp sftp = null;
        String bankLogin = request.getBankLoginId();
        String bankVersionId = request.getBankVersionId();
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        // Each detail carries a remote link and a final file name, as set by the list-fetch step.
        List<DownloadListDetail> downloadListDetails = downloadListDetailService.selectByRefId(taskId);
        BankFtpProperties bankFtpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, bankLogin);
        // Opens a session up front only in remote SFTP mode, and only when isAbort reports the
        // current one unusable.
        if (bankFtpProperties.getReceiptAchieveWay().equals("远程SFTP获取") && SFTPUtils.getInstance().isAbort(sftp)) {
            sftp = SFTPUtils.getInstance().getSftp(bankLogin);
        }
        boolean isLastFile = false;
        List<DownloadListDetail> result = new ArrayList<>(downloadListDetails.size());
        // 组装备份文件路径
        String bakFilePath = FileStorageUtil.getFileBakPathByAccNoAndDate(bankVersionId, accNo, LocalDateUtil.formatDate(transDate));
        for(int i=0; i < downloadListDetails.size();i++) {
            // With three details, only i = 2 sets the flag, so only the final call closes the
            // session in its finally block.
            if (i == downloadListDetails.size() - 1) {
                isLastFile = true;
            }
            DownloadListDetail downloadListDetail = downloadListDetails.get(i);
            // Re-checked before every file so that a session which dropped mid-run is reopened
            // before the next download.
            if (bankFtpProperties.getReceiptAchieveWay().equals("远程SFTP获取") && SFTPUtils.getInstance().isAbort(sftp)) {
                sftp = SFTPUtils.getInstance().getSftp(bankLogin);
            }
            // A failure throws out of the loop, so later details are not attempted and no partial
            // list is returned.
            DownloadListDetail detail = download(downloadListDetail, bakFilePath, bankLogin, isLastFile, bankFtpProperties, sftp);
            result.add(detail);
        }
        return BankReceiptResponseEB.success(result);
    }
    
    public DownloadListDetail download(DownloadListDetail detail, String bakFilePath, String bankLogin, 
            boolean isLastFile, BankFtpProperties bankFtpProperties, ChannelSftp sftp) {

        // 文件下载状态标志位
        boolean result = true;
        // 该路径为银行存放回单文件的路径：取配置的SFTP路径ftp_path，未配置时为根目录（写死"/"时配置的路径被忽略，文件取不到）
        String ftpPath = bankFtpProperties.getFtpPath() == null || bankFtpProperties.getFtpPath().trim().isEmpty() ? "/" : bankFtpProperties.getFtpPath();
        String accNo = detail.getAccNo();
        LocalDate transDate = detail.getTransDate();
        try {
            // 检测本地是否已经存在,存在跳过不下载
            File receiptFile = FileCommonUtils.getFileByPath(bakFilePath + File.separator + detail.getFileName());
            // The check uses the final file name, so a rerun of the task skips details that were
            // already moved into place.
            if (receiptFile.exists()) {
                return detail;
            }
            // 获取文件
            if (bankFtpProperties.getReceiptAchieveWay().equals("远程SFTP获取")) {
                // Reopens the session if it dropped or was never opened. The caller also reopens
                // before each file and keeps the session it gets for later files.
                if (SFTPUtils.getInstance().isAbort(sftp)) {
                    sftp = SFTPUtils.getInstance().getSftp(bankLogin);
                }
                // The file lands in the backup folder under its remote link name and is renamed
                // below.
                result = SFTPUtils.getInstance().downloadSingleFile(ftpPath, detail.getFileLink(), bakFilePath, sftp);
            } else if (bankFtpProperties.getReceiptAchieveWay().equals("前置机代理获取")) {
                BankReceiptApiUtil bankReceiptApiUtil = new BankReceiptApiUtil(accNo, transDate);
                // Proxy mode downloads by link for this detail's account and date. If the
                // configured source matches neither mode, result stays true and the existence
                // check below decides.
                result = bankReceiptApiUtil.downloadReceiptFile(detail.getFileLink(), bakFilePath);
            }
            if (!result) {
                throw new ReceiptException("回单文件下载失败:" + detail.getFileLink());
            }
            // The file is looked up under its link name before the rename.
            File file = FileCommonUtils.getFileByPath(bakFilePath + File.separator + detail.getFileLink());
            if (!file.exists()) {
                throw new ReceiptException("回单文件不存在:" + detail.getFileLink());
            }
            // Renames the file to the detail's file name, which is the name the skip check at the
            // top looks for.
            FileCommonUtils.moveFile(file, bakFilePath, detail.getFileName());
        } catch (Exception e) {
            // A non-last call closes the session here, and for the last file the finally block
            // closes it, so a single call never closes it twice.
            if (!isLastFile) {
                // 关闭连接
                SFTPUtils.getInstance().close(sftp);
            }
            // The message combines the link and the error text, and the original exception is kept
            // as the cause.
            String msg = ErrorMsgUtil.getSFTPErrorMSG(detail.getFileLink(), e.getMessage());
            throw new ReceiptException(msg, e);
        } finally {
            if (isLastFile) {
                // 关闭连接
                SFTPUtils.getInstance().close(sftp);
            }
        }
        // 下载成功
        return detail;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        // Business code naming this download service; getDeveloper returns null.
        return "CBHB_DC_BankReceiptDownload";
    }

    @Override
    public String getBizDesc() {
        return "渤海银行直连版回单文件下载";
    }
}
