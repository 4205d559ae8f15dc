/*
 * Turns the bank's receipt list for one account and day into download details for a PROCESSING
 * task. ReceiptQueryImpl sends the query with the task's account and date and returns DetailInfo
 * rows. Each row yields a detail whose file name carries the fields GhbDcFileParser reads back by
 * position. Its link carries what BankReceiptDownloadImpl needs to request the file. Nothing is
 * written to disk here, and an empty reply fails the task.
 */
package kd.ebg.receipt.banks.ghb.dc.service.receipt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kd.ebg.receipt.banks.ghb.dc.constants.GhbDcConstants;
import kd.ebg.receipt.banks.ghb.dc.service.receipt.api.DetailInfo;
import kd.ebg.receipt.banks.ghb.dc.service.receipt.api.ReceiptQueryImpl;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;

/**
 * 华兴银行直联版获取回单文件列表：ZTSA63Q03 查询账号当天的电子回单，每行一条明细。
 * 文件名 账号_交易日期_主机流水号_借贷标志_金额.pdf；文件链接 交易日期|主机流水号|对方账号，供下载时发 ZTSA63Q24。
 */
public class BankReceiptFetchListImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptFetchListImpl.class);

    /**
     * Only PROCESSING tasks; a null request or status never matches.
     */
    @Override
    public boolean match(BankReceiptHandleRequest request) {
        if (request == null || request.getTaskStatus() == null) {
            return false;
        }
        // Tasks in DOWNLOADING go to BankReceiptDownloadImpl, which reads back the details
        // returned here.
        return request.getTaskStatus() == TaskStatus.PROCESSING.getId();
    }

    @Override
    @SuppressWarnings("unchecked")
    public BankReceiptResponseEB doBiz(BankReceiptHandleRequest request) {
        String accNo = request.getAccNo();
        // The parameter map stays empty because the query needs only the account and date, which
        // the builder carries.
        BankReceiptRequest receiptRequest = BankReceiptRequest.builder().accNo(accNo)
                .transDate(request.getTransDate()).paramsMap(new HashMap<>(4)).build();
        IBankReceipt query = new ReceiptQueryImpl();
        BankReceiptResponseEB response = query.doBiz(receiptRequest);
        // This is an unchecked cast: the query handler's data is used directly as a list of
        // DetailInfo rows.
        List<DetailInfo> rows = (List<DetailInfo>) response.getData();
        List<DownloadListDetail> result = new ArrayList<>(16);
        String sep = GhbDcConstants.RECEIPT_SEPARATOR;
        for (DetailInfo row : rows) {
            DownloadListDetail detail = new DownloadListDetail();
            // Example: account 8017000170001 with row 20240305, H0001, D, 100.00 gives
            // 8017000170001_20240305_H0001_D_100.00.pdf, which the parser test splits back into
            // those five values.
            detail.setFileName(accNo + sep + row.getTRNDT() + sep + row.getHOSTSEQNO() + sep
                    + row.getDRCRFLAG() + sep + row.getTRNAMT() + ".pdf");
            // Without this, string concatenation would put the text null into the link. A missing
            // counterparty account instead gives a link ending in the separator, such as
            // 20240305|H0002|.
            String oppoAcctNo = row.getOPPOACCTNO() == null ? "" : row.getOPPOACCTNO();
            detail.setFileLink(row.getTRNDT() + GhbDcConstants.LINK_SEPARATOR + row.getHOSTSEQNO()
                    + GhbDcConstants.LINK_SEPARATOR + oppoAcctNo);
            result.add(detail);
        }
        logger.info("华兴银行直联版-{}-{}回单数量：{}", accNo, LocalDateUtil.formatDate(request.getTransDate()), result.size());
        // 与其他银行一样，没有回单时任务失败，不当作成功
        if (result.isEmpty()) {
            throw new ReceiptException("本次任务获取的回单文件列表为空");
        }
        return BankReceiptResponseEB.success(result);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "GHB_DC_BankReceiptFetchList";
    }

    @Override
    public String getBizDesc() {
        return "获取华兴银行直联版回单文件列表";
    }
}
