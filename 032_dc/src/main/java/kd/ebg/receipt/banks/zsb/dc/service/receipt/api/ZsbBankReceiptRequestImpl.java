/*
 * Handles request and response messages for the bank's receipt interface over TCP. pack logs the
 * request context and returns the prepared request string unchanged. recv reads the raw reply
 * through the parent class and drops its first 12 characters. parse logs that trimmed reply and
 * wraps it, unaltered, as a success. The bank version and front-end login ID logged by pack and
 * parse come from the shared EBContext of the current call.
 */
package kd.ebg.receipt.banks.zsb.dc.service.receipt.api;

import java.io.InputStream;
import java.time.LocalDate;

import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.core.utils.StringUtils;
import kd.ebg.receipt.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.frame.EBGLogger;

public class ZsbBankReceiptRequestImpl extends AbstractBankReceiptImpl implements IBankReceipt {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(ZsbBankReceiptRequestImpl.class);

    public String pack(BankReceiptRequest request) {

        String bankVersionId = EBContext.getContext().getBankVersionID();
        String bankLoginID = EBContext.getContext().getBankLoginID();
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        String requestStr = request.getRequestStr();

        logger.info("浙商银行请求银行接口-银行版本：{}-前置机：{}-账号：{}-日期：{}-请求参数：{}", bankVersionId, bankLoginID, accNo, transDate, requestStr);

        return requestStr;
    }

    @Override
    public String recv(InputStream inputStream) {
        // Dropping the 12-character prefix here means parse receives only the remaining text.
        return parseRecvMsg(super.recv(inputStream));
    }

    public BankReceiptResponseEB parse(BankReceiptRequest request, String responseStr) {
        String bankVersionId = EBContext.getContext().getBankVersionID();
        String bankLoginID = EBContext.getContext().getBankLoginID();
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();

        logger.info("浙商银行请求银行接口-银行版本：{}-前置机：{}-账号：{}-日期：{}-响应参数：{}", bankVersionId, bankLoginID, accNo, transDate, responseStr);

        //响应报文原样返回
        return BankReceiptResponseEB.success(responseStr);
    }

    //去掉报文前12位
    public static String parseRecvMsg(String input) {
        // Empty input returns an empty string; otherwise characters from index 12 onward are kept,
        // so a 20-character reply yields its last 8.
        if(!StringUtils.isEmpty(input)){
            return input.substring(12);
        }else {
            return "";
        }
    }

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return "ZSB_BANK_RECEIPT_REQUEST";
    }

    public String getBizDesc() {
        return "浙商银行回单接口请求";
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        // The parent's setup runs first, so tcp is the protocol left on the factory.
        super.configFactory(factory);
        factory.setProtocol("tcp");
    }
}
