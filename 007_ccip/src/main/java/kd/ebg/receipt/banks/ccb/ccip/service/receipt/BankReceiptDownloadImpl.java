/*
 * Handles tasks in the downloading status by making sure each detail's file is in the account-day
 * backup folder under the detail's name. Details already uploaded, or whose file is already there,
 * are passed through unchanged. Other files are fetched from where the bank pushed them (SFTP or
 * front proxy), or through the file-stream API and then renamed. Success returns every detail; the
 * first failure throws and stops the whole task.
 */
package kd.ebg.receipt.banks.ccb.ccip.service.receipt;

import com.google.common.collect.Maps;
import com.jcraft.jsch.ChannelSftp;

import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.ebg.receipt.banks.ccb.ccip.service.receipt.api.BankReceiptFileInfoImpl;
import kd.ebg.receipt.banks.ccb.ccip.service.receipt.api.BankReceiptFileStreamImpl;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.utils.BankReceiptApiUtil;
import kd.ebg.receipt.common.constant.UploadStatusEnum;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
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
 * 建行企业现金管理直连版回单文件下载。非主动推送：从前置机(建行)文件业务端口取文件流（新接口先用 P1CCMW001 取得文件位置），
 * 存到备份目录后改为明细的文件名；主动推送：从前置机代理或SFTP下载推送的文件。
 */
