/*
 * Builds the list of receipt files for a task in PROCESSING status. doBiz first looks for PDFs
 * matching the account and date in the per-account, per-date backup folder. Only when none are
 * found does it fetch a zip of that date's receipts into a per-login batch folder, by SFTP or
 * through the front-end proxy, as the login's FTP properties choose. getDetailList then unpacks
 * the zip, moves each entry into the backup folder and reports the entries whose names contain the
 * account number. An empty result on either path ends in ReceiptException.
 */
package kd.ebg.receipt.banks.xmb.dc.service.receipt;

import com.jcraft.jsch.ChannelSftp;

import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Vector;

import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.utils.BankReceiptApiUtil;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.core.utils.ErrorMsgUtil;
import kd.ebg.receipt.common.core.utils.GZFileUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.BankFtpProperties;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.receipt.util.PDFFilter;
import kd.ebg.receipt.common.framework.receipt.util.SFTPUtils;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.services.receipt.DownloadTaskService;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.utils.FileCommonUtils;
import kd.ebg.receipt.common.utils.SpringContextUtil;

/**
 * 获取回单列表、生成应下载文件集合
 */
public class BankReceiptFetchListImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptFetchListImpl.class);

    /**
     * Both services are looked up from the Spring context by init on every doBiz call, so they are
     * null until the first call.
     */
    public DownloadListDetailService downloadListDetailService;

    public DownloadTaskService downloadTaskService;

    /**
     * 初始化
     *
     * @param request request
     */
    public void init(BankReceiptHandleRequest request) {
        downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
        downloadTaskService = SpringContextUtil.getBean(DownloadTaskService.class);
    }

    /**
     * 分发逻辑
     *
     * @param request
     * @return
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
        // Only PROCESSING tasks are handled here; BankReceiptDownloadImpl takes the DOWNLOADING
        // ones.
        if (status != TaskStatus.PROCESSING.getId()) {
            return false;
        }
        return true;
    }

    /**
     * 获取回单列表核心业务逻辑
     *
     * @param bankReceiptHandleRequest
     * @return
     */
    @Override
    public BankReceiptResponseEB doBiz(BankReceiptHandleRequest bankReceiptHandleRequest) {
        init(bankReceiptHandleRequest);
        long taskId = bankReceiptHandleRequest.getTaskId();
        DownloadListTask task = downloadTaskService.findById(taskId);
        List<DownloadListDetail> result = new ArrayList<>(16);
        // transDateStr is the BASIC_ISO_DATE form (yyyyMMdd, no dashes) used in folder paths. The
        // zip name below uses LocalDate's dashed toString instead.
        String transDateStr = task.getTransDate().format(DateTimeFormatter.BASIC_ISO_DATE);
        LocalDate transDate = task.getTransDate();
        String accNo = task.getAccNo();
        PDFFilter pdfFilter = new PDFFilter(accNo, transDate);
        // flag records whether the backup folder already supplied files, in which case no download
        // happens.
        boolean flag = false;
        //先从备份目录取
        String bakPath = FileStorageUtil.getFileBakPathByAccNoAndDate(XmbDcConstants.VERSION_ID, accNo, transDateStr);
        File bakFile = FileCommonUtils.getFileByPath(bakPath);
        if (bakFile.exists()) {
            // listFiles gives null when bakPath cannot be listed as a directory. Both null and an
            // empty array fall through to the download.
            File[] files = bakFile.listFiles(pdfFilter);
            if (files != null && files.length > 0) {
                for (File file : files) {
                    // These details carry only the file name, whereas the download path also sets
                    // the transaction date.
                    DownloadListDetail detail = new DownloadListDetail();
                    detail.setFileName(file.getName());
                    result.add(detail);
                }
                flag = true;
            }
        }
        if (!flag) {
            // The zip is saved and unpacked in this per-login, per-date batch folder, and
            // getDetailList rebuilds the same path from the task.
            String tempPath = FileStorageUtil.getFileBatchBakPathByTransDate(task.getBankLoginId(), transDateStr);
            boolean downloadFlag = false;
            //得到下载的文件名,压缩包名字
            String zipFileName = "zzzd_bill_flow_general_pdf_" + transDate + ".zip";
            logger.info("准备去SFTP下载文件.." + zipFileName);
            BankFtpProperties bankFtpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, task.getBankLoginId());
            // Any achieve-way value other than these two leaves downloadFlag false, so result
            // stays empty and the task fails below.
            if (bankFtpProperties.getReceiptAchieveWay().equals("远程SFTP获取")) {
                // An empty configured FTP path falls back to the remote root "/".
                downloadFlag = ftpDownload(tempPath, zipFileName, EBGStringUtils.isEmpty(bankFtpProperties.getFtpPath()) ? "/" : bankFtpProperties.getFtpPath());
            } else if (bankFtpProperties.getReceiptAchieveWay().equals("前置机代理获取")) {
                downloadFlag = frontProxyDownload(zipFileName, accNo, transDate, tempPath);
            }
            if (downloadFlag) {
                logger.info("下载文件" + zipFileName + "成功..");
                //构建回单items明细
                result = getDetailList(task, zipFileName);
            }
        }
        // Reached with an empty list when the backup folder had no match and the download failed,
        // or the zip yielded no entry containing the account number.
        if (result.size() == 0) {
            throw new ReceiptException("本次任务获取的回单文件列表为空");
        }
        return BankReceiptResponseEB.success(result);
    }

    /**
     * 构造返回给eb的回单列表
     *
     * @param task        可得accoount
     * @param zipFileName 回单压缩包名字
     * @return 回单列表
     */
    private List<DownloadListDetail> getDetailList(DownloadListTask task, String zipFileName) {
        // Only entries whose names contain the account number are reported, but every entry that
        // passes the two folder checks is moved into the backup folder.
        List<DownloadListDetail> detailList = new ArrayList<>(16);
        String transDateStr = task.getTransDate().format(DateTimeFormatter.BASIC_ISO_DATE);
        String tempPath = FileStorageUtil.getFileBatchBakPathByTransDate(task.getBankLoginId(), transDateStr);
        List<String> fileList = FileCommonUtils.readZipFiles(tempPath + File.separator + zipFileName);
        // An archive for which readZipFiles lists nothing is an error rather than an empty result.
        if (fileList.size() == 0){
            throw new ReceiptException("文件" + zipFileName + "不包含pdf格式的回单文件");
        }
        //解压
        if (GZFileUtils.unZipFiles(tempPath + File.separator + zipFileName, tempPath)) {
            logger.info("解压完毕...");
            List<String> parentFile = new ArrayList<>(16);
            for (String receiptName : fileList) {
                File sourceFile = FileCommonUtils.getFileByPath(tempPath + File.separator + receiptName);
                // Entries whose path resolves outside tempPath, for example through '..' segments,
                // are skipped with no detail and no move.
                if (!isInsideFolder(tempPath, sourceFile)) {
                    logger.info("文件名：{}，不在解压目录内，已跳过", receiptName);
                    continue;
                }
                // parentFile gathers each distinct immediate parent folder so that the extracted
                // folders can be removed afterwards.
                String parentFileName = sourceFile.getParentFile().getName();
                if (!parentFile.contains(parentFileName)) {
                    parentFile.add(parentFileName);
                }
                // Strips the leading folder from the entry name. For entry 'batch/A_B.pdf' the
                // parent is 'batch' (length 5), so substring(6) gives 'A_B.pdf'.
                String newReceiptName = receiptName.substring(parentFileName.length() + 1);
                //移动到对应扫描目录备份
                String bakPath = FileStorageUtil.getFileBakPathByAccNoAndDate(XmbDcConstants.VERSION_ID, task.getAccNo(), transDateStr);
                // The stripped name alone decides where the file lands, so it is checked again
                // against bakPath.
                if (!isInsideFolder(bakPath, new File(bakPath, newReceiptName))) {
                    logger.info("文件名：{}，不在备份目录内，已跳过", receiptName);
                    continue;
                }
                // The reported name is the one the file is stored under, without the zip folder.
                if (receiptName.contains(task.getAccNo())) {
                    DownloadListDetail detail = new DownloadListDetail();
                    detail.setFileName(newReceiptName);
                    detail.setTransDate(task.getTransDate());
                    detailList.add(detail);
                }
                // The source is deleted only after a successful move; a failed move leaves it in
                // tempPath.
                if (sourceFile.exists() && FileCommonUtils.moveFile(sourceFile, bakPath, newReceiptName)) {
                    //移动完毕，删除原文件
                    boolean isDelete = sourceFile.delete();
                    logger.info("文件名：{}，是否删除：{}", receiptName, isDelete);
                }
            }
            logger.info("转移文件到扫描目录完毕...");
            //删除临时解压目录
            for (String parentFileName : parentFile) {
                // File.delete removes a directory only when it is empty, so a folder still holding
                // skipped or unmoved files remains.
                FileCommonUtils.getFileByPath(tempPath + File.separator + parentFileName).delete();
            }
            //删除临时压缩包
            FileCommonUtils.getFileByPath(tempPath + File.separator + zipFileName).delete();
            logger.info("删除文件完毕...");
        }
        return detailList;
    }

    /**
     * Compares canonical paths, which resolve '..' and symbolic links. A separator is appended to
     * the base so that '/data/ab/x' is not taken as inside '/data/a'. An IOException while
     * resolving counts as outside.
     */
    private static boolean isInsideFolder(String folder, File file) {
        try {
            String base = new File(folder).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Retrieval through the front-end proxy into destDir. The success flag comes back from
     * BankReceiptApiUtil unchanged.
     */
    private boolean frontProxyDownload(String orgFileName, String accNo, LocalDate transDate, String destDir) {
        BankReceiptApiUtil bankReceiptApiUtil = new BankReceiptApiUtil(accNo, transDate);
        return bankReceiptApiUtil.downloadReceiptFile(orgFileName, destDir);

    }

    /**
     * ftp:下载
     *
     * @param destFolder  目标路径
     * @param orgFileName 要下载的原文件名
     * @param ftpPath     远程目录
     * @return true 成功
     */
    private boolean ftpDownload(String destFolder, String orgFileName, String ftpPath) {
        // downloadFlag stays false when the remote listing has no file named exactly orgFileName.
        boolean downloadFlag = false;
        ChannelSftp sftp = null;
        try {
            if (SFTPUtils.getInstance().isAbort(sftp)) {
                sftp = SFTPUtils.getInstance().getSftp();
            }
            // A null connection aborts with ReceiptException before any listing.
            if (sftp == null) {
                throw new ReceiptException("sftp连接失败");
            }
            Vector vector = sftp.ls(ftpPath);
            if (Objects.nonNull(vector) && vector.size() > 0) {
                // Every listed entry is compared by exact name, and a match is downloaded into
                // destFolder over the same connection.
                for (Object o : vector) {
                    ChannelSftp.LsEntry file = (ChannelSftp.LsEntry) o;
                    if (file.getFilename().equals(orgFileName)) {
                        downloadFlag = SFTPUtils.getInstance().downloadSingleFile(ftpPath, orgFileName, destFolder, sftp);
                    }
                }
            }

        } catch (Exception e) {
            // Any failure, including the null-connection exception above, is rethrown as
            // ReceiptException carrying the SFTP error message and the cause.
            String msg = ErrorMsgUtil.getSFTPErrorMSG("", e.getMessage());
            throw new ReceiptException(msg, e);
        } finally {
            // The connection is closed on both success and failure.
            SFTPUtils.getInstance().close(sftp);
        }
        return downloadFlag;
    }


    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "XMB_DC_BankReceiptFetchList";
    }

    @Override
    public String getBizDesc() {
        return "获取厦门银行直连版回单文件列表";
    }

}
