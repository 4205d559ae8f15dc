/*
 * Builds message-style receipts for the bank from its transaction-detail query rather than from
 * receipt files. doBiz runs one detail query over the request's date range through
 * SeniorDetailImpl. It maps each returned detail to one ReceiptInfo, taking the account name and
 * bank from the header's account and the counterparty, amounts, date and references from the
 * detail. match returns false for file-format receipts and for requests without a header;
 * otherwise the login's receipt properties and the client name decide. queryReceipt goes straight
 * to doBiz.
 */
package kd.ebg.receipt.banks.icbc.cmp.service.receipt;

import java.math.BigDecimal;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.ebg.receipt.banks.icbc.cmp.service.detail.SeniorDetailImpl;
import kd.ebg.receipt.business.detail.bank.BankDetailRequest;
import kd.ebg.receipt.business.receipt.atom.IReceipt;
import kd.ebg.receipt.business.receipt.bank.ReceiptInfo;
import kd.ebg.receipt.business.receipt.bank.ReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.ReceiptResponseEB;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.receipt.bank.BankLoginReceiptProperties;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.model.BankAcnt;
import kd.ebg.receipt.common.model.DetailInfo;

/**
 * 工行推广版报文回单（回单获取方式为报文）：回单信息取自高级明细查询（QHISD）的交易明细，由套打模板生成回单，
 * 每笔明细一张回单。
 */
public class ICBCCMPReceiptImpl implements IReceipt {

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        // Reports the detail query's code, which is the query doBiz actually runs.
        return "QHISD";
    }

    @Override
    public String getBizDesc() {
        return "工行推广版报文回单查询";
    }

    @Override
    public ReceiptResponseEB queryReceipt(ReceiptRequest request) {
        // Same path as doBiz; no separate receipt call is made to the bank.
        return doBiz(request);
    }

    @Override
    public ReceiptResponseEB doBiz(ReceiptRequest request) {
        BankDetailRequest detailRequest = new BankDetailRequest();
        detailRequest.setHeader(request.getHeader());
        detailRequest.setStartDate(request.getStartDate());
        detailRequest.setEndDate(request.getEndDate());
        // An empty next-page tag asks for the query from its start; doBiz itself makes only this
        // one call and does not loop over pages.
        detailRequest.setNextPageTag("");
        // The detail list is read without a null check, and its size presizes the receipt list.
        List<DetailInfo> details = new SeniorDetailImpl().hisDetail(detailRequest).getDetails();
        // The header may carry no account; the account name and bank name are then left null
        // instead of failing.
        BankAcnt acnt = request.getHeader().getAcnt();
        List<ReceiptInfo> receiptInfos = new ArrayList<>(details.size());
        for (DetailInfo detail : details) {
            // Missing amounts become zero so that toPlainString and signum below never see null,
            // e.g. a debit-only detail gives debit 12.50 and credit 0.
            BigDecimal debit = detail.getDebitAmount() == null ? BigDecimal.ZERO : detail.getDebitAmount();
            BigDecimal credit = detail.getCreditAmount() == null ? BigDecimal.ZERO : detail.getCreditAmount();
            ReceiptInfo info = new ReceiptInfo();
            // The same file flag "0" goes on every receipt and on the response below.
            info.setFileFlag("0");
            // The account number comes from the request, not from the header account, so it is
            // filled even when acnt is null.
            info.setAccNo(request.getAccNo());
            info.setAccName(acnt == null ? null : acnt.getAccName());
            info.setBankName(acnt == null ? null : acnt.getBankName());
            info.setOppAccNo(detail.getOppAccNo());
            info.setOppAccName(detail.getOppAccName());
            info.setOppBankName(detail.getOppBankName());
            info.setDebitAmount(debit.toPlainString());
            info.setCreditAmount(credit.toPlainString());
            // Amount is the debit when that is non-zero, otherwise the credit: debit 1.00 with
            // credit 0 gives "1.00", debit 0 with credit 2.00 gives "2.00", and two zeros give
            // "0".
            info.setAmount(debit.signum() != 0 ? debit.toPlainString() : credit.toPlainString());
            info.setCurrency(detail.getCurrency());
            // Dates are written as yyyyMMdd, e.g. 2024-03-05 becomes 20240305; a missing date
            // stays null.
            info.setTransDate(detail.getTransDate() == null ? null : detail.getTransDate().format(DateTimeFormatter.BASIC_ISO_DATE));
            info.setUseCn(detail.getUseCN());
            info.setReceiptNo(detail.getReceiptNo());
            // The detail's unique sequence becomes the serial number, tying each receipt to its
            // detail.
            info.setTranSerialNo(detail.getUniqueSeq());
            info.setJson(detail.getJson());
            receiptInfos.add(info);
        }
        ReceiptResponseEB response = new ReceiptResponseEB();
        response.setFileFlag("0");
        // Completion flag 1 is set unconditionally; no further page or follow-up call is
        // signalled.
        response.setCompleteFlag(1);
        response.setReceiptInfos(receiptInfos);
        return response;
    }

    @Override
    public boolean match(ReceiptRequest request) {
        // Receipts fetched as files are the file query's; a request without a header never matches.
        if (RequestContextUtils.receiptFormatIsFile() || request.getHeader() == null) {
            return false;
        }
        // Properties are looked up by the header's bank login ID, and the check above guarantees
        // that the header is non-null.
        BankLoginReceiptProperties properties = EBConfigBuilder.getInstance()
                .buildConfig(BankLoginReceiptProperties.class, request.getHeader().getBankLoginID());
        // With asynchronous download off every query asks the bank; otherwise only the system's own.
        if (Objects.equals(properties.getIsNSyncDownloadReceipt(), "关闭")) {
            return true;
        }
        // With asynchronous download on, any other client name, including null, yields false.
        return Objects.equals(request.getHeader().getClientName(), "SYSTEM_RECEIPT_API");
    }
}
