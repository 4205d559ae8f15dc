/*
 * Default front-proxy receipt call, in which the request already carries the final message. pack
 * hands that message through unchanged, and parse wraps whatever text comes back as a successful
 * BankReceiptResponseEB. Both steps log the bank version and login ID from EBContext together with
 * the account and transaction date, so request and response lines can be paired in the log.
 */
package kd.ebg.receipt.business.receipt.atom;

import java.time.LocalDate;

import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.frame.EBGLogger;

/**
 * 前置机 获取银行下载回单 默认实现
 */
public class DefaultBankReceiptRequestImpl extends AbstractBankReceiptImpl implements IBankReceipt {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(DefaultBankReceiptRequestImpl.class);

    @Override
    public String pack(BankReceiptRequest request) {
        String bankVersionId = EBContext.getContext().getBankVersionID();
        String bankLoginID = EBContext.getContext().getBankLoginID();
        String accNo = request.getAccNo(); //请求的银行账号
        LocalDate transDate = request.getTransDate(); //交易日期
        String requestStr = request.getRequestStr(); //请求报文

        logger.info("请求银行接口-银行版本：{}-前置机：{}-账号：{}-日期：{}-请求参数：{}",
                bankVersionId,bankLoginID,accNo,transDate,requestStr);

        // The string is returned as is: null makes doBiz fail its null check, and an empty string
        // makes doBiz skip sending and only read the reply.
        return requestStr;
    }

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest request, String responseStr) {
        String bankVersionId = EBContext.getContext().getBankVersionID();
        String bankLoginID = EBContext.getContext().getBankLoginID();
        String accNo = request.getAccNo(); //请求的银行账号
        LocalDate transDate = request.getTransDate(); //交易日期
        logger.info("请求银行接口-银行版本：{}-前置机：{}-账号：{}-日期：{}-响应参数：{}",
                bankVersionId,bankLoginID,accNo,transDate,responseStr);

        // No status in the reply is inspected, so any reply, even an empty one, is reported as
        // success.
        return BankReceiptResponseEB.success(responseStr);
    }


    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return "BANK_RECEIPT_REQUEST";
    }

    public String getBizDesc() {
        return "银行回单接口请求";
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        // Adds nothing to the parent's factory configuration.
        super.configFactory(factory);
    }
}
