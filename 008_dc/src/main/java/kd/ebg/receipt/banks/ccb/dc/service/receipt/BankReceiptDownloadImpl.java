/*
 * Handles receipt tasks in the downloading state by fetching each listed receipt file into a
 * per-account, per-date backup directory and renaming it to its target name. doBiz loads the
 * task's detail records and skips any that are already uploaded or whose target file already
 * exists. For each remaining record it asks the bank to prepare the file through
 * BankReceiptDownLoadQueryApiImpl. It then obtains the file either over SFTP or through
 * BankReceiptApiUtil, depending on the configured retrieval way. One SFTP channel is shared across
 * the loop and is closed once the last record is handled or when a download fails.
 */
package kd.ebg.receipt.banks.ccb.dc.service.receipt;

import com.google.common.collect.Maps;
import com.jcraft.jsch.ChannelSftp;

import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.ebg.receipt.banks.ccb.dc.service.receipt.api.BankReceiptDownLoadQueryApiImpl;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.utils.BankReceiptApiUtil;
import kd.ebg.receipt.common.constant.UploadStatusEnum;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.core.utils.ErrorMsgUtil;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.BankFtpProperties;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptDownLoadException;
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
 * @description 回单文件下载
 */
public class BankReceiptDownloadImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {

    /**
     * Static logger shared by all instances; used only for the download failures below.
     */
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptDownloadImpl.class);
    /**
     * Filled by init on every doBiz call, so it is not usable before doBiz has run.
     */
    public DownloadListDetailService downloadListDetailService;

    /**
     * Looks the service up from the Spring context each time; the request argument is not used.
     */
    public void init(BankReceiptHandleRequest request) {
        downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
    }

    @Override
    public boolean match(BankReceiptHandleRequest request) {
        if (request == null) {
            return false;
        }
        Integer status = request.getTaskStatus();
        if (status == null) {
            return false;
        }
        if (status.intValue() != TaskStatus.DOWNLOADING.getId()) {
            return false;
        }
        return true;
    }

    @Override
    public BankReceiptResponseEB doBiz(BankReceiptHandleRequest request) {
        init(request);
        String ftpPath = null;
        ChannelSftp sftp = null;
        String bankVersionId = request.getBankVersionId();
        String accNo = request.getAccNo();// accNo
        LocalDate transDate = request.getTransDate();
        String bankLoginId = request.getBankLoginId();

        // Both the raw downloaded file and its renamed copy live in this directory, so the
        // existence checks below all resolve against it.
        String bakFilePath = FileStorageUtil.getFileBakPathByAccNoAndDate(bankVersionId, accNo, LocalDateUtil.formatDate(transDate));

        // 远程SFTP获取：配置中的FTP信息
        BankFtpProperties bankFtpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, bankLoginId);

        // Records are handled in stored order, and the last index is what triggers closing the
        // SFTP channel.
        List<DownloadListDetail> detailList = downloadListDetailService.selectByRefId(request.getTaskId());
        List<DownloadListDetail> resultList = new ArrayList<>(detailList.size());

        boolean isLastFile = false;
        for (int i = 0; i < detailList.size(); i++) {
            // With a single record, the first iteration is already the last, so the channel is
            // closed after it.
            if (i == detailList.size() - 1) {
                isLastFile = true;
            }

            DownloadListDetail detail = detailList.get(i);
            // Records already marked as uploaded are kept in the result without any bank call.
            if (detail.getUploadFlag().intValue() == UploadStatusEnum.UPLOAD_SUCCESS.getId()) {
                resultList.add(detail);
                if (isLastFile) {
                    SFTPUtils.getInstance().close(sftp);
                }
                continue;
            }

            String newFileName = detail.getFileName();
            String fileName = detail.getFileLink();//下载接口返回的文件名称就是备份路径下的明细文件名
            // The target name is checked before any request, so a rerun after a partial failure
            // skips files that are already renamed.
            File receiptFile = FileCommonUtils.getFileByPath(bakFilePath + File.separator + newFileName);
            if (receiptFile.exists()) {
                resultList.add(detail);
                if (isLastFile) {
                    SFTPUtils.getInstance().close(sftp);
                }
                continue;
            }
            //回单接口发起回单下载
            Map<String, Object> paramMap = Maps.newHashMapWithExpectedSize(8);
            paramMap.put("fileLink", detail.getFileLink());
            BankReceiptRequest receiptRequest = BankReceiptRequest.builder()
                    .accNo(accNo)
                    .transDate(transDate)
                    .paramsMap(paramMap)
                    .build();
            IBankReceipt iBankReceipt = new BankReceiptDownLoadQueryApiImpl();
            BankReceiptResponseEB receiptResponseEB = (BankReceiptResponseEB) iBankReceipt.doBiz(receiptRequest);
            // A failed prepare request closes the channel and ends the task; files handled earlier
            // in this run stay on disk.
            if (receiptResponseEB.getCode() != BankReceiptResponseEB.ResultEnum.SUCCESS.getCode()) {
                SFTPUtils.getInstance().close(sftp);
                throw new ReceiptDownLoadException("发送回单下载请求失败");
            }
            try {
                if (bankFtpProperties.getReceiptAchieveWay().equals("远程SFTP获取")) {
                    // A new channel and the remote path are taken only when the current channel is
                    // reported aborted, so later files reuse the same channel and path; an empty
                    // configured path becomes the root "/".
                    if (SFTPUtils.getInstance().isAbort(sftp)) {
                        sftp = SFTPUtils.getInstance().getSftp(bankLoginId);
                        ftpPath = bankFtpProperties.getFtpPath();
                        ftpPath = EBGStringUtils.isEmpty(ftpPath) ? "/" : ftpPath;
                    }
                    SFTPUtils.getInstance().downloadSingleFile(ftpPath, detail.getFileLink(), bakFilePath, sftp);
                    File file = FileCommonUtils.getFileByPath(bakFilePath + File.separator + fileName);
                    // The SFTP download is expected to save the file under its link name, which is
                    // then renamed to the target name.
                    if (file.exists()) {
                        FileCommonUtils.moveFile(file, bakFilePath, newFileName);
                    } else {
                        logger.error("下载文件不存在，文件名：" + fileName);
                        throw new ReceiptDownLoadException("下载文件不存在，文件名：" + fileName);
                    }
                }
                // In proxy mode the front-end machine writes the file into the backup directory,
                // and here it is only verified and renamed.
                if (bankFtpProperties.getReceiptAchieveWay().equals("前置机代理获取")) {
                    BankReceiptApiUtil bankReceiptApiUtil = new BankReceiptApiUtil(accNo, transDate);
                    boolean result;
                    bankReceiptApiUtil.downloadReceiptFile(detail.getFileLink());
                    File file = FileCommonUtils.getFileByPath(bakFilePath + File.separator + fileName);
                    if (!file.exists()) {
                        logger.error("下载文件不存在，文件名：" + fileName);
                        throw new ReceiptDownLoadException("下载文件不存在，文件名：" + fileName);
                    }
                    File newFile = FileCommonUtils.getFileByPath(bakFilePath + File.separator + newFileName);
                    // Even on this continue, the finally block still runs and closes the channel
                    // if this is the last record.
                    if (newFile.exists()) {
                        boolean isDelete = file.delete();
                        logger.error("文件名称：{} 删除结果：{} ", file.getName(), isDelete);
                        // 目标文件已存在时，删除下载的文件且不计入结果
                        continue;
                    } else {
                        result = FileCommonUtils.moveFile(file, bakFilePath, newFileName);
                        if (!result) {
                            logger.error("path:{} {} 转移文件到 {} 失败", bakFilePath, fileName, newFileName);
                            throw new ReceiptDownLoadException("文件重命名失败，原文件:" + fileName + ";新文件名：" + newFileName);
                        }
                    }
                }
                resultList.add(detail);
            } catch (Exception e) {
                String msg = ErrorMsgUtil.getSFTPErrorMSG(detail.getFileName(), e.getMessage());
                // Forcing the flag lets the finally block close the channel before the wrapped
                // exception leaves the method.
                isLastFile = true;
                throw new ReceiptException(msg, e);
            } finally {
                if (isLastFile) {//同一个日期下载完成后关闭sftp服务
                    SFTPUtils.getInstance().close(sftp);
                }
            }
        }
        return BankReceiptResponseEB.success(resultList);
    }

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        // Business code that identifies this handler.
        return "CCB_DC_DOWNLOAD";
    }

    public String getBizDesc() {
        return "中国建设银行外联版回单文件下载";
    }
}
