/*
 * Builds the download list for a task in PROCESSING status in two steps. First ReceiptCreateImpl
 * asks the bank to create the receipt files and returns the folder they were written to. Then that
 * folder is listed, either over SFTP or through GetBankReceiptFileList, depending on the login's
 * receipt setting. Each file name becomes a detail whose fileLink is that folder, which is what
 * BankReceiptDownloadImpl reads back in DOWNLOADING status. An empty listing throws.
 */
package kd.ebg.receipt.banks.zrc.dc.service.receipt;

import com.google.common.collect.Maps;
import com.jcraft.jsch.ChannelSftp;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.ebg.receipt.banks.zrc.dc.service.receipt.api.ReceiptCreateImpl;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.atom.impl.GetBankReceiptFileList;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.BankFtpProperties;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.SFTPUtils;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;

/**
 * 获取回单文件列表：调用回单生成接口（BSElecReceiptListCreate），银行把回单文件生成到应答的FilePath目录，
 * 再按回单获取方式（前置机代理或远程SFTP）列出该目录的文件。明细的fileLink为该目录，fileName为文件名。
 */
public class BankReceiptFetchListImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptFetchListImpl.class);

    @Override
    public boolean match(BankReceiptHandleRequest request) {
        if (request == null) {
            return false;
        }
        Integer status = request.getTaskStatus();
        if (status == null) {
            return false;
        }
        // The download handler matches DOWNLOADING instead, so the two handlers split the task
        // between them by status.
        return status == TaskStatus.PROCESSING.getId();
    }

    @Override
    public BankReceiptResponseEB doBiz(BankReceiptHandleRequest request) {
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        BankReceiptRequest createRequest = BankReceiptRequest.builder().accNo(accNo).transDate(transDate).build();
        BankReceiptResponseEB createResponse = new ReceiptCreateImpl().doBiz(createRequest);
        // The create response's data is taken as the folder path without any check; data that is
        // not a String fails the cast here.
        String filePath = (String) createResponse.getData();
        logger.info("张家港农商行-回单生成-{}-{}-回单文件目录：{}", accNo, transDate, filePath);

        BankFtpProperties bankFtpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, request.getBankLoginId());
        // This is the same label test as in the download handler, so for a given setting the
        // listing and the download use the same channel.
        List<String> fileNames = "远程SFTP获取".equals(bankFtpProperties.getReceiptAchieveWay())
                ? sftpList(filePath) : frontProxyList(accNo, transDate, filePath);
        List<DownloadListDetail> result = new ArrayList<>(16);
        for (String fileName : fileNames) {
            DownloadListDetail detail = new DownloadListDetail();
            detail.setFileName(fileName);
            // Every detail shares the one folder as its fileLink.
            detail.setFileLink(filePath);
            result.add(detail);
        }
        if (result.isEmpty()) {
            // Throwing here, instead of returning a success with no details, turns an empty folder
            // into an error.
            throw new ReceiptException("本次任务获取的回单文件列表为空");
        }
        return BankReceiptResponseEB.success(result);
    }

    @SuppressWarnings("unchecked")
    private List<String> frontProxyList(String accNo, LocalDate transDate, String filePath) {
        Map<String, Object> paramsMap = Maps.newHashMapWithExpectedSize(4);
        paramsMap.put("name", "");
        // frontProxyPath carries the folder the bank reported, and the request is built for this
        // task's account and date.
        paramsMap.put("frontProxyPath", filePath);
        BankReceiptRequest listRequest = BankReceiptRequest.builder().accNo(accNo).transDate(transDate).paramsMap(paramsMap).build();
        BankReceiptResponseEB response = new GetBankReceiptFileList().doBiz(listRequest);
        // A non-success code and null data both fail with the folder in the message. Otherwise the
        // data is cast unchecked to a list of names.
        if (response.getCode() != BankReceiptResponseEB.ResultEnum.SUCCESS.getCode() || response.getData() == null) {
            throw new ReceiptException("前置机代理获取回单文件列表失败：" + filePath);
        }
        return (List<String>) response.getData();
    }

    private List<String> sftpList(String filePath) {
        ChannelSftp sftp = SFTPUtils.getInstance().getSftp();
        // A null channel fails before anything is listed.
        if (sftp == null) {
            throw new ReceiptException("sftp连接失败");
        }
        try {
            List<String> names = new ArrayList<>(16);
            for (Object o : sftp.ls(filePath)) {
                ChannelSftp.LsEntry entry = (ChannelSftp.LsEntry) o;
                // isReg keeps regular files only, dropping directories, including the . and ..
                // entries that ls returns.
                if (entry.getAttrs().isReg()) {
                    names.add(entry.getFilename());
                }
            }
            return names;
        } catch (Exception e) {
            throw new ReceiptException("获取SFTP回单文件列表失败：" + filePath + "，" + e.getMessage(), e);
        } finally {
            // The channel is closed in finally on both success and failure, so each listing opens
            // its own channel.
            SFTPUtils.getInstance().close(sftp);
        }
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "ZRC_DC_BankReceiptFetchList";
    }

    @Override
    public String getBizDesc() {
        return "获取张家港农商行直联版回单文件列表";
    }
}
