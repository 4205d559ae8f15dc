/*
 * Downloads the receipt files listed for a DOWNLOADING task. doBiz reads the task's
 * DownloadListDetail rows and opens at most one shared SFTP channel when receipts come from remote
 * SFTP. It then calls download for each row, or fetches through the front proxy instead. Each file
 * arrives under its bank-side name (fileLink) and is moved to its local name (fileName) in the
 * backup folder. Only rows whose file ends up on disk are returned.
 */
package kd.ebg.receipt.banks.gzrcb.dc.service.receipt;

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
import kd.ebg.receipt.common.core.utils.StringUtils;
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

public class BankReceiptDownloadImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptDownloadImpl.class);

    /**
     * Looked up again from the Spring context by init at the start of every doBiz call.
     */
    public DownloadListDetailService downloadListDetailService;

    public void init(BankReceiptHandleRequest request){
        downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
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
        // Unboxes status and compares it with the DOWNLOADING id. A null status has already been
        // rejected above, so unboxing cannot throw.
        if(status != TaskStatus.DOWNLOADING.getId()){
            return false;
        }
        return true;
    }

    @Override
    public BankReceiptResponseEB doBiz(BankReceiptHandleRequest request) {
        init(request);
        String bankVersionId = request.getBankVersionId();
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        // Destination folder for this version, account and transaction date. download writes every
        // file here.
        String bakFilePath = FileStorageUtil.getFileBakPathByAccNoAndDate(bankVersionId, accNo, LocalDateUtil.formatDate(transDate));
        //获取回单文件ID列表
        long taskId = request.getTaskId();
        String bankLogin = request.getBankLoginId();
        List<DownloadListDetail> downloadListDetails = this.downloadListDetailService.selectByRefId(taskId);
        List<DownloadListDetail> result = new ArrayList(16);

        BankFtpProperties bankFtpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class,bankLogin);
        ChannelSftp sftp = null;
        // sftp is still null here. A channel is requested only when isAbort reports that null
        // value as unusable. The same reference is then handed to every download call.
        if (bankFtpProperties.getReceiptAchieveWay().equals("远程SFTP获取")) {
            if(SFTPUtils.getInstance().isAbort(sftp)){
                sftp = SFTPUtils.getInstance().getSftp(bankLogin);
            }
        }

        //遍历文件ID由此获取请求和响应
        boolean isLastFile = false;
        // isLastFile turns true only on the final row, which tells download to close the shared
        // channel after that file.
        for (int i = 0; i < downloadListDetails.size(); i++) {
            if (i == downloadListDetails.size() - 1) {
                isLastFile = true;
            }
            DownloadListDetail downloadListDetail = downloadListDetails.get(i);
            // download gets its own copy of the sftp reference. If it replaces the channel, this
            // loop keeps passing the old one, and each later call may open and close its own.
            boolean flag = this.download(downloadListDetail, bakFilePath, bankLogin,isLastFile,sftp, bankFtpProperties);

            if (flag) {
                result.add(downloadListDetail);
            }
        }

        // With an empty list the loop never runs, so the shared channel is closed here instead.
        if (downloadListDetails.isEmpty() && sftp != null) {
            SFTPUtils.getInstance().close(sftp);
        }

        // The task fails if no file succeeded, including when the list is empty. Partial success
        // returns only the files that succeeded.
        if (result.size() == 0) {
            throw new ReceiptException("下载回单文件失败");
        }
        return BankReceiptResponseEB.success(result);
    }

    public boolean download(DownloadListDetail detail, String destFolder, String bankLogin, boolean isLastFile, ChannelSftp sftp, BankFtpProperties bankFtpProperties) {
        String accNo = detail.getAccNo();
        LocalDate transDate = detail.getTransDate();

        String sftp_path = bankFtpProperties.getFtpPath();
        // An empty FTP path falls back to the root "/".
        sftp_path = StringUtils.isEmpty(sftp_path) ? "/" : sftp_path;
        String newFileName = detail.getFileName();
        File receiptFile = FileCommonUtils.getFileByPath(destFolder + File.separator + detail.getFileName());
        // A file already saved under its local name counts as success without any transfer. The
        // shared channel is still closed if this is the last row.
        if (receiptFile.exists()) {
            if (isLastFile && sftp != null) {
                SFTPUtils.getInstance().close(sftp);
            }
            return true;
        }
        boolean result = false;
        if (bankFtpProperties.getReceiptAchieveWay().equals("远程SFTP获取")) {
            // The shared reference is remembered so a channel opened just for this file can be
            // told apart from it. A replacement channel is closed right away. The shared one is
            // closed only on the last file.
            ChannelSftp sharedSftp = sftp;
            if(SFTPUtils.getInstance().isAbort(sftp)){
                sftp = SFTPUtils.getInstance().getSftp(bankLogin);
            }
            result = SFTPUtils.getInstance().downloadSingleFile(sftp_path, detail.getFileLink(), destFolder, sftp);
            if (isLastFile || sftp != sharedSftp) {
                SFTPUtils.getInstance().close(sftp);
            }
        }else if (bankFtpProperties.getReceiptAchieveWay().equals("前置机代理获取")) {
            //前置机代理获取
            String receiptPath = bankFtpProperties.getFrontProxyPath();
            BankReceiptApiUtil bankReceiptApiUtil = new BankReceiptApiUtil(accNo, transDate);
            result = bankReceiptApiUtil.downloadReceiptFileWithPath(receiptPath, detail.getFileLink(), destFolder);
        }

        // Both transports save the file under its fileLink name. For example, fileLink "a.pdf" is
        // moved to detail.getFileName() and the "a.pdf" copy is deleted. If "a.pdf" is absent, the
        // row fails even when the transfer reported success, and also when neither retrieval way
        // matched.
        File file = FileCommonUtils.getFileByPath(destFolder + File.separator + detail.getFileLink());
        if (file.exists()) {
            FileCommonUtils.moveFile(file, destFolder, newFileName);
            boolean isDelete = file.delete();
            logger.info("文件名：{}，是否删除：{}", detail.getFileLink(), isDelete);
        }else{
            result = false;
        }
        return result;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "GZRCB_BankReceiptDownload";
    }

    @Override
    public String getBizDesc() {
        return "广州农商银行回单文件下载";
    }
}
