/*
 * Sends a prepared request string to a bank receipt interface and returns the bank's reply
 * unchanged. Both directions are logged with the bank version and front-end login from EBContext,
 * plus the request's account and date. pack returns the request's own string as is. parse always
 * wraps the response as a success without examining it. configFactory sets an XML Content-Type
 * header once the base configuration is done.
 */
package kd.ebg.receipt.banks.citicb.dc.service.receipt.api;

import java.time.LocalDate;

import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.frame.EBGLogger;

public class BankReceiptInfoRequestImpl extends AbstractBankReceiptImpl implements IBankReceipt {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptInfoRequestImpl.class);

    @Override
    public String pack(BankReceiptRequest request) {
        // These values only feed the log line; the request string is returned untouched whatever
        // they hold.
        String bankVersionId = EBContext.getContext().getBankVersionID();
        String bankLoginID = EBContext.getContext().getBankLoginID();
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        String requestStr = request.getRequestStr();
        logger.info("请求银行接口-银行版本：{}-前置机：{}-账号：{}-日期：{}-请求参数：{}", new Object[]{bankVersionId, bankLoginID, accNo, transDate, requestStr});
        return requestStr;
    }

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest request, String responseStr) {
        String bankVersionId = EBContext.getContext().getBankVersionID();
        String bankLoginID = EBContext.getContext().getBankLoginID();
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        logger.info("请求银行接口-银行版本：{}-前置机：{}-账号：{}-日期：{}-响应参数：{}", new Object[]{bankVersionId, bankLoginID, accNo, transDate, responseStr});
        // No status or content check is made, so every reply, even an empty one, becomes a success
        // result.
        return BankReceiptResponseEB.success(responseStr);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        // Matches the code in BankReceiptDownRequestImpl; only the description text below tells
        // the two apart.
        return "BANK_RECEIPT_REQUEST";
    }

    @Override
    public String getBizDesc() {
        return "银行回单接口请求";
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        // The inherited configuration is applied before the XML content type header is added.
        super.configFactory(factory);
        factory.setHttpHeader("Content-Type", "application/xml");
    }
}
