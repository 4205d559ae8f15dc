/*
 * Builds and reads one receipt-file download call. pack takes the TRNDT, HOSTSEQNO and OPPOACCTNO
 * entries from the request's parameter map, adds the account number and the context's bank login
 * ID, and has RequestPack.receiptDownload build the request text. parse passes the bank's reply to
 * ReponsePars.receiptParser and wraps the returned CONTENT text as a successful response.
 * configFactory keeps the base connection setup and points it at a fixed gateway path.
 */
package kd.ebg.receipt.banks.ghb.dc.service.receipt.api;

import java.util.Map;

import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;

/**
 * 华兴银行直联版 - 电子回单下载请求
 *
 */
public class ReceiptFileDownloadImpl extends AbstractBankReceiptImpl implements IBankReceipt {

    // This class as the logger (was ADBC's DownloadReceiptFileImpl, a copy leftover that tied GHB to 002_dc).
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(ReceiptFileDownloadImpl.class);

    @Override
    public String pack(BankReceiptRequest bankReceiptRequest) {

        // The date is formatted as an eight-digit yyyyMMdd string but is only used in the log
        // line, not sent to the bank.
        String transDateStr = LocalDateUtil.formatDate(bankReceiptRequest.getTransDate(), "yyyyMMdd");
        String accNo = bankReceiptRequest.getAccNo();

        Map<String, Object> paramMap = bankReceiptRequest.getParamsMap();

        // These three keys have the same names as the fields ReponsePars.detailParser reads from
        // each ROW. Each value is cast to String, so a value of another type throws
        // ClassCastException, and a missing key passes null on to the packer.
        String TRNDT = (String) paramMap.get("TRNDT");
        String HOSTSEQNO = (String) paramMap.get("HOSTSEQNO");
        String OPPOACCTNO = (String) paramMap.get("OPPOACCTNO");
        // The login ID comes from the current EBContext, not from the request, so a context must
        // be set before pack is called.
        String bankLoginId = EBContext.getContext().getBankLoginID();

        String requestStr = RequestPack.receiptDownload(TRNDT, HOSTSEQNO, accNo, OPPOACCTNO, bankLoginId);
        logger.info("华兴银行直联版-接口（ZTSA63Q24）-{}-{}请求报文：{}", accNo, transDateStr, requestStr);
        return requestStr;
    }

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest bankReceiptRequest, String responseStr) {

        String transDateStr = LocalDateUtil.formatDate(bankReceiptRequest.getTransDate(), "yyyyMMdd");
        String accNo = bankReceiptRequest.getAccNo();

        logger.info("华兴银行直联版-接口（ZTSA63Q24）-{}-{}-响应报文：{}", accNo, transDateStr, responseStr);

        // receiptParser throws ReceiptException on an empty reply or on any response code other
        // than 000000, so success is only built from a confirmed reply.
        String CONTENT = ReponsePars.receiptParser(responseStr);
        return BankReceiptResponseEB.success(CONTENT);
    }

    @Override
    public String getDeveloper() {
        return "devx";
    }

    @Override
    public String getBizCode() {
        return "ZTSA63Q24";
    }

    @Override
    public String getBizDesc() {
        return "华兴银行直联版-电子回单查询请求（ZTSA63Q24）";
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        // The base setup runs first so that the URI set next overrides any path it sets.
        super.configFactory(factory);
        factory.setUri("/ghbankgayway4ent/rest/gayway");
    }
}
