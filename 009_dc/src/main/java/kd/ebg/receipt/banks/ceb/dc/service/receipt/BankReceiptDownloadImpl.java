/*
 * Handles a task in the downloading state by turning its stored appointment details into receipt
 * files. doBiz walks the task's details and keeps any whose bank file already exists. Each
 * distinct fileLink is parsed as JSON holding ClientBchID and ClientPchID, and drives an
 * appointment query. For every file that query returns, doBiz asks the bank to send the file,
 * fetches the package into the login's backup folder for the day, and adds the details that
 * FileCommonUtils.getDetailList builds from it. The EBContext running parameters tell the download
 * step which file to request, so they are replaced right before each download.
 */
package kd.ebg.receipt.banks.ceb.dc.service.receipt;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;
import com.jcraft.jsch.ChannelSftp;

import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.ebg.receipt.banks.ceb.dc.service.receipt.api.ofd.BankOFDReceiptFileDownloadImpl;
import kd.ebg.receipt.banks.ceb.dc.service.receipt.api.ofd.BankReceiptFileAppointmentQueryImpl;
import kd.ebg.receipt.banks.ceb.dc.service.receipt.util.ofd.ReceiptQueryInfo;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.utils.BankReceiptApiUtil;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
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
 * 光大银行直连版回单文件下载：对每条预约明细查询预约文件(b2e004034)，逐个请求银行下发文件(downloadFile)，
 * 再从前置机取回合并包（远程SFTP获取：ftp_path/yyyyMMdd；前置机代理获取：front_proxy_path/yyyyMMdd；交易日期的目录
 * 没有时取当天的目录）到前置机的备份目录，解压出本账号的回单文件作为明细返回。
 */
