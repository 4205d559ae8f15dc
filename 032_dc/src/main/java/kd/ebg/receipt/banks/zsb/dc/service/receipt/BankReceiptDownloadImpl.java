/*
 * Downloads the receipt files of a task that is in the DOWNLOADING state. doBiz loads the task's
 * download-detail records, builds a backup folder from the account and date, and reads the FTP
 * properties for the bank login. For each detail, download either pulls the file over SFTP or asks
 * the proxy program for it, depending on the configured retrieval way. In SFTP mode one channel is
 * shared across the loop: it is reopened when aborted and closed after the last file, or by doBiz
 * when that never happens. The response is always a success that lists only the details whose
 * download returned true.
 */
package kd.ebg.receipt.banks.zsb.dc.service.receipt;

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
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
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
     * These services are filled from the Spring context by init. doBiz needs
     * downloadListDetailService set before it queries the details.
     */
    public DownloadListDetailService downloadListDetailService;
    public EBCReceiptInfoJsonService receiptInfoJsonService;

    public void init(BankReceiptHandleRequest request) {
        this.downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
        this.receiptInfoJsonService = SpringContextUtil.getBean(EBCReceiptInfoJsonService.class);
    }

    @Override
    public boolean match(BankReceiptHandleRequest request) {
        // Only a non-null request whose task status equals the DOWNLOADING ID is handled. A null
        // request or a null status returns false.
        if (request == null) return false;

        Integer status = request.getTaskStatus();
        if (status == null) return false;
        if (status != TaskStatus.DOWNLOADING.getId()) return false;
        return true;
    }

    @Override
    public BankReceiptResponseEB doBiz(BankReceiptHandleRequest request) {
        // Runs first so that the service fields are set before they are used.
        init(request);
        long taskId = request.getTaskId();
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        String bankLogin = request.getBankLoginId();

        String transDateStr = LocalDateUtil.formatDate(transDate);

        List<DownloadListDetail> downloadListDetails = downloadListDetailService.selectByRefId(taskId);

        // The SFTP downloads are saved here, under the bank version, the account and the formatted
        // transaction date.
        String bakFilePath = FileStorageUtil.getFileBakPathByAccNoAndDate("ZSB_DC", accNo, transDateStr);

        BankFtpProperties bankFtpProperties =
                EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, bankLogin);

        // The channel is opened only for "远程SFTP获取". In any other mode it stays null and the SFTP
        // steps below are skipped.
        ChannelSftp sftp = null;
        if (bankFtpProperties.getReceiptAchieveWay().equals("远程SFTP获取")) {
            sftp = SFTPUtils.getInstance().getSftp();
        }
        boolean isLastFile = false;

        List<DownloadListDetail> result = new ArrayList<>(16);
        for (int i = 0; i < downloadListDetails.size(); i++) {
            DownloadListDetail detail = downloadListDetails.get(i);
            // Marks only the final index. With 3 details that is i=2, and with 1 detail the first
            // file is also the last, so ftpDownload closes the channel after it.
            if (i == downloadListDetails.size() - 1) {
                isLastFile = true;
            }
            // The channel is checked before each file, so one dropped connection does not fail the
            // rest of the loop.
            if (sftp != null && SFTPUtils.getInstance().isAbort(sftp)) {
                sftp = SFTPUtils.getInstance().getSftp();
            }
            boolean flag = download(detail, bakFilePath, isLastFile, bankFtpProperties, sftp);
            if (flag) {
                result.add(detail);
            }
        }
        // Closes the channel when the loop never ran (no details), or when the last detail has an
        // empty file link, because that detail skips ftpDownload and its closing finally block.
        // Example: for details [a, b] where b has no link, a is fetched with isLastFile false, so
        // the close happens here.
        if (sftp != null && (downloadListDetails.isEmpty() || EBGStringUtils.isEmpty(
                downloadListDetails.get(downloadListDetails.size() - 1).getFileLink()))) {
            SFTPUtils.getInstance().close(sftp);
        }
        return BankReceiptResponseEB.success(result);
    }

    public boolean download(DownloadListDetail detail, String destFolder, boolean isLastFile,
                            BankFtpProperties bankFtpProperties, ChannelSftp sftp) {
        String ftpPath = bankFtpProperties.getFtpPath();
        // An empty FTP path means the root "/".
        ftpPath = EBGStringUtils.isEmpty(ftpPath) ? "/" : ftpPath;//没填写FTP路径则以根路径取数据

        boolean result = false;
        // fileLink is the remote file name. fileName is the name the file is saved under after
        // download.
        String fileName = detail.getFileLink();
        String newFileName = detail.getFileName();
        // A null or empty link leaves result false, so the detail is left out of the response.
        if (fileName != null && fileName.length() > 0) {
            // sftp获取文件
            if (bankFtpProperties.getReceiptAchieveWay().equals("远程SFTP获取")) {
                result = ftpDownload(destFolder, fileName, isLastFile, ftpPath, newFileName, sftp);
            } else if (bankFtpProperties.getReceiptAchieveWay().equals("前置机代理获取")) {
                // 浙商走代理程序，需要请求接口获取文件
                result = localDownload(fileName, detail.getAccNo(), detail.getTransDate());
            }
        }
        return result;
    }

    private boolean ftpDownload(String destFolder, String orgFileName
            , boolean isLastFile, String ftpPath, String newFileName, ChannelSftp sftp) {

        logger.info("下载浙商银行文件名：" + orgFileName);

        boolean result;
        try {
            // A new channel here replaces only this method's parameter. doBiz checks its own
            // channel again before the next file.
            if (SFTPUtils.getInstance().isAbort(sftp)) {
                sftp = SFTPUtils.getInstance().getSftp();
            }
            //下载到destFolder目录下，文件名为orgFileName
            result = SFTPUtils.getInstance().downloadSingleFile(ftpPath, orgFileName, destFolder, sftp);
            //文件重命名
            File file = FileCommonUtils.getFileByPath(destFolder + File.separator + orgFileName);
            if (file.exists()) {
                FileCommonUtils.moveFile(file, destFolder, newFileName);
            }
        } catch (Exception e) {
            // Any exception turns into false, and only the exception message is logged.
            result = false;
            logger.error("文件下载失败，文件名：" + orgFileName, e.getMessage());
        } finally {
            if (isLastFile) {
                // The channel is closed after the last file whether that download succeeded or
                // not.
                SFTPUtils.getInstance().close(sftp);
            }
        }
        return result;
    }

    /**
     * 通过代理程序接口获取文件
     */
    private boolean localDownload(String orgFileName,String accNo, LocalDate transDate) {
        logger.info("下载浙商银行文件名：" + orgFileName);
        // A new utility is built for each file, scoped to the detail's account and transaction
        // date, and its result is returned as is.
        BankReceiptApiUtil bankReceiptApiUtil = new BankReceiptApiUtil(accNo,transDate);
        return bankReceiptApiUtil.downloadReceiptFile(orgFileName);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        // Business code that identifies this download service for ZSB_DC.
        return "ZSB_DC_BankReceiptDownload";
    }

    @Override
    public String getBizDesc() {
        return "浙商银行直连版回单文件下载";
    }


}
