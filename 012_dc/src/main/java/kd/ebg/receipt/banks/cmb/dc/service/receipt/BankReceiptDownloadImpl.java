/*
 * Downloads the receipt files listed for a task in the downloading status and saves them into a
 * backup directory keyed by bank version, account and date. doBiz loads the task's detail rows,
 * opens one SFTP channel when SFTP retrieval is configured, and passes it to download for each row
 * in turn. ftpDownload gets the file over SFTP or through the front-end proxy API, then renames it
 * to the detail's file name. A file already present under that name counts as downloaded without
 * contacting the bank.
 */
package kd.ebg.receipt.banks.cmb.dc.service.receipt;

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
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.BankFtpProperties;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptDownLoadException;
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

import org.springframework.util.StringUtils;

public class BankReceiptDownloadImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptDownloadImpl.class);

    /**
     * Both are looked up from the Spring context in init, which doBiz calls first, so they are
     * null before any doBiz call.
     */
    public DownloadListDetailService downloadListDetailService;
    public EBCReceiptInfoJsonService receiptInfoJsonService;


    public void init(BankReceiptHandleRequest request) {
        this.downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
        this.receiptInfoJsonService = SpringContextUtil.getBean(EBCReceiptInfoJsonService.class);
    }

    @Override
    public boolean match(BankReceiptHandleRequest request) {
        // Returns true only for a non-null request whose task status equals the DOWNLOADING id; a
        // null status or any other status gives false.
        if (request == null) return false;
        Integer status = request.getTaskStatus();
        if (status == null) return false;
        boolean equals = status.intValue() == TaskStatus.DOWNLOADING.getId();
        if (!equals) return false;
        return true;
    }

    @Override
    public BankReceiptResponseEB doBiz(BankReceiptHandleRequest request) {
        init(request);
        ChannelSftp sftp = null;
        String bankVersionId = request.getBankVersionId();
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        String bankLoginId = request.getBankLoginId();

        // The date is formatted by LocalDateUtil before it becomes part of the backup directory
        // path.
        String bakFilePath = FileStorageUtil.getFileBakPathByAccNoAndDate(bankVersionId, accNo, LocalDateUtil.formatDate(transDate));
        long taskId = request.getTaskId();
        // Detail rows are those whose reference id is this task's id.
        List<DownloadListDetail> downloadListDetails = this.downloadListDetailService.selectByRefId(Long.valueOf(taskId));
        //下载本次任务的所有回单
        List<DownloadListDetail> result = new ArrayList<>(16);
        // Set only for the final detail, so ftpDownload closes the shared SFTP channel after that
        // file; the loop's finally closes it too when that file is never fetched. An empty detail
        // list returns success with an empty result.
        boolean isLastFile = false;
        BankFtpProperties bankFtpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, bankLoginId);
        // A channel is requested only in the SFTP retrieval mode; in any other mode sftp stays
        // null for the whole loop.
        if (bankFtpProperties.getReceiptAchieveWay().equals("远程SFTP获取")) {
            synchronized (this) {
                if (SFTPUtils.getInstance().isAbort(sftp))
                    sftp = SFTPUtils.getInstance().getSftp(bankLoginId);
            }
        }
        try {
            for (int i = 0; i < downloadListDetails.size(); i++) {
                // With three details, isLastFile turns true at i == 2, just before the last file
                // is handled.
                if (i == downloadListDetails.size() - 1) {
                    isLastFile = true;
                }

                DownloadListDetail downloadListDetail = downloadListDetails.get(i);
                // An exception from download ends the loop early, and the finally below still
                // closes the channel.
                List<DownloadListDetail> details = download(downloadListDetail, isLastFile, bankLoginId, bakFilePath, sftp, accNo, transDate);
                result.addAll(details);
            }
        } finally {
            //所有文件处理完成后，需要释放资源
            SFTPUtils.getInstance().close(sftp);
        }
        // The result holds only the details whose file was saved or was already present.
        return BankReceiptResponseEB.success(result);
    }


    public List<DownloadListDetail> download(DownloadListDetail detail, boolean isLastFile, String bankLoginId,
                                             String bakFilePath, ChannelSftp sftp, String accNo, LocalDate transDate) {
        String fileName = detail.getFileLink();//远端文件名取自明细的文件链接
        String newFileName = detail.getFileName();//本地保存时使用的文件名

        List<DownloadListDetail> result = new ArrayList<>(16);
        // A null or empty file link skips the detail, which is left out of the result rather than
        // reported as a failure.
        if (fileName != null && fileName.length() > 0) {
            boolean download = ftpDownload(fileName, newFileName, bankLoginId, isLastFile, bakFilePath, sftp, accNo, transDate);
            if (download) {
                result.add(detail);
            }
        }
        return result;
    }


    private boolean ftpDownload(String fileName, String newFileName, String bankLogin, boolean isLastFile, String bakFilePath, ChannelSftp sftp,
                                String accNo, LocalDate transDate) {
        boolean result = false;
        // The settings are rebuilt from the login id for every file.
        BankFtpProperties bankFtpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, bankLogin);
        String sftp_path = bankFtpProperties.getFtpPath();
        logger.info("下载招行文件名：" + fileName);
        try {
            //如果文件已经下载到本地,直接return true,并且需要加入到下载记录集合

            File isExistOldFile = FileCommonUtils.getFileByPath(bakFilePath + File.separator + newFileName);
            // This early return still runs the finally below, so the channel is closed here when
            // this is the last file.
            if (isExistOldFile.exists()) {
                return true;
            }

            if (bankFtpProperties.getReceiptAchieveWay().equals("远程SFTP获取")) {
                synchronized (this) {
                    if (SFTPUtils.getInstance().isAbort(sftp))
                        sftp = SFTPUtils.getInstance().getSftp(bankLogin);
                }
                // A blank FTP path falls back to the root directory "/".
                sftp_path = StringUtils.hasText(sftp_path) ? sftp_path : "/";
                File saveFile = FileCommonUtils.getFileByPath(bakFilePath);
                if (!saveFile.exists()) {
                    // The result of mkdirs is only logged; a failure shows up later as a failed
                    // download.
                    boolean isSuccess = saveFile.mkdirs();
                    logger.info("当前目录{}不存在，需要创建 -- 结果：{}", bakFilePath, isSuccess);
                }
                //下载到备份目录
                result = SFTPUtils.getInstance().downloadSingleFile(sftp_path, fileName, bakFilePath, sftp);
                // The file arrives under its remote name and is renamed to the local name if
                // present. The move result then replaces the download result, and if the file is
                // absent the download result stands.
                File file = FileCommonUtils.getFileByPath(bakFilePath + File.separator + fileName);
                if (file.exists()) {
                    //给下载下来的文件重命名
                    result = FileCommonUtils.moveFile(file, bakFilePath, newFileName);
                }
            } else if (bankFtpProperties.getReceiptAchieveWay().equals("前置机代理获取")) {
                BankReceiptApiUtil bankReceiptApiUtil = new BankReceiptApiUtil(accNo, transDate);
                // After the API reports success, the saved file is looked for under its remote
                // name in the backup directory.
                result = bankReceiptApiUtil.downloadReceiptFile(fileName);

                if (result) {
                    File file = FileCommonUtils.getFileByPath(bakFilePath + File.separator + fileName);
                    // Reported success with no file is turned into an exception, which the catch
                    // below wraps.
                    if (!file.exists()) {
                        result = false;
                        logger.error("下载文件不存在，文件名：" + fileName);
                        throw new ReceiptDownLoadException("下载文件不存在，文件名：" + fileName);
                    } else {
                        //先判断文件是否重复命名
                        File newFile = FileCommonUtils.getFileByPath(bakFilePath + File.separator + newFileName);
                        // If the target name already exists, the copy under the remote name is
                        // left in place and true is returned.
                        if (newFile.exists()) {
                            return true;
                        } else {
                            result = FileCommonUtils.moveFile(file, bakFilePath, newFileName);
                            if (!result) {
                                logger.error("path:{} {} 转移文件到 {} 失败", bakFilePath, fileName, newFileName);
                                throw new ReceiptDownLoadException("文件重命名失败，原文件:" + fileName + ";新文件名：" + newFileName);
                            }
                        }
                    }
                }
                // A plain false from the API is only logged. The method returns false, so the
                // detail is left out of the result.
                if (!result) {
                    logger.error("调用下载方法失败" + fileName);
                }
            }

        } catch (Exception e) {
            // Any exception, including the ReceiptDownLoadException thrown above, is rethrown as
            // ReceiptException, so one failing file stops the whole doBiz loop. If the retrieval
            // mode matches neither value, no branch runs and the method returns false.
            result = false;
            logger.error("文件下载失败，文件名：" + fileName, e.getMessage());
            throw new ReceiptException(e);
        } finally {
            // The channel is closed after the final file whether it succeeded, returned early or
            // threw.
            if (isLastFile) {    //最后一个文件处理完成后，需要释放资源
                SFTPUtils.getInstance().close(sftp);
            }
        }
        return result;
    }


    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        // Code that identifies this download service.
        return "CMB_BankReceiptDownload";
    }

    @Override
    public String getBizDesc() {
        return "招行回单文件下载";
    }
}
