/*
 * Builds, for one download task, the list of bank receipt files for the task's account and
 * transaction date. doBiz loads the task and reads the push-mode setting, then takes one of two
 * paths. In proxy mode it looks for an existing zip whose name contains the date, either over SFTP
 * or through the front-end proxy API; if none is found it asks the bank for the batch file name,
 * and either way it returns one detail holding that name. In push mode it first reuses PDFs
 * already in the account's bak folder. Otherwise it downloads the dated zips into a shared temp
 * folder, and handleFiles unpacks each one and fills a shared file list whose PDFs are then moved
 * into the bak folder and reported.
 */
package kd.ebg.receipt.banks.abc.dc.service.receipt;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpException;

import java.io.File;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Vector;

import kd.bos.orm.util.StringUtils;
import kd.ebg.receipt.banks.abc.dc.service.receipt.api.GetBankReceiptFileNameImpl;
import kd.ebg.receipt.banks.abc.dc.service.receipt.util.PDFFilter;
import kd.ebg.receipt.banks.abc.dc.service.receipt.util.ReceiptFileConvertUtils;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.utils.BankReceiptApiUtil;
import kd.ebg.receipt.common.core.utils.ErrorMsgUtil;
import kd.ebg.receipt.common.core.utils.GZFileUtils;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.BankFtpProperties;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.receipt.util.SFTPUtils;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.services.receipt.DownloadTaskService;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.utils.FileCommonUtils;
import kd.ebg.receipt.common.utils.SpringContextUtil;

/**
 * 非推送方案：1、查询总包并判断是否存在;2、存在，不发送请求。不存在，发送请求获取总包文件名
 * 推送方案：下载总包并解压，筛选账号回单文件移动到bak目录
 */
