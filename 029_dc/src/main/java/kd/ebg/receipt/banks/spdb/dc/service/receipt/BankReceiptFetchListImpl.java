/*
 * Builds the list of receipt files for a task in PROCESSING status, taking the account and date
 * from the stored task. Today's receipts become one detail per serial returned by DY47, and this
 * list is returned even when it is empty. For other dates, a backup zip named Receipt_ plus the
 * yyyyMMdd date is reused if it is already on disk. Otherwise the configured pushWay decides how
 * the zip is fetched, and details are built from it only when the fetch reports success. This path
 * ends in a ReceiptException whenever no details result.
 */
package kd.ebg.receipt.banks.spdb.dc.service.receipt;

import com.jcraft.jsch.ChannelSftp;

import java.io.File;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Vector;

import kd.ebg.receipt.banks.spdb.dc.constants.SpdbDcConstants;
import kd.ebg.receipt.banks.spdb.dc.service.receipt.api.DY47Impl;
import kd.ebg.receipt.banks.spdb.dc.service.receipt.api.WJ01Impl;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.utils.BankReceiptApiUtil;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.core.utils.ErrorMsgUtil;
import kd.ebg.receipt.common.core.utils.StringUtils;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.BankFtpProperties;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.receipt.util.SFTPUtils;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.services.receipt.DownloadTaskService;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.utils.FileCommonUtils;
import kd.ebg.receipt.common.utils.SpringContextUtil;

/**
 * 获取回单文件列表：当日回单调用DY47，历史回单通过SFTP、前置机代理或WJ01获取
 */
