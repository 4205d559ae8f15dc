/*
 * Builds and reads the bank's YQ401 electronic receipt download exchange for the receipt
 * framework. pack takes the account, the transaction date and the SERNUM and userId entries of the
 * request's params map, and hands them to RequestPacker.receiptDownload, which returns the
 * length-prefixed XML message. parse hands the bank's reply to ResponseParser.receiptParser and
 * wraps the returned file name in a success response. A blank reply or an error code from the bank
 * surfaces as a ReceiptException thrown by the parser, not as a failed response object.
 */
package kd.ebg.receipt.banks.gzrcb.dc.service.receipt.api;

import java.time.LocalDate;
import java.util.Map;

import kd.ebg.receipt.banks.gzrcb.dc.service.receipt.utils.RequestPacker;
import kd.ebg.receipt.banks.gzrcb.dc.service.receipt.utils.ResponseParser;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;

/**
 * 广州农商银行
 * 电子回单信息查询
 */
public class BankReceiptInfoQueryImpl extends AbstractBankReceiptImpl implements IBankReceipt {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptInfoQueryImpl.class);

    @Override
    public String pack(BankReceiptRequest request) {
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        String transDateStr = LocalDateUtil.formatDate(transDate);
        Map paramsMap = request.getParamsMap();
        // The map is raw, so each entry is cast; a missing SERNUM or userId yields null, which is
        // passed on into the request as is.
        String sernum = (String)paramsMap.get("SERNUM");
        String userId = (String)paramsMap.get("userId");
        String receiptrequest = RequestPacker.receiptDownload(accNo, transDateStr, sernum, userId);
        logger.info("广州农商银行电子回单下载请求：{}",receiptrequest);
        return receiptrequest;
    }
    //广州农商银行电子回单下载[YQ401]

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest request, String responseStr) {
        logger.info("广州农商银行电子回单下载响应：{}",responseStr);
        String fileName = ResponseParser.receiptParser(responseStr);
        // Reaching this line means rsp_no was SUCCESS, because any other code has already thrown
        // inside receiptParser.
        return BankReceiptResponseEB.success(fileName);
    }


    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "GZRCB_DC_RECEIPT_INFO_REQUEST";
    }


    @Override
    public String getBizDesc() {
        return "广州农商银行回单信息查询请求";
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
    }
}
