/*
 * Downloads the receipt PDFs for a task whose status is downloading and returns one detail record
 * per PDF. doBiz first calls init to fetch the detail service, then runs download on each detail
 * record of the task. When push mode is off, download_proxyMode reuses PDFs already in the
 * account's backup directory, or a batch archive or unpacked account directory already on disk.
 * Failing that, it fetches the archive over SFTP or through the front-end proxy and unzips it.
 * handleUnZipPath then moves the account's PDFs into a backup directory kept per account and per
 * date.
 */
package kd.ebg.receipt.banks.abc.dc.service.receipt;

import com.jcraft.jsch.ChannelSftp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.receipt.banks.abc.dc.service.receipt.util.PDFFilter;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.utils.BankReceiptApiUtil;
import kd.ebg.receipt.common.core.utils.GZFileUtils;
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

import org.springframework.util.StringUtils;

/**
 * Handler that the framework picks through match and runs through doBiz.
 */
public class BankReceiptDownloadImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptDownloadImpl.class);

    /**
     * Set by init, which doBiz calls on every run, so the service is in place before selectByRefId
     * is used.
     */
    public DownloadListDetailService downloadListDetailService;

    /**
     * The request is not read; the service bean is looked up from the Spring context on each call.
     */
    public void init(BankReceiptHandleRequest request) {
        downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
    }

    /**
     * Returns true only when the task status equals the DOWNLOADING id; a null request or a null
     * status gives false.
     */
    public boolean match(BankReceiptHandleRequest request) {
        if (request == null)
            return false;
        Integer status = request.getTaskStatus();
        if (status == null)
            return false;
        if (status.intValue() != TaskStatus.DOWNLOADING.getId())
            return false;
        return true;
    }

    /**
     * Joins the results of download for every detail record of the task; a ReceiptException from
     * any one record is not caught, so it ends the whole task with no partial result.
     */
    @Override
    public BankReceiptResponseEB doBiz(BankReceiptHandleRequest request) {

        init(request);
        long taskId = request.getTaskId();
        List<DownloadListDetail> downloadListDetails = downloadListDetailService.selectByRefId(taskId);
        List<DownloadListDetail> result = new ArrayList<DownloadListDetail>(16);
        for (int i = 0; i < downloadListDetails.size(); i++) {
            DownloadListDetail downloadListDetail =  downloadListDetails.get(i);
            List <DownloadListDetail> details = download(downloadListDetail);
            result.addAll(details);
        }
        return  BankReceiptResponseEB.success(result);
    }


    /**
     * Push mode is on only when the configured push-mode value equals "是"; the detail is then
     * passed back unchanged, and only non-push mode downloads files.
     */
    public List<DownloadListDetail> download(DownloadListDetail detail) {

        String bankLoginId = detail.getBankLoginId();
        List<DownloadListDetail> result = new ArrayList<DownloadListDetail>(16);
        boolean isPushed = EBConfigBuilder.getInstance().buildConfig(AbcDcCommonConfig.class, bankLoginId).getAbcPushMode()
                .equals("是");
        if (!isPushed) {
            logger.info("开始下载非主动推送模式的中国农业银行公网版回单-{}-{}", detail.getAccNo(), detail.getTransDate());
            result.addAll(download_proxyMode(detail, bankLoginId));
        } else {
            result.add(detail);
        }

        return result;
    }

    /**
     * Checks in order: matching PDFs already in the backup directory, then the batch archive in
     * the temp path, then a non-empty account directory from an earlier unzip, and last a fresh
     * fetch. Each earlier hit skips all network access.
     */
    private List<DownloadListDetail> download_proxyMode(DownloadListDetail detail, String bankLogin) {

        List<DownloadListDetail> detailList = new ArrayList<DownloadListDetail>(16);
        String transDateStr = LocalDateUtil.formatDate(detail.getTransDate());
        String bankVersionId = detail.getBankVersionId();
        String accNo = detail.getAccNo();
        // The temp path is the version's backup path plus the formatted transaction date, and the
        // archive is looked for under that name.
        String tempPath = FileStorageUtil.getFileBakPath(detail.getBankVersionId()) + File.separator + transDateStr;
        // 获取解压总包的目标目录
        String unZipDir = FileStorageUtil.getFileBatchBakPathByTransDate(detail.getBankVersionId(), transDateStr);
        // 当前银行账号的回单备份目录
        String bakFilePath = FileStorageUtil.getFileBakPathByAccNoAndDate(bankVersionId, accNo, transDateStr);
        BankFtpProperties bankFtpProperties = (BankFtpProperties) EBConfigBuilder.getInstance()
                .buildConfig(BankFtpProperties.class, bankLogin);
        String ftpPath = bankFtpProperties.getFtpPath();
        // A blank configured FTP path falls back to the root "/".
        ftpPath = StringUtils.hasText(ftpPath) ? ftpPath : "/";
        String batchFileName = detail.getFileName();
        File bakFile = FileCommonUtils.getFileByPath(bakFilePath);
        // The same filter arguments are used in handleUnZipPath, so cached and freshly unpacked
        // files are selected alike.
        PDFFilter fitler = new PDFFilter(accNo, transDateStr, "pdf");
        if (bakFile.exists()) {
            File[] files = bakFile.listFiles(fitler);
            logger.info("中国农业银行公网版回单下载本地已存在回单文件-文件个数:{}-{}", files == null ? 0 : files.length, accNo);
            // Every cached PDF becomes a detail whose file link is the batch archive name and
            // whose bank path points into the backup directory.
            if (files != null && files.length > 0) {
                for (File file : files) {
                    DownloadListDetail listDetail = new DownloadListDetail();
                    listDetail.setFileName(file.getName());
                    listDetail.setFileLink(batchFileName);
                    listDetail.setBankFilePath(bakFilePath + File.separator + file.getName());
                    detailList.add(listDetail);
                }

                return detailList;
            }
        }
        boolean existed = FileCommonUtils.getFileByPath(tempPath, batchFileName).exists();
        if (existed) {
            logger.info("下载中国农业银行公网版回单文件-回单文件已存在-解压压缩包-{}-{}-{}", accNo, transDateStr, batchFileName);
            // Unzipping writes every account's directory under unZipDir, but only this account's
            // subdirectory is read below.
            GZFileUtils.unZipFiles(tempPath + File.separator + batchFileName, unZipDir);
            // 总包已在（前一账号取包后因本账号无回单抛错未删）：同样取本账号目录的回单
            detailList = handleUnZipPath(unZipDir + File.separator + accNo, bakFilePath, accNo, transDateStr, batchFileName);
        } else {

            String realAccNoReceiptPath = unZipDir + File.separator + accNo;
            File accNoReceiptPath = FileCommonUtils.getFileByPath(realAccNoReceiptPath);
            // A non-empty account directory left by an earlier unzip is processed without
            // downloading the archive again.
            if (accNoReceiptPath.exists() && accNoReceiptPath.listFiles().length > 0) {
                logger.info("下载中国农业银行公网版回单文件-回单文件已存在-{}-{}-{}", accNo, transDateStr, batchFileName);
                return handleUnZipPath(realAccNoReceiptPath, bakFilePath, accNo, transDateStr, batchFileName);
            }
            boolean flag = false;
            ChannelSftp sftp = null;
            // An empty archive name is rejected before any transfer is tried.
            if (batchFileName.isEmpty()) {
                throw new ReceiptException(detail.getTransDate() + "获取到的总包文件名为空");
            }

            // The acquisition-way setting picks the transport; any value other than the two
            // handled leaves flag false, which leads to the exception below.
            if (bankFtpProperties.getReceiptAchieveWay().equals("远程SFTP获取")) {
                if (SFTPUtils.getInstance().isAbort(sftp)) {
                    sftp = SFTPUtils.getInstance().getSftp();
                }
                logger.info("下载中国农业银行公网版回单文件-SFTP方式-{}-{}-{}", accNo, transDateStr, batchFileName);
                // Copies ftpPath/batchFileName into tempPath; the channel is closed right after
                // the call returns, whatever the result.
                flag = SFTPUtils.getInstance().downloadSingleFile(ftpPath, batchFileName, tempPath, sftp);
                SFTPUtils.getInstance().close(sftp);
            } else if (bankFtpProperties.getReceiptAchieveWay().equals("前置机代理获取")) {
                logger.info("下载中国农业银行公网版回单文件-前置机方式-{}-{}-{}", accNo, transDateStr, batchFileName);
                // The proxy download is keyed by account number and transaction date and saves the
                // archive into tempPath.
                BankReceiptApiUtil bankReceiptApiUtil = new BankReceiptApiUtil(accNo, detail.getTransDate());
                flag = bankReceiptApiUtil.downloadReceiptFile(batchFileName, tempPath);
            }

            // A failed or skipped download stops here, so no unzip is tried on a missing archive.
            if (!flag) {
                throw new ReceiptException(detail.getTransDate() + "获取到的总包文件名为空");
            }
            GZFileUtils.unZipFiles(tempPath + File.separator + batchFileName, unZipDir);
            // From here on, unZipDir names only this account's subdirectory.
            unZipDir = unZipDir + File.separator + accNo;
            logger.info("中国农业银行公网版回单下载本地已下载回单文件-文件存放目录:{}-{}-{}", accNo, transDateStr, unZipDir);
            detailList = handleUnZipPath(unZipDir, bakFilePath, accNo, transDateStr, batchFileName);

            // The archive is deleted only after handleUnZipPath returns. If that call throws
            // because this account has no receipts, the archive stays, and the temp-path branch
            // above reuses it.
            File totalFile = FileCommonUtils.getFileByPath(tempPath, batchFileName);
            if (totalFile.exists()) {
                boolean isDelete = totalFile.delete();
                logger.info("中国农业银行公网版回单下载-删除总包-{}-{}-{}", accNo, batchFileName, isDelete);
            }
        }
        return detailList;
    }

    /**
     * 从解压好的包里拿到账号回单文件并把回单文件转移到bak目录下 并按照交易日期分目录
     *
     * @param unZipDir      解压后的账号回单目录
     * @param bakFilePath   转移目标目录
     * @param accNo         银行账号
     * @param transDateStr  交易日期
     * @param batchFileName 总包文件名
     * @return 回单明细列表
     */
    public List<DownloadListDetail> handleUnZipPath(String unZipDir, String bakFilePath, String accNo, String transDateStr, String batchFileName) {

        // The detail list is built from the filter result before any file is moved, so each
        // returned detail points at the backup path whatever moveFile reports. With three matching
        // PDFs, three details come back, each with bakFilePath + separator + name.
        File unZipFile = FileCommonUtils.getFileByPath(unZipDir);
        PDFFilter fitler = new PDFFilter(accNo, transDateStr, "pdf");
        List<DownloadListDetail> detailList = new ArrayList<>(16);
        if (unZipFile.exists()) {
            File[] files = unZipFile.listFiles(fitler);
            logger.info("中国农业银行公网版-非主动推送模式-筛选到的回单文件数量：{}", files.length);
            List<String> fileList = new ArrayList<>(16);
            if (files.length > 0) {
                for (int j = 0; j < files.length; j++) {
                    fileList.add(files[j].getName());
                    DownloadListDetail downloadListDetail = new DownloadListDetail();
                    downloadListDetail.setFileName(files[j].getName());
                    downloadListDetail.setFileName(files[j].getName());
                    downloadListDetail.setFileLink(batchFileName);
                    downloadListDetail.setBankFilePath(bakFilePath + File.separator + files[j].getName());
                    detailList.add(downloadListDetail);
                }
            }
            logger.info("获取账号文件明细完毕...");
            // A source file is deleted only when moveFile reports success, so a failed move leaves
            // it in the unpacked directory.
            for (String receiptName : fileList) {
                File sourceFile = FileCommonUtils.getFileByPath(unZipDir + File.separator + receiptName);
                if (sourceFile.exists()) {
                    if (FileCommonUtils.moveFile(sourceFile, bakFilePath, sourceFile.getName())) {
                        boolean isDelete = sourceFile.delete();
                        logger.info("中国农业银行公网版回单下载-删除总包-{}-{}-{}-{}", accNo, transDateStr, sourceFile.getName(), isDelete);
                    }
                }
            }
            logger.info("转移文件到bak目录完毕...");

            File accFile = FileCommonUtils.getFileByPath(unZipDir);

            // The account directory is removed only once it is empty, so files the filter did not
            // pick keep it in place.
            if (accFile.exists() && accFile.isDirectory() && accFile.listFiles().length == 0) {
                boolean isDelete = accFile.delete();
                logger.info("中国农业银行公网版-当前目录：{}-{} 回单文件已经全部转移需要删除该目录...", unZipDir, isDelete);
            }
            logger.info("删除文件完毕...");
        }
        // A missing directory and an empty filter result both end here, so a successful call never
        // returns an empty list.
        if (detailList.size() == 0) {
            throw new ReceiptException("未检查到银行账号[" + accNo + "]在交易日期" + transDateStr + "的回单文件");
        }

        return detailList;
    }


    /**
     * No developer name is given; null is returned.
     */
    public String getDeveloper() {
        return null;
    }

    /**
     * Fixed business code under which this handler is registered.
     */
    public String getBizCode() {
        return "ABC_DC_BankReceiptDownload";
    }

    public String getBizDesc() {
        return "农业银行公网版回单文件下载";
    }
}
