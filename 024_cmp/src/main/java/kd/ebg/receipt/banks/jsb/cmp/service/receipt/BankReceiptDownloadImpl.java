/*
 * Downloads the receipt archives recorded for one task, unpacks them and files the extracted
 * receipts under the account and transaction date. doBiz first fetches its two services through
 * init, then calls download for each record, which picks SFTP or the front-proxy API from the
 * configured achieve way. Each archive lands in a temp folder keyed by account and task and is
 * unzipped there. Its files are then moved into the final folder with the first eight characters
 * of their names removed. One SFTP channel is shared by the loop, reopened if aborted and closed
 * in the finally block, and any failed archive throws and ends the task.
 */
package kd.ebg.receipt.banks.jsb.cmp.service.receipt;

import com.jcraft.jsch.ChannelSftp;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.utils.BankReceiptApiUtil;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.core.utils.GZFileUtils;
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

    /**
     * Assigned by init at the start of every doBiz call and null before that.
     */
    public DownloadListDetailService downloadListDetailService;
    public EBCReceiptInfoJsonService receiptInfoJsonService;

    public void init(BankReceiptHandleRequest request) {
        downloadListDetailService = (DownloadListDetailService) SpringContextUtil
                .getBean(DownloadListDetailService.class);
        receiptInfoJsonService = (EBCReceiptInfoJsonService) SpringContextUtil
                .getBean(EBCReceiptInfoJsonService.class);
    }

    @Override
    public boolean match(BankReceiptHandleRequest request) {
        // Accepts only requests whose task status equals the DOWNLOADING id; a null request or a
        // null status is rejected rather than thrown on.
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
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        String bankLogin = request.getBankLoginId();
        String transDateStr = LocalDateUtil.formatDate(transDate);
        // Each record names one archive: fileLink is the name to fetch, and fileName is the name
        // it is saved under in the temp folder.
        List<DownloadListDetail> downloadListDetails = downloadListDetailService.selectByRefId(taskId);//取到单据记录
        // The final folder is keyed by account and date. The temp folder is keyed by account and
        // task, so it is not shared across dates for that account.
        String bakFilePath = FileStorageUtil.getFileBakPathByAccNoAndDate("JSB_CMP", accNo, transDateStr);//正式处理路径
        String tempBakFilePath = FileStorageUtil.getFileBakPathByAccNoAndDate("JSB_CMP", accNo, "Temp" + taskId);
        // Clears whatever an earlier run of the same task left in the temp folder. On a first run
        // the folder is absent and deleteDir only logs a failed delete.
        deleteDir(FileCommonUtils.getFileByPath(tempBakFilePath));
        BankFtpProperties bankFtpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, bankLogin);
        ChannelSftp sftp = null;
        // The channel is opened only for the remote SFTP way. For the front-proxy way sftp stays
        // null, so the reconnect and close steps below are skipped.
        if (bankFtpProperties.getReceiptAchieveWay().equals("远程SFTP获取")) {
            sftp = SFTPUtils.getInstance().getSftp();
        }
        boolean isLastFile = false;
        List<DownloadListDetail> result = new ArrayList<>(16);
        //日志记录下载回单数量
        logger.info(">>>>>>>>>江苏银行-{}-{}-回单记录数量：{}", accNo, transDate, downloadListDetails.size());
        try {
        for (int i = 0; i < downloadListDetails.size(); i++) {
            DownloadListDetail detail = downloadListDetails.get(i);
            if (sftp != null && SFTPUtils.getInstance().isAbort(sftp)) {
                SFTPUtils.getInstance().close(sftp);
                sftp = SFTPUtils.getInstance().getSftp();
            }
            // Only the final index sets the flag (with three records, only i = 2), and ftpDownload
            // then closes the channel after that file.
            if (i == downloadListDetails.size() - 1) {
                isLastFile = true;
            }

            boolean flag = download(detail, tempBakFilePath, isLastFile, bankFtpProperties, sftp);//下载工具包
            // A failed download or unzip throws, which ends the whole task.
            if (flag) {
                // The archive is read from the temp folder under detail.getFileName(), the name
                // ftpDownload renames it to, and is unpacked into that same folder.
                if (GZFileUtils.unZipFiles(tempBakFilePath + File.separator + detail.getFileName(), tempBakFilePath)) {//解压工具包
                    // 删除压缩包
                    logger.info(">>>>>>>>>FileCommonUtils使用A");
                    // 路径与文件名之间补上分隔符，否则压缩包删不掉，会被当作回单移入正式目录
                    File newFile = FileCommonUtils.getFileByPath(tempBakFilePath + File.separator + detail.getFileName());
                    // Deleting the archive before the walk keeps it out of the files moved into
                    // the final folder.
                    newFile.delete();

                    // 遍历解压出的文件，移动到正式处理路径
                    try (Stream<Path> paths = Files.walk(Paths.get(tempBakFilePath))) {
                        paths
                                .filter(Files::isRegularFile)
                                .map(Path::toFile)
                                .forEach(file -> {
                                    logger.info(">>>>>>>>>FileCommonUtils使用B");
                                    boolean isMove = FileCommonUtils.moveFile(file, bakFilePath, file.getName().substring(8));
                                    logger.info(">>>>>>>>>>>>>>>isMove的值为{}，正在访问的文件名为{}",isMove,file.getName());
                                    // Only files that actually moved are reported. fileLink keeps
                                    // the full extracted name, and fileName keeps the shortened
                                    // name the file now has in the final folder.
                                    if (isMove) {
                                        DownloadListDetail downloadListDetail = new DownloadListDetail();
                                        downloadListDetail.setFileLink(file.getName());
                                        downloadListDetail.setFileName(file.getName().substring(8));
                                        result.add(downloadListDetail);
                                    }
                                });
                    } catch (IOException e) {
                        logger.error("江苏电子回单文件转移异常：", e);
                        throw new ReceiptException(e);
                    }
                    logger.info(">>>>>>>>>FileCommonUtils使用C");
                    // The temp folder is emptied after each archive, so the next walk sees only
                    // that archive's files and does not move older ones again.
                    deleteDir(FileCommonUtils.getFileByPath(tempBakFilePath));
                } else {
                    throw new ReceiptException("压缩包[" + detail.getFileName() + "]解压缩失败");
                }
            } else {
                throw new ReceiptException("压缩包[" + detail.getFileName() + "]下载失败");
            }
        }
        } finally {
            // Runs on success and on any thrown exception, closing the shared channel if it is
            // still connected.
            if (sftp != null && sftp.isConnected()) {
                SFTPUtils.getInstance().close(sftp);
            }
        }
        logger.info(">>>>>>>>>>>>>>>江苏银行回单结果{}", result);
        // With no records the loop does nothing, and an empty list is still returned as success.
        return BankReceiptResponseEB.success(result);
    }

    /**
     * Returns false when fileLink is null or empty, or when the achieve way matches neither known
     * value; doBiz turns false into a ReceiptException. An empty FTP path falls back to the root
     * "/".
     */
    public boolean download(DownloadListDetail detail, String destFolder,
                            boolean isLastFile, BankFtpProperties bankFtpProperties, ChannelSftp sftp) {
        String ftpPath = bankFtpProperties.getFtpPath();
        ftpPath = EBGStringUtils.isEmpty(ftpPath) ? "/" : ftpPath;

        boolean result = false;
        String fileName = detail.getFileLink();

        String newFileName = detail.getFileName();
        if (fileName != null && fileName.length() > 0) {
            if (bankFtpProperties.getReceiptAchieveWay().equals("远程SFTP获取")) {
                result = ftpDownload(destFolder, fileName, isLastFile, ftpPath, newFileName, sftp);
            } else if (bankFtpProperties.getReceiptAchieveWay().equals("前置机代理获取")) {
                result = localDownload(fileName, detail.getAccNo(), detail.getTransDate(), destFolder);
            }
        }
        return result;
    }

    /**
     * Downloads one file from ftpPath into destFolder under its remote name, then renames it to
     * newFileName. Any exception is logged and reported as false rather than thrown.
     */
    private boolean ftpDownload(String destFolder, String orgFileName,
                                boolean isLastFile, String ftpPath, String newFileName, ChannelSftp sftp) {
        logger.info("下载江苏银行文件名：" + orgFileName);
        boolean result;
        try {
            if (SFTPUtils.getInstance().isAbort(sftp)) {
                sftp = SFTPUtils.getInstance().getSftp();
            }
            result = SFTPUtils.getInstance().downloadSingleFile(ftpPath, orgFileName, destFolder, sftp);

            // 文件存在时重命名
            logger.info(">>>>>>>>>FileCommonUtils使用D");
            File file = FileCommonUtils.getFileByPath(destFolder + File.separator + orgFileName);
            // The rename is attempted whenever the file exists, even if downloadSingleFile
            // reported false, and result still carries that report.
            if(file.exists()){
                FileCommonUtils.moveFile(file, destFolder, newFileName);//重命名
            }
        } catch (Exception e) {
            result = false;
            logger.error("文件下载失败，文件名：" + orgFileName, e);
        } finally {
            // The channel is closed after the last file whether or not that download succeeded.
            if (isLastFile) {
                SFTPUtils.getInstance().close(sftp);
            }
        }
        return result;
    }

    /**
     * Builds the API helper from the account and date stored on the record, not those on the task
     * request.
     */
    private boolean localDownload(String orgFileName, String accNo, LocalDate transdate, String destFolder) {
        logger.info("下载江苏银行文件名：" + orgFileName);
        BankReceiptApiUtil bankReceiptApiUtil = new BankReceiptApiUtil(accNo, transdate);
        return bankReceiptApiUtil.downloadReceiptFile(orgFileName, destFolder);
    }

    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "JSB_BankReceiptDownload";
    }

    @Override
    public String getBizDesc() {
        return "回单文件下载";
    }

    /**
     * 递归删除文件夹
     *
     * @param file 要删除的文件或文件夹
     */
    private void deleteDir(File file) {
        if (file.isFile()) {// 表示是文件
            boolean isDelete = file.delete();//删除文件
            logger.info("文件名：{}-是否被删除：{}", file.getName(), isDelete);
        } else {// 表示是文件夹
            File[] files = file.listFiles();
            // listFiles returns null when the path is missing or cannot be read, as on a first run
            // when the temp folder was never created; delete then fails and is only logged.
            if (files == null) {
                boolean isDelete = file.delete();//无法列出子文件时直接删除
                logger.info("文件名：{}-是否被删除：{}", file.getName(), isDelete);

            } else {
                for (int i = 0; i < files.length; i++) {
                    deleteDir(files[i]);//如果文件夹里面有文件，递归到文件夹里面把文件给删除完
                }
                boolean isDelete = file.delete();//删除空文件夹
                logger.info("文件名：{}-是否被删除：{}", file.getName(), isDelete);

            }
        }

    }
}