public class BankReceiptFetchListImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptFetchListImpl.class);

    public DownloadListDetailService downloadListDetailService;
    public DownloadTaskService downloadTaskService;

    /**
     * Fetches both services from Spring; doBiz calls it first because the fields are otherwise
     * null.
     */
    public void init(BankReceiptHandleRequest request) {
        this.downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
        this.downloadTaskService = SpringContextUtil.getBean(DownloadTaskService.class);
    }

    @Override
    public boolean match(BankReceiptHandleRequest request) {
        // Only PROCESSING tasks match; a null request or null status is rejected.
        if( request == null ) {
            return false;
        }
        Integer status = request.getTaskStatus();
        if( status == null ) {
            return false;
        }
        if( status != TaskStatus.PROCESSING.getId() ) {
            return false;
        }
        return true;

    }

    @Override
    public BankReceiptResponseEB doBiz(BankReceiptHandleRequest bankReceiptHandleRequest) {
        this.init(bankReceiptHandleRequest);
        long taskId = bankReceiptHandleRequest.getTaskId();

        // Account and date are read from the stored task rather than the request.
        DownloadListTask task = downloadTaskService.findById(taskId);

        List<DownloadListDetail> result = new ArrayList<>(16);
        String accNo = task.getAccNo();
        // The yyyyMMdd form is used in file names, the backup folder and every bank call below.
        String transDate = task.getTransDate().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        // The bank login comes from the current EBContext, not the request, and selects both the
        // config and the backup folder.
        String bankLogin = EBContext.getContext().getBankLoginID();

        //当日回单通过DY47获取流水号列表
        if (bankReceiptHandleRequest.getTransDate().isEqual(LocalDate.now())) {
            // The today test reads the request's date, whereas the names below use the stored
            // task's date.
            logger.info("准备调用DY47接口发起前置请求");
            // Each detail name is accNo + "_" + date + "_" + serial + "_" + date + ".pdf", and
            // fileLink keeps the bare serial for the later WJ12 call.
            String fileName = transDate + ".pdf";

            try {
                //调用DY47，返回流水号集合
                List<String> sList = DY47Impl.getInstance().postRequest(accNo, transDate);
                for (String s : sList) {
                    DownloadListDetail detail = new DownloadListDetail();
                    // accNo_date_serial_date.pdf: SPDBDCFileParser reads [0] as the account, [2] as
                    // the receipt no and the last segment as the date, as it reads API names.
                    detail.setFileName(accNo + "_" + transDate + "_" + s + "_" + fileName);
                    detail.setFileLink(s);
                    result.add(detail);
                }
            } catch (Exception e) {
                // Any DY47 failure, including a null list reaching the loop, is wrapped as a
                // same-day receipt error.
                throw new ReceiptException("当日回单异常：", e);
            }
            return BankReceiptResponseEB.success(result);
        }

        try {
            // pushWay in this config holds the label chosen in the metadata's pushWay option, and
            // is compared below against the SpdbDcConstants labels.
            SPDBDCCommConfig config = EBConfigBuilder.getInstance().buildConfig(SPDBDCCommConfig.class, bankLogin);
            // The folder is the login's backup path, a separator, and the yyyyMMdd string.
            String bakPath = FileStorageUtil.getFileBakPath(bankLogin) + File.separator + transDate;
            File bakFile = FileCommonUtils.getFileByPath(bakPath);

            boolean downloadFlag = false;
            //判断zip压缩文件是否已存在。如果存在，表示已经下载过，就是直接获取文件信息生成返回list
            String zipFileName = "Receipt_" + transDate + ".zip";
            // The zip is looked for inside that date folder, e.g.
            // <backup>/<yyyyMMdd>/Receipt_<yyyyMMdd>.zip; if it is present, no bank or SFTP call
            // is made.
            File receiptFile = FileCommonUtils.getFileByPath(bakFile + File.separator + zipFileName);

            if (receiptFile.exists()) {
                result = FileCommonUtils.getDetailList(task, zipFileName);
            } else {
                //1.选择远程SFTP获取，还是API即WJ01方式生成回单文件
                if (config.getPushWay().equals(SpdbDcConstants.PUSH_WAY_SFTP)) {
                    // Within the SFTP way, receiptAchieveWay picks remote SFTP or the front proxy;
                    // any other value leaves downloadFlag false.
                    BankFtpProperties bankFtpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, bankLogin);
                    if (bankFtpProperties.getReceiptAchieveWay().equals("远程SFTP获取")) {
                        // An empty ftpPath falls back to the root directory "/", and the zip is
                        // fetched into bakPath.
                        downloadFlag = ftpDownload(bakPath, zipFileName, EBGStringUtils.isEmpty(bankFtpProperties.getFtpPath()) ? "/" : bankFtpProperties.getFtpPath());
                    } else if (bankFtpProperties.getReceiptAchieveWay().equals("前置机代理获取")) {
                        downloadFlag = frontProxyDownload(zipFileName, accNo, task.getTransDate());
                    }

                }
                //生成回单文件
                if (config.getPushWay().equals(SpdbDcConstants.PUSH_WAY_API)) {
                    // This check is separate from the SFTP one, but the two labels differ, so at
                    // most one branch runs; a pushWay matching neither leaves downloadFlag false.
                    logger.info("准备调用WJO1接口获取回单");
                    logger.info("类实例化");
                    //调用WJO1接口返回回单文件名
                    zipFileName = WJ01Impl.getInstance().postRequest(accNo, transDate, bakPath);
                    // WJ01 gets bakPath and returns the zip name, which replaces the Receipt_
                    // default; an empty name means nothing was fetched, and the flag stays false.
                    if (StringUtils.isNotEmpty(zipFileName)) {
                        downloadFlag = true;
                    }
                    logger.info("准备调用WJO1接口获取回单完成");
                }


                //下载成功后获取回单明细
                if (downloadFlag) {
                    // When downloadFlag stays false, the result is still the empty list, which the
                    // size check below turns into an error.
                    logger.info("下载文件" + zipFileName + "成功..");
                    //回单文件信息获取，返回绝对路径文件集合
                    result = FileCommonUtils.getDetailList(task, zipFileName);
                }
            }


        } catch (Exception e) {
            // Any failure in config lookup, download or listing is logged and rethrown with its
            // message appended.
            logger.error(e.getMessage());
            throw new ReceiptException("获取回单列表失败：" + e.getMessage(), e);
        }

        // Only the non-today path reaches here, so an empty list from the cached zip, a failed
        // fetch or an unrecognised push way ends the task with an error.
        if (result.size() == 0) {
            throw new ReceiptException("本次任务获取的回单文件列表为空");
        }
        return BankReceiptResponseEB.success(result);
    }

    /**
     * Delegates to BankReceiptApiUtil for the account and date, returning its success flag for the
     * named zip.
     */
    private boolean frontProxyDownload(String orgFileName, String accNo, LocalDate transDate) {
        BankReceiptApiUtil bankReceiptApiUtil = new BankReceiptApiUtil(accNo, transDate);
        return bankReceiptApiUtil.downloadReceiptFile(orgFileName);
    }


    /**
     * Lists ftpPath and downloads into destFolder only an entry whose name equals orgFileName
     * exactly; it returns false if no such entry is listed.
     */
    private boolean ftpDownload(String destFolder, String orgFileName, String ftpPath) {
        boolean downloadFlag = false;
        ChannelSftp sftp = null;
        try {
            if (SFTPUtils.getInstance().isAbort(sftp)) {
                sftp = SFTPUtils.getInstance().getSftp();
            }
            // A session that could not be obtained is reported as a connection failure.
            if (sftp == null) {
                throw new ReceiptException("sftp连接失败");
            }
            Vector vector = sftp.ls(ftpPath);
            // A null or empty listing leaves the flag false rather than failing.
            if (Objects.nonNull(vector) && vector.size() > 0) {
                for (Object o : vector) {
                    ChannelSftp.LsEntry file = (ChannelSftp.LsEntry) o;
                    if (file.getFilename().equals(orgFileName)) {
                        downloadFlag = SFTPUtils.getInstance().downloadSingleFile(ftpPath, orgFileName, destFolder, sftp);
                    }
                }
            }
        } catch (Exception e) {
            // Errors, including the connection failure thrown above, are rethrown with an
            // SFTP-specific message built by ErrorMsgUtil.
            String msg = ErrorMsgUtil.getSFTPErrorMSG("", e.getMessage());
            throw new ReceiptException(msg, e);
        } finally {
            // The session is closed whether the download succeeds or throws.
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
        return "SPDB_DC_BankReceiptFetchList";
    }

    @Override
    public String getBizDesc() {
        return "获取上海浦东发展银行直联版回单文件列表";
    }
}
