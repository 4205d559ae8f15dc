/*
 * Works on a task already in DOWNLOADING state. It reloads the details stored against the task ID
 * and derives a target path for each one in the backup folder for the version, account and date.
 * The file link written by BankReceiptFetchListImpl is split back into TRNDT, HOSTSEQNO and
 * OPPOACCTNO. Those values are sent through ReceiptFileDownloadImpl together with the task's
 * account and date. The first bad link or failed decode throws and stops the loop, but files
 * already written stay on disk, so a rerun skips them and fetches only the rest.
 */
package kd.ebg.receipt.banks.ghb.dc.service.receipt;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.common.collect.Maps;

import kd.ebg.receipt.banks.ghb.dc.constants.GhbDcConstants;
import kd.ebg.receipt.banks.ghb.dc.service.receipt.api.ReceiptFileDownloadImpl;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.utils.FileCommonUtils;
import kd.ebg.receipt.common.utils.SpringContextUtil;

/**
 * 华兴银行直联版回单下载：对列表中每条明细发 ZTSA63Q24，把应答的 CONTENT（Base64）存为备份目录下的文件名；
 * 本地已有的文件不再下载。
 */
public class BankReceiptDownloadImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {

    /**
     * Only DOWNLOADING tasks; a null request or status never matches.
     */
    @Override
    public boolean match(BankReceiptHandleRequest request) {
        if (request == null || request.getTaskStatus() == null) {
            return false;
        }
        // Status is compared by ID. PROCESSING tasks go to BankReceiptFetchListImpl instead, so a
        // task matches at most one of these two handlers.
        return request.getTaskStatus() == TaskStatus.DOWNLOADING.getId();
    }

    @Override
    public BankReceiptResponseEB doBiz(BankReceiptHandleRequest request) {
        String accNo = request.getAccNo();
        // One folder serves every detail of the task, because the path depends only on the
        // version, the account and the transaction date as LocalDateUtil formats it.
        String bakFilePath = FileStorageUtil.getFileBakPathByAccNoAndDate(request.getBankVersionId(), accNo,
                LocalDateUtil.formatDate(request.getTransDate()));
        List<DownloadListDetail> details = SpringContextUtil.getBean(DownloadListDetailService.class)
                .selectByRefId(request.getTaskId());
        List<DownloadListDetail> result = new ArrayList<>(16);
        for (DownloadListDetail detail : details) {
            // The file name is the one the list step built, so the existence check looks for the
            // same name GhbDcFileParser later reads.
            String filePath = bakFilePath + File.separator + detail.getFileName();
            if (!FileCommonUtils.getFileByPath(filePath).exists()) {
                // 交易日期|主机流水号|对方账号
                String[] link = EBGStringUtils.split(detail.getFileLink(), GhbDcConstants.LINK_SEPARATOR);
                // Exactly three parts are required. For example, the link
                // 20240305|H0001|6228000000000001 gives TRNDT 20240305, HOSTSEQNO H0001 and
                // OPPOACCTNO 6228000000000001.
                if (link == null || link.length != 3) {
                    throw new ReceiptException("回单文件链接格式错误：" + detail.getFileLink());
                }
                // Keys are the ZTSA63Q24 field names. The account travels in the request's accNo,
                // not in this map.
                Map<String, Object> paramsMap = Maps.newHashMapWithExpectedSize(4);
                paramsMap.put("TRNDT", link[0]);
                paramsMap.put("HOSTSEQNO", link[1]);
                paramsMap.put("OPPOACCTNO", link[2]);
                BankReceiptRequest receiptRequest = BankReceiptRequest.builder().accNo(accNo)
                        .transDate(request.getTransDate()).paramsMap(paramsMap).build();
                IBankReceipt download = new ReceiptFileDownloadImpl();
                // The reply data is cast to String and decoded as the Base64 body of the file.
                String content = (String) download.doBiz(receiptRequest).getData();
                if (!FileCommonUtils.base64ToFile(content, filePath)) {
                    throw new ReceiptException("Base64解码发生错误,文件保存失败：" + detail.getFileName());
                }
            }
            // Files that were skipped are still added, so a run that throws nothing returns every
            // detail of the task.
            result.add(detail);
        }
        return BankReceiptResponseEB.success(result);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "GHB_DC_BankReceiptDownload";
    }

    @Override
    public String getBizDesc() {
        return "华兴银行直联版回单文件下载";
    }
}
