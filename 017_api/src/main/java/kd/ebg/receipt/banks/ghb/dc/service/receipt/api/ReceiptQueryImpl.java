/*
 * Lists the receipts for one account on one transaction date. pack formats the date as yyyyMMdd
 * and passes it, with the account number and the current context's bank login ID, to
 * RequestPack.receiptDetailt. parse sends the reply through ReponsePars.detailParser and wraps the
 * resulting DetailInfo list as a successful response. The connection goes to the same gateway path
 * as the download call, and only the business code and texts differ.
 */
package kd.ebg.receipt.banks.ghb.dc.service.receipt.api;

import java.util.List;

import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;

/**
 * 电子回单查询
 *
 */
public class ReceiptQueryImpl extends AbstractBankReceiptImpl implements IBankReceipt {

    // This class as the logger (was ADBC's DownloadReceiptFileImpl, a copy leftover that tied GHB to 002_dc).
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(ReceiptQueryImpl.class);

    @Override
    public String pack(BankReceiptRequest bankReceiptRequest) {

        // Unlike in the download call, this formatted date is sent to the bank as well as logged.
        String transDateStr = LocalDateUtil.formatDate(bankReceiptRequest.getTransDate(), "yyyyMMdd");
        String accNo = bankReceiptRequest.getAccNo();

        String bankLoginId = EBContext.getContext().getBankLoginID();

        String requestStr = RequestPack.receiptDetailt(accNo, transDateStr, bankLoginId);
        logger.info("华兴银行直联版-接口（ZTSA63Q03）-{}-{}请求报文：{}", accNo, transDateStr, requestStr);
        return requestStr;
    }

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest bankReceiptRequest, String responseStr) {

        String transDateStr = LocalDateUtil.formatDate(bankReceiptRequest.getTransDate(), "yyyyMMdd");
        String accNo = bankReceiptRequest.getAccNo();

        logger.info("华兴银行直联版-接口（ZTSA63Q03）-{}-{}-响应报文：{}", accNo, transDateStr, responseStr);

        // A reply with success code 000000 and no ROW elements yields an empty list, which is
        // still returned as a success. Error codes and empty replies throw instead.
        List<DetailInfo> detailInfos = ReponsePars.detailParser(responseStr);
        return BankReceiptResponseEB.success(detailInfos);
    }

    @Override
    public String getDeveloper() {
        return "devx";
    }

    @Override
    public String getBizCode() {
        return "ZTSA63Q03";
    }

    @Override
    public String getBizDesc() {
        return "华兴银行直联版-电子回单查询请求（ZTSA63Q03）";
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        // The base setup is applied before the path is overridden.
        super.configFactory(factory);
        factory.setUri("/ghbankgayway4ent/rest/gayway");
    }
}