public class BankReceiptDownloadImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptDownloadImpl.class);

    public DownloadListDetailService downloadListDetailService;

    public DownloadTaskService downloadTaskService;

    /**
     * Looks both services up in the Spring context. doBiz calls this first, so the fields stay
     * null until a task is handled.
     */
    public void init(BankReceiptHandleRequest request) {
        downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
        downloadTaskService = SpringContextUtil.getBean(DownloadTaskService.class);
    }

    @Override
    public boolean match(BankReceiptHandleRequest request) {
        // A null request or a null status returns false before the status is compared with the
        // DOWNLOADING id.
        if (request == null) {
            return false;
        }
        Integer status = request.getTaskStatus();
        if (status == null) {
            return false;
        }
        return status == TaskStatus.DOWNLOADING.getId();
    }

    @Override
    public BankReceiptResponseEB doBiz(BankReceiptHandleRequest request) {
        init(request);
        String bankLoginId = request.getBankLoginId();
        LocalDate transDate = request.getTransDate();
        String accNo = request.getAccNo();
        String transDateStr = LocalDateUtil.formatDate(transDate);
        // The task is loaded once and passed to getDetailList for every package fetched below.
        DownloadListTask task = downloadTaskService.findById(request.getTaskId());
        BankFtpProperties bankFtpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, bankLoginId);
        // One subfolder per transaction date under the login's backup path; every package of this
        // task is fetched there, and fetch checks for it there.
        String bakPathParentPath = FileStorageUtil.getFileBakPath(bankLoginId) + File.separator + transDateStr;

        List<DownloadListDetail> result = new ArrayList<>(16);
        // Records the appointment strings already processed, so details that share one appointment
        // trigger only one query-and-download round.
        Set<String> queried = new HashSet<>(4);
        for (DownloadListDetail detail : downloadListDetailService.selectByRefId(request.getTaskId())) {
            // 已下载的回单文件原样保留
            if (!EBGStringUtils.isEmpty(detail.getBankFilePath()) && FileCommonUtils.getFileByPath(detail.getBankFilePath()).isFile()) {
                // A detail whose file is already on disk is returned untouched and bypasses both
                // the duplicate set and the query.
                result.add(detail);
                continue;
            }
            String fileLink = detail.getFileLink();
            // Set.add returns false for a repeat. With three details carrying the same fileLink,
            // only the first is queried and the other two are skipped.
            if (!queried.add(fileLink)) {
                continue;
            }
            JSONObject appointment;
            try {
                // A fileLink that cannot be parsed as JSON stops the whole task; the message
                // includes the link and the parse error is kept as the cause.
                appointment = JSONObject.parseObject(fileLink);
            } catch (Exception e) {
                throw new ReceiptException("预约信息有误：" + fileLink, e);
            }
            // 查询预约生成的文件
            Map<String, Object> paramMap = Maps.newHashMapWithExpectedSize(4);
            paramMap.put("ClientBchID", appointment.getString("ClientBchID"));
            paramMap.put("ClientPchID", appointment.getString("ClientPchID"));
            IBankReceipt query = new BankReceiptFileAppointmentQueryImpl();
            BankReceiptResponseEB queryResponse = (BankReceiptResponseEB) query.doBiz(BankReceiptRequest.builder()
                    .accNo(accNo).transDate(transDate).paramsMap(paramMap).build());
            // The query's data is cast to a list of ReceiptQueryInfo. An empty list means this
            // appointment adds no details.
            List<ReceiptQueryInfo> receiptQueryInfoList = (List<ReceiptQueryInfo>) queryResponse.getData();
            for (ReceiptQueryInfo receiptQueryInfo : receiptQueryInfoList) {
                String fileName = receiptQueryInfo.getFileName();
                // 银行把文件下发到前置机
                Map<String, String> runningParams = Maps.newHashMapWithExpectedSize(4);
                runningParams.put("fileName", fileName);
                runningParams.put("filePath", receiptQueryInfo.getFilePath());
                // The running parameters on the shared context are replaced on each pass, so they
                // must be set before the download below, which needs the current file name and
                // path.
                EBContext.getContext().setRunningParams(runningParams);
                IBankReceipt download = new BankOFDReceiptFileDownloadImpl();
                download.doBiz(BankReceiptRequest.builder().accNo(accNo).transDate(transDate).build());
                // 从前置机取回合并包，解压出本账号的回单
                fetch(fileName, accNo, transDate, bankLoginId, bankFtpProperties, bakPathParentPath);
                // getDetailList receives the task and the package name, and the details it returns
                // accumulate across all appointments in processing order.
                result.addAll(FileCommonUtils.getDetailList(task, fileName));
            }
        }
        // Fails when nothing was kept or fetched, which includes a task with no details at all.
        if (result.isEmpty()) {
            throw new ReceiptException("本次任务获取的回单文件为空");
        }
        return BankReceiptResponseEB.success(result);
    }

    /**
     * 取回前置机上的合并包到 destDir：先找交易日期的目录，没有时找当天的目录。
     */
    private void fetch(String zipName, String accNo, LocalDate transDate, String bankLoginId,
                       BankFtpProperties bankFtpProperties, String destDir) {
        // The transaction date's folder is tried first, then today's. For a 3 March task run on 5
        // March, the folders for 20240303 and then 20240305 are tried; when the task date is
        // today, the same folder is tried twice.
        LocalDate[] dates = {transDate, LocalDate.now()};
        if ("远程SFTP获取".equals(bankFtpProperties.getReceiptAchieveWay())) {
            // An empty ftp_path becomes the empty string, so the folder becomes /20240305 for 5
            // March 2024.
            String ftpPath = EBGStringUtils.isEmpty(bankFtpProperties.getFtpPath()) ? "" : bankFtpProperties.getFtpPath();
            // One SFTP channel serves both attempts and is closed in finally, even when an
            // exception other than ReceiptException escapes the loop.
            ChannelSftp sftp = SFTPUtils.getInstance().getSftp(bankLoginId);
            try {
                for (LocalDate date : dates) {
                    try {
                        // The first download that succeeds ends the search. A ReceiptException,
                        // such as for a missing folder, is logged and the next date is tried.
                        SFTPUtils.getInstance().downloadSingleFile(ftpPath + "/" + LocalDateUtil.formatDate(date), zipName, destDir, sftp);
                        break;
                    } catch (ReceiptException e) {
                        logger.info("CEB_DC-OFD合并包-{}-{}-目录{}下没有：{}", accNo, zipName, LocalDateUtil.formatDate(date), e.getMessage());
                    }
                }
            } finally {
                SFTPUtils.getInstance().close(sftp);
            }
        } else if ("前置机代理获取".equals(bankFtpProperties.getReceiptAchieveWay())) {
            BankReceiptApiUtil bankReceiptApiUtil = new BankReceiptApiUtil(accNo, transDate);
            for (LocalDate date : dates) {
                // The same two-date search runs through the front proxy, and the boolean result of
                // downloadReceiptFileWithPath decides whether to stop.
                if (bankReceiptApiUtil.downloadReceiptFileWithPath(bankFtpProperties.getFrontProxyPath() + "/" + LocalDateUtil.formatDate(date), zipName, destDir)) {
                    break;
                }
            }
        }
        // The only success check for both ways. Any other achieve-way value fetches nothing, so it
        // fails here unless the package is already in destDir.
        if (!FileCommonUtils.getFileByPath(destDir + File.separator + zipName).isFile()) {
            throw new ReceiptException("压缩包：[" + zipName + "]不存在");
        }
    }

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return "CEB_DC_BankReceiptDownload";
    }

    public String getBizDesc() {
        return "光大银行直连版回单文件下载";
    }
}
