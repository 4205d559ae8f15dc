/*
 * Downloads the bank's OFD reconciliation statements for one account and day during the
 * downloading stage of a task. Each detail produced by the list stage holds a JSON link; its batch
 * IDs are sent to an appointment query that names the ready files, and each file is then requested
 * from the bank and fetched as a zip, either over SFTP or through the front proxy. The OFDs listed
 * for the zip are renamed in the account's backup folder, packed again, and returned as details
 * pointing at the new zips. File name and path reach the bank download call through the shared
 * context's running parameters, so those must be set before that call.
 */
package kd.ebg.receipt.banks.ceb.dc.service.reconciliation;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;
import com.jcraft.jsch.ChannelSftp;

import java.io.File;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.ebg.receipt.banks.ceb.dc.service.receipt.util.ofd.ReceiptQueryInfo;
import kd.ebg.receipt.banks.ceb.dc.service.reconciliation.api.BankOFDReconciliationFileDownloadImpl;
import kd.ebg.receipt.banks.ceb.dc.service.reconciliation.api.BankReconciliationFileAppointmentQueryImpl;
import kd.ebg.receipt.business.receipt.atom.reconciliation.AbstractBankReconciliationDownloadHandleImpl;
import kd.ebg.receipt.business.receipt.atom.reconciliation.IBankReconciliation;
import kd.ebg.receipt.business.receipt.atom.reconciliation.IBankReconciliationHandle;
import kd.ebg.receipt.business.receipt.bank.frontProxy.reconciliation.BankReconciliationRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.reconciliation.BankReconciliationResponseEB;
import kd.ebg.receipt.business.receipt.bank.task.reconciliation.BankReconciliationHandleRequest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.utils.BankReceiptApiUtil;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.BankFtpProperties;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.receipt.util.SFTPUtils;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationDetail;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationInfo;
import kd.ebg.receipt.common.utils.FileCommonUtils;
import kd.ebg.receipt.common.utils.reconciliation.OFDReconciliationUtils;

