package kd.ebg.receipt.business.receipt.utils;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.common.collect.Maps;

import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.atom.impl.BankReceiptDownload;
import kd.ebg.receipt.business.receipt.atom.impl.GetBankReceiptFileList;
import kd.ebg.receipt.business.receipt.atom.impl.GetBankReceiptFileSize;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.BankFtpProperties;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;
import kd.ebg.receipt.common.utils.FileCommonUtils;

/**
 * Lists, sizes and downloads the files the bank pushed to the front proxy of the context's bank
 * login, for one account and date. Without a path given, the login's front_proxy_path is used.
 */
public class BankReceiptApiUtil {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptApiUtil.class);

    private String accNo;
    private LocalDate transDate;

    public BankReceiptApiUtil(String accNo, LocalDate transDate) {
        this.accNo = accNo;
        this.transDate = transDate;
    }

    /**
     * Names of the files in the front-proxy folder whose name contains matchString; empty when the
     * proxy sends nothing back.
     */
    public List<String> getFileByName(String matchString) {
        return getFileByName(matchString, null);
    }

    /**
     * As {@link #getFileByName(String)}, only files of the given type (suffix) when one is given.
     */
    @SuppressWarnings("unchecked")
    public List<String> getFileByName(String matchString, String suffix) {
        Map<String, Object> paramsMap = listParams(matchString);
        paramsMap.put("suffix", suffix);
        BankReceiptResponseEB response = call(new GetBankReceiptFileList(), paramsMap);
        if (!isSuccess(response) || response.getData() == null) {
            return new ArrayList<>(0);
        }
        return (List<String>) response.getData();
    }

    /**
     * Size in bytes the front proxy reports for the files whose name contains matchString.
     */
    public long getFileSize(String matchString) {
        BankReceiptResponseEB response = call(new GetBankReceiptFileSize(), listParams(matchString));
        if (!isSuccess(response)) {
            throw new ReceiptException("获取前置机回单文件大小失败：" + (response == null ? "" : response.getMessage()));
        }
        return Long.parseLong(String.valueOf(response.getData()).trim());
    }

    /**
     * Downloads fileName into the backup folder of the context's bank version, this account and
     * date (FileStorageUtil.getFileBakPathByAccNoAndDate).
     */
    public boolean downloadReceiptFile(String fileName) {
        String bankVersionId = EBContext.getContext().getBankVersionID();
        String bakFilePath = FileStorageUtil.getFileBakPathByAccNoAndDate(bankVersionId, accNo, LocalDateUtil.formatDate(transDate));
        return downloadReceiptFile(fileName, bakFilePath);
    }

    public boolean downloadReceiptFile(String fileName, String destDir) {
        return downloadReceiptFileWithPath(getFrontProxyPath(), fileName, destDir);
    }

    /**
     * Downloads fileName from frontProxyPath on the front proxy into destDir under the same name.
     * A failure is logged and gives false, so the caller decides what it means.
     */
    public boolean downloadReceiptFileWithPath(String frontProxyPath, String fileName, String destDir) {
        Map<String, Object> paramsMap = Maps.newHashMapWithExpectedSize(4);
        paramsMap.put("fileName", fileName);
        paramsMap.put("frontProxyPath", frontProxyPath);
        paramsMap.put("bakFilePath", destDir);
        try {
            BankReceiptResponseEB response = call(new BankReceiptDownload(), paramsMap);
            return isSuccess(response) && FileCommonUtils.getFileByPath(destDir, fileName).isFile();
        } catch (Exception e) {
            logger.error("前置机代理下载文件失败-" + accNo + "-" + transDate + "-" + frontProxyPath + "-" + fileName, e);
            return false;
        }
    }

    private Map<String, Object> listParams(String matchString) {
        Map<String, Object> paramsMap = Maps.newHashMapWithExpectedSize(4);
        paramsMap.put("name", matchString);
        paramsMap.put("frontProxyPath", getFrontProxyPath());
        return paramsMap;
    }

    private String getFrontProxyPath() {
        String bankLoginId = EBContext.getContext().getBankLoginID();
        BankFtpProperties properties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, bankLoginId);
        return properties.getFrontProxyPath();
    }

    private BankReceiptResponseEB call(IBankReceipt api, Map<String, Object> paramsMap) {
        BankReceiptRequest request = BankReceiptRequest.builder().accNo(accNo).transDate(transDate)
                .paramsMap(paramsMap).build();
        return api.doBiz(request);
    }

    private static boolean isSuccess(BankReceiptResponseEB response) {
        return response != null && response.getCode() == BankReceiptResponseEB.ResultEnum.SUCCESS.getCode();
    }
}
