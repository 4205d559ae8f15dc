/*
 * Passes a prepared request string through to the bank's receipt download interface and returns
 * the reply body unchanged. Both directions are logged with the bank version and front-end login
 * taken from EBContext, plus the account and transaction date of the request. pack returns the
 * request's own string without changing it. parse always wraps the response in a success result
 * without inspecting it. configFactory adds an XML Content-Type header after the base connection
 * setup.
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

public class BankReceiptDownRequestImpl extends AbstractBankReceiptImpl implements IBankReceipt {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptDownRequestImpl.class);

    @Override
    public String pack(BankReceiptRequest request) {
        // The context values and the date are read only for the log line; the returned string does
        // not depend on them.
        String bankVersionId = EBContext.getContext().getBankVersionID();
        String bankLoginID = EBContext.getContext().getBankLoginID();
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        String requestStr = request.getRequestStr();
        logger.info("请求回单下载接口-银行版本：{}-前置机：{}-账号：{}-日期：{}-请求参数：{}", new Object[]{bankVersionId, bankLoginID, accNo, transDate, requestStr});
        return requestStr;
    }

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest request, String responseStr) {
        String bankVersionId = EBContext.getContext().getBankVersionID();
        String bankLoginID = EBContext.getContext().getBankLoginID();
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        logger.info("请求回单下载接口-银行版本：{}-前置机：{}-账号：{}-日期：{}-响应参数：{}", new Object[]{bankVersionId, bankLoginID, accNo, transDate, responseStr});
        // Any response text, including an empty one, is reported as success.
        return BankReceiptResponseEB.success(responseStr);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        // BankReceiptInfoRequestImpl returns this same code; the two classes differ only in log
        // wording and description.
        return "BANK_RECEIPT_REQUEST";
    }

    @Override
    public String getBizDesc() {
        return "银行回单下载接口请求";
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        // The base setup runs first, so the XML content type is set after it on the same factory.
        super.configFactory(factory);
        factory.setHttpHeader("Content-Type", "application/xml");
    }
}