public class BankReconciliationDownloadImpl extends AbstractBankReconciliationDownloadHandleImpl implements IBankReconciliationHandle {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReconciliationDownloadImpl.class);

    /**
     * The support check comes after the null test but before the status test, so for a bank
     * without reconciliation support any non-null request throws rather than returning false;
     * otherwise only DOWNLOADING tasks match.
     */
    @Override
    public boolean match(BankReconciliationHandleRequest request) {
        if (request == null) {
            return false;
        }
        if (!RequestContextUtils.isSupportReconciliation(EBContext.getContext().getBankLoginID())) {
            throw new ReceiptException("该银行不支持对账单");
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
    public BankReconciliationResponseEB doBiz(BankReconciliationHandleRequest request) {
        String bankLoginId = request.getBankLoginId();
        LocalDate transDate = request.getTransDate();
        String transDateStr = LocalDateUtil.formatDate(transDate);
        String accNo = request.getAccNo();
        String bankVersionId = request.getBankVersionId();
        // Per-account folder where the unpacked OFDs are looked up and renamed; the zip itself
        // goes into bakPathParentPath, the login's backup folder for the same date.
        String bakFilePath = FileStorageUtil.getReconciliationFileBakPathByAccNoAndDate(bankVersionId, accNo, LocalDateUtil.formatDate(transDate));
        List<ReconciliationDetail> downloadListDetails = request.getDetails();
        List<ReconciliationDetail> result = new ArrayList<>(16);
        BankFtpProperties bankFtpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, bankLoginId);
        ReconciliationInfo task = request.getTask();
        String bankLogin = EBContext.getContext().getBankLoginID();
        String bakPathParentPath = FileStorageUtil.getReconciliationFileBakPath(bankLogin) + File.separator + transDateStr;
        // Each detail is one appointment made in the list stage, and its file link is the bank's
        // reply from that stage.
        for (int i = 0; i < downloadListDetails.size(); i++) {
            ReconciliationDetail downloadListDetail = downloadListDetails.get(i);
            String fileLink = downloadListDetail.getFileLink();
            JSONObject jsonObject = null;
            try {
                // A link that is not valid JSON ends the whole task with a ReceiptException rather
                // than skipping that detail.
                jsonObject = JSONObject.parseObject(fileLink);
            } catch (Exception e) {
                throw new ReceiptException(e);
            }
            // 两步下载, 先获取预约文件号
            IBankReconciliation bankReconciliationFileAppointment = new BankReconciliationFileAppointmentQueryImpl();
            Map<String, Object> paramMap = Maps.newHashMapWithExpectedSize(16);
            paramMap.put("ClientBchID", jsonObject.get("ClientBchID"));
            paramMap.put("ClientPchID", jsonObject.get("ClientPchID"));
            BankReconciliationRequest bankReconciliationRequest = BankReconciliationRequest.builder().accNo(accNo).transDate(transDate).paramsMap(paramMap).build();
            // The reply data is cast to a list of ReceiptQueryInfo, one entry per file ready for
            // the batch.
            BankReconciliationResponseEB reconciliationResponseEB = (BankReconciliationResponseEB) bankReconciliationFileAppointment.doBiz(bankReconciliationRequest);
            List<ReceiptQueryInfo> receiptQueryInfoList = (List<ReceiptQueryInfo>) reconciliationResponseEB.getData();
            // 逐个文件下载
            for (ReceiptQueryInfo receiptQueryInfo : receiptQueryInfoList) {
                String fileName = receiptQueryInfo.getFileName();
                String filePath = receiptQueryInfo.getFilePath();
                // 文件下载的信息准备
                Map<String, String> runningParams = Maps.newHashMapWithExpectedSize(16);
                runningParams.put("fileName", fileName);
                runningParams.put("filePath", filePath);
                // The request built below carries only account and date, so file name and path are
                // passed through the context, replaced for each file in turn.
                EBContext.getContext().setRunningParams(runningParams);
                IBankReconciliation bankOFDReconciliationFileDownload = new BankOFDReconciliationFileDownloadImpl();
                BankReconciliationRequest bankRequest = BankReconciliationRequest.builder().accNo(accNo)
                        .transDate(transDate)
                        .build();
                bankOFDReconciliationFileDownload.doBiz(bankRequest);
                // 下载账户对应的合并包文件
                download(fileName, transDate, accNo, bankLoginId, bankFtpProperties, bakPathParentPath);
                // 获取合并包对应的对账文件明细
                List<ReconciliationDetail> details = FileCommonUtils.getDetailList(task, fileName);
                for (ReconciliationDetail detail : details) {
                    String ofdName = detail.getFileName();
                    StringBuilder newReceiptName = new StringBuilder();
                    // The new name is the account, the formatted trade date and the original OFD
                    // name joined by underscores, so OFDs of different accounts and days do not
                    // clash.
                    newReceiptName.append(accNo).append("_");
                    newReceiptName.append(transDateStr).append("_");
                    newReceiptName.append(ofdName);
                    // 将单账号的对账ofd在备份目录中重命名
                    StringBuilder receiptPath = new StringBuilder();
                    receiptPath.append(bakFilePath).append(File.separator).append(ofdName);
                    File receiptFile = FileCommonUtils.getFileByPath(receiptPath.toString());
                    boolean isRename = FileCommonUtils.moveFile(receiptFile, bakFilePath, newReceiptName.toString());
                    // 拼接回单文件名、文件路径、结果集合
                    if (isRename) {
                        String zipName = OFDReconciliationUtils.handOFDReconciliationFile(newReceiptName.toString(), accNo, transDate);
                        detail.setFileName(zipName);
                        // 明细的文件路径仍指向改名前的ofd，改为压缩包的路径
                        detail.setBankFilePath(bakFilePath + File.separator + zipName);
                        detail.setFileLink(fileLink);
                        result.add(detail);
                    }
                }
            }
        }
        // The task fails only when no OFD at all was renamed across every link and file.
        if (result.size() == 0) {
            throw new ReceiptException("本次任务获取的对账单文件为空");
        }
        return BankReconciliationResponseEB.success(result);
    }

    /**
     * 下载账户对应的合并包文件
     */
    public void download(String zipName, LocalDate transDate, String accNo, String bankLoginId, BankFtpProperties bankFtpProperties, String bakPathParentPath) {
        ChannelSftp sftp = null;
        String localDate = transDate.format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        if (bankFtpProperties.getReceiptAchieveWay().equals("远程SFTP获取")) {
            String sftp_path = bankFtpProperties.getFtpPath();
            // The remote folder is the configured FTP path plus the trade date as yyyyMMdd, or
            // just a slash and that date when no path is set.
            sftp_path = EBGStringUtils.isEmpty(sftp_path) ? "/" + localDate : sftp_path + "/" + localDate;
            // Within this method sftp is still null here, so the channel is obtained through
            // getSftp whenever isAbort reports it unusable.
            if (SFTPUtils.getInstance().isAbort(sftp)) {
                sftp = SFTPUtils.getInstance().getSftp(bankLoginId);
            }
            boolean flag = SFTPUtils.getInstance().downloadSingleFile(sftp_path, zipName, bakPathParentPath, sftp);
            // If the file is not in the trade-date folder, the folder named after today's date is
            // tried once with the same channel.
            if (!flag) {
                localDate = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
                sftp_path = bankFtpProperties.getFtpPath();
                sftp_path = EBGStringUtils.isEmpty(sftp_path) ? "/" + localDate : sftp_path + "/" + localDate;
                flag = SFTPUtils.getInstance().downloadSingleFile(sftp_path, zipName, bakPathParentPath, sftp);
            }
            // After the retry localDate holds today's date, so the log shows the folder that was
            // searched last.
            logger.info("CEB_DC-OFD压缩包sftp下载-{}-{}-压缩包：{}-下载是否成功：{}", accNo, localDate, zipName, flag);
            SFTPUtils.getInstance().close(sftp);
        } else if (bankFtpProperties.getReceiptAchieveWay().equals("前置机代理获取")) {
            // Here the folder uses LocalDate's ISO form yyyy-MM-dd, unlike the yyyyMMdd folder
            // used for SFTP.
            String ftpPath = bankFtpProperties.getFrontProxyPath() + File.separator + transDate;
            List<String> tempFiles = getFileByName(zipName, accNo, transDate);
            logger.info("光大银行通过代理获取对账单文件===== tempFiles {}", tempFiles.toString());
            // When the proxy finds no matching file under the trade date, the search and the
            // folder both switch to today's date.
            if (tempFiles == null || tempFiles.size() == 0) {
                tempFiles = getFileByName(zipName, accNo, LocalDate.now());
                ftpPath = bankFtpProperties.getFrontProxyPath() + File.separator + LocalDate.now();
            }
            if (tempFiles != null && tempFiles.size() != 0) {
                BankReceiptApiUtil bankReceiptApiUtil = new BankReceiptApiUtil(accNo, transDate);
                boolean flag = bankReceiptApiUtil.downloadReceiptFileWithPath(ftpPath, zipName, bakPathParentPath);
                logger.info("CEB_DC-OFD压缩包代理程序下载-{}-{}-压缩包：{}-下载是否成功：{}", accNo, localDate, zipName, flag);
            }
        }
        // Runs after either transport, so a failed or skipped download surfaces here as a
        // missing-zip ReceiptException.
        File file = FileCommonUtils.getFileByPath(bakPathParentPath + File.separator + zipName);
        if (!file.exists()) {
            StringBuilder errorMsg = new StringBuilder();
            errorMsg.append("压缩包：[").append(zipName).append("]不存在");
            throw new ReceiptException(errorMsg.toString());
        }
    }

    /**
     * Asks the front proxy for the files whose names match matchString, scoped to the given
     * account and date.
     */
    private List<String> getFileByName(String matchString, String accNo, LocalDate transDate) {
        BankReceiptApiUtil bankReceiptApiUtil = new BankReceiptApiUtil(accNo, transDate);
        return bankReceiptApiUtil.getFileByName(matchString);
    }

    public String getDeveloper() {
        return "lw";
    }

    public String getBizCode() {
        return "CEB_DC_BankReconciliationDownload";
    }

    public String getBizDesc() {
        return "光大银行对账单文件下载";
    }
}