public class BankReceiptFetchListImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptFetchListImpl.class);
    /**
     * Both services are looked up by init, so they stay null until doBiz has run init.
     */
    public DownloadListDetailService downloadListDetailService;
    public DownloadTaskService downloadTaskService;

    /**
     * Fetches the two services from the Spring context on every call; the request argument is not
     * read.
     */
    public void init(BankReceiptHandleRequest request) {
        downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
        downloadTaskService = SpringContextUtil.getBean(DownloadTaskService.class);
    }

    @Override
    public boolean match(BankReceiptHandleRequest request) {
        if (request == null) {
            return false;
        }
        Integer status = request.getTaskStatus();
        if (status == null) {
            return false;
        } else if (status != TaskStatus.PROCESSING.getId()) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public BankReceiptResponseEB doBiz(BankReceiptHandleRequest request) {
        init(request);
        String bankLoginId = request.getBankLoginId();
        long taskId = request.getTaskId();
        DownloadListTask downloadListTask = downloadTaskService.findById(taskId);
        // Push mode is chosen only when the setting equals exactly "是"; any other value selects
        // proxy mode.
        boolean isPushed = EBConfigBuilder.getInstance().buildConfig(AbcDcCommonConfig.class, bankLoginId).getAbcPushMode().equals("是");
        List<DownloadListDetail> result = new ArrayList<>();
        if (!isPushed) {
            result = doJob_proxyMode(downloadListTask);
        } else {
            result = doJob_pushMode(downloadListTask);
        }
        return BankReceiptResponseEB.success(result);
    }

    private List<DownloadListDetail> doJob_proxyMode(DownloadListTask task) {
        String bankLogin = task.getBankLoginId();
        String transDate = LocalDateUtil.formatDate(task.getTransDate());
        BankFtpProperties bankFtpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, bankLogin);
        String ftpPath = bankFtpProperties.getFtpPath();
        // A blank or empty configured path falls back to the server root "/".
        ftpPath = StringUtils.hasText(ftpPath) ? ftpPath : "/";
        List<DownloadListDetail> detailList = new ArrayList<DownloadListDetail>(16);
        boolean existed = false;
        String batchFileName = "";
        ChannelSftp sftp = null;
        // Only these two exact configuration texts start a lookup; any other value leaves existed
        // false, so the bank request below is always made.
        if (bankFtpProperties.getReceiptAchieveWay().equals("远程SFTP获取")) {
            try {
                if (SFTPUtils.getInstance().isAbort(sftp)) {
                    sftp = SFTPUtils.getInstance().getSftp();
                }
                if (sftp == null) {
                    throw new ReceiptException("建立sftp连接失败");
                }
                // Every zip whose name contains the formatted date counts as a match; when several
                // match, the last one listed wins because batchFileName is overwritten.
                Vector vector = sftp.ls(ftpPath);
                if (Objects.nonNull(vector) && vector.size() > 0) {
                    for (Object o : vector) {
                        ChannelSftp.LsEntry file = (ChannelSftp.LsEntry) o;
                        if (file.getFilename().endsWith(".zip") && file.getFilename().contains(transDate)) {
                            existed = true;
                            batchFileName = file.getFilename();
                        }
                    }
                }
            } catch (SftpException e) {
                // A listing failure is only logged, so the method carries on as if no zip existed
                // and asks the bank for the name.
                logger.error(e.getMessage());
            } finally {
                SFTPUtils.getInstance().close(sftp);
            }
        } else if (bankFtpProperties.getReceiptAchieveWay().equals("前置机代理获取")) {
            List<String> tempFiles = getFileByName(transDate, task.getAccNo(), task.getTransDate(), ".zip");
            if (tempFiles != null && tempFiles.size() != 0) {
                for (String tempFileName : tempFiles) {
                    if (tempFileName.endsWith(".zip") && tempFileName.contains(transDate)) {
                        existed = true;
                        batchFileName = tempFileName;
                    }
                }
            }
        }
        // Both branches build the same single detail, with the batch name used as both the file
        // name and the link.
        if (existed) {
            logger.info("检测到已经推送总包，不发送请求：CMRA25");
            DownloadListDetail detail = new DownloadListDetail();
            detail.setFileName(batchFileName);
            detail.setFileLink(batchFileName);
            detailList.add(detail);
        } else {
            BankReceiptRequest request = BankReceiptRequest.builder().accNo(task.getAccNo()).transDate(task.getTransDate()).build();
            IBankReceipt iBankReceipt = new GetBankReceiptFileNameImpl();
            // The response data is cast to String and taken as the batch file name to download
            // later.
            BankReceiptResponseEB receiptResponseEB = (BankReceiptResponseEB) iBankReceipt.doBiz(request);
            batchFileName = (String)receiptResponseEB.getData();
            DownloadListDetail detail = new DownloadListDetail();
            detail.setFileName(batchFileName);
            detail.setFileLink(batchFileName);
            detailList.add(detail);
        }
        return detailList;
    }

    /**
     * Creates a new API helper bound to the account and date on every call and returns its name
     * matches for the given text and suffix.
     */
    private List<String> getFileByName(String matchString, String accNo, LocalDate transDate, String suffix){
        BankReceiptApiUtil bankReceiptApiUtil = new BankReceiptApiUtil(accNo, transDate);
        return bankReceiptApiUtil.getFileByName(matchString, suffix);
    }

    /**
     * Returns the PDF details for the account and date, or throws when none can be found or the
     * download fails.
     */
    private List<DownloadListDetail> doJob_pushMode(DownloadListTask task) {
        String bankLogin = task.getBankLoginId();
        BankFtpProperties bankFtpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, bankLogin);
        String ftpPath = bankFtpProperties.getFtpPath();
        ftpPath = StringUtils.hasText(ftpPath) ? ftpPath : "/";
        AbcDcCommonConfig config = EBConfigBuilder.getInstance().buildConfig(AbcDcCommonConfig.class, bankLogin);
        // When true, handleFiles looks for PDFs in a sub-folder named after the account, and no
        // .ok marker is required; when false, the marker must exist first.
        boolean isPushedFromMaster = config.getPushWay().equals("是");
        List<DownloadListDetail> detailList = new ArrayList<>();
        String fileName = "";
        // BASIC_ISO_DATE yields yyyyMMdd with no separators; this string names the bak and temp
        // folders, the marker and zip files, and the PDF filter.
        String transDateStr = task.getTransDate().format(DateTimeFormatter.BASIC_ISO_DATE);
        String accNo = task.getAccNo();
        // The normalised number drives the PDF filter and the sub-folder name; the raw task number
        // is still used for the bak path, the proxy lookups and the fallback folder.
        accNo = ReceiptFileConvertUtils.fixAccNoTo15Or19(accNo);
        boolean flag = false;
        String bakPath = FileStorageUtil.getFileBakPathByAccNoAndDate(task.getBankVersionId(), task.getAccNo(), transDateStr);

        File bakFile = FileCommonUtils.getFileByPath(bakPath);
        PDFFilter fitler = new PDFFilter(accNo, transDateStr, "pdf");
        // If the bak folder already holds matching PDFs, they are returned without any download,
        // so rerunning a finished task does no network work.
        if (bakFile.exists()) {
            File[] files = bakFile.listFiles(fitler);
            if (files != null && files.length > 0) {
                for (File file : files) {
                    DownloadListDetail detail = new DownloadListDetail();
                    detail.setFileName(file.getName());
                    detailList.add(detail);
                }
                return detailList;
            }
        }
        // The temp folder is the bank version's bak root plus the yyyyMMdd string, shared by every
        // account of that version for that date.
        String tempPath = FileStorageUtil.getFileBakPath(task.getBankVersionId()) + File.separator + transDateStr;
        // flag is still false at this point, so this block always runs; inside it, flag takes each
        // download's result.
        if (!flag) {
            ChannelSftp sftp = null;
            detailList = new ArrayList<DownloadListDetail>(16);
            List<File> fileList = new ArrayList<File>(16);
            try {
                // A yyyyMMdd.ok file is the marker that the bank has finished pushing that day's
                // zip.
                String okFile = task.getTransDate().format(DateTimeFormatter.BASIC_ISO_DATE) + ".ok";
                if (bankFtpProperties.getReceiptAchieveWay().equals("远程SFTP获取")) {
                    if (SFTPUtils.getInstance().isAbort(sftp)) {
                        sftp = SFTPUtils.getInstance().getSftp();
                    }
                    if (sftp == null) {
                        throw new ReceiptException("建立sftp连接失败");
                    }
                    // The full listing is kept only when files are pushed from the master;
                    // otherwise it is replaced by the marker check and then by a listing for
                    // exactly yyyyMMdd.zip.
                    Vector vector = sftp.ls(ftpPath);
                    if (!isPushedFromMaster) {
                        vector = SFTPUtils.getInstance().listFile(ftpPath, okFile, sftp);
                        if (Objects.isNull(vector) || vector.size() == 0) {
                            throw new ReceiptException("未检查到" + okFile + "文件，回单文件尚未完成推送");
                        }
                        String zipFile = task.getTransDate().format(DateTimeFormatter.BASIC_ISO_DATE) + ".zip";
                        vector = SFTPUtils.getInstance().listFile(ftpPath, zipFile, sftp);
                    }
                    if (Objects.nonNull(vector) && vector.size() > 0) {
                        for (Object o : vector) {
                            ChannelSftp.LsEntry file = (ChannelSftp.LsEntry) o;
                            fileName = file.getFilename();
                            if (fileName.endsWith(".zip") && fileName.contains(transDateStr)) {
                                // Each matching zip is downloaded into tempPath and handed
                                // straight to handleFiles, which only proceeds when the download
                                // reported success.
                                flag = SFTPUtils.getInstance().downloadSingleFile(ftpPath, fileName, tempPath, sftp);
                                handleFiles(task, detailList, fileName, transDateStr, accNo, flag, fitler, tempPath, isPushedFromMaster, fileList);
                            }
                        }
                    }
                } else if (bankFtpProperties.getReceiptAchieveWay().equals("前置机代理获取")) {
                    if (!isPushedFromMaster) {
                        // Through the proxy, the marker is searched by date text and the ".ok"
                        // suffix; finding none aborts with the same message as the SFTP path.
                        List<String> okFiles = getFileByName(transDateStr, task.getAccNo(), task.getTransDate(), ".ok");
                        if (okFiles == null || okFiles.size() == 0) {
                            throw new ReceiptException("未检查到" + okFile + "文件，回单文件尚未完成推送");
                        }
                    }
                    List<String> filenames = getFileByName(transDateStr, task.getAccNo(), task.getTransDate(), ".zip");
                    if (filenames != null && filenames.size() > 0) {
                        for (String filename : filenames) {
                            // A fresh API helper is built for each zip, using the normalised
                            // account number, and downloads the file into tempPath.
                            BankReceiptApiUtil bankReceiptApiUtil = new BankReceiptApiUtil(accNo, task.getTransDate());
                            flag = bankReceiptApiUtil.downloadReceiptFile(filename, tempPath);
                            handleFiles(task, detailList, filename, transDateStr, accNo, flag, fitler, tempPath, isPushedFromMaster, fileList);
                        }
                    }
                }
                //移动文件到bak目录
                for (File receiptFile : fileList) {
                    if (receiptFile.exists()) {
                        File againReceiptFile = FileCommonUtils.getFileByPath(receiptFile.getPath());
                        if (againReceiptFile.exists()) {
                            boolean isMove = FileCommonUtils.moveFile(receiptFile, bakPath, receiptFile.getName());
                            logger.info("移动到bak目录-{}-{}", receiptFile.getName(), isMove);
                            DownloadListDetail detail = new DownloadListDetail();
                            detail.setFileName(receiptFile.getName());
                            detailList.add(detail);
                        }
                    }
                }
            } catch (Exception e) {
                // Every exception here is rewrapped with a message from ErrorMsgUtil and rethrown,
                // including the missing-marker ones thrown above; the connection is closed in
                // finally either way.
                String msg = ErrorMsgUtil.getSFTPErrorMSG("", e.getMessage());
                logger.error("农行回单下载有误,", e);
                throw new ReceiptException(msg, e);
            } finally {
                SFTPUtils.getInstance().close(sftp);
            }
        }
        // An empty result becomes an error naming the account and date, so the method never
        // returns an empty list.
        if (detailList.size() == 0) {
            throw new ReceiptException("未检查到银行账号[" + accNo + "]在交易日期" + transDateStr + "的回单文件");
        }
        return detailList;
    }

    private void handleFiles(DownloadListTask task, List<DownloadListDetail> detailList, String fileName, String transDate, String accNo, boolean flag, PDFFilter fitler, String tempPath, boolean isPushedFromMaster, List<File> fileList) {
        // Nothing is done unless the download succeeded and the zip unpacked into tempPath, whose
        // contents share that folder with other accounts.
        if (flag && GZFileUtils.unZipFiles(tempPath + File.separator + fileName, tempPath)) {
            logger.info("解压完毕...");
            String receiptPath = tempPath;
            if (isPushedFromMaster) {
                // With master push the zip holds one folder per account, for example
                // tempPath/<normalised account>/, and the PDFs are searched there.
                receiptPath = tempPath + File.separator + accNo;
            }
            File accFile = FileCommonUtils.getFileByPath(receiptPath);
            if (accFile.exists()) {
                File[] files = accFile.listFiles(fitler);
                logger.info("农业银行-筛选到的回单文件数量：{}-{}-{}", files.length, accNo, transDate);
                if (files.length > 0) {
                    // A non-empty match replaces everything fileList held before; an empty match
                    // leaves earlier entries in place.
                    fileList.clear();
                    fileList.addAll(Arrays.asList(files));
                }
                logger.info("获取账号文件明细完毕...{}", receiptPath);
            } else {
                // 按原始账号目录再查找一次
                if (isPushedFromMaster) {
                    // The fallback only changes the folder in master-push mode, where it retries
                    // with the raw task account number; otherwise it rechecks tempPath itself.
                    receiptPath = tempPath + File.separator + task.getAccNo();
                }
                File againAccFile = FileCommonUtils.getFileByPath(receiptPath);
                if (againAccFile.exists()) {
                    File[] files = againAccFile.listFiles(fitler);
                    logger.info("农业银行-筛选到的回单文件数量：{}-{}-{}", files.length, accNo, transDate);
                    if (files.length > 0) {
                        fileList.clear();
                        fileList.addAll(Arrays.asList(files));
                    }
                    logger.info("获取账号文件明细完毕...{}", receiptPath);
                }
            }
            logger.info("农业银行-{}-筛选到的回单文件数量：{}", accNo, fileList.size());
            // The downloaded zip is deleted after scanning, while the unpacked PDFs stay for the
            // move step in the caller.
            boolean isDelete = FileCommonUtils.getFileByPath(tempPath + File.separator + fileName).delete();
            logger.info("农业银行-文件名称：{}-{}", fileName, isDelete);
            if (fileList.isEmpty()) {
                return;
            }
            logger.info("删除文件完毕...");
        }
    }

    /**
     * 非推送模式时返回true
     *
     * @return 是否非推送模式
     */
    public boolean isBreak() {
        // Reads the bank login from the current EBContext rather than from a request, so it
        // depends on that context being set when it is called.
        String bankLoginId = EBContext.getContext().getBankLoginID();
        // Uses the same exact "是" test as doBiz, so both always agree on the mode for a given
        // login.
        boolean isPushed = EBConfigBuilder.getInstance().buildConfig(AbcDcCommonConfig.class, bankLoginId).getAbcPushMode().equals("是");
        if (!isPushed) {
            return true;
        }
        return false;
    }

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        // Fixed code that identifies this handler; getBizDesc gives its readable description.
        return "ABC_DC_BankReceiptFetchList";
    }

    public String getBizDesc() {
        return "获取农业银行公网版回单文件列表";
    }
}