public class BankReceiptDownloadImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptDownloadImpl.class);

    /**
     * doBiz calls init itself, so this service is set from the Spring context before it is used.
     */
    public DownloadListDetailService downloadListDetailService;

    @Override
    public void init(BankReceiptHandleRequest request) {
        downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
    }

    @Override
    public boolean match(BankReceiptHandleRequest request) {
        if (request == null || request.getTaskStatus() == null) {
            return false;
        }
        // Only DOWNLOADING tasks are taken here; BankReceiptFetchListImpl takes PROCESSING ones.
        return request.getTaskStatus() == TaskStatus.DOWNLOADING.getId();
    }

    @Override
    public BankReceiptResponseEB doBiz(BankReceiptHandleRequest request) {
        init(request);
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        String bankLoginId = request.getBankLoginId();
        CCBCCIPCommConfig config = EBConfigBuilder.getInstance().buildConfig(CCBCCIPCommConfig.class, bankLoginId);
        // Push mode is used only when the setting is exactly "是"; any other value, null included,
        // uses the stream path. This must agree with BankReceiptFetchListImpl, which chose how
        // fileLink was stored.
        boolean pushed = "是".equals(config.getCcipPushMode());
        String bakFilePath = FileStorageUtil.getFileBakPathByAccNoAndDate(request.getBankVersionId(), accNo, LocalDateUtil.formatDate(transDate));
        List<DownloadListDetail> result = new ArrayList<>(16);
        for (DownloadListDetail detail : downloadListDetailService.selectByRefId(request.getTaskId())) {
            // The backup folder is per bank version, account and formatted date, and the target is
            // the detail's own file name.
            File target = FileCommonUtils.getFileByPath(bakFilePath + File.separator + detail.getFileName());
            // && binds before ||, so a detail is skipped when its upload flag is success or when
            // its file already exists. A null flag falls through to the existence check, so a
            // rerun does not fetch a file twice.
            if (detail.getUploadFlag() != null && detail.getUploadFlag() == UploadStatusEnum.UPLOAD_SUCCESS.getId() || target.exists()) {
                result.add(detail);
                continue;
            }
            if (pushed) {
                // Pushed files use the same string for link and name, so they land under the
                // detail's name and need no rename.
                downloadPushed(detail.getFileLink(), accNo, transDate, bankLoginId, bakFilePath);
            } else {
                // The stream is saved under the bank's name and then moved to the detail's name; a
                // false result from the move throws.
                String name = downloadStream(detail.getFileLink(), accNo, transDate, config.getDownloadReceiptMod(), bakFilePath);
                if (!FileCommonUtils.moveFile(FileCommonUtils.getFileByPath(bakFilePath + File.separator + name), bakFilePath, detail.getFileName())) {
                    throw new ReceiptException("文件重命名失败，原文件:" + name + ";新文件名：" + detail.getFileName());
                }
            }
            // This check covers both ways, catching a fetch that returned without writing the
            // expected file.
            if (!target.exists()) {
                throw new ReceiptException("下载文件不存在，文件名：" + detail.getFileName());
            }
            result.add(detail);
        }
        return BankReceiptResponseEB.success(result);
    }

    /**
     * 文件业务端口上的文件下载到备份目录，返回其文件名
     */
    private String downloadStream(String fileLink, String accNo, LocalDate transDate, String txCode, String bakFilePath) {
        String path;
        String name;
        // With the new API, fileLink holds a TradeDetailId, and BankReceiptFileInfoImpl resolves
        // it to the FilePath and FileName of the file.
        if (BankReceiptFetchListImpl.NEW_API.equals(txCode)) {
            Map<String, Object> paramsMap = Maps.newHashMapWithExpectedSize(2);
            paramsMap.put("tradeDetailId", fileLink);
            IBankReceipt fileInfo = new BankReceiptFileInfoImpl();
            Map<String, String> file = (Map<String, String>) fileInfo.doBiz(BankReceiptRequest.builder().accNo(accNo)
                    .transDate(transDate).paramsMap(paramsMap).build()).getData();
            path = file.get("FilePath");
            name = file.get("FileName");
        } else {
            // Otherwise fileLink is path/name, split at the last slash: "/out/a.pdf" gives path
            // "/out" and name "a.pdf". With no slash, cut is -1, so the path is "" and the name is
            // the whole link.
            int cut = fileLink.lastIndexOf('/');
            path = cut < 0 ? "" : fileLink.substring(0, cut);
            name = fileLink.substring(cut + 1);
        }
        // The stream call takes the name and front-machine path and writes the file into
        // bakFilePath.
        Map<String, Object> paramsMap = Maps.newHashMapWithExpectedSize(4);
        paramsMap.put("fileName", name);
        paramsMap.put("frontProxyPath", path);
        paramsMap.put("bakFilePath", bakFilePath);
        IBankReceipt stream = new BankReceiptFileStreamImpl();
        stream.doBiz(BankReceiptRequest.builder().accNo(accNo).transDate(transDate).paramsMap(paramsMap).build());
        logger.info("建行企业现金管理直连版-回单文件流-{}/{}", path, name);
        return name;
    }

    private void downloadPushed(String name, String accNo, LocalDate transDate, String bankLoginId, String bakFilePath) {
        BankFtpProperties bankFtpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, bankLoginId);
        // Only the exact value "远程SFTP获取" selects SFTP; anything else downloads through the front
        // proxy.
        if ("远程SFTP获取".equals(bankFtpProperties.getReceiptAchieveWay())) {
            // An empty ftp path falls back to the SFTP root "/".
            String ftpPath = EBGStringUtils.isEmpty(bankFtpProperties.getFtpPath()) ? "/" : bankFtpProperties.getFtpPath();
            ChannelSftp sftp = SFTPUtils.getInstance().getSftp(bankLoginId);
            try {
                SFTPUtils.getInstance().downloadSingleFile(ftpPath, name, bakFilePath, sftp);
            } finally {
                // The channel is closed in finally, so a failed download does not leave it open.
                SFTPUtils.getInstance().close(sftp);
            }
        } else {
            new BankReceiptApiUtil(accNo, transDate).downloadReceiptFile(name, bakFilePath);
        }
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "CCB_CCIP_RECEIPT_DOWNLOAD";
    }

    @Override
    public String getBizDesc() {
        return "建行企业现金管理直连版回单文件下载";
    }
}
