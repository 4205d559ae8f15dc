/*
 * Downloads each day's receipt zip for a task and turns its PDFs into renamed receipt files. doBiz
 * loads the task's list entries and opens an SFTP channel when the login is set to fetch remotely.
 * It then hands each entry to download, which fetches the zip by SFTP or through the front proxy,
 * unzips it into a temp folder and passes each file to parseReceiptFile. doBiz closes the shared
 * channel at the end, while a channel that download opens itself is closed there. An empty overall
 * result is an error.
 */
package kd.ebg.receipt.banks.hzyq.dc.service.receipt;

import com.jcraft.jsch.ChannelSftp;

import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.receipt.banks.hzyq.dc.constants.HzyqDcConstants;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.utils.BankReceiptApiUtil;
import kd.ebg.receipt.common.core.utils.GZFileUtils;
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

/**
 * 下载回单文件
 * 获取本次任务需要下载的回单文件列表-循环下载每个回单文件-解析回单文件
 **/

public class BankReceiptDownloadImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptDownloadImpl.class);

    /**
     * Set by init from the Spring context on every doBiz call, and null before the first call.
     */
    public DownloadListDetailService downloadListDetailService;

    public void init(BankReceiptHandleRequest request) {


        downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);

    }

    /**
     * Takes only tasks in DOWNLOADING status. A null request or a null status counts as no match.
     */
    @Override
    public boolean match(BankReceiptHandleRequest request) {
        if (request == null) return false;
        Integer status = request.getTaskStatus();
        if (status == null) return false;
        if (status != TaskStatus.DOWNLOADING.getId()) return false;
        return true;

    }

    @Override
    public BankReceiptResponseEB doBiz(BankReceiptHandleRequest request) {
        init(request);
        String bankVersionId = request.getBankVersionId();

        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        // Both the zip and the renamed PDFs end up in this backup folder, which is built per
        // account and per date.
        String bakFilePath = FileStorageUtil.getFileBakPathByAccNoAndDate(bankVersionId, accNo,
                LocalDateUtil.formatDate(transDate));
        long taskId = request.getTaskId();
        String bankLogin = request.getBankLoginId();
        // download uses each entry's fileLink as the name of the zip to fetch and unzip.
        List<DownloadListDetail> downloadListDetails = this.downloadListDetailService.selectByRefId(taskId);
        List<DownloadListDetail> result = new ArrayList<>(16);
        //构建FTP实体
        BankFtpProperties bankFtpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, bankLogin);
        ChannelSftp sftp = null;
        // The channel is opened here only when the login's receipt way is remote SFTP, and it is
        // then shared by all entries. For the front proxy way it stays null.
        if (bankFtpProperties.getReceiptAchieveWay().equals("远程SFTP获取")) {
            if (SFTPUtils.getInstance().isAbort(sftp)) {
                //获取SFTP登录用户对象
                sftp = SFTPUtils.getInstance().getSftp(bankLogin);
            }
        }

        boolean isLastFile = false;
        try {
            for (int i = 0; i < downloadListDetails.size(); i++) {
                // Only the last iteration passes true.
                if (i == downloadListDetails.size() - 1) {
                    isLastFile = true;
                }
                DownloadListDetail downloadListDetail = downloadListDetails.get(i);
                result.addAll(download(downloadListDetail, bakFilePath, bankLogin, isLastFile, sftp, bankFtpProperties));
            }
        } finally {
            // The SFTP channel opened for this task is closed once all files are handled.
            if (sftp != null) {
                SFTPUtils.getInstance().close(sftp);
            }
        }
        // A single entry may yield nothing. The task fails only when no entry produced any moved
        // PDF.
        if (result.size() == 0) {
            throw new ReceiptException("下载回单文件失败");
        }

        return BankReceiptResponseEB.success(result);
    }

    /**
     * Fetches one zip unless it is already in destFolder, then unzips it and renames its PDFs. The
     * returned list holds one entry per PDF moved. It is empty when the zip could not be obtained
     * or unzipped, or when the receipt way is neither remote SFTP nor front proxy.
     */
    public List<DownloadListDetail> download(DownloadListDetail detail, String destFolder, String bankLogin, boolean isLastFile, ChannelSftp sftp, BankFtpProperties bankFtpProperties) {
        String accNo = detail.getAccNo();
        // Only the last four characters of the account name the remote folder. An account number
        // shorter than four characters makes substring throw.
        String accNoInEndFour = accNo.substring(accNo.length() - 4);
        LocalDate transDate = detail.getTransDate();
        String transDateStr = LocalDateUtil.formatDate(transDate, "yyyyMMdd");

        String sftp_path = bankFtpProperties.getFtpPath();
        // LocalDate is appended in its ISO text. With a configured path /recv and an account
        // ending 5678, the folder is /recv/9053/yyyy-MM-dd/5678, while the PDF names use yyyyMMdd.
        sftp_path = StringUtils.isEmpty(sftp_path) ? "/9053/" + transDate + "/" + accNoInEndFour : sftp_path + "/9053/" + transDate + "/" + accNoInEndFour;
        String newFileName = detail.getFileLink();

        List<DownloadListDetail> downloadListDetailList = new ArrayList<>(16);
        // When this zip already exists locally, it is not downloaded again, but it is still
        // unzipped.
        File oldZipFile = FileCommonUtils.getFileByPath(destFolder + File.separator + newFileName);
        boolean result = oldZipFile.exists();
        //如果回单文件不存在
        if (!oldZipFile.exists()) {
            //判断是否是SFTP获取
            if (bankFtpProperties.getReceiptAchieveWay().equals("远程SFTP获取")) {
                boolean reopened = false;
                // The caller's channel is reused unless it is reported aborted, so a connection
                // that dropped partway through the task gets a fresh channel for this file.
                if (SFTPUtils.getInstance().isAbort(sftp)) {
                    //获取SFTP登录用户对象
                    sftp = SFTPUtils.getInstance().getSftp(bankLogin);
                    reopened = true;
                }

                try {
                    //下载回单文件的zip压缩包
                    result = SFTPUtils.getInstance().downloadSingleFile(sftp_path, detail.getFileLink(), destFolder, sftp);
                } finally {
                    // A channel opened here is not handed back to the caller, so it is closed after
                    // this file. The caller closes its own channel when the task ends.
                    if (reopened) {
                        SFTPUtils.getInstance().close(sftp);
                    }
                }
            } else if (bankFtpProperties.getReceiptAchieveWay().equals("前置机代理获取")) {
                //前置机代理获取
                String receiptPath = StringUtils.isEmpty(bankFtpProperties.getFrontProxyPath()) ? "/9053/" + transDate + "/" + accNoInEndFour : bankFtpProperties.getFrontProxyPath() + "/9053/" + transDate + "/" + accNoInEndFour;
                // The front proxy path is built the same way as the SFTP path, but from the front
                // proxy's own configured base.
                BankReceiptApiUtil bankReceiptApiUtil = new BankReceiptApiUtil(accNo, transDate);
                //下载回单文件的zip压缩包
                result = bankReceiptApiUtil.downloadReceiptFileWithPath(receiptPath, detail.getFileLink(), destFolder);
            }

        }
        //解压并解析回单文件
        if (result) {
            // The zip is looked up again because a fresh download writes it into destFolder under
            // the same name.
            File zipFile = FileCommonUtils.getFileByPath(destFolder, newFileName);
            String tempPath = destFolder + File.separator + "temp";
            if (GZFileUtils.unZipFiles(zipFile.getPath(), tempPath)) {
                File unZipFile = FileCommonUtils.getFileByPath(tempPath);
                File[] listFiles = unZipFile.listFiles();
                // Only two levels are read: files at the top of the unzipped folder, and files one
                // directory down. Deeper folders are not parsed.
                for (File file : listFiles) {
                    logger.info("杭州银行-{}-{}-回单压缩包目录结构：{}", accNo, transDateStr, file.getPath());
                    if (file.isDirectory()) {
                        File[] receiptFiles = file.listFiles();
                        for (File receiptFile : receiptFiles) {
                            logger.info("杭州银行-{}-{}-回单压缩包目录结构：{}", accNo, transDateStr, file.getPath());
                            parseReceiptFile(destFolder, accNo, transDateStr, newFileName, downloadListDetailList, receiptFile);
                        }
                    } else {
                        parseReceiptFile(destFolder, accNo, transDateStr, newFileName, downloadListDetailList, file);
                    }
                }
            }
        }

        return downloadListDetailList;

    }

    /**
     * Moves a PDF into destFolder as account_yyyyMMdd_receiptNo.pdf and records it only when the
     * move succeeds; other files are ignored. The receipt number is the third underscore-separated
     * part of the PDF's own name. For example, A_B_R01_C.pdf gives R01, so account 1234 yields
     * 1234_yyyyMMdd_R01.pdf. A name with fewer than three parts makes the index throw.
     */
    public void parseReceiptFile(String destFolder, String accNo, String transDateStr, String newFileName, List<DownloadListDetail> downloadListDetailList, File file) {
        if (file.getName().endsWith(".pdf")) {
            String fileName = file.getName();
            String receiptNo = fileName.split(HzyqDcConstants.RECEIPTSEPERATOR)[2];
            StringBuilder newReceiptFileName = new StringBuilder();
            newReceiptFileName.append(accNo).append(HzyqDcConstants.RECEIPTSEPERATOR).append(transDateStr).append(HzyqDcConstants.RECEIPTSEPERATOR).append(receiptNo).append(".pdf");
            boolean isMove = FileCommonUtils.moveFile(file, destFolder, newReceiptFileName.toString());
            if (isMove) {
                DownloadListDetail downloadListDetail = new DownloadListDetail();
                // fileLink keeps the source zip name, and fileName holds the new PDF name, whose
                // fields HzyqFileParser reads back by position.
                downloadListDetail.setFileLink(newFileName);
                downloadListDetail.setFileName(newReceiptFileName.toString());
                downloadListDetailList.add(downloadListDetail);
            }
        }
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return HzyqDcConstants.VERSION_ID + "_BankReceiptDownload";
    }

    @Override
    public String getBizDesc() {
        return HzyqDcConstants.BANK_NAME + "回单文件下载";
    }
}
