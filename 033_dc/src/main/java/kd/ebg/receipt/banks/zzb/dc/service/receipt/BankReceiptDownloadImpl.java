/*
 * Downloads the receipt files of a task that is in the downloading state. doBiz loads the task's
 * detail rows and works out the backup folder from account and date. Each row's file, named by its
 * fileLink, is fetched over SFTP or through the front-end proxy and then renamed to the row's
 * fileName. Rows that succeed are returned in a success response. In SFTP mode one channel is
 * shared across rows, reopened when it has aborted and closed after the last row. init looks up
 * the services from the Spring context and must run first, which doBiz does on entry.
 */
package kd.ebg.receipt.banks.zzb.dc.service.receipt;

import com.jcraft.jsch.ChannelSftp;

import java.io.File;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.receipt.banks.zzb.dc.constant.ZzbDcConstants;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.utils.BankReceiptApiUtil;
import kd.ebg.receipt.common.core.utils.StringUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.BankFtpProperties;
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
    /**
     * Both services stay null until init runs.
     */
    public DownloadListDetailService downloadListDetailService;
    public EBCReceiptInfoJsonService receiptInfoJsonService;

    public void init(BankReceiptHandleRequest request) {
        this.downloadListDetailService =
                SpringContextUtil.getBean(DownloadListDetailService.class);
        this.receiptInfoJsonService =
                SpringContextUtil.getBean(EBCReceiptInfoJsonService.class);
    }

    /**
     * Only a non-null request with a non-null status equal to the downloading status id is
     * accepted.
     */
    public boolean match(BankReceiptHandleRequest request) {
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

    public BankReceiptResponseEB doBiz(BankReceiptHandleRequest request) {
        init(request);
        long taskId = request.getTaskId();
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        String bankLogin = request.getBankLoginId();
        String transDateStr = LocalDateUtil.formatDate(transDate);
        List<DownloadListDetail> downloadListDetails = this.downloadListDetailService.selectByRefId(taskId);
        // The backup folder depends on version id, account and transaction date, so each
        // account/day pair gets its own folder.
        String bakFilePath = FileStorageUtil.getFileBakPathByAccNoAndDate(ZzbDcConstants.VERSION_ID,accNo, transDateStr);
        BankFtpProperties bankFtpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, bankLogin);
        ChannelSftp sftp = null;
        // A channel is opened only for remote SFTP mode; in proxy mode sftp stays null and the
        // close steps below are skipped.
        if (bankFtpProperties.getReceiptAchieveWay().equals("远程SFTP获取")) {
            sftp = SFTPUtils.getInstance().getSftp();
        }
        boolean isLastFile = false;
        List<DownloadListDetail> result = new ArrayList<>(16);
        for (int i = 0; i < downloadListDetails.size(); i++) {
            DownloadListDetail detail = downloadListDetails.get(i);
            // Only the final index sets isLastFile, so ftpDownload closes the channel after that
            // row. With 3 rows, indexes 0 and 1 pass false and index 2 passes true.
            if (i == downloadListDetails.size() - 1) {
                isLastFile = true;
            }
            // A dropped channel is replaced before each row, so one failure does not sink the
            // following rows.
            if (sftp != null && SFTPUtils.getInstance().isAbort(sftp)) {
                sftp = SFTPUtils.getInstance().getSftp();
            }
            boolean flag = download(detail, bakFilePath, isLastFile, bankFtpProperties,sftp);
            if (flag) {
                result.add(detail);
            }
        }
        // ftpDownload closes the session only when the last entry has a file link.
        if (sftp != null && (downloadListDetails.isEmpty()
                || StringUtils.isEmpty(downloadListDetails.get(downloadListDetails.size() - 1).getFileLink()))) {
            SFTPUtils.getInstance().close(sftp);
        }
        // The response is always success; rows that failed are only left out of the list.
        return BankReceiptResponseEB.success(result);
    }

    public boolean download(DownloadListDetail detail, String destFolder, boolean isLastFile, BankFtpProperties bankFtpProperties, ChannelSftp sftp) {
        String ftpPath = bankFtpProperties.getFtpPath();
        String localDate = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        // The remote folder is named after today's date, not the transaction date. An empty
        // setting gives "/<today>", and "/receipt" gives "/receipt/<today>", formatted yyyy-MM-dd.
        ftpPath = StringUtils.isEmpty(ftpPath) ? ("/" + localDate) : (ftpPath + "/" + localDate);
        boolean result = false;
        String fileName = detail.getFileLink();
        String newFileName = detail.getFileName();
        // A row with an empty fileLink, or a fetch mode other than the two handled, yields false.
        if (fileName != null && fileName.length() > 0) {
            if (bankFtpProperties.getReceiptAchieveWay().equals("远程SFTP获取")) {
                result = ftpDownload(destFolder, fileName, isLastFile, ftpPath, newFileName, sftp);
            } else if (bankFtpProperties.getReceiptAchieveWay().equals("前置机代理获取")) {
                result = localDownload(ftpPath, destFolder, fileName, detail.getAccNo(), detail.getTransDate());
                // The proxy saves the file under its bank name (fileLink); it is renamed to the
                // detail's fileName, as over SFTP.
                result = result && FileCommonUtils.moveFile(FileCommonUtils.getFileByPath(destFolder, fileName), destFolder, newFileName);
            }
        }
        return result;
    }

    /**
     * On abort, sftp is reassigned only inside this method, so the caller keeps its old reference
     * and checks again before the next row.
     */
    private boolean ftpDownload(String destFolder, String orgFileName, boolean isLastFile, String ftpPath, String newFileName, ChannelSftp sftp) {
        logger.info("下载郑州银行文件名：" + orgFileName);
        try {
            if (SFTPUtils.getInstance().isAbort(sftp))
                sftp = SFTPUtils.getInstance().getSftp();
            boolean result = SFTPUtils.getInstance().downloadSingleFile(ftpPath, orgFileName, destFolder, sftp);
            // The file lands under its bank name; it is renamed only if it exists, and the rename
            // result does not change the returned value.
            File file = FileCommonUtils.getFileByPath(destFolder + File.separator + orgFileName);
            if (file.exists())
                FileCommonUtils.moveFile(file, destFolder, newFileName);
            return result;
        } catch (Exception e) {
            // Any exception is logged and gives false for this row instead of stopping the loop.
            logger.error("文件下载失败，文件名：" + orgFileName, new Object[] { e.getMessage() });
            return false;
        } finally {
            // The finally block closes the channel after the last row even when that download
            // failed.
            if (isLastFile)
                SFTPUtils.getInstance().close(sftp);
        }
    }

    /**
     * The proxy fetch is scoped by account and date and saves the file under savePath with its
     * bank name; the caller renames it.
     */
    private boolean localDownload(String ftpPath, String savePath, String orgFileName, String accNo, LocalDate transDate) {
        logger.info("下载郑州银行文件名：" + orgFileName);
        BankReceiptApiUtil bankReceiptApiUtil = new BankReceiptApiUtil(accNo, transDate);
        return bankReceiptApiUtil.downloadReceiptFileWithPath(ftpPath, orgFileName, savePath);
    }

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        // Business code under which this service is identified.
        return "ZZB_DC_BankReceiptDownload";
    }

    public String getBizDesc() {
        return "郑州银行直联版回单文件下载";
    }
}
