/*
 * Builds the receipt-download request and reads its reply for one bank request. pack takes the
 * transaction date, the account and the bankSerial and flag entries from the request's parameter
 * map and hands them to ReceiptPacker. parse passes the raw reply to ReceiptParser and wraps the
 * returned file path as a successful response. A bank error reply never becomes a failure result
 * here; it surfaces as the ReceiptException that ReceiptParser throws.
 */
package kd.ebg.receipt.banks.adbc.dc.service.receipt.api;

import java.util.Map;

import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;

/**
 * 中国农业发展银行直连版-电子回单下载
 */

public class DownloadReceiptFileImpl extends AbstractBankReceiptImpl implements IBankReceipt {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(DownloadReceiptFileImpl.class);

    @Override
    public String pack(BankReceiptRequest bankReceiptRequest) {

        // The pattern must stay yyyy-MM-dd because ReceiptPacker writes this string unchanged into
        // the Date element of the request body.
        String transDateStr = LocalDateUtil.formatDate(bankReceiptRequest.getTransDate(), "yyyy-MM-dd");
        String accNo = bankReceiptRequest.getAccNo();

        Map<String, Object> paramMap = bankReceiptRequest.getParamsMap();
        // Both entries are cast straight to String, so a value of another type throws
        // ClassCastException. A missing key yields null, which StringBuilder later writes as the
        // text "null".
        String bankSerial = (String) paramMap.get("bankSerial");
        String flag = (String) paramMap.get("flag");

        ReceiptPacker receiptPacker = new ReceiptPacker();
        String requestStr = receiptPacker.packReceiptRequest(bankSerial, accNo, transDateStr, flag);

        logger.info("中国农业发展银行直连版-发起电子回单下载-请求报文：\n" + requestStr);
        return requestStr;
    }

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest bankReceiptRequest, String responseStr) {
        logger.info("中国农业发展银行直连版-电子回单下载-响应报文：\n" + responseStr);
        new ReceiptParser();
        String fileName = ReceiptParser.getFileName(responseStr);
        // Only the file path reaches the caller; the ProcessResult text of a successful reply is
        // not kept.
        return BankReceiptResponseEB.success(fileName);
    }

    @Override
    public String getDeveloper() {
        return "dev";
    }

    @Override
    public String getBizCode() {
        // This code must match the one ReceiptPacker puts into both the message header and the
        // body's xmlns, or the three would describe different services.
        return "eb.qry.035.1";
    }

    @Override
    public String getBizDesc() {
        return "中国农业发展银行直连版-电子回单下载请求";
    }

    @Override
    public void configFactory(ConnectionFactory connectionFactory) {
        super.configFactory(connectionFactory);
    }
}
