/*
 * Downloads every receipt file listed for a task into a local backup folder keyed by version,
 * account and date, then renames each file to its stored name. doBiz loads the task's list
 * entries, opens an SFTP channel when the configuration asks for remote SFTP, and calls download
 * for each entry in order, flagging the last one. download skips an entry whose renamed file
 * already exists. Otherwise it fetches the file by SFTP or through the front-end proxy as
 * configured, checks that the file arrived under its remote name, and moves it. The shared channel
 * is closed after the last entry, or on a failure before the last entry.
 */
package kd.ebg.receipt.banks.bcs.dc.service.receipt;

import com.jcraft.jsch.ChannelSftp;

import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.receipt.banks.bcs.dc.constant.BcsDcConstants;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.utils.BankReceiptApiUtil;
import kd.ebg.receipt.common.core.utils.ErrorMsgUtil;
import kd.ebg.receipt.common.core.utils.StringUtils;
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

/**
 * 文件下载服务
 * <p>
 * 网银前置业务接口函数——银企联——回单文件下载
 */
public class BankReceiptDownloadImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {
    /**
     * One logger is shared by all instances.
     */
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptDownloadImpl.class);
    /**
     * This field and the next are filled from the Spring context by init at the start of every
     * doBiz.
     */
    public DownloadListDetailService downloadListDetailService;
    public EBCReceiptInfoJsonService receiptInfoJsonService;


    /**
     * The request argument is not used; beans are looked up again on each call.
     */
    public void init(BankReceiptHandleRequest request) {
        this.downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
        this.receiptInfoJsonService = SpringContextUtil.getBean(EBCReceiptInfoJsonService.class);
    }

    /**
     * Accepts only tasks in DOWNLOADING state. A null request or a null status is rejected.
     */
    @Override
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

    @Override
    public BankReceiptResponseEB doBiz(BankReceiptHandleRequest request) {
        init(request);
        long taskId = request.getTaskId();
        ChannelSftp sftp = null;
        String bankLogin = request.getBankLoginId();
        String bankVersionId = request.getBankVersionId();
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        // These are the entries stored against this task id. Each one carries a FileLink (the
        // remote name) and a FileName (the local name).
        List<DownloadListDetail> downloadListDetails = downloadListDetailService.selectByRefId(taskId);
        // FTP settings, including the retrieval mode and the remote path, are read for this bank
        // login.
        BankFtpProperties bankFtpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, bankLogin);
        // Only remote SFTP mode opens a channel here, so a single connection can be reused for
        // every entry.
        if (bankFtpProperties.getReceiptAchieveWay().equals("远程SFTP获取")) {
            //远程获取
            if (SFTPUtils.getInstance().isAbort(sftp)) {
                sftp = SFTPUtils.getInstance().getSftp(bankLogin);
            }
        }
        boolean isLastFile = false;
        List<DownloadListDetail> result = new ArrayList<>(downloadListDetails.size());
        // The same folder receives the downloaded files and is where existing renamed files are
        // looked for.
        String bakFilePath = FileStorageUtil.getFileBakPathByAccNoAndDate(bankVersionId, accNo, LocalDateUtil.formatDate(transDate));
        try {
        for (int i = 0; i < downloadListDetails.size(); i++) {
            // With three entries, indices 0 and 1 pass false and index 2 passes true.
            if (i == downloadListDetails.size() - 1) {
                isLastFile = true;
            }
            DownloadListDetail downloadListDetail = downloadListDetails.get(i);
            // Java passes the channel reference by value. If download opens its own channel, that
            // channel does not replace this variable.
            DownloadListDetail detail = download(downloadListDetail, bakFilePath, bankLogin, isLastFile, bankFtpProperties, sftp);
            result.add(detail);
        }
        } catch (RuntimeException e) {
            // A failure on the last entry is already closed by download's finally block, so only
            // an earlier failure needs closing here.
            if (sftp != null && !isLastFile) {
                SFTPUtils.getInstance().close(sftp);
            }
            throw e;
        }
        // The entries are returned in list order, the same objects that were loaded.
        return BankReceiptResponseEB.success(result);
    }

    /**
     * Returns the same detail object it was given. Any failure is turned into a ReceiptException.
     */
    public DownloadListDetail download(DownloadListDetail detail, String bakFilePath, String bankLogin, boolean isLastFile, BankFtpProperties bankFtpProperties, ChannelSftp sftp) {
        boolean result = true;
        boolean localSftp = false;
        // The remote directory defaults to the root unless an FTP path is configured.
        String ftpPath = "/";
        String accNo = detail.getAccNo();
        LocalDate transDate = detail.getTransDate();
        try {
            File receiptFile = FileCommonUtils.getFileByPath(bakFilePath + File.separator + detail.getFileName());
            // An existing renamed file means the entry was finished before, so it is skipped
            // without network access. The finally block still runs and closes the channel if this
            // is the last file.
            if (receiptFile.exists()) {
                return detail;
            }
            if (bankFtpProperties.getReceiptAchieveWay().equals("远程SFTP获取")) {
                //远程获取
                if (SFTPUtils.getInstance().isAbort(sftp)) {
                    sftp = SFTPUtils.getInstance().getSftp(bankLogin);
                    // A channel opened here is marked as local so that finally closes it after
                    // this single file.
                    localSftp = true;
                }
                if (StringUtils.isNotEmpty(bankFtpProperties.getFtpPath())) {
                    ftpPath = bankFtpProperties.getFtpPath();
                }
                // The remote file named by FileLink under ftpPath is fetched into the backup
                // folder.
                result = SFTPUtils.getInstance().downloadSingleFile(ftpPath, detail.getFileLink(), bakFilePath, sftp);
            } else if (bankFtpProperties.getReceiptAchieveWay().equals("前置机代理获取")) {
                BankReceiptApiUtil bankReceiptApiUtil = new BankReceiptApiUtil(accNo, transDate);
                // Proxy mode fetches through BankReceiptApiUtil for this entry's account and date.
                result = bankReceiptApiUtil.downloadReceiptFile(detail.getFileLink(), bakFilePath);
            }
            // With any other mode, result stays true and the existence check below decides the
            // outcome.
            if (!result) {
                throw new ReceiptException("回单文件下载失败:" + detail.getFileLink());
            }
            // The file lands under its remote name and is then moved to FileName in the same
            // folder, which the check at the top of the method looks for on a later run.
            File file = FileCommonUtils.getFileByPath(bakFilePath + File.separator + detail.getFileLink());
            if (!file.exists()) {
                throw new ReceiptException("回单文件不存在:" + detail.getFileLink());
            }
            FileCommonUtils.moveFile(file, bakFilePath, detail.getFileName());
        } catch (Exception e) {
            // Every exception, including the ReceiptExceptions thrown above, is rewrapped with a
            // message built from the link and the cause's message.
            String msg = ErrorMsgUtil.getSFTPErrorMSG(detail.getFileLink(), e.getMessage());
            throw new ReceiptException(msg, e);
        } finally {
            //如果为最后一个文件才可以释放连接，关闭连接
            if (isLastFile || localSftp) {
                // Closes for the last file or a connection opened in this call, whether the download succeeded or failed.
                SFTPUtils.getInstance().close(sftp);
            }
        }
        return detail;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        // The biz code becomes "BCS_DC_BankReceiptDownload".
        return BcsDcConstants.VERSION_ID + "_BankReceiptDownload";
    }


    @Override
    public String getBizDesc() {
        return "长沙银行回单文件下载";
    }
}
