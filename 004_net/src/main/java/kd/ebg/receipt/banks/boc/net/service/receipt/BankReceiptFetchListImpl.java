/*
 * Handles the first step for a task in PROCESSING state. It asks BocNetReceiptQueryImpl for the
 * account's receipts on the task date and turns each returned field map into a DownloadListDetail
 * with fileLink and fileName. When the reply carried Base64 filecontent, it saves that straight to
 * the backup folder. Rows with empty content are left for BankReceiptDownloadImpl, which fetches
 * by fileLink only what the backup folder still lacks. A reply with no receipts at all fails the
 * task.
 */
package kd.ebg.receipt.banks.boc.net.service.receipt;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.ebg.receipt.banks.boc.net.constants.BocNetConstants;
import kd.ebg.receipt.banks.boc.net.service.receipt.api.BocNetReceiptQueryImpl;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.utils.FileCommonUtils;

/**
 * 获取中国银行直联版回单文件列表：签到取令牌后调回单查询（b2e0500/b2e0377），每笔回单一条明细，
 * fileLink 为银行文件标识 fileid，fileName 为 账号_yyyyMMdd_回单号_金额_借贷标识.pdf。
 * 应答带回单文件时（“是否通过明细生成回单”为否）直接存入备份目录，否则由下载服务逐笔获取。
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
        return status == TaskStatus.PROCESSING.getId();
    }

    @Override
    @SuppressWarnings("unchecked")
    public BankReceiptResponseEB doBiz(BankReceiptHandleRequest request) {
        String accNo = request.getAccNo();
        String transDateStr = LocalDateUtil.formatDate(request.getTransDate());
        // Only account and date are set; the query picks from configuration which date fields and
        // which mode it sends.
        BankReceiptRequest queryRequest = BankReceiptRequest.builder().accNo(accNo).transDate(request.getTransDate()).build();
        List<Map<String, String>> receipts = (List<Map<String, String>>) new BocNetReceiptQueryImpl().doBiz(queryRequest).getData();
        // A null or empty list throws, so the task records a failure rather than an empty success.
        if (receipts == null || receipts.isEmpty()) {
            throw new ReceiptException("中国银行直联版-账号" + accNo + "在" + transDateStr + "无回单");
        }
        String bakFilePath = FileStorageUtil.getFileBakPathByAccNoAndDate(request.getBankVersionId(), accNo, transDateStr);
        List<DownloadListDetail> result = new ArrayList<>(receipts.size());
        for (Map<String, String> receipt : receipts) {
            DownloadListDetail detail = new DownloadListDetail();
            detail.setFileLink(receipt.get("fileid"));
            // Example: account 123, date 20240305, vchnum V1, amount 10.00 and cdflag D give
            // 123_20240305_V1_10.00_D.pdf; BocNetFileParser reads the parts back in this order.
            detail.setFileName(accNo + "_" + transDateStr + "_" + receipt.get("vchnum") + "_" + receipt.get("amount")
                    + "_" + receipt.get("cdflag") + ".pdf");
            String content = receipt.get("filecontent");
            // The && short-circuits: with empty content nothing is written here, and the row still
            // joins the result for the download step to fetch.
            if (EBGStringUtils.isNotEmpty(content)
                    && !FileCommonUtils.base64ToFile(content, bakFilePath + File.separator + detail.getFileName())) {
                throw new ReceiptException("中国银行直联版-回单文件保存失败：" + detail.getFileName());
            }
            result.add(detail);
        }
        logger.info("中国银行直联版-{}-{}回单{}笔", accNo, transDateStr, result.size());
        return BankReceiptResponseEB.success(result);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return BocNetConstants.VERSION_ID + "_BankReceiptFetchList";
    }

    @Override
    public String getBizDesc() {
        return "获取中国银行直联版回单文件列表";
    }
}
